package com.soltelor.bus;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the line database. createDataBase copies the one bundled in assets (buslines with the
 * lines, an empty line_collection) to the app's database path on first start.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bus.db";
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	// 首次启动时把assets中的数据库复制到数据库目录,已有的数据库不动
	public void createDataBase() throws IOException {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			return;
		}
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(DB_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Runs only when no bundled copy is there: the tables then start empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS buslines(id INTEGER PRIMARY KEY, line_number TEXT, direction_name TEXT, station_list TEXT, direction_id TEXT, line_time TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS line_collection(id TEXT, line_number TEXT, line_time TEXT, direction_id TEXT, direction_name TEXT, stationid TEXT, station_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
