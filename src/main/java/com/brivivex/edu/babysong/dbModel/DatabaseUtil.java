/*
 * Keeps a song catalog and a per-user activity log in a local SQLite database, and copies rows to
 * and from FlashModelBean and UserLogModelBean. The constructor opens the database file and
 * creates both tables if they are missing, so it must run before any other instance method. Every
 * instance method then works through the one shared mDatabase handle until closeDatabase is
 * called. Catalog lookups, updates and next/previous navigation all match on flash_id, never on
 * the local _id. Log rows are found by user_id plus flash_id; their counters are raised in place
 * by SQL arithmetic, and dates are written as yyyy-MM-dd text that isUserFlashGooded compares with
 * today's date.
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
import java.util.Locale;

/**
 * Thin wrapper over one SQLiteDatabase: each method builds a query or a ContentValues set, runs
 * it, and either returns the raw result or copies the first matching row into a bean.
 */
public class DatabaseUtil
{

	/**
	 * Opened in the constructor and used by every instance method; after closeDatabase, no further
	 * instance call can use it.
	 */
	SQLiteDatabase mDatabase;

	public static final String TABLE_NAME = "babysong_table";
	/**
	 * Log table: at most one row is read per user and song pair, since every lookup reads only the
	 * first match.
	 */
	public static final String TABLE_NAME_FLASHLOG="babysong_log";//用户操作记录表名称
	
	//表关联字段
	public static final String ID = "_id";//本地自增ID
	/**
	 * The key that every lookup, update and navigation query matches on; the autoincrement _id is
	 * never used in a where clause.
	 */
	public static final String FLASH_ID = "flash_id";//服务器自增ID
	public static final String FLASH_NAME = "name";//歌曲名字
	public static final String FLASH_NAME_EN = "name_en";//歌曲拼音
	public static final String FLASH_FILE_NAME = "file_name";//Flag-USB储存文件名
	public static final String FLASH_FILE_TYPE = "file_type";//歌曲文件的类型
	public static final String FLASH_CATEGORY_ID = "category_id";//歌曲类型ID
	public static final String FLASH_ICON_URL = "icon_url";//歌曲ICON
	public static final String FLASH_SAMPLE_URL = "sample_url";//歌曲示例
	public static final String FLASH_PLAY_URL = "play_url";//歌曲播放地址
	public static final String FLASH_DOWNLOAD_URL = "download_url";//歌曲下载地址
	public static final String FLASH_DESCRIPTION = "description";//歌曲描述
	public static final String FLASH_ORDER_ID = "order_id";//排序
	/**
	 * Written as an int by insertFlashInfo, updateFlashStatus and updateFlashStatusAndPlayUrl, and
	 * read back with getInt.
	 */
	public static final String FLASH_ISDOWNLOADED = "is_download";//是否已下载
	public static final String FLASH_COUNT_PLAY = "count_play";//被播放总数
	public static final String FLASH_COUNT_DOWNLOADED = "count_download";//被下载总数
	public static final String FLASH_COUNT_GOOD = "count_good";//被点赞总数 
	public static final String FLASH_CREATE_TIME="create_time";//创建时间
	
	//用户操作规则关联字段
	public static final String USER_ID = "user_id";//用户ID		
	/**
	 * The three time_last_* columns hold yyyy-MM-dd text from SimpleDateFormat, so equality
	 * against today's formatted string means "same calendar day" in the device's default time
	 * zone.
	 */
	public static final String FLASH_TIME_LAST_PLAY="time_last_play";//上次播放时间
	public static final String FLASH_TIME_LAST_DONWLOAD="time_last_download";//上次下载时间
	public static final String FLASH_TIME_LAST_GOOD="time_last_good";//上次点赞时间
	
