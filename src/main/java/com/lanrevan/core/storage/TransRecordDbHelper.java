/*
 * Opens lanrevan.db at version 1 and creates the transRecord table, which holds one row for each
 * record waiting to be uploaded. On a version increase it drops the table, with all its rows, and
 * creates it again.
 */
package com.lanrevan.core.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of transaction records that wait to be uploaded.
 */
class TransRecordDbHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "lanrevan.db";
	private static final int DB_VERSION = 1;

	TransRecordDbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Other code that reads this table must use these column names exactly as written here.
		db.execSQL("CREATE TABLE IF NOT EXISTS transRecord (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " transactionId TEXT, desc TEXT, productId INTEGER, promotinId TEXT, imsi TEXT, imei TEXT,"
				+ " timestamp TEXT, sdkVersion INTEGER, romVersion INTEGER, payType INTEGER, uploadflag TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every record not yet uploaded is lost here.
		db.execSQL("DROP TABLE IF EXISTS transRecord");
		onCreate(db);
	}
}
