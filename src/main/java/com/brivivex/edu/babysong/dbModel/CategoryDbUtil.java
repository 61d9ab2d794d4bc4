/*
 * Stores and reads music-category rows in the SQLite table flash_categories, which the constructor
 * creates if needed. Every instance writes the supplied database into one static handle, so the
 * last construction decides which database all methods, including the static icon lookup, use.
 * Inserts skip a category whose cate_id is already stored, and list queries copy each row into a
 * CategoryModelBean before closing their cursor. The image_url column is read either as a drawable
 * resource name or as a file path, depending on which icon method is called, and
 * updateCategoryIconPath rewrites it.
 */
package com.brivivex.edu.babysong.dbModel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivivex.edu.babysong.ModelBean.CategoryModelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类表（flash_categories）的数据库操作
 */
public class CategoryDbUtil {

	/**
	 * Shared by all instances and by the static icon method, so an instance must be constructed
	 * before that static method is called.
	 */
	public static SQLiteDatabase mDatabase = null;
	public String AppName;
	public static final int PAGESIZE = 10;

	/**
	 * The table has no unique constraint on cate_id; duplicates are kept out only by the check in
	 * insertCategoryInfo.
	 */
	public CategoryDbUtil(Context context, SQLiteDatabase uDatabases) {
		mDatabase = uDatabases;
		mDatabase.execSQL("Create table if not exists " + TABLE_NAME
				+ "(_id integer primary key autoincrement," + CATE_ID + " int,"
				+ CATE_NAME + " text," + CATE_PARENT_ID + " text,"
				+ CATE_ORDER_ID + " text," + CATE_DESCRIPTION + " text,"
				+ CATE_IMAGE_URL + " text," + REC_CREATE_TIME + " text)");
	}

