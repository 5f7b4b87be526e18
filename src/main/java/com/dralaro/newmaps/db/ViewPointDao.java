/*
 * Reads ViewPointBean rows filtered by def_z, and optionally by type, and can count the rows for
 * one def_z or fetch a single row by id.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.ViewPointBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ViewPointDao {
	private Dao<ViewPointBean, Integer> ope;

	public ViewPointDao(DBHelper dbHelper) {
		try {
			ope = dbHelper.getDao(ViewPointBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 when the query throws, which keeps a failure apart from a real count of 0. For
	 * example, a def_z with three rows gives 3.
	 */
	public long getTotal(int def_z) {
		long total = -1;
		try {
			total = ope.queryBuilder().where().eq("def_z", def_z).countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return total;
	}

	/**
	 * Returns an empty list when no row has this def_z, and null when the query fails.
	 */
	public List<ViewPointBean> getData(int def_z) {
		List<ViewPointBean> list = null;
		try {
			list = ope.queryBuilder().where().eq("def_z", def_z).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Takes type first and def_z second, and both must match. The int type is compared against the
	 * text column of the same name.
	 */
	public List<ViewPointBean> getData(int type, int def_z) {
		List<ViewPointBean> list = null;
		try {
			list = ope.queryBuilder().where().eq("def_z", def_z).and().eq("type", type).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Looks up the row by primary key and returns null if the id is absent or the query throws.
	 */
	public ViewPointBean getFirstData(int id) {
		ViewPointBean data = null;
		try {
			data = ope.queryBuilder().where().eq("id", id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}
}
