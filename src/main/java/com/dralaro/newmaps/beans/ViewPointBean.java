/*
 * Describes one row of the "viewpoints" table, which ViewPointDao loads. Most fields map one to
 * one onto columns. index, mode, point and polyline are not annotated, so they only hold values
 * that callers attach in memory after loading. def_z is the value ViewPointDao filters and counts
 * by.
 */
package com.dralaro.newmaps.beans;

import com.dralaro.values.MyLnglat;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 景点数据库
 */
@DatabaseTable(tableName = "viewpoints")
public class ViewPointBean implements Serializable {
	/**
	 * The primary key. ViewPointDao.getFirstData looks rows up by this column, so each id matches
	 * at most one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "parentName")
	private String parentName;
	@DatabaseField(columnName = "coordinates")
	private String coordinates;
	@DatabaseField(columnName = "introduction")
	private String introduction;
	@DatabaseField(columnName = "mapCoordinate")
	private String mapCoordinate;
	@DatabaseField(columnName = "asset_id")
	private String asset_id;
	/**
	 * Stored as text, yet ViewPointDao.getData(type, def_z) compares this column against an int
	 * argument.
	 */
	@DatabaseField(columnName = "type")
	private String type;// 景点，楼层位置
	/**
	 * The Java field cannot be called class because that is a keyword, so it is named aclass and
	 * mapped onto the "class" column.
	 */
	@DatabaseField(columnName="class")
	private int aclass;// 展厅楼层
	/**
	 * Not persisted, so it is 0 on every loaded row until a caller sets it.
	 */
	private int index;

	@DatabaseField(columnName = "def_x")
	private float def_x;
	@DatabaseField(columnName = "def_y")
	private float def_y;
	/**
	 * The integer that ViewPointDao uses to select and count rows, and that MapInfoDao.getId turns
	 * into a map info id.
	 */
	@DatabaseField(columnName = "def_z")
	private int def_z;
	@DatabaseField(columnName = "def_code")
	private String def_code;

	/**
	 * Unlike mode below, distance is a stored column, so any value set here is written back on an
	 * update.
	 */
	@DatabaseField(columnName = "distance")
	private float distance;
	/**
	 * Not persisted, so it defaults to 0 after a load.
	 */
	private int mode;

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getMapCoordinate() {
		return mapCoordinate;
	}

	public void setMapCoordinate(String mapCoordinate) {
		this.mapCoordinate = mapCoordinate;
	}

	public float getDef_x() {
		return def_x;
	}

	public void setDef_x(float def_x) {
		this.def_x = def_x;
	}

	public float getDef_y() {
		return def_y;
	}

	public void setDef_y(float def_y) {
		this.def_y = def_y;
	}

	public int getDef_z() {
		return def_z;
	}

	public void setDef_z(int def_z) {
		this.def_z = def_z;
	}

	public String getDef_code() {
		return def_code;
	}

	public void setDef_code(String def_code) {
		this.def_code = def_code;
	}

	public String getAsset_id() {
		return asset_id;
	}

	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getAclass() {
		return aclass;
	}

	public void setAclass(int aclass) {
		this.aclass = aclass;
	}

	/**
	 * point and polyline have no column mapping. They are null on a loaded row until a caller sets
	 * them.
	 */
	private double[] point;
	private List<MyLnglat> polyline;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public double[] getPoint() {
		return point;
	}

	public void setPoint(double[] point) {
		this.point = point;
	}

	public List<MyLnglat> getPolyline() {
		return polyline;
	}

	public void setPolyline(List<MyLnglat> polyline) {
		this.polyline = polyline;
	}
}
