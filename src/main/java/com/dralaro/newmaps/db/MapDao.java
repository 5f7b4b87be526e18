/*
 * Reads MapBean rows. It finds the largest x and y values of a map and the two rows whose names
 * label its corners, filtering each query by map_id.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.MapBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MapDao {
	private Dao<MapBean, Integer> ope;

	public MapDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(MapBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sorting x descending and taking the first row gives the largest x for the map. -1 is
	 * returned when the map has no rows or the query throws.
	 */
	public int getMax_X(int id) {
		int max = -1;
		try {
			MapBean data = ope.queryBuilder().orderBy("x", false).where().eq("map_id", id).queryForFirst();
			max = data != null ? data.getX() : max;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return max;
	}

	/**
	 * Works the same way as getMax_X but orders by y. For rows of map 2 with y values 4, 9 and 1,
	 * it returns 9, and it returns -1 for a map with no rows.
	 */
	public int getMax_Y(int id) {
		int max = -1;
		try {
			MapBean data = ope.queryBuilder().orderBy("y", false).where().eq("map_id", id).queryForFirst();
			max = data != null ? data.getY() : max;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return max;
	}

	/**
	 * Returns the row of the given map whose name column equals the fixed top-left label, or null
	 * if none matches or the query throws.
	 */
	public MapBean getNORTH_WEST(int id) {
		MapBean data = null;
		try {
			data = ope.queryBuilder().where().eq("name", "左上角").and().eq("map_id", id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns the counterpart of getNORTH_WEST, matching the fixed bottom-right label for the
	 * given map id.
	 */
	public MapBean getSOUTH_EAST(int id) {
		MapBean data = null;
		try {
			data = ope.queryBuilder().where().eq("name", "右下角").and().eq("map_id", id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns rows for all maps with no map_id filter, or null on an SQLException.
	 */
	public List<MapBean> getAllData() {
		List<MapBean> list = null;
		try {
			list = ope.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
