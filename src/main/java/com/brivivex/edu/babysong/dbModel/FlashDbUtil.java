/*
 * Creates and wraps two SQLite tables inside a database handle supplied by the caller: a catalogue
 * of flash titles and a per-user log of play, download and good counts. The constructor issues
 * CREATE TABLE IF NOT EXISTS for both tables, so an instance is usable at once and building
 * another over the same database keeps existing rows. Catalogue reads copy cursor rows into
 * FlashModelBean objects, page through results PAGESIZE rows at a time with LIMIT/OFFSET, and step
 * to the next or previous title in flash_id order, wrapping around at either end. Log rows are
 * keyed by the pair of user id and flash id. The increment methods issue plain UPDATEs, so nothing
 * is counted for a pair until insertUserLogInfo has created its row. Dates are stored as
 * yyyy-MM-dd text taken from the device clock.
 */
package com.brivivex.edu.babysong.dbModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;
import com.brivivex.edu.babysong.ModelBean.UserLogModelBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlashDbUtil {
	
	//每页返回记录条数
	public static final int PAGESIZE = 10;

	//数据表名称
	public static final String TABLE_NAME = "babysong_table";
	/**
	 * Log table. It reuses the catalogue's count column names, but here they hold one user's own
	 * totals for one title.
	 */
	public static final String TABLE_NAME_FLASHLOG = "babysong_log";

	/**
	 * Autoincrement primary key in both tables, separate from flash_id. Lookups, next/previous
	 * stepping and updates all go by flash_id, never by this key.
	 */
	public static final String ID = "_id";			
	public static final String FLASH_ID = "flash_id";
	public static final String FLASH_NAME = "name";
	public static final String FLASH_NAME_EN = "name_en";
	public static final String FLASH_FILE_NAME = "file_name";		
	public static final String FLASH_FILE_TYPE = "file_type";
	
	public static final String FLASH_CATEGORY_ID = "category_id";
	public static final String FLASH_ICON_URL = "icon_url";
	public static final String FLASH_SAMPLE_URL = "sample_url";
	public static final String FLASH_PLAY_URL = "play_url";
	public static final String FLASH_DOWNLOAD_URL = "download_url";
	public static final String FLASH_DESCRIPTION = "description";
	public static final String FLASH_ORDER_ID = "order_id";
	public static final String FLASH_ISDOWNLOADED = "is_download";
	public static final String FLASH_COUNT_PLAY = "count_play";	
	public static final String FLASH_COUNT_DOWNLOADED = "count_download";	
	public static final String FLASH_COUNT_GOOD = "count_good";	
	public static final String FLASH_CREATE_TIME = "create_time";

	
	/**
	 * This column and the three time columns below exist only in the log table.
	 */
	public static final String USER_ID = "user_id";
	public static final String FLASH_TIME_LAST_PLAY = "time_last_play";
	public static final String FLASH_TIME_LAST_DONWLOAD = "time_last_download";
	public static final String FLASH_TIME_LAST_GOOD = "time_last_good";
	
	/**
	 * Column list for catalogue queries made through query(). Rows are read back through
	 * getColumnIndex by name, so the order here does not matter, but every column a reader asks
	 * for must be listed.
	 */
	public static final String[] SQLITE_ALL_PROJECTION = { 
		ID ,FLASH_ID, FLASH_NAME, FLASH_NAME_EN, FLASH_FILE_NAME, FLASH_FILE_TYPE, FLASH_CATEGORY_ID,
		 FLASH_ICON_URL, FLASH_SAMPLE_URL, FLASH_PLAY_URL, FLASH_DOWNLOAD_URL, FLASH_DESCRIPTION,
		 FLASH_ORDER_ID, FLASH_ISDOWNLOADED, FLASH_COUNT_PLAY, FLASH_COUNT_DOWNLOADED, FLASH_COUNT_GOOD,
		 FLASH_CREATE_TIME,};

	/**
	 * Projection for the log table. It leaves out the three last-time columns, so readers using it
	 * cannot see those dates; isUserFlashGooded can still filter on time_last_good because the
	 * WHERE clause is not limited by the projection.
	 */
	public static final String[] SQLITE_ALL_FIELDS_USERLOG = { 
		ID ,USER_ID, FLASH_ID, FLASH_COUNT_PLAY, FLASH_COUNT_DOWNLOADED, FLASH_COUNT_GOOD, FLASH_CREATE_TIME};

	public int TopCount;
	public String AppName;
	public int nWorldID;
	public int nWorldTopID;
	public int nWorldScore;

	/**
	 * Database handle supplied by the caller and shared with it. closeDatabase closes this same
	 * object, so no method of this instance may run after that call.
	 */
	SQLiteDatabase mDatabase;

	/**
	 * Creates both tables if they are absent. Because of IF NOT EXISTS, changing the column
	 * strings here does not alter a table that already exists on the device.
	 */
	public FlashDbUtil(Context context, SQLiteDatabase uDatabases ) {
		this.mDatabase = uDatabases;
		
		String SQLITE_CREATE_TABLE  =  "Create table if not exists "+TABLE_NAME+"("+ID+" integer primary key autoincrement,"+FLASH_ID+" int,"+FLASH_NAME+" text,"
		+FLASH_NAME_EN+" text,"+FLASH_FILE_NAME+" text,"+FLASH_FILE_TYPE+" int,"
		+FLASH_CATEGORY_ID+" int,"+FLASH_ICON_URL+" text,"+FLASH_SAMPLE_URL+" text,"
		+FLASH_PLAY_URL+" text,"+
		FLASH_DOWNLOAD_URL+" text,"+FLASH_DESCRIPTION+" text,"+FLASH_ORDER_ID+" int,"+FLASH_ISDOWNLOADED+" int,"
		+FLASH_COUNT_PLAY+" int,"+FLASH_COUNT_DOWNLOADED+" int,"
		+FLASH_COUNT_GOOD+" int,"+FLASH_CREATE_TIME + " text)";		
		mDatabase.execSQL(SQLITE_CREATE_TABLE);
		

		// Unlike the catalogue table, the log table carries three text date columns that record
		// when the user last played, downloaded or rated a title.
		String SQLITE_CREATE_TABLE_FLASHLOG  =  "Create table if not exists "+TABLE_NAME_FLASHLOG+
				"("+ID+" integer primary key autoincrement," +
						USER_ID+" int,"+
						FLASH_ID+" int,"+
						FLASH_COUNT_PLAY+" int,"+
						FLASH_COUNT_DOWNLOADED+" int,"+
						FLASH_COUNT_GOOD+" int,"+
						FLASH_CREATE_TIME+ " text," +
						FLASH_TIME_LAST_PLAY+" text,"+
						FLASH_TIME_LAST_DONWLOAD+" text,"+
						FLASH_TIME_LAST_GOOD + " text)";		
		mDatabase.execSQL(SQLITE_CREATE_TABLE_FLASHLOG);
	}
	
	/**
	 * Closes the handle passed into the constructor, which also ends it for any other holder of
	 * that handle.
	 */
	public void closeDatabase() {
		mDatabase.close();
	}
	
	
	//返回全部记录
	public Cursor queryAllData() {
		Cursor mCursor;
		// The cursor is returned open with no ORDER BY, so the row order is whatever SQLite
		// yields. The caller must close the cursor.
		mCursor = mDatabase .query(TABLE_NAME, SQLITE_ALL_PROJECTION,null,null,null, null,null); 
		return mCursor;
	}
	
	//根据页索引返回页面记录
	public Cursor queryPageById(int pageID){
		// Page numbers start at 0. For example, pageID 2 gives LIMIT 10 OFFSET 20, so rows 21 to
		// 30 are returned in SQLite's unspecified order.
		String sql = "select * from "+ TABLE_NAME+ " Limit "  +String.valueOf(PAGESIZE) +" offset "+String.valueOf(pageID*PAGESIZE)+" ;";
		Cursor cursor = mDatabase.rawQuery(sql, null);
		// Calling getCount makes the cursor run its query and fill its window now rather than on
		// first access; the count itself is discarded. The cursor is returned open and the caller
		// must close it.
		cursor.getCount();
		return cursor;
	}
		
	/**
	 * 插入一条Flash数据
	 * 通过ModelBean对象获取值.
	 */
	public long insertFlashInfo(FlashModelBean model){

		// Keeps 0 when an existing row is updated. Otherwise it receives insert's result: the new
		// _id, or -1 if the insert fails.
		long i = 0;
		
		//判断是否存在这个FlashID，如果存在则更新其数据，不存在才插入
		if(!isExistsByFlashID(model.getFlash_ID()))
		{
			ContentValues content = new ContentValues();
			content.put(FLASH_ID, model.getFlash_ID());
			content.put(FLASH_NAME, model.getFlash_Name());
			content.put(FLASH_NAME_EN, model.getFlash_Name_En());
			content.put(FLASH_FILE_NAME, model.getFlash_File_Name());
			content.put(FLASH_FILE_TYPE, model.getFlash_File_Type());
			content.put(FLASH_CATEGORY_ID, model.getCategory_ID());		
			content.put(FLASH_ICON_URL, model.getFlash_Icon_URL());			
			content.put(FLASH_SAMPLE_URL, model.getFlash_Sample_URL());		
			content.put(FLASH_PLAY_URL, model.getFlash_Play_URL());		
			content.put(FLASH_DOWNLOAD_URL, model.getFlash_Download_URL());		
			content.put(FLASH_DESCRIPTION, model.getFlash_Desc());		
			content.put(FLASH_ORDER_ID, model.getOrder_ID());		
			content.put(FLASH_ISDOWNLOADED, model.getIs_Download());		
			content.put(FLASH_COUNT_PLAY, model.getCount_Play());		
			content.put(FLASH_COUNT_DOWNLOADED, model.getCount_Download());		
			content.put(FLASH_COUNT_GOOD, model.getCount_Good());		
			content.put(FLASH_CREATE_TIME, model.getTime_Create());
			// Every column from the bean is written here. The update branch below refreshes only
			// the three counters.
			i = mDatabase.insert(TABLE_NAME, null, content);			
		}
		else
		{
			// For a flash_id that is already stored, only play, download and good counts are
			// replaced. Name, URLs, is_download and the other columns keep their stored values.
			// The quoted numbers become integers through the columns' integer affinity.
			String sql = "update "+TABLE_NAME+" set " + FLASH_COUNT_PLAY+"='"+model.getCount_Play()+"',"+FLASH_COUNT_DOWNLOADED+"='"+model.getCount_Download()+"',"+
		FLASH_COUNT_GOOD+"='"+model.getCount_Good() +"' where "+FLASH_ID+"="+model.getFlash_ID() +"";						
			mDatabase.execSQL(sql);	
		}

		return i;
	}
	

	/**
	 * 根据欲删除Flash的Name来删除一条数据.
	 */
	public int deleteFlash(String sFlashName){
		int i = 0;
		// Removes every row whose name matches exactly and returns how many rows were deleted, 0
		// if none matched.
		i = mDatabase.delete(TABLE_NAME, FLASH_NAME + " =?",	new String[] { sFlashName }); 
		return i;
	}

	/**
	 * 根据Flash_ID来判断此条记录是否存在于数据表中.
	 */
	public boolean isExistsByFlashID(int iFlashID){
		boolean isExist = false;
		
		// Fetches the full projection, but only the row count is used to answer the question.
		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,
				FLASH_ID + " =?", new String[] { String.valueOf(iFlashID) }, null,
				null, null);
		if(cursor.getCount() > 0){
			isExist = true;
		}
		cursor.close();
		return isExist;
		
	}
	/**
	 * 根据Flash_ID来修改该Flash标题的下载状态.
	 */	
	public int updateFlashStatus(int Status, String sFlashID){
		
		int i = 0;
	
		ContentValues content = new ContentValues();
		content.put(FLASH_ISDOWNLOADED, Status);

		// The id is bound as text. The integer affinity of the column makes the comparison
		// numeric, so "5" matches 5. The return value is the number of rows changed, 0 for an
		// unknown id.
		i = mDatabase.update(TABLE_NAME, content,FLASH_ID + " =?", new String[] {sFlashID});
		return i;
	}
	
	/**
	 * 根据Flash_ID来修改该Flash标题的下载状态和播放地址.
	 */	
	public int updateFlashStatusAndPlayUrl(int Status, int iFlashID, String sNewPlayUrl){
		
		int i = 0;
	
		ContentValues content = new ContentValues();
		content.put(FLASH_ISDOWNLOADED, Status);
		content.put(FLASH_PLAY_URL, sNewPlayUrl);

		// Writes status and play URL together in one UPDATE, so both change or neither does.
		i = mDatabase.update(TABLE_NAME, content,FLASH_ID + " =?", new String[] {String.valueOf(iFlashID)});
		return i;
	}
	
	/**
	 * 根据FlashID来返回动画Icon
	 */
	public Bitmap getIconByFlashID(int iFlashID){
		
		Bitmap bm = null;

		// The lookup reads only the first matching row.
		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", 
				new String[] { String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);
			String iconUrl = cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL));

			// icon_url is treated as a local file path. decodeFile yields null if the file cannot
			// be decoded, just as the method returns null when no row matches.
			bm = BitmapFactory.decodeFile(iconUrl);

		}
		cursor.close();
		return bm;

	}
	/**
	 * 根据FlashID来返回动画的 SampleImage
	 */
	public Bitmap getSampleImageByFlashID(int iFlashID){
		
		Bitmap bm = null;

		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", 
				new String[] { String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);
			String sampleUrl = cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL));

			// Works the same way as getIconByFlashID, but reads the sample_url column as the file
			// path.
			bm = BitmapFactory.decodeFile(sampleUrl);

		}
		cursor.close();
		return bm;

	}

	/**
	 * 获取所有Flash标题
	 */
	public List<FlashModelBean> getFlashDataAll(){

		// No ORDER BY is given, so the list follows SQLite's row order. An empty table gives an
		// empty list, never null.
		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, 
				null, null, null, null, null);

		List<FlashModelBean> resultFlashs = new ArrayList<FlashModelBean>();
		// Walks the rows by absolute position. Each bean is filled column by column, looked up by
		// name, so the projection order is irrelevant.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			FlashModelBean mFlashModel = new FlashModelBean();
			
			mFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			mFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			mFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			mFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			mFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			mFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			mFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			mFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));
			mFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			mFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			mFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			mFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			mFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			mFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));
			
			resultFlashs.add(mFlashModel);

		}
		cursor.close();
		return resultFlashs;

	}

	/**
	 * 按分类和排序方式分页获取Flash标题
	 */
	public List<FlashModelBean> getFlashDataByLocalDB(int iCategoryID, int iDataType, int iPageNum){

		String sOrderStr = "";

		// iDataType picks the sort: 1 newest create_time first, 2 most played, 3 most good, 4 most
		// downloaded, 5 highest order_id. Callers must pass one of these, because the ORDER BY
		// clause below needs a column.
		switch (iDataType)
		{
			case 1:
				sOrderStr = FLASH_CREATE_TIME + " desc";
				break;
			case 2:
				sOrderStr = FLASH_COUNT_PLAY + " desc";
				break;
			case 3:
				sOrderStr = FLASH_COUNT_GOOD + " desc";
				break;
			case 4:
				sOrderStr = FLASH_COUNT_DOWNLOADED + " desc";					
				break;
			case 5:
				sOrderStr = FLASH_ORDER_ID + " desc"; 
				break;
		}
		
		String sql = "";
		// A category id of 0 or below drops the filter and pages across all categories. For
		// example, category 3, type 2, page 1 builds "where category_id=3 order by count_play desc
		// Limit 10 offset 10".
		if (iCategoryID > 0) //根据category_id检索
		{
			sql = "select * from "+ TABLE_NAME+ " where "+FLASH_CATEGORY_ID+ "="+iCategoryID
					+" order by "+ sOrderStr + "  Limit "  +String.valueOf(PAGESIZE) 
					+" offset "+String.valueOf(iPageNum*PAGESIZE)+" ;";
		}
		else//根据排序字段检索
		{
			sql = "select * from "+ TABLE_NAME
					+ " order by "+ sOrderStr + "  Limit "  +String.valueOf(PAGESIZE) 
					+" offset "+String.valueOf(iPageNum*PAGESIZE)+" ;";
		}
		
		// The statement is fully built as a string, so no bind arguments are passed.
		Cursor cursor = mDatabase.rawQuery(sql, null);
		
		List<FlashModelBean> resultFlashs = new ArrayList<FlashModelBean>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			FlashModelBean mFlashModel = new FlashModelBean();
			
			mFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			mFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			mFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			mFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			mFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			mFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			mFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			mFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));			
			mFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			mFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			mFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			mFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			mFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			mFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));
			
			resultFlashs.add(mFlashModel);

		}
		cursor.close();
		return resultFlashs;

	}

	public List<FlashModelBean> searchFlashDataByLocalDB(String sKeyword, int iPageNum){

		// Matches names containing the keyword anywhere, most-played first, one page of 10 at a
		// time. LIKE in SQLite ignores ASCII letter case.
		String sql = "select * from "+ TABLE_NAME+ " where "+FLASH_NAME+" like ?"+" order by "+ FLASH_COUNT_PLAY + " desc  Limit "  +String.valueOf(PAGESIZE) +" offset "+String.valueOf(iPageNum*PAGESIZE)+" ;";
		// The keyword is bound as a parameter inside % wildcards. A % or _ typed in the keyword
		// also acts as a wildcard, and an empty keyword matches every non-null name.
		Cursor cursor = mDatabase.rawQuery(sql, new String[] { "%" + sKeyword + "%" });
		
		List<FlashModelBean> resultFlashs = new ArrayList<FlashModelBean>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			FlashModelBean mFlashModel = new FlashModelBean();
			
			mFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			mFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			mFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			mFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			mFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			mFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			mFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			mFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));			
			mFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			mFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			mFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			mFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			mFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			mFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			mFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			mFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));
			
			resultFlashs.add(mFlashModel);

		}
		cursor.close();
		return resultFlashs;

	}

	/**
	 * 根据FlashID获取单一Flash标题
	 */
	public FlashModelBean getFlashDataByFlashID(int iFlashID){

		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", 
				new String[] { String.valueOf(iFlashID) }, null, null, null);

		// A bean is created before the lookup, so an unknown id returns an unfilled bean rather
		// than null. Callers must tell the two cases apart by its contents.
		FlashModelBean resultFlashModel = new FlashModelBean();
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);

			resultFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			resultFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			resultFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			resultFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			resultFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			resultFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			resultFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			resultFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));			
			resultFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			resultFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			resultFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			resultFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			resultFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			resultFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));
			
		}			
		cursor.close();
		return resultFlashModel;

	}
	
	//查找下一首,如果没有则从第一条记录重新开始
	public FlashModelBean getNextFlashDataByFlashID(int iFlashID){
			
		// Picks the smallest flash_id greater than the given one, one row only. With ids 3, 7 and
		// 9, next of 3 is 7, and next of 9 finds nothing.
		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " >?", 
				new String[] { String.valueOf(iFlashID) }, null, null, FLASH_ID + " asc", "1");
			
		FlashModelBean resultFlashModel = new FlashModelBean();
			
		if(cursor.getCount() > 0)
		{
				
			cursor.moveToPosition(0);

			resultFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			resultFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			resultFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			resultFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			resultFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			resultFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			resultFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			resultFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));			
			resultFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			resultFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			resultFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			resultFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			resultFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			resultFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));	
		}
		else
		{
			// On a miss, the lookup restarts from 0, which yields the smallest positive flash_id.
			// With ids 3, 7 and 9, next of 9 becomes 3. The nested call uses 0, which fails this
			// test, so recursion stops after one wrap; an empty table therefore returns an
			// unfilled bean.
			if(iFlashID > 0)
			{
				resultFlashModel = getNextFlashDataByFlashID(0);
			}
		}
		cursor.close();
		return resultFlashModel;

	}
	
	
	//查找上一首
	public FlashModelBean getPrivFlashDataByFlashID(int iFlashID){
			
		// Picks the largest flash_id smaller than the given one. With ids 3, 7 and 9, previous of
		// 7 is 3, and previous of 3 falls to the wrap below, giving 9.
		Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " <?", 
				new String[] { String.valueOf(iFlashID) }, null, null, FLASH_ID + " desc", "1");
			
		FlashModelBean resultFlashModel = new FlashModelBean();
			
		if(cursor.getCount() > 0)
		{
				
			cursor.moveToPosition(0);

			resultFlashModel.setFlash_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ID)));
			resultFlashModel.setFlash_Name(cursor.getString(cursor.getColumnIndex(FLASH_NAME)));
			resultFlashModel.setFlash_Name_En(cursor.getString(cursor.getColumnIndex(FLASH_NAME_EN)));
			resultFlashModel.setFlash_File_Name(cursor.getString(cursor.getColumnIndex(FLASH_FILE_NAME)));
			resultFlashModel.setFlash_File_Type(cursor.getInt(cursor.getColumnIndex(FLASH_FILE_TYPE)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setFlash_Icon_URL(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
			resultFlashModel.setFlash_Sample_URL(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
			resultFlashModel.setFlash_Play_URL(cursor.getString(cursor.getColumnIndex(FLASH_PLAY_URL)));
			resultFlashModel.setFlash_Download_URL(cursor.getString(cursor.getColumnIndex(FLASH_DOWNLOAD_URL)));			
			resultFlashModel.setFlash_Desc(cursor.getString(cursor.getColumnIndex(FLASH_DESCRIPTION)));
			resultFlashModel.setCategory_ID(cursor.getInt(cursor.getColumnIndex(FLASH_CATEGORY_ID)));
			resultFlashModel.setOrder_ID(cursor.getInt(cursor.getColumnIndex(FLASH_ORDER_ID)));
			resultFlashModel.setIs_Download(cursor.getInt(cursor.getColumnIndex(FLASH_ISDOWNLOADED)));
			resultFlashModel.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			resultFlashModel.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			resultFlashModel.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			resultFlashModel.setTime_Create(cursor.getString(cursor.getColumnIndex(FLASH_CREATE_TIME)));	
		}
		else
		{
			if(iFlashID > 0 && iFlashID != 9999999)
			{
				// On a miss this wraps to the largest flash_id below 9999999; the guard stops a
				// second wrap when that lookup finds nothing either.
				resultFlashModel = getPrivFlashDataByFlashID(9999999);
			}
		}
		cursor.close();
		return resultFlashModel;

	}

	/**
	 * 插入一条用户日志数据
	 * 通过ModelBean对象获取值.
	 */
	public long insertUserLogInfo(UserLogModelBean model){

		// Returns the new log row id, or -1 if the insert fails. Nothing checks for an existing
		// row, so calling this twice for the same user and title leaves two rows, and the readers
		// below use whichever one comes first.
		long i = 0;

		// The format follows the device's default time zone. It must stay identical to the format
		// in isUserFlashGooded and the update methods, because dates are compared as plain
		// strings.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式		
		
		
		ContentValues content = new ContentValues();
		content.put(USER_ID, model.getUser_ID());
		content.put(FLASH_ID, model.getFlash_ID());
		content.put(FLASH_COUNT_PLAY, model.getCount_Play());
		content.put(FLASH_COUNT_DOWNLOADED, model.getCount_Download());
		content.put(FLASH_COUNT_GOOD, model.getCount_Good());
		content.put(FLASH_CREATE_TIME, model.getTime_Create());		
		
		// Only the last-download date is stamped at creation. The last-play and last-good dates
		// stay empty until their update methods run.
		content.put(FLASH_TIME_LAST_DONWLOAD, df.format(new Date()));
		i = mDatabase.insert(TABLE_NAME_FLASHLOG, null, content);			

		return i;
}
	
	/**
	 * Unlike the catalogue lookups, this returns null when the pair has no log row. On a hit, user
	 * and flash ids come from the arguments, and the date fields are not loaded because the
	 * projection leaves them out.
	 */
	public UserLogModelBean getUserLogInfo(int iUserID, int iFlashID){
		
		UserLogModelBean mUserLog = new UserLogModelBean();

		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID+" = ? and "+FLASH_ID + " = ?", 
				new String[] { String.valueOf(iUserID), String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);

			mUserLog.setUser_ID(iUserID);
			mUserLog.setFlash_ID(iFlashID);
			mUserLog.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			mUserLog.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			mUserLog.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
		}	
		else
		{
			mUserLog = null;
		}

		cursor.close();
		return mUserLog;
	}
	/**
	 * 根据UserID和Flash_ID来判断此条日志记录是否存在于数据表中.
	 */
	public boolean isExistsByFlashIDAndUserID(int iUserID, int iFlashID){
		boolean isExist = false;
		
		// Same pair match as getUserLogInfo, used only for its row count. It is the check callers
		// can run before insertUserLogInfo.
		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG,
				USER_ID+" = ? and "+FLASH_ID + " = ?", new String[] { String.valueOf(iUserID), String.valueOf(iFlashID) }, null,
				null, null);
		if(cursor.getCount() > 0){
			isExist = true;
		}
		cursor.close();
		return isExist;
		
	}
	
	/***
	 * 播放次数
	 */
	public void updateUserFlashPlayCount(int iUserID, int iFlashID){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// Adds one inside SQL, so no prior read is needed, and stamps today's date as the last
		// play. If the pair has no row, the UPDATE changes nothing and no error is raised.
		String sql = "update "+TABLE_NAME_FLASHLOG+" set " + FLASH_COUNT_PLAY+"="+
		FLASH_COUNT_PLAY+"+1,"+FLASH_TIME_LAST_PLAY+"='"+df.format(new Date())+"' where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;						
		mDatabase.execSQL(sql);					
	}

	/**
	 * 根据FlashID和UserID来获取播放次数
	 */
	public int getUserFlashPlayCount(int iUserID, int iFlashID){
		
		// Returns 0 both when the pair has no row and when the stored count is 0.
		int iPlayCount = 0;

		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID+" = ? and "+FLASH_ID + " = ?", 
				new String[] { String.valueOf(iUserID), String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);
			iPlayCount = cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY));
		}	

		cursor.close();
		return iPlayCount;
	}

	/***
	 * 下载次数
	 */
	public void updateUserFlashDownloadCount(int iUserID, int iFlashID){
		// Adds one to the download count inside SQL. Unlike the play and good updates, it does not
		// touch any date column, so time_last_download keeps the value set at insert.
		String sql = "update "+TABLE_NAME_FLASHLOG+" set " + FLASH_COUNT_DOWNLOADED+"="+
		FLASH_COUNT_DOWNLOADED+"+1"+" where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;						
		mDatabase.execSQL(sql);					
	}

	/**
	 * 根据FlashID和UserID来获取下载次数
	 */
	public int getUserFlashDownloadCount(int iUserID, int iFlashID){
		
		// Returns 0 when the pair has no log row, the same as for a stored count of 0.
		int iDownloadCount = 0;

		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID+" = ? and "+FLASH_ID + " = ?", 
				new String[] { String.valueOf(iUserID), String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);
			iDownloadCount = cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED));

		}	

		cursor.close();
		return iDownloadCount;
	}

	/**
	 * 今天是否已经赞过
	 */
	public boolean isUserFlashGooded(int iUserID, int iFlashID) {
		// The answer is true only when time_last_good equals today's date string. A good recorded
		// on an earlier day gives false, which lets one good per user and title be counted each
		// day, with the day boundary set by the device time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		
		boolean isGooded = false;
		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID+" = ? and "+FLASH_ID + " = ? and "+FLASH_TIME_LAST_GOOD+"=?", 
				new String[] { String.valueOf(iUserID), String.valueOf(iFlashID), df.format(new Date()) }, null, null, null);
		if(cursor.getCount() > 0){
			isGooded = true;
		}		
		cursor.close();
		return isGooded;
	}	

	/***
	 * Good次数
	 */
	public void updateUserFlashGoodCount(int iUserID, int iFlashID){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
		// Adds one to the good count and stamps today as time_last_good. That stamp is what makes
		// isUserFlashGooded return true until the date changes. Without an existing row, nothing
		// is updated.
		String sql = "update "+TABLE_NAME_FLASHLOG+" set " + FLASH_COUNT_GOOD+"="+
		FLASH_COUNT_GOOD+"+1,"+FLASH_TIME_LAST_GOOD+"='"+df.format(new Date())+"' where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;						
		mDatabase.execSQL(sql);					
	}

	/**
	 * 根据FlashID和UserID来获取Good次数
	 */
	public int getUserFlashGoodCount(int iUserID, int iFlashID){
		
		// Returns 0 when no log row exists for the pair, the same as for a stored count of 0.
		int iGoodCount = 0;

		Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID+" = ? and "+FLASH_ID + " = ?", 
				new String[] { String.valueOf(iUserID), String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount() > 0){
			
			cursor.moveToPosition(0);
			iGoodCount = cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD));

		}	

		cursor.close();
		return iGoodCount;
	}

}