	/**
	 * 获得所有数据
	 */
	public Cursor queryAllData() {
		// The cursor is returned open; the caller owns it and must close it.
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				null, null, null, null, null);
		return returnCursor;
	}

	/**
	 * 获得数据总数
	 */
	public int getDataCount() {
		int returnCount = 0;
		// All matching rows are fetched only to count them; the cursor is closed before returning.
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				null, null, null, null, null);

		returnCount = returnCursor.getCount();
		returnCursor.close();
		return returnCount;
	}

	/**
	 * 分页读取获取所需记录
	 * 
	 * @param pageID
	 *            页码
	 */
	public Cursor queryPageById(int pageID) {
		// Pages start at 0: pageID 2 gives offset 2 * 10 = 20, so rows 21 to 30 in table order,
		// with no ORDER BY.
		String sql = "select * from " + TABLE_NAME + " Limit "
				+ String.valueOf(PAGESIZE) + " offset "
				+ String.valueOf(pageID * PAGESIZE) + " ;";
		Cursor rtnCursor = mDatabase.rawQuery(sql, null);
		// Calling getCount makes the cursor run the query and fill its window now instead of on
		// first access. The open cursor is handed to the caller to close.
		rtnCursor.getCount();
		return rtnCursor;
	}

	/**
	 * 存储分类记录
	 * 
	 * @param item
	 * @return long
	 */
	public long insertCategoryInfo(CategoryModelBean item) {
		ContentValues content;
		// Stays 0 when the category already exists. SQLiteDatabase.insert returns the new row id,
		// or -1 if the insert fails.
		long returnID = 0;
		// One lookup per insert; inserting cate_id 5 twice stores one row and the second call
		// returns 0.
		if (!isExistsByCategoryID(item.getCate_ID())) {
			content = new ContentValues();
			content.put(CATE_ID, item.getCate_ID());
			content.put(CATE_NAME, item.getCategory_Name());
			content.put(CATE_PARENT_ID, item.getParent_ID());
			content.put(CATE_ORDER_ID, item.getOrder_ID());
			content.put(CATE_DESCRIPTION, item.getDescription());
			content.put(CATE_IMAGE_URL, item.getImage_Url());
			content.put(REC_CREATE_TIME, item.getCreate_Time());

			returnID = mDatabase.insert(TABLE_NAME, null, content);
		}
		return returnID;
	}

	/**
	 * 通过分类ID判断记录是否已存在
	 * 
	 * @param iCategoryID
	 * @return boolean 存在true,不存在false；
	 */
	public boolean isExistsByCategoryID(int iCategoryID) {
		boolean bResult = false;
		// Matches on cate_id, not on the _id primary key. Any count above zero counts as existing.
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_ID + " =?", new String[] { String.valueOf(iCategoryID) },
				null, null, null);
		int returnResult = returnCursor.getCount();
		if (returnResult > 0)
			bResult = true;
		else
			bResult = false;
		returnCursor.close();
		return bResult;
	}

	/**
	 * 获取全部分类，按分类ID升序
	 * 
	 */
	public List<CategoryModelBean> getCategoryDataByAll() {
		// Rows are ordered by cate_id ascending; an empty table yields an empty list, never null.
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				null, null, null, null, CATE_ID + " asc");
		List<CategoryModelBean> resultDatas = new ArrayList<CategoryModelBean>();
		for (int i = 0; i < returnCursor.getCount(); i++) {
			// Each row is read by position, and column indexes are looked up again for every row.
			returnCursor.moveToPosition(i);

			CategoryModelBean returnCategory = new CategoryModelBean();
			returnCategory
					.setCate_ID(returnCursor.getInt(returnCursor
							.getColumnIndex(CATE_ID)));
			returnCategory.setCategory_Name(returnCursor
					.getString(returnCursor.getColumnIndex(CATE_NAME)));
			returnCategory.setParent_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_PARENT_ID)));
			returnCategory.setOrder_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_ORDER_ID)));
			returnCategory.setDescription(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_DESCRIPTION)));
			returnCategory.setImage_Url(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_IMAGE_URL)));
			returnCategory.setCreate_Time(returnCursor.getString(returnCursor
					.getColumnIndex(REC_CREATE_TIME)));
			resultDatas.add(returnCategory);
		}
		returnCursor.close();
		return resultDatas;
	}

	/**
	 * 通过父分类ID获取子分类，按分类ID升序
	 * 
	 */
	public List<CategoryModelBean> getCategoryDataByParentID(int iParentID) {
		// The integer parent ID is bound as a string; SQLite compares it against the parent_id
		// column as stored.
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_PARENT_ID + " =?", new String[] { String
						.valueOf(iParentID) }, null, null, CATE_ID + " asc");
		List<CategoryModelBean> resultDatas = new ArrayList<CategoryModelBean>();
		for (int i = 0; i < returnCursor.getCount(); i++) {
			returnCursor.moveToPosition(i);

			CategoryModelBean returnCategory = new CategoryModelBean();
			returnCategory
					.setCate_ID(returnCursor.getInt(returnCursor
							.getColumnIndex(CATE_ID)));
			returnCategory.setCategory_Name(returnCursor
					.getString(returnCursor.getColumnIndex(CATE_NAME)));
			returnCategory.setParent_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_PARENT_ID)));
			returnCategory.setOrder_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_ORDER_ID)));
			returnCategory.setDescription(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_DESCRIPTION)));
			returnCategory.setImage_Url(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_IMAGE_URL)));
			returnCategory.setCreate_Time(returnCursor.getString(returnCursor
					.getColumnIndex(REC_CREATE_TIME)));
			resultDatas.add(returnCategory);
		}

		returnCursor.close();
		return resultDatas;
	}

	/**
	 * 通过分类ID获取分类信息
	 * 
	 */
	public CategoryModelBean getCategoryDataByCategoryID(int iCategoryID) {
		// With no match, the returned bean is the freshly constructed one with only defaults, not
		// null. If several rows match, only the first is used.
		CategoryModelBean returnCategory = new CategoryModelBean();
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_ID + " =?", new String[] { String.valueOf(iCategoryID) },
				null, null, null);

		if (returnCursor.getCount() > 0) {
			returnCursor.moveToPosition(0);
			// Set from the argument, not from the cursor, since the query already required
			// equality.
			returnCategory.setCate_ID(iCategoryID);
			returnCategory.setCategory_Name(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_NAME)));
			returnCategory
					.setParent_ID(returnCursor.getInt(returnCursor
							.getColumnIndex(CATE_PARENT_ID)));
			returnCategory
					.setOrder_ID(returnCursor.getInt(returnCursor
							.getColumnIndex(CATE_ORDER_ID)));
			returnCategory.setDescription(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_DESCRIPTION)));
			returnCategory.setImage_Url(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_IMAGE_URL)));
			returnCategory.setCreate_Time(returnCursor.getString(returnCursor
					.getColumnIndex(REC_CREATE_TIME)));
		}
		returnCursor.close();
		return returnCategory;
	}

	/**
	 * 表名与字段名
	 */
	public static final String TABLE_NAME = "flash_categories";
	public static final String ID = "_id";// 主键
	public static final String CATE_ID = "cate_id";// 分类ID
	public static final String CATE_NAME = "category_name";// 分类名字
	public static final String CATE_PARENT_ID = "parent_id";// 父分类ID
	public static final String CATE_ORDER_ID = "order_id";// 分类排序ID
	public static final String CATE_DESCRIPTION = "description";// 描述
	public static final String CATE_IMAGE_URL = "image_url";// 图标地址
	public static final String REC_CREATE_TIME = "time_create";// 创建时间
	public static final String[] FEILD_ALL_CATEGORIES = { ID, CATE_ID, CATE_NAME,
			CATE_PARENT_ID, CATE_ORDER_ID, CATE_DESCRIPTION, CATE_IMAGE_URL,
			REC_CREATE_TIME };

	/**
	 * 通过图标地址获取分类信息
	 * 
	 */
	public CategoryModelBean getCategoryDataByIconUrl(String sIconUrl) {
		// Returns an empty bean, not null, when no row has exactly this image_url; with several
		// matches, the first row wins.
		CategoryModelBean returnCategory = new CategoryModelBean();
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_IMAGE_URL + " =?", new String[] { sIconUrl }, null, null, null);

		if (returnCursor.getCount() > 0) {
			returnCursor.moveToPosition(0);
			returnCategory
					.setCate_ID(returnCursor.getInt(returnCursor
							.getColumnIndex(CATE_ID)));
			returnCategory.setCategory_Name(returnCursor
					.getString(returnCursor.getColumnIndex(CATE_NAME)));
			returnCategory.setParent_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_PARENT_ID)));
			returnCategory.setOrder_ID(returnCursor.getInt(returnCursor
					.getColumnIndex(CATE_ORDER_ID)));
			returnCategory.setDescription(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_DESCRIPTION)));
			returnCategory.setImage_Url(returnCursor.getString(returnCursor
					.getColumnIndex(CATE_IMAGE_URL)));
			returnCategory.setCreate_Time(returnCursor.getString(returnCursor
					.getColumnIndex(REC_CREATE_TIME)));
		}
		returnCursor.close();
		return returnCategory;
	}

	/**
	 * 通过分类ID获取图标
	 * 
	 */
	public static Bitmap getIconImageByCategoryID(Context context,
			String aPackageName, int iCategoryID) {
		// Reads the static handle, so it needs a prior constructor call; returns null when no row
		// has this cate_id.
		Bitmap returnImage = null;
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_ID + " =?", new String[] { String.valueOf(iCategoryID) },
				null, null, null);

		if (returnCursor.getCount() > 0) {
			returnCursor.moveToPosition(0);
			// The drawable name comes from the image_url column with ".png" removed, so "star.png"
			// looks up drawable "star" in the given package.
			returnImage = BitmapFactory.decodeResource(context.getResources(),
					context.getResources().getIdentifier(
							returnCursor.getString(returnCursor
									.getColumnIndex(CATE_IMAGE_URL))
									.replace(".png", ""), "drawable",
							aPackageName));
		}
		// Closed after decoding because the image name is read from the cursor inside the decode
		// call.
		returnCursor.close();
		return returnImage;
	}

	/**
	 * 通过分类ID从图标文件获取图标
	 * 
	 */
	public Bitmap getIconImageByCategoryID(int iCateID) {
		// Here image_url is treated as a file path, unlike the static overload, which treats it as
		// a drawable name.
		Bitmap returnImage = null;
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_ID + " =?", new String[] { String.valueOf(iCateID) },
				null, null, null);

		if (returnCursor.getCount() > 0) {
			returnCursor.moveToPosition(0);
			// Yields null when no row matches; the path is whatever updateCategoryIconPath or the
			// insert last stored.
			returnImage = BitmapFactory.decodeFile(returnCursor
					.getString(returnCursor.getColumnIndex(CATE_IMAGE_URL)));
		}
		returnCursor.close();
		return returnImage;
	}

	/**
	 * 通过分类ID获取分类名称
	 * 
	 */
	public String getNameByCategoryID(int iCategoryID) {
		// An empty string, not null, signals that no category has this ID.
		String returnName = "";
		Cursor returnCursor = mDatabase.query(TABLE_NAME, FEILD_ALL_CATEGORIES,
				CATE_ID + " =?", new String[] { String.valueOf(iCategoryID) },
				null, null, null);

		if (returnCursor.getCount() > 0) {
			returnCursor.moveToPosition(0);
			returnName = returnCursor.getString(returnCursor
					.getColumnIndex(CATE_NAME));
		}
		returnCursor.close();
		return returnName;
	}

	/**
	 * 更新分类图标路径
	 * 
	 * @param iCategoryID
	 *            分类ID
	 * @param sIconPath
	 *            图标路径
	 */
	public int updateCategoryIconPath(int iCategoryID, String sIconPath) {
		int iResult = 0;
		// Only image_url changes; other columns are kept.
		ContentValues contentValues = new ContentValues();
		contentValues.put(CATE_IMAGE_URL, sIconPath);
		// Returns the number of rows changed: 0 when no row has this cate_id, more than 1 if
		// duplicate cate_id rows exist.
		iResult = mDatabase.update(TABLE_NAME, contentValues, CATE_ID + " =?",
				new String[] { String.valueOf(iCategoryID) });

		return iResult;
	}
}
