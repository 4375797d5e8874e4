/*
 * Opens niuniu.db at schema version 2. A fresh install and an upgrade run the same script:
 * onCreate calls onUpgrade as if upgrading from version 0. The remaining methods are thin
 * pass-throughs to the database from getReadableDatabase(), so callers write SQL or table names
 * directly.
 */
package peltetix.niuniu.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */

public class DBHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "niuniu.db";
	/**
	 * Raising this requires a matching new case in onUpgrade, or the new version creates nothing.
	 */
	public static final int DATABASE_VERSION = 2;

	//构造函数，目的就是为了把版本号传过去，就可以在onUpgrade（）使用
	public DBHelper(Context context) {
		//必须通过super调用父类的构造函数
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Passing 0 makes the pre-incremented switch value 1. Case 1 then falls into case 2, so a
	 * fresh database gets stock, finance and hisstock.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//数据库第一次创建时调用onUpgrade（）
		onUpgrade(db, 0, DATABASE_VERSION);

	}

	/**
	 * Example: upgrading from 1 to 2 switches on 2 and creates only hisstock. newVersion is not
	 * read, so the cases reached depend on oldVersion alone.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 各版本之间不加break，依次执行后续版本的建表语句
		switch (++oldVersion) {
		case 1:
			db.execSQL("create table stock (_id integer primary key autoincrement,stockname varchar(50),stockcode  " +
					"varchar(20),jp  varchar(20), stocktype  varchar(5),isfavor  varchar(2),ishistory  varchar(2),tradetype  varchar(5) )");
			db.execSQL("create table finance (_id integer primary key autoincrement,zqdm varchar(50),ltgb  " +
					"varchar(50),zgb  varchar(50), mgsy  varchar(50),syjd  varchar(50) )");
		case 2:
			// The composite key (stockcode, market) rejects a second row with the same pair.
			db.execSQL("create table hisstock " +
					"(customer_no varchar(20),stockname varchar(50),stockcode varchar(20),market varchar(3),tradetype varchar(5)," +
					"isfavor varchar(1),isUSA varchar(1),primary key(stockcode,market))");
			break;

		}
	}

	/**
	 * Counts sqlite_master entries of type table matching the trimmed name. A null name, an empty
	 * cursor or any exception gives false. The cursor is closed on every path.
	 */
	public boolean tabbleIsExist(String name) {
		boolean res = false;
		if (name != null) {
			Cursor cursor = null;
			try {
				String sql = "select count(*) as c from  Sqlite_master " + " where type ='table' and " + "name =? ";
				cursor = getReadableDatabase().rawQuery(sql, new String[]{name.trim()});
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						res = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}

		return res;

	}

	/*
	* 插入数据
	*/
	public long insert(String table, ContentValues values) {
		// SQLiteOpenHelper normally returns a writable database here, so writes succeed through
		// it. insert returns the new row id, or -1 on error.
		return getReadableDatabase().insert(table, null, values);
	}

	/*
	 * 更新数据
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getReadableDatabase().update(table, values, whereClause, whereArgs);
	}

	/*
	 * 删除数据
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		// Returns the number of rows deleted. A null whereClause deletes every row.
		return getReadableDatabase().delete(table, whereClause, whereArgs);
	}

	/**
	 * @param table        表名
	 * @param columns      需要返回的列
	 * @param selection    查询条件
	 * @param selectionArgs  查询条件中的参数
	 * @param groupBy group by 语句
	 * @param having having 语句
	 * @param orderBy order by 语句
	 * @return cursor
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public Cursor query(String sql) {
		return getReadableDatabase().rawQuery(sql, null);
	}

	public Cursor query(String sql, String[] selectionArgs) {
		return getReadableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * For statements that return no rows. Each SQL error is thrown as an SQLException to the
	 * caller.
	 */
	public void execSQL(String sql) {
		getReadableDatabase().execSQL(sql);
	}

	public void execSQL(String sql, String[] bindArgs) {
		getReadableDatabase().execSQL(sql, bindArgs);
	}

}
