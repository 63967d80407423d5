/*
 * Counts a user's unread push messages in a private SQLite database. It uses one process-wide
 * instance whose helper is created lazily on the application context. The table is created on
 * first database access.
 */
package com.wellebex.medclientengine.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地推送消息库：表msg_push(id, user_id, content, created_time, is_read)。
 */
public class DBManager {

	private static final String DB_NAME = "msg_push.db";
	private static final int DB_VERSION = 1;

	private static DBManager mInstance = null;

	private DBHelper mHelper = null;

	private DBManager() {
	}

	public static synchronized DBManager getInstance() {
		if (mInstance == null) {
			mInstance = new DBManager();
		}
		return mInstance;
	}

	private synchronized SQLiteDatabase getDatabase(Context context) {
		if (mHelper == null) {
			mHelper = new DBHelper(context.getApplicationContext());
		}
		return mHelper.getWritableDatabase();
	}

	/**
	 * 当前用户未读推送消息数。
	 */
	public int getMsgPushNoReadCount(Context context) {
		String userId = UserManager.getUserId(context);
		Cursor cursor = null;
		try {
			cursor = getDatabase(context).rawQuery(
					"SELECT COUNT(*) FROM msg_push WHERE user_id = ? AND is_read = ?",
					new String[] { userId == null ? "" : userId, "0" });
			// An empty cursor gives 0, and so does any error, so a failure looks the same as no
			// unread messages.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// is_read defaults to 0, so rows inserted without it count as unread.
			db.execSQL("CREATE TABLE msg_push (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, "
					+ "content TEXT, created_time TEXT, is_read INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
