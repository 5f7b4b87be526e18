/*
 * Describes one row of the "route" table, which ORMLite fills through RouteDao. The zoom values
 * and travel time are stored as text, so callers parse them as needed. Only the annotated fields
 * are read from or written to the database.
 */
package com.dralaro.newmaps.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 线路表
 */
@DatabaseTable(tableName="route")
public class RouteBean implements Serializable {
	/**
	 * The primary key (id=true). ORMLite does not generate it, so the value must come from the
	 * stored row or be set before any insert.
	 */
	@DatabaseField(id=true,columnName="id")
	private int id;
	@DatabaseField(columnName="route_name")
	private String route_name;
	@DatabaseField(columnName="travel_time")
	private String travel_time;
	@DatabaseField(columnName="route_data")	
	private String route_data;
	@DatabaseField(columnName="zoom_scale")
	private String zoom_scale;
	@DatabaseField(columnName="zoom_x")
	private String zoom_x;
	@DatabaseField(columnName="zoom_y")
	private String zoom_y;
	private int type;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getRoute_name() {
		return route_name;
	}
	public void setRoute_name(String route_name) {
		this.route_name = route_name;
	}
	public String getTravel_time() {
		return travel_time;
	}
	public void setTravel_time(String travel_time) {
		this.travel_time = travel_time;
	}
	public String getRoute_data() {
		return route_data;
	}
	public void setRoute_data(String route_data) {
		this.route_data = route_data;
	}
	public String getZoom_scale() {
		return zoom_scale;
	}
	public void setZoom_scale(String zoom_scale) {
		this.zoom_scale = zoom_scale;
	}
	public String getZoom_x() {
		return zoom_x;
	}
	public void setZoom_x(String zoom_x) {
		this.zoom_x = zoom_x;
	}
	public String getZoom_y() {
		return zoom_y;
	}
	public void setZoom_y(String zoom_y) {
		this.zoom_y = zoom_y;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