	/**
	 * Columns read for catalog rows; the readers look each column up by name with getColumnIndex,
	 * so reordering this array does not change what they read.
	 */
	public static final String[] SQLITE_ALL_PROJECTION = {
		ID,FLASH_ID,FLASH_NAME,FLASH_NAME_EN,FLASH_FILE_NAME,
		FLASH_FILE_TYPE,FLASH_CATEGORY_ID,FLASH_ICON_URL,FLASH_SAMPLE_URL,FLASH_PLAY_URL,
		FLASH_DOWNLOAD_URL,FLASH_DESCRIPTION,FLASH_ORDER_ID,FLASH_ISDOWNLOADED,
		FLASH_COUNT_PLAY,FLASH_COUNT_DOWNLOADED,FLASH_COUNT_GOOD,FLASH_CREATE_TIME
	};
	
	//查询用户数据库所有字段
	public static final String[] SQLITE_ALL_FIELDS_USERLOG = {
		ID,USER_ID,FLASH_ID,FLASH_COUNT_PLAY,FLASH_COUNT_DOWNLOADED,FLASH_COUNT_GOOD,
		FLASH_CREATE_TIME
	};
	
	/**
	 * Rows per page for queryPageById; with 1, page n is simply the row at offset n.
	 */
	public static final int PAGESIZE=1;
	
	public String AppName;//程序的名字(软件名字)
    public int nWorldID;//一个Word（小游戏）ID
    public int nWorldScore;//用户的分数
    public int nWorldTopID;//第一名用户的ID
    public int TopCount;//第一名的积分
    
    /**
     * Opens a separate file, febonba.db, which is not the file the constructor opens; it creates
     * no tables, so the caller gets a handle with whatever that file already holds.
     */
    public static SQLiteDatabase getDatabases(Context context)
    {		
    	SQLiteDatabase mDatabase=context.openOrCreateDatabase(
    			"febonba.db", 
    			SQLiteDatabase.CREATE_IF_NECESSARY, 
    			null);
		mDatabase.setLocale(Locale.getDefault());
		mDatabase.setLockingEnabled(true);
		// Stamps schema version 1 on every open, without comparing it to the stored version first.
		mDatabase.setVersion(1);
		return mDatabase;
    }
	/**
	 * Must be called before any other instance method, since it is the only place mDatabase is set
	 * and the tables are created.
	 */
	public DatabaseUtil(Context context)
    {
	    // Context.openOrCreateDatabase puts the file in the app's private database directory and
	    // creates it on first use.
	    mDatabase=context.openOrCreateDatabase("febobabysong.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
		mDatabase.setLocale(Locale.getDefault());
		mDatabase.setLockingEnabled(true);
		mDatabase.setVersion(1);
		// "if not exists" makes the constructor harmless to repeat, but it also means that editing
		// this column list does not change a table that already exists on a device.
		mDatabase.execSQL("Create table if not exists " + TABLE_NAME +"("
			+ ID + " integer primary key autoincrement," 
			+ FLASH_ID + " int," 
			+ FLASH_NAME + " text," 
			+ FLASH_NAME_EN + " text," 
			+ FLASH_FILE_NAME + " text,"
			+ FLASH_FILE_TYPE + " int,"
			+ FLASH_CATEGORY_ID +" int,"
			+ FLASH_ICON_URL + " text,"
			+ FLASH_SAMPLE_URL + " text,"
			+ FLASH_PLAY_URL + " text,"
			+ FLASH_DOWNLOAD_URL + " text,"
			+ FLASH_DESCRIPTION + " text,"
			+ FLASH_ORDER_ID + " int,"
			+ FLASH_ISDOWNLOADED + " int,"
			+ FLASH_COUNT_PLAY + " int,"
			+ FLASH_COUNT_DOWNLOADED + " int,"
			+ FLASH_COUNT_GOOD + " int,"
			+ FLASH_CREATE_TIME + " text"
		+ ")");
		// The log table also has the three time_last_* columns, which are not in
		// SQLITE_ALL_FIELDS_USERLOG; they are written by the insert and update methods and
		// filtered on by isUserFlashGooded, but never projected.
		mDatabase.execSQL("Create table if not exists " + TABLE_NAME_FLASHLOG +"("
				+ ID + " integer primary key autoincrement," 
				+ USER_ID + " int," 
				+ FLASH_ID + " int," 
				+ FLASH_COUNT_PLAY + " int,"
				+ FLASH_COUNT_DOWNLOADED + " int,"
				+ FLASH_COUNT_GOOD + " int,"
				+ FLASH_CREATE_TIME + " text,"
				+ FLASH_TIME_LAST_PLAY + " text,"
				+ FLASH_TIME_LAST_DONWLOAD + " text,"
				+ FLASH_TIME_LAST_GOOD + " text"
			+ ")");
		
    }
	
	/**
	 * Closes the shared handle; any cursor returned earlier by queryAllData or queryPageById
	 * depends on it.
	 */
	public void closeDatabase()
	{
		 mDatabase.close();
	}
	
	/**
	 * Returns the open cursor over every catalog row, in no stated order; the caller owns it and
	 * must close it.
	 */
	public Cursor queryAllData()
	{		
		Cursor cursor =  mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,null,null, null, null, null);
		return cursor;
	}
	
