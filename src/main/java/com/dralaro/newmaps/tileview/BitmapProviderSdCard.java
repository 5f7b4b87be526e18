package com.dralaro.newmaps.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;

/**
 * Map tiles of the offline data package. The detail level's data is the path pattern
 * .JqData/<site>/map/<site>_<level>_%d_%d.png under Values.SDCARD_DIR: column, then row.
 * A tile whose file is missing gives null.
 */
public class BitmapProviderSdCard implements BitmapProvider {

	@Override
	public Bitmap getBitmap(Tile tile, Context context) {
		return BitmapFactory.decodeFile(String.format((String) tile.getData(), tile.getColumn(), tile.getRow()));
	}
}
