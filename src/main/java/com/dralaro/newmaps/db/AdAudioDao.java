/*
 * Gives read access to all AdAudioBean rows through a DAO built from the shared DBHelper
 * connection.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.AdAudioBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class AdAudioDao {
	private Dao<AdAudioBean, Integer> ope;

	public AdAudioDao(DBHelper dbHelper) {

		// If creating the DAO fails, the exception is only printed and ope stays null.
		try {
			ope = dbHelper.getDao(AdAudioBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null rather than an empty list when the query throws an SQLException.
	 */
	public List<AdAudioBean> getAllData() {
		List<AdAudioBean> list = null;
		try {
			list = ope.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
