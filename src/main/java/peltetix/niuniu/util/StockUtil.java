/*
 * Persists and queries stock data in a local SQLite database: a finance table that is replaced
 * wholesale, a stock table of codes, names and jp values filled from pipe-delimited text, and a
 * hisstock table of per-customer history rows. Every method opens its own DBHelper from the
 * application context and closes it before returning, so no connection is shared between calls.
 * The bulk writers wrap their inserts in a transaction and catch and print any exception. The
 * readers map cursor columns by position through getStockByCursor or getHisStockByCursor.
 */
package peltetix.niuniu.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import peltetix.niuniu.application.ApplicationContext;
import peltetix.niuniu.bean.Stock;
import peltetix.niuniu.bean.StockBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockUtil {

	/**
	 * Reads only the first row matching zqdm, skipping column 0 and taking columns 1 to 5 by
	 * position; returns null when no row matches.
	 */
	@SuppressWarnings("deprecation")
	public static Stock getFinance(String zqdm) {
		Stock bean = null;
		String sql = "select * from finance where zqdm=?";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[]{zqdm});
		if(cursor.moveToNext()){
			bean = new Stock();
			bean.zqdm = cursor.getString(1);
			bean.ltsz = cursor.getDouble(2);
			bean.zsz = cursor.getDouble(3);
			bean.mgsy = cursor.getFloat(4);
			bean.syjd = cursor.getInt(5);
		}
		cursor.close();
		db.close();
		return bean;
	}
	
	/**
	 * Replaces the whole finance table with financeList inside one transaction, writing each
	 * bean's five fields in order as string parameters.
	 */
	@SuppressWarnings("deprecation")
	public static void saveFinance(List<Stock> financeList) {
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		SQLiteDatabase sqlite = db.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			// Empties the table and resets its sqlite_sequence entry, so the rows inserted below
			// get ids counting up from 1 again.
			db.execSQL("delete from  finance");
			db.execSQL("update sqlite_sequence set seq=0 where name='finance'");
			for (int i = 0; i < financeList.size(); i++) {
				Stock bean = financeList.get(i);
				db.execSQL("insert into "+
						"finance (zqdm,ltgb,zgb,mgsy,syjd)"+
						" values (?,?,?,?,?)",new String[]{
						bean.zqdm, 
						bean.ltsz+"", 
						bean.zsz+"", 
						bean.mgsy+"",
						bean.syjd+""
				});
			}
			// Reached only after every row is inserted; any exception skips it, so endTransaction
			// below ends the transaction without marking it successful.
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlite.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Each newline-separated line of result is split on '|' as code|stockname|jp|fourth field;
	 * lines with fewer than four fields are skipped, and every row is inserted with stocktype set
	 * to type and isfavor and ishistory set to "0".
	 */
	public static void saveStock(String type,String result){
		String[] list = result.split("\n");
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		SQLiteDatabase sqlite = db.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			for (int i = 0; i < list.length; i++) {
				String[] bean = list[i].split("\\|");
				if(bean.length >= 4){
					// The fourth field is encoded as GBK and its bytes are read as a big-endian
					// integer by byteArrayToInt; a field encoding to the two bytes 0x01 0x02 would
					// give 258.
					byte[] bRefArr = bean[3].getBytes("GBK");
					int tradetype = byteArrayToInt(bRefArr);
					db.execSQL("insert into "+
							"stock (stockname,stockcode,jp,stocktype,isfavor,ishistory,tradetype)"+
							" values (?,?,?,?,?,?,?)",new String[]{
							bean[1], 
							bean[0], 
							bean[2], 
							type, 
							"0",
							"0",
							tradetype+""
					});
				}
			}
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlite.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Upserts by (stockcode, type): name and jp are updated in place when a row exists, and a row
	 * is inserted only when the update touched nothing, so existing isfavor and ishistory values
	 * are kept. A line with fewer than three fields throws before the update, a three-field line
	 * throws only when it needs an insert, and the catch then ends the transaction without marking
	 * it successful.
	 */
	public static void updateStock(String type,String result){
		String[] list = result.split("\n");
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		SQLiteDatabase sqlite = db.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			for (int i = 0; i < list.length; i++) {
				String[] bean = list[i].split("\\|");
				ContentValues values = new ContentValues();
				values.put("stockname",bean[1]);
				values.put("jp",bean[2]);
				int count = db.update("stock", values, "stockcode=? and stocktype=?", new String[]{bean[0],type});
				if(count==0){
					byte[] bRefArr = bean[3].getBytes("GBK");
					int tradetype = byteArrayToInt(bRefArr);
					db.execSQL("insert into "+
							"stock (stockname,stockcode,jp,stocktype,isfavor,ishistory,tradetype)"+
							" values (?,?,?,?,?,?,?)",new String[]{
							bean[1], 
							bean[0], 
							bean[2], 
							type, 
							"0",
							"0",
							tradetype+""
					});
				}
			}
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlite.endTransaction();
			db.close();
		}
	}
	
	/**
	 * Right-aligns b into four bytes and reads them big-endian: shorter arrays are zero-padded on
	 * the left, and from a longer array only the last four bytes count. For {0x01, 0x02}, a
	 * becomes {0, 0, 0x01, 0x02} and the result is 256 + 2 = 258; a leading byte of 0x80 or more
	 * makes the result negative.
	 */
	public static int byteArrayToInt(byte[] b) {
		byte[] a = new byte[4];
		int i = a.length - 1, j = b.length - 1;
		for (; i >= 0; i--, j--) {// 从b的尾部(即int值的最低位)开始copy数据
			if (j >= 0)
				a[i] = b[j];
			else
				a[i] = 0;// 如果b.length不足4,则将高位补0
		}
		int v0 = (a[0] & 0xff) << 24;// &0xff将byte值无差异转成int,避免java自动类型提升后,会保留高位的符号位
		int v1 = (a[1] & 0xff) << 16;
		int v2 = (a[2] & 0xff) << 8;
		int v3 = (a[3] & 0xff);
		return v0 + v1 + v2 + v3;
	}
	
	/**
	 * Matches condition as a substring of stockname or jp but only as a prefix of stockcode,
	 * sorted by code. Doubling quotes turns O'Neil into O''Neil before it is spliced into the SQL;
	 * a null condition is spliced as the text null.
	 */
	public static List<StockBean> getStockBySearch(String condition){
		// 转义单引号,避免拼接SQL出错
		String escaped = condition == null ? null : condition.replace("'", "''");
		String s = "where stockname like '%" + escaped + "%' or stockcode like '" + escaped + "%' or jp like '%" + escaped + "%' ";
		String sql = "select * from stock " + s + " order by stockcode";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.query(sql);
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list;
	}
	
	/**
	 * Same matching as getStockBySearch, limited to rows whose tradetype is 1, 11, 31 or 34; the
	 * parentheses keep the three ORed text matches inside that filter.
	 */
	public static List<StockBean> getStockBySearch2(String condition){
		// 转义单引号,避免拼接SQL出错
		String escaped = condition == null ? null : condition.replace("'", "''");
		String s = "where (tradetype='1' or tradetype='11' or tradetype='31' or tradetype='34') and "+ 
				"(stockname like '%" + escaped + "%' or stockcode like '" + escaped + "%' or jp like '%" + escaped + "%') ";
		String sql = "select * from stock " + s + " order by stockcode";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.query(sql);
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list;
	}
	
	/**
	 * True when at least one stock row has isfavor '1'; count(*) returns one row, so the
	 * moveToNext check only guards an empty cursor.
	 */
	public static boolean hasFavor(){
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		String sql = "select count(*) from stock where isfavor='1'";
		Cursor cursor = db.query(sql);
		boolean result = false;
		if(cursor.moveToNext()){
			int count = cursor.getInt(0);
			if(count>0)
				result = true;
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Targets a single row by _id, which as an int is concatenated into the SQL while the flag is
	 * bound.
	 */
	public static void updateIsfavor(int _id,String isfavor){
		String sql = "update stock set isfavor=? where _id="+_id;
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		db.execSQL(sql, new String[]{isfavor});
		db.close();
	}
	
	/**
	 * Changes every row sharing this code and stocktype.
	 */
	public static void updateIsfavor(String stockcode,String stocktype,String isfavor){
		String sql = "update stock set isfavor=? where stockcode=? and stocktype=?" ;
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		db.execSQL(sql, new String[]{isfavor, stockcode, stocktype});
		db.close();
	}
	
	/**
	 * Marks every row with this code, whatever its stocktype; getHistorySearch then lists them.
	 */
	public static void updateIshistory(String stockcode){
		String sql = "update stock set ishistory='1' where stockcode=?" ;
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		db.execSQL(sql, new String[]{stockcode});
		db.close();
	}
	
	/**
	 * Appends one hisstock row with seven positional values: customer_no, name, code, market,
	 * tradetype, isfavor and the US flag "1" or "0". getHistory filters on the same flag, and
	 * getHisStockByCursor reads columns 1 to 5. Exceptions are ignored.
	 */
	@SuppressWarnings("deprecation")
	public static void saveAsHistory(StockBean item,boolean isUSA,String customer_no){
		String isUs=isUSA?"1":"0";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		SQLiteDatabase sqlite = db.getWritableDatabase();
		try {
			sqlite.beginTransaction();
			db.execSQL(
				"insert into "+
				"hisstock values(?,?,?,?,?,?,?)",
				new String[]{customer_no,item.stockname,item.stockcode,item.getMarket(),item.tradetype,item.isfavor,isUs}
			);
			sqlite.setTransactionSuccessful();
		} catch (Exception e) {
		}finally{
			sqlite.endTransaction();
			db.close();
		}	
	}

	public static List<StockBean> getHistory(String customer_no, boolean isUSA) {
		// The US flag is spliced as the literal '1' or '0', matching what saveAsHistory stores,
		// while customer_no is bound.
		String sql = "select * from hisstock where customer_no = ? and isUSA = '"+(isUSA?"1":"0")+"'";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[]{customer_no});
		List<StockBean> list = getHisStockByCursor(cursor);
		db.close();
		return list;
	}
	
	public static void updateHistoryFavorState(String customer_no,String stockcode,String market,String isFavor){
		String sql = "update hisstock set isfavor=? where stockcode=? and market=? and customer_no=?";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		db.execSQL(sql, new String[]{isFavor, stockcode, market, customer_no});
		db.close();
	}
	
	/**
	 * Column 0 holds customer_no and is skipped; the returned beans leave _id, jp and ishistory
	 * unset.
	 */
	private static List<StockBean> getHisStockByCursor(Cursor cursor) {
		List<StockBean> list = new ArrayList<StockBean>();
		while(cursor.moveToNext()){
			StockBean bean = new StockBean();
			bean.stockname = cursor.getString(1);
			bean.stockcode = cursor.getString(2);
			bean.setMarket(cursor.getString(3));
			bean.tradetype = cursor.getString(4);
			bean.isfavor = cursor.getString(5);
			list.add(bean);
		}
		cursor.close();
		return list;
	}
	
	public static List<StockBean> getFavor(){
		String sql = "select * from stock where isfavor='1' " + " order by stockcode";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.query(sql);
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list;
	}
	
	public static List<StockBean> getHistorySearch(){
		String sql = "select * from stock where ishistory='1' " + " order by stockcode";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.query(sql);
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list;
	}
	
	/**
	 * Returns the first row with this code across all stocktypes; with no match, list.get(0)
	 * throws IndexOutOfBoundsException, so the code must already be stored.
	 */
	public static StockBean getStockByCode(String code){
		String sql = "select * from stock where  stockcode=?";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[]{code});
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list.get(0);
	}

	public static StockBean getStockByCode(String code, String stockname) {
		String sql = "select * from stock where stockname=? and  stockcode=?";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[]{stockname, code});
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list.get(0);
	}

	/**
	 * tradeType is concatenated inside quotes, so 1 matches the stored text '1'; no match throws
	 * as in the overloads above.
	 */
	public static StockBean getStockByCode(String code, int tradeType) {
		String sql = "select * from stock where tradetype='" + tradeType +"' and  stockcode=?";
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		Cursor cursor = db.getWritableDatabase().rawQuery(sql, new String[]{code});
		List<StockBean> list = getStockByCursor(cursor);
		db.close();
		return list.get(0);
	}


	/**
	 * Maps stock rows by position: 0 _id, 1 stockname, 2 stockcode, 3 jp, 4 stocktype through
	 * setMarket, 5 isfavor, 6 ishistory, 7 tradetype. The cursor is closed here, so callers only
	 * close the DBHelper.
	 */
	public static List<StockBean> getStockByCursor(Cursor cursor) {
		List<StockBean> list = new ArrayList<StockBean>();
		while(cursor.moveToNext()){
			StockBean bean = new StockBean();
			bean._id = cursor.getInt(0);
			bean.stockname = cursor.getString(1);
			bean.stockcode = cursor.getString(2);
			bean.jp = cursor.getString(3);
			bean.setMarket(cursor.getString(4));
			bean.isfavor = cursor.getString(5);
			bean.ishistory = cursor.getString(6);
			bean.tradetype = cursor.getString(7);
			list.add(bean);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Expects code|stockname|jp|market|tradetype per line and skips lines with fewer than five
	 * fields. A market of "0" maps to SZ and any other value to SH. tradetype is stored as given
	 * rather than through byteArrayToInt, and existing (code, type) rows only get name and jp
	 * refreshed.
	 */
	public static void updateStock2(String result){
		String[] list = result.split("\n");
		DBHelper db = new DBHelper(ApplicationContext.getAppContext());
		SQLiteDatabase sqlite = db.getWritableDatabase();
		sqlite.beginTransaction();
		try {
			for (int i = 0; i < list.length; i++) {
				String[] bean = list[i].split("\\|");
				if(bean.length >= 5){
					ContentValues values = new ContentValues();
					values.put("stockname",bean[1]);
					values.put("jp",bean[2]);
					String market = bean[3];
					String type = "SH";
					if(market.equals("0")){
						type = "SZ";
					}
					String tradetype = bean[4];
					int count = db.update("stock", values, "stockcode=? and stocktype=?", new String[]{bean[0],type});
					if(count==0){
						db.execSQL("insert into "+
								"stock (stockname,stockcode,jp,stocktype,isfavor,ishistory,tradetype)"+
								" values (?,?,?,?,?,?,?)",new String[]{
								bean[1], 
								bean[0], 
								bean[2], 
								type, 
								"0",
								"0",
								tradetype
						});
					}
				}
			}
			sqlite.setTransactionSuccessful();
			// Today's date as yyyyMMdd is saved under stock_lastdate only on this success path, so
			// a failed import leaves the previous date.
			SimpleDateFormat df=new SimpleDateFormat("yyyyMMdd");
			String today=df.format(new Date());
			PreferencesUtil.setPref("stock_lastdate", today);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			sqlite.endTransaction();
			db.close();
		}
	}
	
}
