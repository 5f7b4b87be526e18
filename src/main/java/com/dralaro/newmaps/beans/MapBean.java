package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 地图点表: pixel x/y at scale 1 and the matching longitude/latitude of one map (map_id).
 * The corner rows are named "左上角" and "右下角".
 */
@DatabaseTable(tableName="map")
public class MapBean implements Serializable {
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="map_id")
	private int map_id;
	@DatabaseField(columnName="name")
	private String name;
	@DatabaseField(columnName="x")
	private int x;
	@DatabaseField(columnName="y")
	private int y;
	@DatabaseField(columnName="longitude")
	private double longitude;
	@DatabaseField(columnName="latitude")
	private double latitude;

	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}

}
