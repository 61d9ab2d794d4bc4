package com.brivivex.edu.babysong.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivivex.edu.babysong.R;
import com.brivivex.edu.babysong.dbModel.MyFlashDbUtil;

import java.util.List;
import java.util.Map;

/**
 * 我的资源列表适配器(listview_item_myflash)，图标取自本地已下载的文件。
 */
public class MyListAdapterUtil extends BaseAdapter {
	private List<Map<String, Object>> items;
	private LayoutInflater mInflater;
	private MyFlashDbUtil mMyFlashDB;

	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView category;
		public TextView create_date;
		public TextView play_count;
		public TextView good_count;
	}

	public MyListAdapterUtil(List<Map<String, Object>> items, Context context, MyFlashDbUtil myFlashDB) {
		this.items = items;
		this.mInflater = LayoutInflater.from(context);
		this.mMyFlashDB = myFlashDB;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_myflash, null);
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
		// 本地图标文件，读不到时显示默认图
		Bitmap bmIcon = mMyFlashDB.getIconByFlashID((Integer) item.get("id"));
		if (bmIcon == null) {
			holder.icon.setImageResource(R.drawable.bg_icon_noimage);
		} else {
			holder.icon.setImageBitmap(bmIcon);
		}

		holder.title.setText((String) item.get("title"));
		holder.category.setText((String) item.get("category_name"));
		holder.create_date.setText((String) item.get("create_date"));
		holder.play_count.setText((String) item.get("play_count"));
		holder.good_count.setText((String) item.get("good_count"));
		return convertView;
	}
}
