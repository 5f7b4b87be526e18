package com.dralaro.utils.loctionpic;

import java.io.Serializable;

/**
 * One picked picture: the path of an image file on the device. AddPicActivity hands a list of
 * these back under the "picPath" extra (result code 2).
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Absolute path of the image file. */
	public String imagePath;

	public ImageItem(String imagePath) {
		this.imagePath = imagePath;
	}
}
