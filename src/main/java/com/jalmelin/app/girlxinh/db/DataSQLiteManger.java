/*
 * Stores favorite image names in a single SQLite table. open() builds the helper and puts the
 * writable database in a static field, which every static DBTableFavorite method queries, so
 * open() must run before any of them. DatabaseHelper creates the table on first open and drops and
 * recreates it on upgrade; reset() calls that upgrade path by hand to wipe all favorites.
 * makePlaceholders builds "?,?,..." lists for IN clauses.
 */
package com.jalmelin.app.girlxinh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DataSQLiteManger {

	final public static String TAG = "DATA_SQLITE_MANGER";
	// DataBase values
	private static final String DATABASE_NAME = "_sqlite_app-hotgirl_";

	private static final int DATABASE_VERSION = 1;
	// Table names
	private static final String TABLE_FAVORITE = "tblFavorite";

	private final Context _mContext;
	/**
	 * Static and shared by all instances: the last open() call sets it, and after close() it still
	 * refers to the closed database.
	 */
	private static SQLiteDatabase mDB;
	private DatabaseHelper mDbHelper;

	public DataSQLiteManger(Context context) {
		_mContext = context;
	}

	public void open() {
		mDbHelper = new DatabaseHelper(_mContext, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDbHelper.getWritableDatabase();
	}

	public void close() {
		// Calling close() before open() throws NullPointerException, because mDbHelper is still
		// null.
		mDbHelper.close();
	}

	public void reset() {
		this.open();
		// The version numbers passed here are ignored, since onUpgrade always drops and recreates
		// the table. The stored database version stays 1.
		mDbHelper.onUpgrade(mDB, 1, 2);
		this.close();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DBTableFavorite.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every saved favorite instead of migrating it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE);
			onCreate(db);
		}
	}

	/**
	 * Support making ?,?,... strings when calling where...in statements
	 * 
	 * @param len
	 *            number of placeholders
	 * @return placeholders separated by commas
	 */
	static String makePlaceholders(int len) {
		// Zero or a negative count throws instead of returning an empty list.
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		} else {
			// Capacity is exact: for len 3 the result is "?,?,?", which is 5 characters, or 3*2-1.
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	public static class DBTableFavorite {
		public static final String COL_ID = "id";
		public static final String COL_NAME_IMAGE = "nameImage";

		private static final String CREATE_TABLE = "CREATE TABLE " + TABLE_FAVORITE + " ("

		+ COL_ID + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "

		+ COL_NAME_IMAGE + " TEXT);";

		// SELECT COLUMN
		private static String[] SELECT_COLUMN = { COL_ID, COL_NAME_IMAGE };

		public static Cursor getAllimg() {
			// Returns an open cursor sorted by name; the caller must close it.
			return mDB.query(TABLE_FAVORITE, SELECT_COLUMN, null, null, null, null, COL_NAME_IMAGE + " ASC");
		}

		public static ArrayList<String> getAllImages() {

			Cursor cursor = mDB.query(TABLE_FAVORITE, SELECT_COLUMN, null, null, null, null, COL_NAME_IMAGE + " ASC");
			// With no rows this stays null rather than becoming an empty list, so callers must
			// check for null. An error while reading is printed, and the rows read so far are
			// returned.
			ArrayList<String> arrListImages = null;
			try {
				if (cursor.moveToFirst()) {
					arrListImages = new ArrayList<String>();

					do {
						String nameImage = cursor.getString(cursor.getColumnIndex(COL_NAME_IMAGE));
						arrListImages.add(nameImage);
					} while (cursor.moveToNext());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}

			return arrListImages;
		}

		/**
		 * Whether the image is in the favorites
		 * 
		 * @param nameImage
		 *            (name Image)
		 * @return is or not
		 */
		public static boolean isFavorite(String nameImage) {
			// Any matching row gives true, and duplicates count too. An error from the query
			// itself is not caught here.
			Cursor cursor = mDB.query(TABLE_FAVORITE, SELECT_COLUMN, COL_NAME_IMAGE + "=?", new String[] { nameImage }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					return true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				cursor.close();
			}

			return false;
		}

		/**
		 * @param nameImage
		 *            (name Image)
		 * @return ID
		 */
		public static long addFavorite(String nameImage) {
			ContentValues initialValues = new ContentValues();
			initialValues.put(COL_NAME_IMAGE, nameImage);
			// The name has no unique constraint, so adding it twice stores two rows. The result is
			// the new row id, or -1 if the insert fails.
			return mDB.insert(TABLE_FAVORITE, null, initialValues);
		}

		/**
		 * Delete
		 * 
		 * @param nameImage
		 *            (name Image)
		 * @return result of deleting
		 */
		public static boolean deleteFavorite(String nameImage) {
			// Removes every row with that name and returns true if at least one was deleted.
			return mDB.delete(TABLE_FAVORITE, COL_NAME_IMAGE + "=?", new String[] { nameImage }) > 0;
		}

		/**
		 * Delete all favorites with an empty image name
		 * 
		 * @return result
		 */
		public static boolean deleteAllWrongImage() {
			// Matches only names that are exactly the empty string; NULL names are not matched,
			// because NULL = '' is not true in SQLite.
			String whereClause = COL_NAME_IMAGE + "=" + "''";
			return mDB.delete(TABLE_FAVORITE, whereClause, null) > 0;
		}

		/**
		 * delete all favorite image
		 */
		public static void deleteAllImage() {
			// Empties the table but keeps it. Because the id column uses AUTOINCREMENT, SQLite
			// keeps its sequence, so new ids continue from the last one used.
			String sql = "DELETE FROM " + TABLE_FAVORITE;
			mDB.execSQL(sql);
		}
	}
}
