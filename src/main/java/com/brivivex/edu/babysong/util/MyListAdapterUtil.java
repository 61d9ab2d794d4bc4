/*
 * ListAdapterUtil for downloaded items: the text binding is unchanged, but it uses the myflash row
 * layout and reads each icon through MyFlashDbUtil by the row's id, so no Handler is needed.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brivivex.edu.babysong.R;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的资源列表适配器(listview_item_myflash)，图标取自本地已下载的文件。
 */
public class MyListAdapterUtil extends ListAdapterUtil {
	private MyFlashDbUtil mMyFlashDB;

	public MyListAdapterUtil(List<Map<String, Object>> items, Context context, MyFlashDbUtil myFlashDB) {
		super(items, context, null);
		this.mItemLayoutID = R.layout.listview_item_myflash;
		this.mMyFlashDB = myFlashDB;
	}

	// 本地图标文件，读不到时显示默认图
	@Override
	protected void setIcon(ImageView icon, Map<String, Object> item) {
		// The id entry must be an Integer; a missing entry throws on unboxing.
		Bitmap bmIcon = mMyFlashDB.getIconByFlashID((Integer) item.get("id"));
		if (bmIcon == null) {
			icon.setImageResource(R.drawable.bg_icon_noimage);
		} else {
			icon.setImageBitmap(bmIcon);
		}
	}
}
