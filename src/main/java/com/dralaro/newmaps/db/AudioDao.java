/*
 * Reads AudioBean rows, either all of them or the first row for a given view point id.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.AudioBean;
import com.dralaro.utils.Mlog;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AudioDao {
	private Dao<AudioBean, Integer> ope;

	public AudioDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(AudioBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<AudioBean> getAllData() {
		List<AudioBean> list = null;
		try {
			list = ope.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the first row whose view_point_id equals pointId. It returns null when no row
	 * matches or when the query throws an SQLException.
	 */
	public AudioBean getAudioBean(int pointId) {
		AudioBean data = null;
		try {
			// Logs the requested id through Mlog before querying.
			Mlog.d("pointId = " + pointId);
			ope.queryBuilder().where().eq("view_point_id", pointId).query();
			data = ope.queryBuilder().where().eq("view_point_id", pointId).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

}
