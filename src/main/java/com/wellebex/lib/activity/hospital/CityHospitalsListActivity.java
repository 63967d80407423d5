/*
 * Lets the user pick a city from a string-array resource and reopens the hospital list for it. A
 * tap finishes any live HospitalsListActivity through its static instance, opens a fresh one with
 * the chosen city as JSON, then finishes this screen, so only one hospital list remains on the
 * stack.
 */
package com.wellebex.lib.activity.hospital;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 选择城市：点击的城市替换原来的医院列表
 */
public class CityHospitalsListActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_list);
		// cities is final so the click listener can map the tapped position back to the same array
		// the adapter shows.
		final String[] cities = getResources().getStringArray(R.array.screens_cities);
		ListView listView = (ListView) findViewById(R.id.scr_list);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.screens_item_text, R.id.scr_item_text, cities));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String city = cities[position];
				// 关闭原来城市的医院列表，打开所选城市的
				if (HospitalsListActivity.instance != null) {
					HospitalsListActivity.instance.finish();
				}
				// The city is passed both as the last makeStyle argument and as the "city" key of
				// the data JSON.
				openActivity(makeStyle(HospitalsListActivity.class, 5, "医院列表", "back", "返回", null, city),
						JsonUtils.put(new JSONObject(), "city", city).toString());
				// Finishing here drops the picker so Back from the new list does not return to it.
				finish();
			}
		});
	}
}