	public Cursor queryPageById(int pageID)
	{
		// The offset is pageID*PAGESIZE, so page 0 starts at the first row and page 4 skips four
		// rows; with no ORDER BY, which row lands on which page depends on SQLite's scan order.
		String sql="select * from "+TABLE_NAME+" Limit "+String.valueOf(PAGESIZE)+" offset "+String.valueOf(pageID*PAGESIZE)+" ;";
		Cursor cursor =  mDatabase.rawQuery(sql, null);
		// getCount makes the cursor run the query and fill its window before it is returned; the
		// count itself is discarded.
		cursor.getCount();
		return cursor;
	}
	
	//添加歌曲信息
	public long insertFlashInfo(FlashModelBean model) 
    {
		// Copies all seventeen bean fields; _id is left out so SQLite assigns it. Nothing here
		// stops a second row with the same flash_id, and isExistsByFlashID lets a caller check for
		// one first.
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
		
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert failed.
		long i = mDatabase.insert(TABLE_NAME, null, content);
		return i;
    }
	
	//按名字删除歌曲信息
    public int deleteFlash(String sFlashName) 
    {
    	// Removes every catalog row whose name matches the argument exactly and returns how many
    	// were removed, which is 0 if none matched.
    	int i= mDatabase.delete(TABLE_NAME, FLASH_NAME + " =?" ,new String[] { sFlashName });
		return i;
    }
    
    public boolean isExistsByFlashID(int iFlashID)
    {
    	boolean isExist=false;
    	// Only the row count is used; the projected columns are never read.
    	Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?" ,new String[] { String.valueOf(iFlashID) }, null, null, null);
    	if(cursor.getCount()>0)
    	{
    		isExist=true;
    	}
    	cursor.close();
    	return isExist;
    }
    
    //修改歌曲状态
    public int updateFlashStatus(int Status,String sFlashID)
    {
    	ContentValues content = new ContentValues();
    	content.put(FLASH_ISDOWNLOADED, Status);   	  
		// Sets is_download on every row with that flash_id and returns the number of rows changed,
		// 0 when the id is unknown.
		int i = mDatabase.update(TABLE_NAME, content, FLASH_ID + " =?", new String [] { sFlashID });
		return i;
    }
    
    //修改同步后的状态 同时修改Play的URL值
    public int updateFlashStatusAndPlayUrl(int Status,int iFlashID,String sNewPlayUrl)
    {
    	ContentValues content = new ContentValues();
    	content.put(FLASH_ISDOWNLOADED, Status); 
    	content.put(FLASH_PLAY_URL, sNewPlayUrl); 
		// Changes both columns in one update, so the status and the new play URL can never be left
		// out of step with each other.
		int i = mDatabase.update(TABLE_NAME, content, FLASH_ID + " =?", new String[] { String.valueOf(iFlashID) });
		return i;
    }
    
