/*
 * Wraps a SQLite database file holding two tables that are created on first use. Callers must call
 * open before any query or change, since db stays null until then, and call close when done.
 * Queries take raw SQL, while the write helpers take a table name plus values.
 */
package cn.com.ixvelor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：t_mainlist 主页功能列表，t_blinfo 爆料记录
 */
public class DbAdapter {

	private static final String DB_NAME = "ssp.db";
	private static final int DB_VERSION = 1;

	private final DatabaseHelper helper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not yet exist. "desc" is quoted because desc
			// is an SQL keyword.
			db.execSQL("create table t_mainlist (id integer primary key autoincrement)");
			db.execSQL("create table t_blinfo (id text primary key, msgsrcid text, createdate text, \"desc\" text, coordx text, coordy text, eventtype text, picpath text, voicepath text, videopath text, voicelength text, sendstate text, score text, parentid text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public DbAdapter(Context context) {
		helper = new DatabaseHelper(context);
	}

	public DbAdapter open() {
		// On the first call, getWritableDatabase creates the file and runs onCreate.
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * 执行查询，返回已移到第一行的游标
	 */
	public Cursor getSomedata(String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		// Moves the cursor to the first row so callers can read at once. On an empty result
		// moveToFirst returns false and the cursor stays before any row, so check getCount before
		// reading.
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * 插入一条记录，主键相同则覆盖
	 */
	public void replace(String table, ContentValues values) {
		// SQLite REPLACE deletes any row with the same primary key and then inserts, so columns
		// left out of values are null in the new row.
		db.replace(table, null, values);
	}

	/**
	 * 删除表中 column 等于 value 的记录
	 */
	public void deleteDiary(String table, String column, String value) {
		// Matches rows where the column equals the value, with the value passed as a bound
		// argument.
		db.delete(table, column + " = ?", new String[]{value});
	}

	/**
	 * 清空一张表
	 */
	public void clearOneTable(String table) {
		// A null where clause deletes every row but keeps the table.
		db.delete(table, null, null);
	}
}
