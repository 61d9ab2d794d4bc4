/*
 * Search screen with a text box, a search button and a grid of locally stored keywords read once
 * at creation. The button (when text is entered) and a tapped keyword both go through startSearch,
 * which opens FlashListTopActivity with the words. The database handle opened in onCreate is
 * closed in onDestroy, and Back asks for confirmation.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivivex.edu.babysong.ModelBean.KeywordModelBean;
import com.brivivex.edu.babysong.dbModel.DatabaseUtil;
import com.brivivex.edu.babysong.dbModel.KeywordDbUtil;
import com.brivivex.edu.babysong.util.NotifyDialogUtil;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页：输入框加搜索按钮，下方是本地存储的热门关键词。
 * 点关键词或搜索按钮打开搜索结果列表(FlashListTopActivity，data_type为6)。
 */
public class SearchActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Opened in onCreate and closed in onDestroy; mKeywordDB works on this same handle.
	 */
	SQLiteDatabase mDatabase;
	KeywordDbUtil mKeywordDB;
	EditText searchEditText;
	/**
	 * Keyword strings in grid order. onItemClick indexes this list by position, so it must stay
	 * the adapter's data.
	 */
	List<String> listKeyword = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_search);

		mDatabase = DatabaseUtil.getDatabases(this);
		mKeywordDB = new KeywordDbUtil(this, mDatabase);

		searchEditText = (EditText) findViewById(R.id.searchEditText);

		// 搜索按钮：有输入时搜索，否则提示输入
		ImageView ivSearch = (ImageView) findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The text is trimmed, so input of only spaces counts as empty and shows the
				// prompt toast.
				String sWords = searchEditText.getText().toString().trim();
				if (sWords.length() > 0) {
					startSearch(sWords);
				} else {
					Toast.makeText(SearchActivity.this, getResources().getString(R.string.search_default_text),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 关键词按搜索次数排列，取第一页
		List<KeywordModelBean> arrKeyword = mKeywordDB.getDistinctKeywordDataByLocal(0);
		// The grid is filled once here, so keywords stored later appear only after the activity is
		// created again.
		for (int i = 0; i < arrKeyword.size(); i++) {
			listKeyword.add(arrKeyword.get(i).getKeyword());
		}
		GridView gvKeywordList = (GridView) findViewById(R.id.gvKeywordList);
		gvKeywordList.setAdapter(new ArrayAdapter<String>(this, R.layout.gridview_item_keyword, R.id.title, listKeyword));
		gvKeywordList.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parentview, View view, int position, long id) {
		startSearch(listKeyword.get(position));
	}

	// 打开搜索结果列表
	public void startSearch(String sWords) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A data_type of 6 marks this as a search request, with data_param carrying the words.
		bundle.putInt("data_type", 6);
		bundle.putString("data_param", sWords);
		intent.putExtras(bundle);
		intent.setClass(SearchActivity.this, FlashListTopActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键确认是否退出
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NotifyDialogUtil.showConfirmExitDialog(SearchActivity.this);
			// Returning true consumes Back, so the default handling does not finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		mDatabase.close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
