/*
 * Keeps a local SQLite table of animation entries and maps its rows to and from FlashModelBean.
 * The constructor creates the table on the database it is handed, so it must run before any other
 * method, and every method then works through that one shared SQLiteDatabase. Writes go through
 * the insert methods, which call isExistsByFlashID first because the flash_id column has no unique
 * constraint. Reads fetch one entry by flash id, step to the next or previous id with wrap-around,
 * or list entries by play count, with the paged list and the row count using the same play_url
 * filter.
 */
package com.brivivex.edu.babysong.dbModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivivex.edu.babysong.ModelBean.FlashModelBean;

import java.util.ArrayList;
import java.util.List;

public class MyFlashDbUtil {
    /**
     * Column names are shared by the CREATE statement, the ContentValues keys, the query
     * projection and the cursor lookups. The table is created only when absent, so renaming a
     * constant here does not rename a column in a database that already exists.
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
    public static final String FLASH_COUNT_PLAY = "count_play";
    public static final String FLASH_COUNT_DOWNLOADED = "count_download";
    public static final String FLASH_COUNT_GOOD = "count_good";
    public static final String FLASH_CREATE_TIME = "create_time";
    public static final String FLASH_ISDOWNLOADED = "is_download";
    public static final String FLASH_TIME_LAST_DONWLOAD = "time_last_download";
    public static final String FLASH_TIME_LAST_PLAY = "time_last_play";
    public static final String FLASH_TIME_LAST_GOOD = "time_last_good";
    /**
     * Projection for the single-row queries; it names the same 18 columns the constructor creates,
     * so every getColumnIndex call in the readers finds its column.
     */
    public static final String[] SQLITE_ALL_PROJECTION = new String[]{ID, FLASH_ID, FLASH_NAME, FLASH_NAME_EN, FLASH_FILE_NAME, FLASH_FILE_TYPE, FLASH_CATEGORY_ID, FLASH_ICON_URL, FLASH_SAMPLE_URL, FLASH_PLAY_URL, FLASH_DOWNLOAD_URL, FLASH_DESCRIPTION, FLASH_ORDER_ID, FLASH_ISDOWNLOADED, FLASH_COUNT_PLAY, FLASH_COUNT_DOWNLOADED, FLASH_COUNT_GOOD, FLASH_CREATE_TIME};
    public static final String TABLE_NAME = "myflash";
    /**
     * Rows per page for getMyFlashDataByLocal; page n starts at offset n * 10, so page 2 holds
     * rows 21 to 30 of the sorted result.
     */
    public static final int PAGESIZE = 10;
    public int TopCount;
    public int nWorldScore;
    public int nWorldTopID;
    public int nWorldID;
    public String AppName;
    /**
     * Database handed in by the caller; nothing in this class opens or closes it, so the caller
     * owns its lifetime.
     */
    SQLiteDatabase mDatabase;

    public MyFlashDbUtil(Context context, SQLiteDatabase uDatabases) {
        mDatabase = uDatabases;
        // _id autoincrements, but flash_id is a plain int with no uniqueness, so one row per flash
        // id holds only while inserts go through the exists check below.
        mDatabase.execSQL("Create table if not exists " + TABLE_NAME + "(" + ID + " integer primary key autoincrement," + FLASH_ID + " int," + FLASH_NAME + " text," + FLASH_NAME_EN + " text," + FLASH_FILE_NAME + " text," + FLASH_FILE_TYPE + " int," + FLASH_CATEGORY_ID + " int," + FLASH_ICON_URL + " text," + FLASH_SAMPLE_URL + " text," + FLASH_PLAY_URL + " text," + FLASH_DOWNLOAD_URL + " text," + FLASH_DESCRIPTION + " text," + FLASH_ORDER_ID + " int," + FLASH_ISDOWNLOADED + " int," + FLASH_COUNT_PLAY + " int," + FLASH_COUNT_DOWNLOADED + " int," + FLASH_COUNT_GOOD + " int," + FLASH_CREATE_TIME
                + " text"
                + ")");
    }