    //以FLASH为查询条件 获取图标
	public Bitmap getIconByFlashID(int iFlashID)
    {
    	// Only the first matching row is read; with no match, bm stays null.
    	Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?" ,new String[] { String.valueOf(iFlashID) }, null, null, null);
    	Bitmap bm=null;
    	if(cursor.getCount()>0)
    	{
    	   	cursor.moveToPosition(0);
    	   	// The icon column is treated as a local file path; BitmapFactory.decodeFile returns
    	   	// null when that file is missing or cannot be decoded, so null can mean either no row
    	   	// or no image.
    	   	bm=BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
        }
    	cursor.close();
    	return bm;
    }
	
	//以FLASH为查询条件 获取内容预览图
	public Bitmap getSampleImageByFlashID(int iFlashID)
    {
    	Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?" ,new String[] { String.valueOf(iFlashID) }, null, null, null);
    	Bitmap bm=null;
    	if(cursor.getCount()>0)
    	{
	    	cursor.moveToPosition(0);
	    	// Same pattern as the icon lookup, reading the sample column; null covers both no row
	    	// and an undecodable file.
	    	bm=BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
	    }
    	cursor.close();
	    return bm;
    }
	
	//获取全部歌曲数据
	public List<FlashModelBean> getFlashDataAll()
	{		
		// Reads the whole catalog into memory; an empty table gives an empty list, never null.
		Cursor cursor =  mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,null,null, null, null, null);
		FlashModelBean mFlashModel;		
		List<FlashModelBean> resultFlashs=new ArrayList<FlashModelBean>();
		// Walks the cursor by absolute position, building a new bean for each row.
		for (int i = 0; i < cursor.getCount(); i++) {
	         cursor.moveToPosition(i);	        
	         mFlashModel=new FlashModelBean();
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
	
	//以FLASH为查询条件 获取歌曲数据
	public FlashModelBean getFlashDataByFlashID(int iFlashID)
	{		
		// Never returns null: when no row matches, the caller gets a bean that none of these
		// setters touched, so absence has to be detected from its fields.
		Cursor cursor =  mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,FLASH_ID + " =?" ,new String[] { String.valueOf(iFlashID) }, null, null, null);
		FlashModelBean resultFlashModel=new FlashModelBean();		
		if(cursor.getCount()>0)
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
		cursor.close();
		return resultFlashModel;
	}

