/*
 * Shows one level of the category tree as a grid of icons and titles read from the local SQLite
 * database. The category comes from the "cate_id" extra and otherwise defaults to the parent
 * constant. Tapping a category that has children opens another grid for it inside
 * CategoryGroupActivity, and tapping a leaf opens FlashListActivity there. mCategoryModel and
 * alGridData hold the same categories in the same order, and click handling and rendering rely on
 * that index match. Icons given as http URLs load asynchronously. Once downloaded, each is saved
 * as a JPEG on the SD card and its local path is written back through CategoryDbUtil.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivivex.edu.babysong.ModelBean.CategoryModelBean;
import com.brivivex.edu.babysong.apiModel.FlashInterfaceUtil;
import com.brivivex.edu.babysong.dbModel.CategoryDbUtil;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.util.AdsUtil;
import com.brivivex.edu.babysong.util.AsyncLoadBitmapCache;
import com.brivivex.edu.babysong.util.Tools;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryListActivity extends Activity implements android.widget.AdapterView.OnItemClickListener{
	private GridView gridView;
	LinearLayout adLayout;
    MyAdapter adapter;
    List<Map<String, Object>> alGridData;
    /**
     * Used as the category when the intent carries no extras, as for the root grid the group
     * starts.
     */
    int currCategoryID = FlashInterfaceUtil.CATEGORY_PARENT_ID;
    int iScreenWidth;
    int iScreenHeight;
    SQLiteDatabase mDatabase;
    private List<CategoryModelBean> mCategoryModel;
    private CategoryDbUtil categoryDbHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	//***重要***通过友盟SDK统计应用更新
        MobclickAgent.update(this);
        setContentView(R.layout.tab_category);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
	    iScreenHeight = dm.heightPixels;
	    iScreenWidth = dm.widthPixels;
	    
	    Bundle param = this.getIntent().getExtras();
	    if(param!=null){
	    	// Bundle.getInt returns 0 when the key is absent, so extras without "cate_id" show
	    	// category 0, not the default.
	    	currCategoryID = param.getInt("cate_id"); 
	    }
	    
        adLayout = (LinearLayout)findViewById(R.id.adLinearLayout); 
        AdsUtil.getShowBannerAds(this, adLayout);
        
        // Stays open for the activity's lifetime and is closed in onDestroy. categoryDbHelper uses
        // it from the click handler and from the image callback.
        mDatabase = DatabaseUtil.getDatabases(this);
        categoryDbHelper = new CategoryDbUtil(this, mDatabase); 
        mCategoryModel = categoryDbHelper.getCategoryDataByParentID(currCategoryID);
        
        alGridData = new ArrayList<Map<String, Object>>();
        // Replaces the empty list just created. Row i here describes mCategoryModel.get(i), which
        // onItemClick depends on.
        alGridData = getData(mCategoryModel);
        
        gridView = (GridView)findViewById(R.id.gvCategoryList);
        adapter = new MyAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Queries for children of the tapped category to pick the target screen. If a category has
    	// three subcategories, it opens another grid; if it has none, it opens the flash list.
    	List<CategoryModelBean> mSubCategoryModel = categoryDbHelper.getCategoryDataByParentID(mCategoryModel.get(position).getCate_ID());
    	if(mSubCategoryModel.size()>0){
	    	Intent intent = new Intent(); 
	    	Bundle bundle = new Bundle();
	    	// The next screen reads cate_id in onCreate; the name and parent id travel along with
	    	// it.
	    	bundle.putInt("cate_id", mCategoryModel.get(position).getCate_ID());
	    	bundle.putString("cate_name",mCategoryModel.get(position).getCategory_Name());
	    	bundle.putInt("cate_parent_id", mCategoryModel.get(position).getParent_ID());
	    	intent.putExtras(bundle);
    		intent.setClass(this, CategoryListActivity.class); 
    		// Pushing the child's decor view onto the group's history lets back return to this
    		// grid. The id carries this grid's category, so a grid opened from a grid gets an id of
    		// its own and does not destroy the one below it.
    		View subview = CategoryGroupActivity.group.getLocalActivityManager().startActivity("Activity2" + currCategoryID, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    		CategoryGroupActivity.group.replaceView(subview);
    	}
    	else{
    		Intent intent = new Intent(); 
	    	Bundle bundle = new Bundle();
	    	bundle.putInt("cate_id", mCategoryModel.get(position).getCate_ID());
	    	bundle.putString("cate_name",mCategoryModel.get(position).getCategory_Name());
	    	bundle.putInt("cate_parent_id", mCategoryModel.get(position).getParent_ID());
	    	intent.putExtras(bundle);
    		intent.setClass(this, FlashListActivity.class); 
    		// Every leaf list uses the same id, "Activity3", unlike grids, whose id includes the
    		// category.
    		View subview = CategoryGroupActivity.group.getLocalActivityManager().startActivity("Activity3", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
    		CategoryGroupActivity.group.replaceView(subview);
    	}
    }
    
    /**
     * Turns beans into maps keyed "id", "icon" and "title", the keys getView reads. Null input
     * returns null, not an empty list.
     */
    private List<Map<String, Object>> getData(List<CategoryModelBean> mLocalData) {		
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if(mLocalData!=null){
			for (int i = 0; i < mLocalData.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", mLocalData.get(i).getCate_ID());
				map.put("icon", mLocalData.get(i).getImage_Url());
				map.put("title", mLocalData.get(i).getCategory_Name());
				list.add(map);
			}
		} else {
			list = null;
		}
		return list;
    }
    
    /**
     * Cached in each row's tag, so a recycled row skips the findViewById lookups.
     */
    public final class ViewHolder{
		public ImageView icon;
		public TextView title;
	}
    
   public class MyAdapter extends BaseAdapter{
    	private LayoutInflater mInflater;
		private AsyncLoadBitmapCache asyncImageLoader;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.asyncImageLoader  = new AsyncLoadBitmapCache(100,133);
		}

		/**
		 * getItem returns null and getItemId returns 0. Clicks use the position to index
		 * mCategoryModel instead.
		 */
		public int getCount() {			
			return alGridData.size();
		}

		public Object getItem(int position) {
			
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gridview_item_category, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String sImageUrl = (String) alGridData.get(position).get("icon");
			if(sImageUrl.indexOf("http://")>=0){
				// Tagging the ImageView with its URL lets the callback find the view that still
				// shows this URL. A recycled row whose tag has changed is not matched.
				holder.icon.setTag(sImageUrl);
				// Returns a cached bitmap at once, or null and then calls imageLoaded once the
				// download finishes.
				Bitmap cachedImage = asyncImageLoader.loadBitmap(sImageUrl,sImageUrl, new AsyncLoadBitmapCache.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl, String imageUrlTag) {
						ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
						
						// Cache the downloaded icon on the SD card and remember its local path
						CategoryModelBean currCate = categoryDbHelper.getCategoryDataByIconUrl(imageUrl);
						if(currCate!=null){
							if (storeInSD(imageBitmap,"/sdcard/febodata/","febo_baby_cate_"+currCate.getCate_ID()+".jpg") == true)
						{
							categoryDbHelper.updateCategoryIconPath(currCate.getCate_ID(), "/sdcard/febodata/febo_baby_cate_"+currCate.getCate_ID()+".jpg");
						}
						}
					}
				});
				if (cachedImage == null) {
					// Shows a placeholder until the callback sets the downloaded bitmap.
					holder.icon.setImageResource(R.drawable.bg_icon_noimage);
				}
				else
				{
					holder.icon.setImageBitmap(cachedImage);
				}
			}
			else{
				holder.icon.setImageBitmap(categoryDbHelper.getIconImageByCategoryID((Integer)alGridData.get(position).get("id")));
			}
			holder.title.setText((String) alGridData.get(position).get("title"));
			// Scales the title font from the screen size measured in onCreate.
			holder.title.setTextSize(Tools.getFontSize(Tools.FONT_SIZE_BASE_VALUE_CONTENT, iScreenWidth, iScreenHeight));
			return convertView;
		}
	}
   @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }   
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    
    
    @Override
    protected void onDestroy() {
        // Closes the database before super; categoryDbHelper queries cannot be run after this.
        mDatabase.close();
        super.onDestroy();
	}
  
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Reports Back as unhandled without calling super, so this activity does not
				// finish itself and popping the stack is left to CategoryGroupActivity.
				bHandled = false;
				break;  
			case KeyEvent.KEYCODE_HOME:
				bHandled = true;
				break;
			default:
				bHandled = super.onKeyDown(keyCode, event);
		}
		return bHandled;
	}
    /**
     * Uses mkdir for one directory level only, so the parent directory must already exist. Any
     * failure to create or write the file is caught and returns false. On success, an existing
     * file of the same name is overwritten.
     */
    private boolean storeInSD(Bitmap bitmap,String sDir,String sFileName)
    {
        
        File file = new File(sDir);
        if (!file.exists()){
            file.mkdir();
        }
        
        Boolean returnValue = false;
        File imageFile = new File(file,sFileName);
        try {
			imageFile.createNewFile();
			
			FileOutputStream fos = new FileOutputStream(imageFile);
			try {
				// Writes JPEG at quality 50 on the 0–100 scale. The stream is closed in finally
				// even if compress or flush throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
				fos.flush();
			} finally {
				fos.close();
			}
			returnValue = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			returnValue = false;
		} catch (IOException e) {
			e.printStackTrace();
			returnValue = false;
		}
        return returnValue;
    }
}
