/*
 * Looks up CrossAudioBean rows that belong to a given route and view point pair.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.CrossAudioBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CrossAudioDao {
	private Dao<CrossAudioBean, Integer> ope;

	public CrossAudioDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(CrossAudioBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The parameters are taken in the order point then route, but both must match. For example,
	 * getCrossAudios(5, 2) returns the rows with route_id 2 and oviewpoint_id 5. The result is
	 * null if the query throws.
	 */
	public List<CrossAudioBean> getCrossAudios(int pointId, int routeId) {
		List<CrossAudioBean> list = null;
		try {
			list = ope.queryBuilder().where().eq("route_id", routeId).and().eq("oviewpoint_id", pointId).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
