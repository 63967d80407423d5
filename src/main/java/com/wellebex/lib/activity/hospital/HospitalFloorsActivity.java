/*
 * Shows a two-column table of hospital departments and their floor locations, and opens a
 * floor-plan screen from the right title button. initView inflates the layout and finds the
 * TableFragment; fillData, which uses that fragment and so must run afterwards, parses the
 * department list into a TableAdapter and keeps the "planegraph" object in jsonFloor.
 * clickRightButton then forwards jsonFloor, or shows a message when none was stored.
 */
package com.wellebex.lib.activity.hospital;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class HospitalFloorsActivity extends BaseActivity2 {
	/**
	 * Set in initView; fillData and the table adapter rely on it being present.
	 */
	protected TableFragment tableFragment;
	/**
	 * Floor-plan data from the last successful fillData; null until then, which clickRightButton
	 * treats as no plan available.
	 */
	protected JSONObject jsonFloor;

	protected void fillData(JSONObject param) {
		try {
			tableFragment.setUserVisibleHint(false);
			// Any parse or adapter failure is caught and only logged, leaving the previous table
			// and jsonFloor in place.
			List<DepartmentData> data = DepartmentData
					.parseDepartmentListData(param);
			tableFragment.setTableAdapter(getTableAdapter(data));

			// 平面图数据
			jsonFloor = JsonUtils.getJson(param, "planegraph");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.activity_hospital_floors);
		tableFragment = (TableFragment) getSupportFragmentManager()
				.findFragmentById(R.id.hos_floor_date_frag);
		// Dividers are drawn only between cells, not before the first or after the last.
		tableFragment.setBorderStyle(LinearLayout.SHOW_DIVIDER_MIDDLE, 0);
	}

	TableAdapter getTableAdapter(final List<DepartmentData> data) {
		return new TableAdapter() {

			// Column headers, department then floor location; their count sets getColumns.
			private String title[] = new String[] { "科室", "楼层位置" };

			@Override
			public int getColumnHighlight(int column) {
				// Only the department column gets the highlight colour; every other column returns
				// 0.
				return column == 0 ? getResources().getColor(
						R.color.mui_leftdrawer_bg) : 0;
			}

			@Override
			public int getColumns() {
				return title.length;
			}

			@Override
			public int getRowHighlight(int row) {
				// Returns the colour only for row -1 and 0 for every data row.
				return row == -1 ? getResources().getColor(
						R.color.mui_module_breakline) : 0;
			}

			@Override
			public int getRows() {
				return data.size();
			}

			@Override
			public CharSequence getTitle(int column) {
				CharSequence ret = null;
				// Out-of-range columns get null; valid headers are enlarged to 1.2 times the base
				// text size.
				if (column >= 0 && column < getColumns()) {
					SpannableString span = new SpannableString(title[column]);
					span.setSpan(new RelativeSizeSpan(1.2f), 0,
							title[column].toString().length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ret = span;
				}
				return ret;
			}

			@Override
			public CharSequence getValue(int row, int column) {
				DepartmentData d;

				// With two columns, column / 2 is 0 for both, so the row alone selects the
				// department; e.g. row 3, column 1 reads data.get(3).
				int _index = row + column / 2;
				d = data.get(_index);
				CharSequence ret = null;
				// A null entry yields null in column 1, while column 0 falls back to the next
				// entry's name.
				if (d == null && column != 0) {
					return ret;
				}
				switch (column) {
				case 0:
					if (d == null) {
						d = data.get(_index + 1);
					}
					ret = d.getName();
					if (ret != null) {
						SpannableString span = new SpannableString(ret);
						span.setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD),
								0, ret.toString().length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						ret = span;
					}
					break;
				case 1:
					if (d == null) {
						d = data.get(_index + 1);
					}
					ret = d.getAddress();
					if (ret != null) {
						SpannableString span = new SpannableString(ret);
						span.setSpan(
								new StyleSpan(android.graphics.Typeface.BOLD),
								0, ret.toString().length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						ret = span;
					}
					break;
				}
				// Any non-empty text, already bold from the switch, is then shrunk to 0.9 of the
				// base size; wrapping the existing span keeps its bold style.
				if (!TextUtils.isEmpty(ret)) {
					SpannableString span = new SpannableString(ret);
					span.setSpan(new RelativeSizeSpan(0.9f), 0, ret.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					ret = span;
				}
				return ret;
			}

			@Override
			public boolean isCellEnable(int row, int column) {
				// Only column 1 cells with a non-null department are enabled, so department names
				// are never clickable.
				DepartmentData sd = data.get(row + column / 2);
				return column > 0 && sd != null;
			}
		};
	}

	@Override
	public void clickRightButton(View v) {
		// A missing plan shows a message instead; otherwise the plan JSON is passed as the data
		// string to HosptialFloorActivity.
		if (jsonFloor == null) {
			MessageUtils.showMessage(mThis, "医院没有平面导航图！");
			return;
		} else {
			openActivity(
					makeStyle(HosptialFloorActivity.class, mModuleType,
							"医院平面图", "back", "返回", null, null),
					jsonFloor.toString());
		}
	}
}
