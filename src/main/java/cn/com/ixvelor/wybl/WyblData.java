/*
 * Stores and removes report records in the local t_blinfo table through the shared DbAdapter:
 * saveData maps a WyblBean's fields to columns and hands them to replace, and delData passes the
 * table, the id column and the id to deleteDiary.
 */
package cn.com.ixvelor.wybl;

import android.content.ContentValues;

import cn.com.ixvelor.db.DbAdapter;

/**
 * 爆料记录的本地存取(表 t_blinfo)
 */
public class WyblData {

	private final DbAdapter dbAdapter;

	public WyblData(DbAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	/**
	 * 保存一条爆料，id相同则覆盖
	 */
	public void saveData(WyblBean bean) {
		ContentValues values = new ContentValues();
		values.put("id", bean.getId());
		// A null message source or picture path is stored as an empty string; the other fields go
		// in as the bean returns them.
		values.put("msgsrcid", bean.getMsgsrcid() == null ? "" : bean.getMsgsrcid());
		values.put("createdate", bean.getCreatedate());
		// desc is an SQL keyword, so the column name is quoted.
		values.put("\"desc\"", bean.getDesc());
		values.put("coordx", bean.getCoordx());
		values.put("coordy", bean.getCoordy());
		values.put("eventtype", bean.getEventtype());
		values.put("picpath", bean.getPicpath() == null ? "" : bean.getPicpath());
		values.put("voicepath", bean.getVoicepath());
		values.put("videopath", bean.getVideopath());
		values.put("voicelength", bean.getVoicelength());
		values.put("sendstate", bean.getSendstate());
		values.put("score", bean.getScore());
		values.put("parentid", "");
		dbAdapter.replace("t_blinfo", values);
	}

	public void delData(String id) {
		dbAdapter.deleteDiary("t_blinfo", "id", id);
	}
}
