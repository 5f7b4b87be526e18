package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 线路过渡讲解表: played on route route_id when reaching view point oviewpoint_id; file_name is a
 * file in the package's audio/ folder.
 */
@DatabaseTable(tableName="cross_audio")
public class CrossAudioBean implements Serializable {
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="route_id")
	private int route_id;
	@DatabaseField(columnName="oviewpoint_id")
	private int oviewpoint_id;
	@DatabaseField(columnName="file_name")
	private String file_name;

	public String getFile_name() {
		return file_name;
	}

}
