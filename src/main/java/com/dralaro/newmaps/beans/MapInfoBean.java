package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 地图表: one row per map; def_z is the level (0 = default map), id is the map_id in MapBean.
 */
@DatabaseTable(tableName="map_info")
public class MapInfoBean implements Serializable {
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="def_z")
	private int def_z;

	public int getId() {
		return id;
	}

}
