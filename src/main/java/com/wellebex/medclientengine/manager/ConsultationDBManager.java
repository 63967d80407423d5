/*
 * Keeps a per-user list of consultation rooms in a private SQLite database. One process-wide
 * instance lazily opens a single helper on the application context. The current user id from
 * UserManager, or "" when it is null, scopes every query and insert through the owner_id column.
 * Rows are added once per owner and room id, and read back as MyConsultationListData built from a
 * JSON object of column values. Failures are printed and swallowed: a read returns the rows
 * gathered so far, an insert is skipped.
 */
package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 本地保存的“我的咨询”咨询室：表consultation_room，每个登录用户(owner_id)各自一份。
 */
public class ConsultationDBManager {

	private static final String DB_NAME = "consultation.db";
	private static final int DB_VERSION = 1;

	/**
	 * Created on the first getInstance call; that method is synchronized so two threads cannot
	 * create two instances.
	 */
	private static ConsultationDBManager mInstance = null;

	private DBHelper mHelper = null;

	private ConsultationDBManager() {
	}

	public static synchronized ConsultationDBManager getInstance() {
		if (mInstance == null) {
			mInstance = new ConsultationDBManager();
		}
		return mInstance;
	}

	/**
	 * The helper uses the application context because it lives as long as this singleton; the
	 * first getWritableDatabase runs DBHelper.onCreate to make the table.
	 */
	private synchronized SQLiteDatabase getDatabase(Context context) {
		if (mHelper == null) {
			mHelper = new DBHelper(context.getApplicationContext());
		}
		return mHelper.getWritableDatabase();
	}

	private static String getOwnerId(Context context) {
		String userId = UserManager.getUserId(context);
		// A null user id maps to "", so rows saved while it is null share owner "".
		return userId == null ? "" : userId;
	}

	/**
	 * 当前用户保存的咨询室，最近的在前；没有时为空列表。
	 */
	public ArrayList<MyConsultationListData> queryMyConsultationList(Context context) {
		ArrayList<MyConsultationListData> list = new ArrayList<MyConsultationListData>();
		Cursor cursor = null;
		try {
			// last_time is compared as text, so the order matches time order only when values
			// share a fixed format such as yyyy-MM-dd HH:mm:ss.
			cursor = getDatabase(context).rawQuery(
					"SELECT room_id, user_id, user_name, user_avatar_url, last_time, last_content "
							+ "FROM consultation_room WHERE owner_id = ? ORDER BY last_time DESC",
					new String[] { getOwnerId(context) });
			while (cursor.moveToNext()) {
				JSONObject json = new JSONObject();
				// Each column becomes a key of the same name, e.g.
				// {"room_id":"12","user_name":...}; a NULL column gives a null string.
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					JsonUtils.put(json, cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(new MyConsultationListData(json));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 当前用户还没有这个咨询室（按room_id）时保存它。
	 * json的键：room_id, user_id, user_name, user_avatar_url, last_time, last_content。
	 */
	public void addRoomToMyConsultationListIfNeeded(Context context, JSONObject json) {
		String roomId = JsonUtils.getStr(json, "room_id");
		// A json with no room_id (getStr gives null) is not stored.
		if (roomId == null) {
			return;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getDatabase(context);
			String owner = getOwnerId(context);
			cursor = db.rawQuery("SELECT COUNT(*) FROM consultation_room WHERE owner_id = ? AND room_id = ?",
					new String[] { owner, roomId });
			// An existing row for this owner and room is left as is; its last_time and
			// last_content are not refreshed.
			if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
				// The finally block still closes the cursor on this early return.
				return;
			}
			ContentValues values = new ContentValues();
			values.put("owner_id", owner);
			values.put("room_id", roomId);
			values.put("user_id", JsonUtils.getStr(json, "user_id"));
			values.put("user_name", JsonUtils.getStr(json, "user_name"));
			values.put("user_avatar_url", JsonUtils.getStr(json, "user_avatar_url"));
			values.put("last_time", JsonUtils.getStr(json, "last_time"));
			values.put("last_content", JsonUtils.getStr(json, "last_content"));
			// SQLiteDatabase.insert reports failure by returning -1, not by throwing.
			db.insert("consultation_room", null, values);
		} catch (Exception e) {
			e.printStackTrace();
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
			// The table has no unique constraint on owner and room; the count check above keeps
			// one row per pair.
			db.execSQL("CREATE TABLE consultation_room (id INTEGER PRIMARY KEY AUTOINCREMENT, owner_id TEXT, "
					+ "room_id TEXT, user_id TEXT, user_name TEXT, user_avatar_url TEXT, "
					+ "last_time TEXT, last_content TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
