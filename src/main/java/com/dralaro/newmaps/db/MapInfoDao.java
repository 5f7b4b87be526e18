package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.MapInfoBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class MapInfoDao {
	private Dao<MapInfoBean, Integer> ope;

	public MapInfoDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(MapInfoBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public List<MapInfoBean> getAllData() {
		List<MapInfoBean> list = null;
		try {
			list = ope.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * Maps a def_z value to the id of the first map info row holding it. -1 is returned if no row
	 * holds it or the query throws.
	 */
	public int getId(int def_Z) {
		int id = -1;
		try {
			MapInfoBean data = ope.queryBuilder().where().eq("def_z", def_Z).queryForFirst();
			id = data != null ? data.getId() : id;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}


}
