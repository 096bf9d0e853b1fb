/*
 * Stores payment transaction records in a local SQLite table and reads back the ones still marked
 * for upload. The constructor opens a writable database through TransRecordDbHelper, and each of
 * the three operations closes that database when it finishes, so a caller needs a new instance for
 * every insert, delete or load. Records are inserted with uploadflag "1", which is the value the
 * pending query selects. Rows are removed by transactionId.
 */
package com.lanrevan.core.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrevan.sdk.log.LanreVanLog;
import com.lanrevan.util.UiUtils;
import com.lanrevan.data.TransRecord;
import com.lanrevan.pay.Client;

import java.util.ArrayList;
import java.util.List;

public class TransRecordDao
{
	private static String tableName = "transRecord";
	private SQLiteDatabase database;
	private TransRecordDbHelper dbHelper;
	private Context context;

	public TransRecordDao(Context context)
	{
		this.dbHelper = new TransRecordDbHelper(context);
		this.database = this.dbHelper.getWritableDatabase();
		this.context = context;
	}

	/**
	 * Returns every row with uploadflag "1", mapped column by column into TransRecord objects.
	 * When no row matches it returns null rather than an empty list, so callers must check for
	 * null.
	 */
	public List<TransRecord> loadPendingRecords()
	{
		List<TransRecord> records = new ArrayList<TransRecord>();
		// 查询
		Cursor cursor = database.query(tableName, null, "uploadflag=?",
				new String[] { "1" }, null, null, null);
		while (cursor.moveToNext())
		{
			TransRecord transRecord = new TransRecord();
			transRecord.transactionId = cursor.getString(cursor
					.getColumnIndex("transactionId"));
			transRecord.desc = cursor.getString(cursor.getColumnIndex("desc"));
			transRecord.productId = cursor.getString(cursor.getColumnIndex("productId"));
			transRecord.promotionId = cursor
					.getString(cursor.getColumnIndex("promotinId"));
			transRecord.imsi = cursor.getString(cursor.getColumnIndex("imsi"));
			transRecord.imei = cursor.getString(cursor.getColumnIndex("imei"));
			transRecord.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
			transRecord.sdkVersion = cursor
					.getString(cursor.getColumnIndex("sdkVersion"));
			transRecord.payType = cursor.getString(cursor.getColumnIndex("payType"));
			transRecord.uploadFlag = cursor.getString(cursor.getColumnIndex("uploadflag"));
			// romVersion is read as an int, while every other column is read as a string,
			// including productId and payType, which insertRecord stores as integers.
			transRecord.romVersion = cursor.getInt(cursor.getColumnIndex("romVersion"));
			records.add(transRecord);
		}
		cursor.close();
		database.close();

		if (records != null && records.size() > 0)
			return records;
		else
			return null;
	}

	/**
	 * Deletes rows whose transactionId equals id. Returns true if at least one row was removed and
	 * false when nothing matched.
	 */
	public boolean deleteRecord(String id)
	{
		int cnt = this.database.delete(tableName, "transactionId=?",
				new String[] { id });
		this.database.close();
		if (cnt != 0)
			return true;
		else
			return false;
	}

	/**
	 * Only transactionId, desc, imsi, timestamp and payType come from the caller. Product and
	 * promotion ids come from Client, the device id and OS SDK level come from UiUtils, and
	 * sdkVersion is a fixed value.
	 */
	public boolean insertRecord(String transactionId, String desc, String imsi,
			String timestamp, int payType)
	{
		ContentValues values = new ContentValues();
		// only has the value need to be inserted,
		values.put("transactionId", transactionId);
		values.put("desc", desc);
		values.put("productId", Integer.valueOf(Client.getProductId()));
		values.put("promotinId", Client.getPromotionId());
		values.put("imsi", imsi);
		values.put("imei", UiUtils.getImei(context));
		values.put("timestamp", timestamp);
		values.put("sdkVersion", Integer.valueOf(100038000));
		values.put("romVersion", Integer.valueOf(UiUtils.getSdkVersion()));
		values.put("payType", Integer.valueOf(payType));
		values.put("uploadflag", "1");
		// The database is closed whether or not the insert succeeds.
		long row = this.database.insert(tableName, null, values);
		this.database.close();
		if (row == -1)
			return false;
		LanreVanLog.log("create a trans");
		return true;
	}
}
