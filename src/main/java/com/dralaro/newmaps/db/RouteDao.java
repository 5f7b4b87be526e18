/*
 * Reads route rows, either all of them or one row by id, as RouteBean objects.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.RouteBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class RouteDao {
	private Dao<RouteBean, Integer> ope;

	public RouteDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(RouteBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<RouteBean> getAllData() {
		List<RouteBean> list = null;
		try {
			list = ope.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * id is the primary key of RouteBean, so at most one row can match. The method returns null
	 * when no row matches or when the query throws. The unpersisted type field is 0 on the
	 * returned bean.
	 */
	public RouteBean getRouteData(int id) {
		RouteBean data = null;
		try {
			data = ope.queryBuilder().where().eq("id", id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

}