    /**
     * Inserts the entry only when no row with its flash id exists, and otherwise leaves the table
     * untouched. Returns 0 when the id is already present, else the result of
     * SQLiteDatabase.insert, which is the new row id or -1 if the insert failed.
     */
    public long insertFlashInfo(FlashModelBean model) {
        long rowId = 0;

        //no find Flash
        if (!isExistsByFlashID(model.getFlash_ID())) {
            //Insert
            ContentValues content = new ContentValues();
            // _id is not put, so SQLite assigns the next autoincrement key.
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
            // create_time is a text column, so the creation time is stored and later read back as
            // a string.
            content.put(FLASH_CREATE_TIME, model.getTime_Create());

            rowId = mDatabase.insert(TABLE_NAME, null, content);
        }
        return rowId;
    }

    /**
     * Insert-or-update by flash id. A new id is inserted with every column, as in the one-argument
     * version; for an existing id only the icon and sample paths (isImage true) or only the play
     * URL (isImage false) are rewritten, and counters such as count_play keep their stored values.
     * Returns the new row id or -1 after an insert, and 0 whenever the update branch ran.
     */
    public long insertFlashInfo(FlashModelBean model, boolean isImage) {
        long rowId = 0;

        //no find Flash
        if (!isExistsByFlashID(model.getFlash_ID())) {
            //Insert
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

            rowId = mDatabase.insert(TABLE_NAME, null, content);
        } else {
            //Update
            if (isImage) {
                // Values are bound as arguments rather than joined into the SQL, so paths
                // containing quotes are stored as given; the where clause updates every row
                // carrying this flash id.
                String sql = "update " + TABLE_NAME + " set " + FLASH_ICON_URL + "=?," + FLASH_SAMPLE_URL + "=? where " + FLASH_ID + "=?";
                mDatabase.execSQL(sql, new Object[]{model.getFlash_Icon_URL(), model.getFlash_Sample_URL(), model.getFlash_ID()});
            } else {
                // Changing play_url here also decides whether the row passes the android_asset
                // filter used by the paged list and by the count.
                String sql = "update " + TABLE_NAME + " set " + FLASH_PLAY_URL + "=? where " + FLASH_ID + "=?";
                mDatabase.execSQL(sql, new Object[]{model.getFlash_Play_URL(), model.getFlash_ID()});
            }

        }
        return rowId;
    }

    /**
     * Removes every row with this flash id and returns how many went, 0 when the id is unknown.
     */
    public int deleteFlash(int iFlashID) {
        int deletedCount = 0;
        deletedCount = mDatabase.delete(TABLE_NAME, FLASH_ID + " =?", new String[]{String.valueOf(iFlashID)});
        return deletedCount;
    }


    //通过FlashID 判断该动画是否存在于数据库
    public boolean isExistsByFlashID(int iFlashID) {
        boolean isExist = true;
        // The full projection is fetched only to be counted; one or more matching rows both count
        // as present.
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", new String[]{String.valueOf(iFlashID)}, null, null, null);
        if (cursor.getCount() > 0) {
            isExist = true;
        } else {
            isExist = false;
        }
        cursor.close();
        return isExist;
    }

