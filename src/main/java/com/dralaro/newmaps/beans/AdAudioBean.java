package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 广告讲解表: file_name is a file in the package's audio/ folder.
 */
@DatabaseTable(tableName="ad_audio")
public class AdAudioBean implements Serializable {
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="file_name")
	private String file_name;
}