	//获取当前FlashID的下一条数据
	public FlashModelBean getNextFlashDataByFlashID(int iFlashID)
	{		
		// Picks the smallest flash_id greater than the argument. With ids 3, 7 and 12: from 7 it
		// returns 12; from 12 nothing is found, so it calls itself with 0 and returns 3.
		Cursor cursor =  mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,FLASH_ID + " >?" ,new String[] { String.valueOf(iFlashID) }, null, null, FLASH_ID+" asc", "1");
		FlashModelBean resultFlashModel=new FlashModelBean();		
		if(cursor.getCount()>0)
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
			//已是最后一条时从头开始
			if(iFlashID>0)
			{
				// The iFlashID>0 guard stops the recursion: the call with 0 either finds the
				// lowest id or, on an empty table, falls through and returns an untouched bean.
				resultFlashModel=getNextFlashDataByFlashID(0);
			}		
		}
		cursor.close();
		return resultFlashModel;
	}	

	//获取当前FlashID的上一条数据
	public FlashModelBean getPrivFlashDataByFlashID(int iFlashID)
	{		
		// Picks the largest flash_id smaller than the argument. With ids 3, 7 and 12: from 7 it
		// returns 3; from 3 nothing is found, so it wraps and returns 12. An argument of 0 or less
		// never wraps.
		Cursor cursor =  mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION,FLASH_ID + " <?" ,new String[] { String.valueOf(iFlashID) }, null, null, FLASH_ID+" desc", "1");
		FlashModelBean resultFlashModel=new FlashModelBean();		
		if(cursor.getCount()>0)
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
			if(iFlashID>0 && iFlashID!=9999999)
			{
				// Nothing lies below iFlashID here, so this wraps to the largest flash_id below
				// 9999999. The guard stops a second wrap when that call finds nothing either.
				resultFlashModel=getPrivFlashDataByFlashID(9999999);
			}			
		}
		cursor.close();
		return resultFlashModel;
	}	
	
	
	//插入UserLog数据
	public long insertUserLogInfo(UserLogModelBean model) 
    {
		// The pattern takes the default locale and time zone, matching the format used by the
		// update methods and isUserFlashGooded.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		ContentValues content = new ContentValues();
		content.put(USER_ID, model.getUser_ID());
		content.put(FLASH_ID, model.getFlash_ID());
		content.put(FLASH_COUNT_PLAY, model.getCount_Play());
		content.put(FLASH_COUNT_DOWNLOADED, model.getCount_Download());
		content.put(FLASH_COUNT_GOOD, model.getCount_Good());		
		content.put(FLASH_CREATE_TIME, model.getTime_Create());
		// Only time_last_download is stamped on insert; time_last_play and time_last_good start
		// null, so isUserFlashGooded returns false until updateUserFlashGoodCount has run.
		content.put(FLASH_TIME_LAST_DONWLOAD, df.format(new Date()));
		// Returns the new row id, or -1 on failure; the row it creates is what the update methods
		// later increment.
		long i = mDatabase.insert(TABLE_NAME_FLASHLOG, null, content);
		return i;
    }
	
	//以UserID和FlashID为条件 获取用户操作记录
	public UserLogModelBean getUserLogInfo(int iUserID,int iFlashID)
	{		
		// The user and song ids are copied from the arguments rather than from the row, and the
		// log's time columns are not read into the bean.
		UserLogModelBean mUserLog=new UserLogModelBean();
		Cursor cursor =  mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG,USER_ID + " = ? and "+FLASH_ID + " = ?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount()>0)
    	{
			cursor.moveToPosition(0);        
			mUserLog.setUser_ID(iUserID);
			mUserLog.setFlash_ID(iFlashID);
			mUserLog.setCount_Play(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY)));
			mUserLog.setCount_Download(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED)));
			mUserLog.setCount_Good(cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD)));
			
	  	}
		else
		{			
			// Unlike the catalog lookups, a missing log row gives null, so callers must check
			// before use.
			mUserLog=null;
		}
		cursor.close();
		return mUserLog;
	}
	
	//以UserID和FlashID为条件判断当前歌曲是否有用户操作数据
	public boolean isExistsByFlashIDAndUserID(int iUserID,int iFlashID)
    {
    	boolean isExist=false;
    	// Same filter as getUserLogInfo; it only reports whether a row exists, and callers can use
    	// it to choose between insertUserLogInfo and the update methods.
    	Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID + " = ? and "+FLASH_ID + " = ?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID) }, null, null, null);
    	if(cursor.getCount()>0)
    	{
    		isExist=true;
    	}
    	cursor.close();
    	return isExist;
    }
	
	//修改歌曲被播放次数
	public void updateUserFlashPlayCount(int iUserID,int iFlashID)
    {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	// The count is raised by SQL arithmetic, so reading and writing happen in one statement.
    	// If no row matches, nothing changes, so the row must come from insertUserLogInfo first. A
    	// NULL count stays NULL, since NULL+1 is NULL in SQL.
    	String sql = "update "+TABLE_NAME_FLASHLOG+" set "
    			+FLASH_COUNT_PLAY+"="+FLASH_COUNT_PLAY+"+1,"
    			+FLASH_TIME_LAST_PLAY+"='"+df.format(new Date())+"' "
    			+"where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;
    	mDatabase.execSQL(sql);
    }
	
	//获取歌曲被播放次数
	public int getUserFlashPlayCount(int iUserID,int iFlashID)
	{				
		int iPlayCount=0;
		// Returns 0 both when no log row exists and when the stored count is 0.
		Cursor cursor =  mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG,USER_ID + " = ? and "+FLASH_ID + " = ?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount()>0)
    	{
			cursor.moveToPosition(0);
			iPlayCount=cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_PLAY));			
	  	}		
		cursor.close();
		return iPlayCount;
	}
	
	//修改歌曲被下载次数
	public void updateUserFlashDownloadCount(int iUserID,int iFlashID)
    {
    	// Unlike the play and like updates, this leaves time_last_download alone, so that column
    	// keeps the date set by insertUserLogInfo.
    	String sql = "update "+TABLE_NAME_FLASHLOG+" set "
    			+FLASH_COUNT_DOWNLOADED+"="+FLASH_COUNT_DOWNLOADED+"+1 "    			
    			+"where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;
    	mDatabase.execSQL(sql);
    }
	
	//获取歌曲被下载次数
	public int getUserFlashDownloadCount(int iUserID,int iFlashID)
	{				
		int iDownloadCount=0;
		// 0 when no log row exists for the pair.
		Cursor cursor =  mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG,USER_ID + " = ? and "+FLASH_ID + " = ?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount()>0)
    	{
			cursor.moveToPosition(0);
			iDownloadCount=cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_DOWNLOADED));			
	  	}		
		cursor.close();
		return iDownloadCount;
	}
	
	//判断用户当天是否给当前歌曲点赞
	public boolean isUserFlashGooded(int iUserID,int iFlashID)
    {
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	boolean isGooded=false;
    	// A row matches only if its time_last_good text equals today's formatted date, so a like
    	// recorded on any earlier day gives false.
    	Cursor cursor = mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG, USER_ID + " = ? and "+FLASH_ID+" = ? and "+FLASH_TIME_LAST_GOOD + "=?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID),df.format(new Date()) }, null, null, null);
    	if(cursor.getCount()>0)
    	{
    		isGooded=true;
    	}
    	cursor.close();
    	return isGooded;
    }
	
	//修改歌曲被点赞次数
	public void updateUserFlashGoodCount(int iUserID,int iFlashID)
    {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    	// Raises the like count and stamps today into time_last_good, so an isUserFlashGooded call
    	// later the same day returns true for this pair.
    	String sql = "update "+TABLE_NAME_FLASHLOG+" set "
    			+FLASH_COUNT_GOOD+"="+FLASH_COUNT_GOOD+"+1,"
    			+FLASH_TIME_LAST_GOOD+"='"+df.format(new Date())+"' "
    			+"where "+USER_ID+"="+iUserID+" and "+FLASH_ID+"="+iFlashID;
    	mDatabase.execSQL(sql);
    }
	
	//获取歌曲被点赞次数
	public int getUserFlashGoodCount(int iUserID,int iFlashID)
	{				
		int iGoodCount=0;
		// 0 when no log row exists for the pair; otherwise the stored like count.
		Cursor cursor =  mDatabase.query(TABLE_NAME_FLASHLOG, SQLITE_ALL_FIELDS_USERLOG,USER_ID + " = ? and "+FLASH_ID + " = ?" ,new String[] { String.valueOf(iUserID),String.valueOf(iFlashID) }, null, null, null);
		if(cursor.getCount()>0)
    	{
			cursor.moveToPosition(0);
			iGoodCount=cursor.getInt(cursor.getColumnIndex(FLASH_COUNT_GOOD));			
	  	}		
		cursor.close();
		return iGoodCount;
	}
}