    //通过FlashID 读取图标图片
    public Bitmap getIconByFlashID(int iFlashID) {
        Bitmap bm = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", new String[]{String.valueOf(iFlashID)}, null, null, null);
        if (cursor.getCount() > 0) {
            // A fresh cursor sits before its first row, so it must be moved to position 0 before
            // any column is read; with several rows for one id only the first is used.
            cursor.moveToPosition(0);
            // The icon_url value is passed to BitmapFactory.decodeFile as a file path; the result
            // is null when no row matches or the file cannot be decoded.
            bm = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(FLASH_ICON_URL)));
        }
        cursor.close();
        return bm;
    }

    //通过FlashID 读取示例图片
    public Bitmap getSampleImageByFlashID(int iFlashID) {
        Bitmap bm = null;
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", new String[]{String.valueOf(iFlashID)}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            // Same lookup as the icon but reading sample_url; a null result likewise means either
            // no row or an undecodable file.
            bm = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex(FLASH_SAMPLE_URL)));
        }
        cursor.close();
        return bm;
    }

    //通过本地载入所有数据
    public List<FlashModelBean> getMyFlashAllDataByLocal() {
        // Returns every row, including those whose play URL points into android_asset, with the
        // highest play count first; rows with equal counts come back in no defined order.
        String sql = "select * from " + TABLE_NAME + " order by " + FLASH_COUNT_PLAY + " desc ;";
        Cursor cursor = mDatabase.rawQuery(sql, null);

        List<FlashModelBean> resultFlashs = new ArrayList<>();
        // The _id column is never copied into the bean, so the returned entries carry only
        // flash_id as their key.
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

    //通过本地载入数据
    public List<FlashModelBean> getMyFlashDataByLocal(int iPageNum) {
        // Pages through entries whose play_url does not contain android_asset, most played first.
        // With 23 such rows, pages 0 and 1 return 10 entries each, page 2 returns 3 and page 3 an
        // empty list. A row whose play_url is null is dropped as well, because NOT LIKE on NULL is
        // never true.
        String sql = "select * from " + TABLE_NAME + " where " + FLASH_PLAY_URL + " not like '%android_asset%' order by " + FLASH_COUNT_PLAY + " desc " + " Limit " + String.valueOf(PAGESIZE) + " offset " + String.valueOf(iPageNum * PAGESIZE) + " ;";
        Cursor cursor = mDatabase.rawQuery(sql, null);

        List<FlashModelBean> resultFlashs = new ArrayList<>();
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

    //通过FlashID 查询该动画数据
    public FlashModelBean getFlashDataByFlashID(int iFlashID) {
        // Never returns null: on a miss the caller gets a new FlashModelBean holding only what its
        // constructor sets, so a miss has to be detected from the bean's contents rather than by a
        // null check.
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " =?", new String[]{String.valueOf(iFlashID)}, null, null, null);
        FlashModelBean resultFlashModel = new FlashModelBean();
        if (cursor.getCount() > 0) {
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

    //通过数据库获取总纪录数
    public int getMyFlashCountByLocal() {
        int resultCount = 0;
        // Uses the same play_url filter as getMyFlashDataByLocal, so dividing the count by
        // PAGESIZE and rounding up gives the page count: 23 rows make 3 pages. Whole rows are
        // loaded only so that they can be counted.
        String sql = "select * from " + TABLE_NAME + " where " + FLASH_PLAY_URL + " not like '%android_asset%' ;";
        Cursor cursor = mDatabase.rawQuery(sql, null);

        resultCount = cursor.getCount();
        cursor.close();

        return resultCount;

    }

    //通过FlashID 获取下一个动画对象
    public FlashModelBean getNextFlashDataByFlashID(int iFlashID) {
        // Finds the smallest flash_id above iFlashID. The id is bound as a string, but the int
        // column's numeric affinity makes SQLite compare the values as numbers, so 10 counts as
        // greater than 9.
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " >?", new String[]{String.valueOf(iFlashID)}, null, null, FLASH_ID + " asc", "1");
        FlashModelBean resultFlashModel = new FlashModelBean();
        if (cursor.getCount() > 0) {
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
        } else  //播放完毕时，从第一首开始播放
        {
            // Wrap-around to the start: with ids 3, 5 and 8, asking after 8 finds nothing, so the
            // search restarts from 0 and returns 3. The inner call passes 0, which fails the
            // guard, so when even that search is empty it returns the empty bean rather than
            // recursing again.
            if (iFlashID > 0)
                resultFlashModel = getNextFlashDataByFlashID(0);
        }
        cursor.close();
        return resultFlashModel;
    }

    //通过FlashID 获取上一个动画对象
    public FlashModelBean getPrivFlashDataByFlashID(int iFlashID) {
        // Mirror of the next lookup: the largest flash_id below iFlashID, taken by sorting
        // descending with a limit of one row.
        Cursor cursor = mDatabase.query(TABLE_NAME, SQLITE_ALL_PROJECTION, FLASH_ID + " <?", new String[]{String.valueOf(iFlashID)}, null, null, FLASH_ID + " desc", "1");
        FlashModelBean resultFlashModel = new FlashModelBean();
        if (cursor.getCount() > 0) {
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
        } else  //播放完毕时，从最后一首开始播放
        {
            // Wrap-around to the end: with ids 3, 5 and 8, asking before 3 finds nothing and
            // retries below 9999999, returning 8. Excluding 9999999 itself ends the recursion when
            // that search is empty too, and ids at or above it are never reached by the wrap. An
            // iFlashID of 0 or below gets the empty bean without a retry.
            if (iFlashID > 0 && iFlashID != 9999999)
                resultFlashModel = getPrivFlashDataByFlashID(9999999);
        }
        cursor.close();
        return resultFlashModel;
    }
}
