/*
 * Stand-in of the tile-map library for this project, written from its callers: what TileView asks
 * for the picture of one tile (null when there is none).
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

public interface BitmapProvider {
    Bitmap getBitmap(Tile tile, Context context);
}
