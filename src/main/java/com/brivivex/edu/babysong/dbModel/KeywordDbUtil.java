/*
 * Stores search keywords in an SQLite table named search_keyword and reads them back as
 * KeywordModelBean lists. The constructor must run first. It saves the database handle in a static
 * field that every method then uses, across all instances, and it creates the table if it is
 * missing. Inserts are guarded by a keyword-ID lookup, so each ID is stored at most once through
 * this class. Every read orders rows by search count, highest first, and two reads are paged in
 * blocks of PAGESIZE.
 */
package com.brivivex.edu.babysong.dbModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brivivex.edu.babysong.ModelBean.KeywordModelBean;

import java.util.ArrayList;
import java.util.List;

public class KeywordDbUtil {
    public  static final String KEYWORD_ID = "keyword_id";
    public  static final String KEYWORD = "keyword";
    public  static final String KEY_TYPE = "key_type";
    public  static final String SEARCH_COUNT="search_count";
    public  static final String REC_CREATE_TIME="time_create";

    /**
     * Rows per page for the paged queries. Page n skips n times this many rows, so page 2 starts
     * after row 48.
     */
    public  static final int PAGESIZE=24;

    /**
     * Static, so a later constructor call replaces the handle for every existing instance too.
     */
    public static SQLiteDatabase mDatabase;

    public KeywordDbUtil(Context context, SQLiteDatabase uDatabases)
    {
        mDatabase=uDatabases;
        // The _id column auto-increments, so keyword_id is a separate plain integer whose
        // uniqueness is checked by insertKeywordInfo, not by the schema.
        mDatabase.execSQL("Create table if not exists " +
                TABLE_NAME +
                "(" + ID + " integer primary key autoincrement," +
                KEYWORD_ID + " int," +
                KEYWORD+ " text," +
                KEY_TYPE + " text,"+
                SEARCH_COUNT+" int,"+
                REC_CREATE_TIME+" text)");
    }
    public String AppName;
    public static final String ID = "_id";
    public static final String TABLE_NAME = "search_keyword";

    public static final String[] FEILD_ALL_KEYWORDS = {ID,
            KEYWORD_ID,
            KEYWORD,
            KEY_TYPE,
            SEARCH_COUNT,
            REC_CREATE_TIME};

    public int getDataCount()
    {
        Cursor cursor = mDatabase.query(TABLE_NAME,
                FEILD_ALL_KEYWORDS,
                null, null, null, null, null);
        // Counts by querying every full row; an empty table gives 0.
        int returnCount=cursor.getCount();
        cursor.close();
        return returnCount;
    }

    public   long insertKeywordInfo(KeywordModelBean model)
    {
        // Stays 0 when the keyword ID already exists; otherwise it takes the insert result, which
        // is the new row ID or -1 on failure.
        long i=0;
        // Check-then-insert: duplicates are kept out only by this lookup.
        if(!isExistsByKeywordID(model.getKeyword_ID()))
        {
            ContentValues content = new ContentValues();
            content.put(KEYWORD_ID, model.getKeyword_ID());
            content.put(KEYWORD, model.getKeyword());
            content.put(KEY_TYPE, model.getKey_Type());
            content.put(SEARCH_COUNT, model.getSearch_Count());
            content.put(REC_CREATE_TIME, model.getCreate_Time());
            i= mDatabase.insert(TABLE_NAME, null, content);
        }
        return i;
    }

    /**
     * Looks up KEYWORD_ID. It is true when at least one row matches.
     */
    public  boolean isExistsByKeywordID(int iKeywordID) {
        boolean isExist = true;
        Cursor cursor = mDatabase.query(TABLE_NAME,
                FEILD_ALL_KEYWORDS,
                KEYWORD_ID + " =?",
                new String[]{String.valueOf(iKeywordID)},
                null, null, null);
        // A count of zero or less means no row carries the ID.
        if (cursor.getCount() <= 0) isExist = false;
        cursor.close();
        return isExist;
    }

    public List<KeywordModelBean> getKeywordDataByAll()
    {
        Cursor cursor = mDatabase.query(TABLE_NAME,
                FEILD_ALL_KEYWORDS,
                null, null, null, null, SEARCH_COUNT+ " desc");
        List<KeywordModelBean> resultDatas = new ArrayList<KeywordModelBean>();
        // Visits each row once by position; columns are looked up by name, so their order in the
        // query does not matter.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            KeywordModelBean returnKeyword=new KeywordModelBean();
            returnKeyword.setKeyword_ID(cursor.getInt(cursor.getColumnIndex(KEYWORD_ID)));
            returnKeyword.setKeyword(cursor.getString(cursor.getColumnIndex(KEYWORD)));
            returnKeyword.setKey_Type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
            returnKeyword.setSearch_Count(cursor.getInt(cursor.getColumnIndex(SEARCH_COUNT)));
            returnKeyword.setCreate_Time(cursor.getString(cursor.getColumnIndex(REC_CREATE_TIME)));
            resultDatas.add(returnKeyword);
        }
        cursor.close();
        return resultDatas;
    }

    public List<KeywordModelBean> getKeywordDataByLocal(int iPageNum)
    {
        String sql="select * from "+TABLE_NAME+" order by "+SEARCH_COUNT+" desc "+
                " Limit "+ String.valueOf(PAGESIZE) +" offset "+String.valueOf(iPageNum*PAGESIZE)+" ;";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        List<KeywordModelBean> resultDatas = new ArrayList<KeywordModelBean>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            KeywordModelBean returnKeyword=new KeywordModelBean();
            returnKeyword.setKeyword_ID(cursor.getInt(cursor.getColumnIndex(KEYWORD_ID)));
            returnKeyword.setKeyword(cursor.getString(cursor.getColumnIndex(KEYWORD)));
            returnKeyword.setKey_Type(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
            returnKeyword.setSearch_Count(cursor.getInt(cursor.getColumnIndex(SEARCH_COUNT)));
            returnKeyword.setCreate_Time(cursor.getString(cursor.getColumnIndex(REC_CREATE_TIME)));
            resultDatas.add(returnKeyword);
        }
        cursor.close();
        return resultDatas;
    }

    public List<KeywordModelBean> getDistinctKeywordDataByLocal(int iPageNum)
    {
        // Only the keyword column is selected, so the returned beans have just their keyword set
        // and no other fields.
        String sql="select DISTINCT "+KEYWORD+" from "+TABLE_NAME+" order by "+SEARCH_COUNT+" desc "+
                " Limit "+ String.valueOf(PAGESIZE) +" offset "+String.valueOf(iPageNum*PAGESIZE)+" ;";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        List<KeywordModelBean> resultDatas = new ArrayList<KeywordModelBean>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            // Keywords that are blank after trimming are skipped, so a page can hold fewer than
            // PAGESIZE entries even when more rows follow.
            if(!cursor.getString(cursor.getColumnIndex(KEYWORD)).trim().isEmpty()) {
                KeywordModelBean returnKeyword = new KeywordModelBean();
                returnKeyword.setKeyword(cursor.getString(cursor.getColumnIndex(KEYWORD)));
                resultDatas.add(returnKeyword);
            }
        }
        cursor.close();
        return resultDatas;
    }

}
