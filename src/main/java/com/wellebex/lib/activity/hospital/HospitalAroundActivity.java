/*
 * Shows a fixed menu of four nearby-place categories around a hospital and, when one is tapped,
 * opens HospitalAroundListActivity with a JSON search request. renderContentView parses the
 * caller's "data" string into jsonLocation, builds the category list and binds it through
 * AroundAdapter. The click listener then pairs the tapped category name with that stored location,
 * so parsing must finish before any tap.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HospitalAroundActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Location object parsed from the incoming data string; it is forwarded unchanged as the
	 * "location" field of every search request.
	 */
	private JSONObject jsonLocation;

	@Override
	public void renderContentView(Bundle savedInstanceState,
			final JSONObject param) {
		addMainView(R.layout.activity_hospital_around);

		listView = (ListView) findViewById(R.id.hospital_around_list_view);

		try {
			// The location arrives as a JSON string under "data", so it is parsed again into its
			// own object; a parse failure is only logged and leaves jsonLocation unset.
			String strData = JsonUtils.getStr(param, "data");
			jsonLocation = new JSONObject(strData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ArrayList<AroundData> listData;
		listData = new ArrayList<AroundData>();
		// Each category pairs a display name, which is also the search keyword, with an icon; the
		// order added here is the order shown and the position read back on click.
		AroundData parking = new AroundData();
		parking.name = "停车场";
		parking.image = R.drawable.hospital_around_1;
		listData.add(parking);

		AroundData hotel = new AroundData();
		hotel.name = "酒店";
		hotel.image = R.drawable.hospital_around_2;
		listData.add(hotel);

		AroundData bank = new AroundData();
		bank.name = "银行";
		bank.image = R.drawable.hospital_around_3;
		listData.add(bank);

		AroundData gasStation = new AroundData();
		gasStation.name = "加油站";
		gasStation.image = R.drawable.hospital_around_4;
		listData.add(gasStation);

		listView.setAdapter(new AroundAdapter(mThis, listData));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores rapid repeat taps so one selection opens only one list screen.
				if (ToolUtils.isFastDoubleClick())
					return;
				// The item is read back from the adapter by position, so the tapped row decides
				// both the keyword and the title.
				AroundAdapter adapter = (AroundAdapter) parent.getAdapter();
				AroundData arData = (AroundData) adapter.getItem(position);
				try {
					JSONObject jsonSearch = new JSONObject();
					jsonSearch.put("name", arData.name);
					jsonSearch.put("location", jsonLocation);
					String name;
					// The screen title is cut to eight characters plus "...", e.g. a
					// twelve-character name shows its first eight followed by the ellipsis; the
					// full name still goes into the request.
					if (arData.name.length() > 8) {
						name = arData.name.substring(0, 8) + "...";
					} else {
						name = arData.name + "";
					}
					openActivity(
							makeStyle(HospitalAroundListActivity.class,
									mModuleType, name + "", "back", "返回", null,
									null), jsonSearch.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 对周边外层list进行处理
	private class AroundAdapter extends CustomListAdapter<AroundData> {
		public AroundAdapter(Context context, List<AroundData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list supplies one and inflates item_around only for a
			// new row; the two views are looked up again on each call.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.item_around, null);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.item_around_name_text);
			ImageView imgType = (ImageView) convertView
					.findViewById(R.id.item_around_type_image);
			AroundData arData = (AroundData) getItem(position);
			txtName.setText(arData.name + "");
			imgType.setImageResource(arData.image);
			return convertView;
		}
	}
}
