/*
 * Reads ImageBean rows that are tied to a view point, either every match or only the first one.
 */
package com.dralaro.newmaps.db;

import com.dralaro.newmaps.beans.ImageBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ImageDao {
	private Dao<ImageBean, Integer> ope;

	public ImageDao(DBHelper dbHelper) {

		try {
			ope = dbHelper.getDao(ImageBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns every image row whose view_point_id matches. The list is empty when there are no
	 * matches and null if the query throws.
	 */
	public List<ImageBean> getData(int view_point_id) {
		List<ImageBean> list = null;
		try {
			list = ope.queryBuilder().where().eq("view_point_id", view_point_id).query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the first matching row in whatever order the database yields, or null when none
	 * match or the query fails.
	 */
	public ImageBean getSingleData(int view_point_id){
		ImageBean data=null;
		try {
			data = ope.queryBuilder().where().eq("view_point_id", view_point_id).queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return data;
	}

}
