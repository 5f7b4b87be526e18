/*
 * Maps one row of the audio table through OrmLite. Each row is tied to a view point by
 * view_point_id, and only the file name can be read from outside the class.
 */
package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 景点讲解表: file_name is a file in the package's audio/ folder.
 */
@DatabaseTable(tableName="audio")
public class AudioBean implements Serializable {
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="view_point_id")
	private int view_point_id;
	@DatabaseField(columnName="file_name")
	private String file_name;

	public String getFile_name() {
		return file_name;
	}

}
