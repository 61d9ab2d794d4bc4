/*
 * Binds a list of row maps to rows of an item layout, reusing inflated rows through a ViewHolder
 * kept as each view's tag. Text comes from the keys title, category_name, create_date, play_count
 * and good_count. setIcon sets the icon and can be overridden. Remote icons load through
 * AsyncLoadBitmapCache and arrive later as a message to the caller's Handler, which must find the
 * row by the tag set here.
 */
package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.edu.babysong.R;

import java.util.List;
import java.util.Map;

/**
 * 资源列表适配器(listview_item_flash)。
 * 网络图标在线程中加载，加载完后以 what=1、obj=Bitmap、data "ImageUrl"=行的icon_tag 发给调用者的Handler，
 * 由调用者按ImageView的tag找到那一行设置图片。
 */
public class ListAdapterUtil extends BaseAdapter {
	/**
	 * The caller's list object itself is held, so addItem and cleanItem change it. None of these
	 * methods notifies observers of the change.
	 */
	private List<Map<String, Object>> items;
	private LayoutInflater mInflater;
	private Handler mHandler;
	private AsyncLoadBitmapCache asyncImageLoader;
	// 行的布局，MyListAdapterUtil改用listview_item_myflash
	protected int mItemLayoutID = R.layout.listview_item_flash;

	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView category;
		public TextView create_date;
		public TextView play_count;
		public TextView good_count;
	}

	public ListAdapterUtil(List<Map<String, Object>> items, Context context, Handler handler) {
		this.items = items;
		this.mInflater = LayoutInflater.from(context);
		this.mHandler = handler;
		this.asyncImageLoader = new AsyncLoadBitmapCache(120, 90);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the ID, so an item's ID changes when rows are inserted before
		// it.
		return position;
	}

	// 追加一行
	public void addItem(Map<String, Object> item) {
		items.add(item);
	}

	// 在指定位置插入一行
	public void addItem(int index, Map<String, Object> item) {
		items.add(index, item);
	}

	// 清空所有行
	public void cleanItem() {
		items.clear();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row inflates its layout and looks up its child views; recycled rows reuse
		// the holder from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(mItemLayoutID, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.category = (TextView) convertView.findViewById(R.id.category);
			holder.create_date = (TextView) convertView.findViewById(R.id.create_date);
			holder.play_count = (TextView) convertView.findViewById(R.id.play_count);
			holder.good_count = (TextView) convertView.findViewById(R.id.good_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> item = items.get(position);
		setIcon(holder.icon, item);

		holder.title.setText((String) item.get("title"));
		holder.category.setText((String) item.get("category_name"));
		holder.create_date.setText((String) item.get("create_date"));
		holder.play_count.setText((String) item.get("play_count"));
		holder.good_count.setText((String) item.get("good_count"));
		return convertView;
	}

	// 设置行图标
	protected void setIcon(ImageView icon, Map<String, Object> item) {
		String sImageUrl = (String) item.get("icon");
		String sImageTag = (String) item.get("icon_tag");
		// 调用者的Handler按这个tag找回ImageView
		icon.setTag(sImageTag);
		Bitmap cachedImage = null;
		if (sImageUrl != null && sImageUrl.indexOf("http://") >= 0) {
			// If loadBitmap returns a bitmap, it is shown at once. If it returns null, the
			// placeholder stays until the callback posts the image.
			cachedImage = asyncImageLoader.loadBitmap(sImageUrl, sImageTag, new AsyncLoadBitmapCache.ImageCallback() {
				public void imageLoaded(Bitmap imageBitmap, String imageUrl, String imageUrlTag) {
					// The message has what 1, the bitmap as obj, and the row's tag under ImageUrl
					// in its data Bundle.
					Message msg = mHandler.obtainMessage(1, imageBitmap);
					Bundle data = new Bundle();
					data.putString("ImageUrl", imageUrlTag);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			});
		}
		// 图片未载入前显示默认图
		if (cachedImage == null) {
			icon.setImageResource(R.drawable.bg_icon_noimage);
		} else {
			icon.setImageBitmap(cachedImage);
		}
	}
}
