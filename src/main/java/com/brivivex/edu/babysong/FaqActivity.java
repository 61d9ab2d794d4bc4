/*
 * Shows a fixed FAQ list. Each string pair in FAQ_TEXT becomes a map with the keys title and
 * description, which SimpleAdapter binds to faq_title and faq_description in a faq_listview row.
 */
package com.brivivex.edu.babysong;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常见问题：每行一个问题(faq_x_1)和它的回答(faq_x_2)。
 */
public class FaqActivity extends Activity {
	// 问题与回答的字符串，两两一组
	private static final int[][] FAQ_TEXT = {
		{ R.string.faq_1_1, R.string.faq_1_2 },
		{ R.string.faq_2_1, R.string.faq_2_2 },
		{ R.string.faq_3_1, R.string.faq_3_2 },
		{ R.string.faq_4_1, R.string.faq_4_2 } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_activity);

		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		// Builds one row per pair in array order, so adding a pair to FAQ_TEXT adds a row with no
		// other change.
		for (int i = 0; i < FAQ_TEXT.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getResources().getString(FAQ_TEXT[i][0]));
			map.put("description", getResources().getString(FAQ_TEXT[i][1]));
			listData.add(map);
		}

		ListView lvHelpContent = (ListView) findViewById(R.id.lvHelpContent);
		lvHelpContent.setAdapter(new SimpleAdapter(this, listData, R.layout.faq_listview,
				new String[] { "title", "description" },
				new int[] { R.id.faq_title, R.id.faq_description }));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent calls are paired, one in onResume and one in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
