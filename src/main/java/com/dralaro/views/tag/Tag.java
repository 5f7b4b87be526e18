package com.dralaro.views.tag;

import java.io.Serializable;

/** One chip of a TagListView: id, text and whether it is selected (b). */
public class Tag implements Serializable {
	private int id;
	private String title;
	private boolean b;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isB() {
		return b;
	}

	public void setB(boolean b) {
		this.b = b;
	}
}
