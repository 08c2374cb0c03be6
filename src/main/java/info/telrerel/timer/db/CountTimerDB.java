/*
 * Stores timer history rows (a name, a value and the year, month, day, hour, minute and second of
 * insertion) in a SQLite table called history, indexed by date. The constructors open a handle in
 * countTimerDB through DatabaseHelper, which creates the table on first open and, on a version
 * change, copies the rows out to a table with the "_tmp" suffix and back into a freshly created
 * one. The static suffix sTmp is shared state: every helper statement appends getTmp() to its
 * table and index names, so the upgrade sets it before each step. The delete, insert, query and
 * update methods wrap the caller's condition around an _id test and work on countTimerDB, while
 * openDataBase, execSQL and close use a separate handle, mDataBase, opened by file path.
 */
package info.telrerel.timer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CountTimerDB {
	/**
	 * Handle used by every delete, insert, query and update method; it is set by either
	 * constructor and closed by dbClose.
	 */
	private SQLiteDatabase countTimerDB;
	
	/**
	 * Suffix that onUpgrade puts into sTmp so the helper's statements target history_tmp instead
	 * of history.
	 */
	private static final String TMP = "_tmp";
	/**
	 * Static, so it is shared by all instances and read by the helper's statements at the moment
	 * they run.
	 */
	private static String sTmp = "";

	/**************************************************
	* コンストラクタ
	***************************************************/
	public CountTimerDB(Context context) {
		// getWritableDatabase runs DatabaseHelper.onCreate or onUpgrade first when the file is new
		// or its version differs.
		countTimerDB = (new DatabaseHelper(context)).getWritableDatabase();
	}

	/**
	 * データベースの終了処理
	 */
	public void dbClose() {
		countTimerDB.close();
	}

	/**************************************************
	* DB終了
	***************************************************/
	private SQLiteDatabase mDataBase;
	/**
	 * Closes only the handle from openDataBase; countTimerDB stays open until dbClose.
	 */
	public synchronized void close() {
		if(mDataBase != null)
			mDataBase.close();
	}

	/**************************************************
	* DB接続
	***************************************************/
	public SQLiteDatabase openDataBase(Context context) throws SQLException {
		// The path comes from the helper's database name, so this handle opens the same file the
		// constructors use.
		String sPath = context.getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath();
		// Kept in mDataBase so that execSQL and close reach the same handle.
		return mDataBase = SQLiteDatabase.openDatabase(sPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * 固定ＳＱＬ実行
	 */
	public void execSQL(Context context, String query) {
		// Runs the query on a freshly opened handle inside a transaction. If execSQL throws,
		// endTransaction rolls back, the handle is closed and the exception propagates.
		openDataBase(context);
		try {
			mDataBase.beginTransaction();
			mDataBase.execSQL(query);
			mDataBase.setTransactionSuccessful();
		} finally {
			mDataBase.endTransaction();
			close();
		}
	}
	/**
	 * DataBaseHelper class
	 *
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		/**
		 * Also used by openDataBase to locate the file on disk.
		 */
		private static final String DATABASE_NAME = "CountTimer";
		/**
		 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open.
		 */
		private static final int DATABASE_VERSION = 1;

		// 履歴カラム
		String sHistoryColumns = DataColumns._ID + "," + 
								DataColumns.NAME + "," + 
								DataColumns.VALUE + "," + 
								DataColumns.DATE_Y + "," + 
								DataColumns.DATE_M + "," + 
								DataColumns.DATE_D + "," + DataColumns.TIME_H + "," + DataColumns.TIME_M + "," + DataColumns.TIME_S;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// CREATE_TABLE_HISTORY begins with " (", so with suffix "_tmp" this runs "CREATE TABLE
			// IF NOT EXISTS history_tmp (_id integer not null, ...". IF NOT EXISTS lets onUpgrade
			// call it again for a table that may already exist.
			db.execSQL("CREATE TABLE IF NOT EXISTS "+ CountTimerDB.TABLE_HISTORY + CountTimerDB.getTmp() + CountTimerDB.CREATE_TABLE_HISTORY);
			// The suffix goes on both names, e.g. "history_index_tmp ON history_tmp (date_y,
			// date_m, date_d)".
			db.execSQL("CREATE INDEX IF NOT EXISTS "+ CountTimerDB.INDEX_HISTORY + CountTimerDB.getTmp() + " ON " + CountTimerDB.TABLE_HISTORY + CountTimerDB.getTmp() + CountTimerDB.CREATE_INDEX);
		}

		/**
		 * 一時退避
		 */
		public void onBackup(SQLiteDatabase db) {
			// The explicit column list makes the copy match columns by position, so both tables
			// must have these nine columns in this order.
			db.execSQL("INSERT INTO " + CountTimerDB.TABLE_HISTORY + CountTimerDB.getTmp() + " SELECT " + sHistoryColumns + " FROM " + CountTimerDB.TABLE_HISTORY + ";");
		}
		/**
		 * 削除
		 */
		public void onDrop(SQLiteDatabase db) {
			// Drops history or history_tmp, depending on the suffix in force.
			db.execSQL("DROP TABLE IF EXISTS " + CountTimerDB.TABLE_HISTORY + CountTimerDB.getTmp());
		}
		/**
		 * 復旧
		 */
		public void onRestore(SQLiteDatabase db) {
			// Reverse of onBackup: rows flow from the suffixed table back into the plain history
			// table.
			db.execSQL("INSERT INTO " + CountTimerDB.TABLE_HISTORY + " SELECT " + sHistoryColumns + " FROM " + CountTimerDB.TABLE_HISTORY + CountTimerDB.getTmp() + ";");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.beginTransaction();
				// apply change
				CountTimerDB.setTmp("");
				onCreate(db);			//recreate目的でテーブル作成
				// Steps with "_tmp": create the copy table and fill it from history.
				CountTimerDB.setTmp(TMP);
				onCreate(db);			//_tmpテーブル作成
				onBackup(db);			//tableのバックアップ
				// With "" history is dropped and recreated from the current CREATE_TABLE_HISTORY.
				CountTimerDB.setTmp("");
				onDrop(db);				//table削除
				onCreate(db);
				// With "_tmp" again the rows are copied back and the copy table is dropped.
				CountTimerDB.setTmp(TMP);
				onRestore(db);			//backupのレストア
				onDrop(db);				//復元用table削除
				// All steps commit together; if any statement throws, endTransaction rolls
				// everything back and the old table stays as it was.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}	// end DB

	// Interface
	public interface DataColumns extends BaseColumns {
		/**
		 * Redeclares BaseColumns._ID with the same value "_id".
		 */
		String _ID = "_id";
		String NAME = "name";
		String VALUE = "value";
		String DATE_Y = "date_y";
		String DATE_M = "date_m";
		String DATE_D = "date_d";
		String TIME_H = "time_h";
		String TIME_M = "time_m";
		String TIME_S = "time_s";
	}
	//テーブル
	public static final String TABLE_HISTORY = "history";	// 履歴

	//インデックス
	public static final String INDEX_HISTORY = "history_index";

	// テーブル作成用
	public static final String CREATE_TABLE_HISTORY =
						" (_id integer not null, " +				//ＩＤ
						"name text," +								//タイトル
						"value text," +								//値
						"date_y integer not null," +				//年
						"date_m integer not null," +				//月
						"date_d integer not null," +				//日
						"time_h integer not null," +				//時
						"time_m integer not null," +				//分
						"time_s integer not null," +				//秒
						"primary key(_id));";

	// インデックス作成用
	public static final String CREATE_INDEX = " (date_y, date_m, date_d)";

	/**************************************************
	* テーブル名・インデックス名に付ける一時サフィックス
	***************************************************/
	static String getTmp() {
		// Read by each helper statement when its SQL string is built.
		return sTmp;
	}

	static void setTmp(String tmp) {
		sTmp = tmp;
	}

	/**
	 * コンストラクタ
	 * CountTimerDB
	 * @param iMode 2の場合は書き込み可能、それ以外は読み取り専用
	 */
	public CountTimerDB(Context context, int iMode){
		// Mode 2 asks for a writable handle; any other value asks getReadableDatabase, which still
		// returns a writable handle when the file can be opened for writing.
		DatabaseHelper countTimerDBDatabase = new DatabaseHelper(context);
		if(iMode == 2){
			countTimerDB = countTimerDBDatabase.getWritableDatabase();
		} else {
			countTimerDB = countTimerDBDatabase.getReadableDatabase();
		}
	}


	/**
	 * delete
	 * @param table
	 * @param _id
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int delete(String table, long _id, String where, String[] whereArgs){
		// The numeric id is joined into the SQL, e.g. _id 5 with where "name = ?" gives "_id = 5
		// AND (name = ?)", and whereArgs bind to the ? marks. Returns the number of rows deleted.
		String strWhere = DataColumns._ID+" = "+_id;
		if(!TextUtils.isEmpty(where))
			strWhere += " AND (" + where + ")";
		return countTimerDB.delete(table, strWhere, whereArgs);
	}

	/**
	 * delete 
	 * 
	 * @param table
	 * @param _id
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int delete(String table, String _id, String where, String[] whereArgs){
		String strWhere;
		// A null or empty id gives " 0=0 ", which matches every row, so the caller's where alone
		// filters; with both empty the whole table is deleted.
		if(!TextUtils.isEmpty(_id))
			strWhere = DataColumns._ID + " = " + _id;
		else
			strWhere = " 0=0 ";

		if(!TextUtils.isEmpty(where)) {
			strWhere += " AND (" + where + ")";
		}
		return countTimerDB.delete(table, strWhere, whereArgs);
	}

	/**
	 * insert 
	 * 
	 * @param table
	 * @param insertValues
	 * @return
	 */
	public long insert(String table, ContentValues insertValues) {
		// All six fields come from this one Date, so they describe the same moment. The six keys
		// are added to the caller's ContentValues object.
		Date date = new Date();

		DateFormat strSdf = new SimpleDateFormat("yyyy");
		String strYear = strSdf.format(date);

		strSdf = new SimpleDateFormat("MM");
		String strMonth = strSdf.format(date);

		strSdf = new SimpleDateFormat("dd");
		String strDay = strSdf.format(date);

		// "H" gives hours from 0 to 23. "MM" and "dd" are zero-padded ("03"); "m" and "s" are not.
		strSdf = new SimpleDateFormat("H");
		String strTimeH = strSdf.format(date);

		strSdf = new SimpleDateFormat("m");
		String strTimeM = strSdf.format(date);

		strSdf = new SimpleDateFormat("s");
		String strTimeS = strSdf.format(date);

		// The columns are declared integer, so SQLite stores text such as "03" as the number 3; at
		// 9:05:07 the time columns get 9, 5 and 7.
		insertValues.put(DataColumns.DATE_Y, strYear);
		insertValues.put(DataColumns.DATE_M, strMonth);
		insertValues.put(DataColumns.DATE_D, strDay);
		insertValues.put(DataColumns.TIME_H, strTimeH);
		insertValues.put(DataColumns.TIME_M, strTimeM);
		insertValues.put(DataColumns.TIME_S, strTimeS);
		long rowId = countTimerDB.insert(table, "", insertValues);
		// Only a positive row id counts as success; SQLiteDatabase.insert returns -1 on error,
		// which ends in the SQLException below.
		if(rowId > 0) {
			return rowId;
		}
		throw new SQLException("Failed to insert row");
	}

	/**
	 * query 
	 * 
	 * @param table
	 * @param projection
	 * @param where
	 * @param whereArgs
	 * @param orderBy
	 * @return
	 */
	public Cursor query(String table, String[] projection, String where, String[] whereArgs, String orderBy) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		// A null or empty orderBy sorts by _id in ascending order.
		if(TextUtils.isEmpty(orderBy)){
			orderBy = DataColumns._ID;
		}

		// Passes null for GROUP BY and HAVING.
		return queryBuilder.query(countTimerDB, projection, where, whereArgs, null, null, orderBy);
	}
	
	/**
	 * query 
	 * 
	 * @param table
	 * @param projection
	 * @param where
	 * @param whereArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @param limit
	 * @return
	 */
	public Cursor query(String table, String[] projection, String where, String[] whereArgs, String groupBy, String having, String orderBy, String limit) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		queryBuilder.setTables(table);
		// Same default as the shorter query; limit is passed through, and null means no limit.
		if(TextUtils.isEmpty(orderBy)){
			orderBy = DataColumns._ID;
		}

		return queryBuilder.query(countTimerDB, projection, where, whereArgs, groupBy, having, orderBy, limit);
	}

	/**
	 * update
	 * @param table
	 * @param _id
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int update(String table, long _id, ContentValues values, String where, String[] whereArgs) {
		// Same condition building as the numeric delete; returns the number of rows changed.
		String strWhere = DataColumns._ID+" = "+_id;
		if(!TextUtils.isEmpty(where)) {
			strWhere += " AND (" + where + ")";
		}
		return countTimerDB.update(table, values, strWhere, whereArgs);
	}

	/**
	 * update
	 * @param table
	 * @param _id
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int update(String table, String _id, ContentValues values, String where, String[] whereArgs) {
		// Unlike the numeric overload, this one puts the id in quotes, e.g. "_id = '7'".
		String strWhere = DataColumns._ID + " = '" + _id + "'";
		if(!TextUtils.isEmpty(where)) {
			strWhere += " AND (" + where + ")";
		}
		return countTimerDB.update(table, values, strWhere, whereArgs);
	}
	
	/**
	 * update
	 * @param table
	 * @param values
	 * @param where
	 * @param whereArgs
	 * @return
	 */
	public int update(String table, ContentValues values, String where, String[] whereArgs) {
		// "0 = 0" is true for every row, so an empty where updates the whole table.
		String strWhere = "0 = 0";
		if(!TextUtils.isEmpty(where)) {
			strWhere += " AND (" + where + ")";
		}
		return countTimerDB.update(table, values, strWhere, whereArgs);
	}
}
