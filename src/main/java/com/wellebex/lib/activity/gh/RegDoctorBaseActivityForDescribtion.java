/*
 * Shows one doctor's details above a booking grid of schedule slots, and turns a tap on a bookable
 * slot into a server request. initView must run before fillData, because fillData uses mTable.
 * fillData calls setDoctorTitle before wiring the grid, so mDoctor is set before any cell tap
 * reads it. The schedule list is read in pairs: index row*2 holds a row's morning entry and
 * row*2+1 its afternoon entry. Both the adapter and the click handler map a cell to an entry with
 * row*2 + column/2. A successful request opens RegistrationActivity with the server's response,
 * extended with the hospital id and the doctor JSON.
 */
package com.wellebex.lib.activity.gh;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegDoctorBaseActivityForDescribtion extends BaseActivity2 {

	/** 预约的表格控件 */
	protected TableFragment mTable;

	/** 拨打电话按钮 */
	private TextView mTvSubmit;

	/** 当前页面的医生数据 */
	protected DoctorData mDoctor;

	@Override
	protected void initView() {
		addMainView(R.layout.reg_date);

		// 设置表格
		mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag);
		mTable.setBorderStyle(LinearLayout.SHOW_DIVIDER_MIDDLE, 0);
		mTable.setCellTextStyle(R.drawable.cell_bg, 0xFFFFFFFF);
	}

	@Override
	protected void fillData(JSONObject data) {

		// 解析数据
		final List<ScheduleData> datas = ScheduleData.parseScheduleData(data);

		// 设置医生信息
		setDoctorTitle(data);

		// 设置表格的适配器
		if (datas != null && !"".equals(datas)) {
			// The adapter and the click listener below share the same final list, so a cell and
			// its tap always refer to the same entry.
			mTable.setTableAdapter(getTableAdapter(datas));

			// 可预约的单元格的点击事件
			mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {

				public void onCellClick(View v, int row, int column) {
					JSONObject json = new JSONObject();
					JsonUtils.put(json, "did", mDoctor.getID());
					// Column 1 maps to the morning entry and column 2 to the afternoon one; for
					// example row 3, column 2 gives 3*2 + 2/2 = 7.
					JsonUtils.put(json, "sid", datas.get(row * 2 + column / 2).getID());
					JsonUtils.put(json, "hid", mDoctor.getHosId());
					JSONObject jq = new JSONObject();
					JsonUtils.put(jq, "request_type", 782);
					JsonUtils.put(jq, "request_entity", json);

					CloudUtils.sendRequests(mThis, false, jq, new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {
							// The hospital id and doctor JSON are added to the server's reply,
							// which then becomes the next screen's data string.
							JsonUtils.put(json, "hid", mDoctor.getHosId());
							openActivity(
									makeStyle(RegistrationActivity.class, mModuleType, "预约挂号", "back", "返回", null, null),
									JsonUtils.put(json, "doc", mDoctor.toJson()).toString());
						}
					});
				}
			});
		}
	}

	protected boolean needFavour() {
		return false;
	}

	/**
	 * Request 778 asks the server about a phone option. Only a reply with type 1 and a non-empty
	 * tel shows mTvSubmit, with the number kept as its tag. Any other reply leaves the view as it
	 * was, and exceptions are only printed.
	 */
	void checkPhone() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 778);
			CloudUtils.sendRequests(this, false, jsonReq, new JsonResultHandler() {

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					try {

						int type = JsonUtils.getInt(json, "type");
						if (1 == type) {
							String strNumber = JsonUtils.getStr(json, "tel");
							if (!TextUtils.isEmpty(strNumber)) {
								mTvSubmit.setVisibility(View.VISIBLE);
								mTvSubmit.setTag(strNumber);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapts the paired list to a three-column grid. The row count is data.size()/2, so an odd
	 * count drops the last entry: 7 entries give 3 rows.
	 */
	TableAdapter getTableAdapter(final List<ScheduleData> data) {
		return new TableAdapter() {

			String[] title = { "放号日", "上午", "下午" };

			public int getColumnHighlight(int column) {
				// Only the date column gets the newui_bord colour; every other column returns 0.
				return (column == 0) ? getResources().getColor(R.color.newui_bord) : 0;
			}

			public int getColumns() {
				return title.length;
			}

			public int getRowHighlight(int row) {
				// Only row index -1 gets the border colour; every row from 0 upward returns 0.
				return (row == -1) ? getResources().getColor(R.color.newui_bord) : 0;
			}

			public int getRows() {
				return data.size() / 2;
			}

			public CharSequence getTitle(int column) {
				return (column >= 0 && column < getColumns()) ? title[column] : null;
			}

			public CharSequence getValue(int row, int column) {
				CharSequence ret = null;
				// Columns 0 and 1 both read the morning entry at row*2, and column 2 reads
				// row*2+1. A null entry gives a null cell, except in the date column.
				int location = row * 2 + column / 2;
				ScheduleData d = data.get(location);
				if (d != null || column == 0) {
					switch (column) {
					case 0:
						// The date column falls back to the afternoon entry when the morning slot
						// is null; if both are null, the date cell stays empty.
						if (d == null) {
							d = data.get(location + 1);
						}
						if (d == null) {
							break;
						}
						// substring(5) drops the first five characters, so a yyyy-MM-dd value
						// becomes MM-dd, and the day follows after a space. The bold span covers
						// everything before that first space.
						ret = new StringBuilder(d.getDate().substring(5)).append(' ').append(d.getDay());
						SpannableString s = new SpannableString(ret);
						s.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ret.toString().indexOf(' '),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						ret = s;
						break;
					case 1:
						// A morning cell shows text only when the entry's shift is 1. The
						// description is preferred, and the state description is used when it is
						// empty.
						if (d.getShift() == 1) {
							ret = d.getDesc();
							if (TextUtils.isEmpty(ret)) {
								ret = ScheduleConstants.getStateDesc(d.getState());
							}
						}
						break;
					case 2:
						// Same rule for the afternoon cell, with shift 2.
						if (d.getShift() == 2) {
							ret = d.getDesc();
							if (TextUtils.isEmpty(ret)) {
								ret = ScheduleConstants.getStateDesc(d.getState());
							}
						}
						break;
					}
					// Every non-empty cell, the date included, is drawn at 0.8 of normal size.
					// Wrapping the date's SpannableString copies its spans, so the bold part
					// survives.
					if (!TextUtils.isEmpty(ret)) {
						SpannableString e = new SpannableString(ret);
						e.setSpan(new RelativeSizeSpan(0.8f), 0, ret.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						ret = e;
					}
				}
				return ret;
			}

			public boolean isCellEnable(int row, int column) {
				ScheduleData sd = data.get(row * 2 + column / 2);
				// The date column is never clickable; other cells are clickable only for a
				// non-null entry with state STATE_AVAILABLE.
				return column > 0 && sd != null && sd.getState() == ScheduleConstants.STATE_AVAILABLE;
			}
		};
	}

	/**
	 * Accepts either a wrapper holding a doc object or the doctor object itself, and rebuilds
	 * mDoctor from it. Each header view is filled only if the current layout contains it. Null
	 * data leaves mDoctor and every view unchanged.
	 */
	void setDoctorTitle(JSONObject data) {
		if (data != null) {
			final JSONObject object;
			if (data.has("doc")) {
				object = JsonUtils.getJson(data, "doc");
			} else {
				object = data;
			}

			mDoctor = new DoctorData(object);

			FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar);
			if (avatar != null) {
				// Any non-zero expert value turns the avatar flag on.
				avatar.setFlag(mDoctor.getExpert() != 0);
				ImageUtils.loadDocImage(mThis, mDoctor.getImage(), 5, avatar);
			}

			// 标签 姓名 科室 职称 擅长 费用
			TextView vLabel = (TextView) findViewById(R.id.cate_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getName());
			}

			vLabel = (TextView) findViewById(R.id.cate_doc_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getDepName());
			}

			vLabel = (TextView) findViewById(R.id.cate_doc_skill);
			if (vLabel != null) {
				String title = mDoctor.getTitle();
				if (TextUtils.isEmpty(title))
					title = "";
				vLabel.setText(title);
			}

			vLabel = (TextView) findViewById(R.id.cate_doc_sc_new_edit);
			if (vLabel != null) {
				String goodAt = mDoctor.getGoogAt();
				vLabel.setText(goodAt);
			}

			vLabel = (TextView) findViewById(R.id.cate_doc_money);
			if (vLabel != null) {
				// The price is written into the label's existing layout text: the first run of
				// digits is replaced by ￥ plus the cost, and that substring is coloured red and
				// enlarged 1.2 times. With the text "Fee 0 yuan" and a cost of 15, the result is
				// "Fee ￥15 yuan", with both spans over the 3 characters starting at index 4.
				Pattern p = Pattern.compile("\\d+");
				String money = "￥" + mDoctor.getCost();
				String src = p.matcher(vLabel.getText().toString()).replaceFirst(money);
				SpannableString stroke = new SpannableString(src);
				int start = src.indexOf(money);
				int end = money.length();
				stroke.setSpan(new ForegroundColorSpan(0xFFFF0000), start, start + end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				vLabel.setText(stroke);
			}

			TextView mTvKnown = (TextView) findViewById(R.id.reg_txt_to_reg_notice);
			if (mTvKnown != null) {
				// LinkMovementMethod is what lets the ClickableSpan below receive taps. The text
				// before 《 is dimmed with semi-transparent black, and the part from 《 to the end
				// opens the booking notice screen.
				mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
				String txt = "挂号前请仔细阅读《预约须知》";
				SpannableString ss = new SpannableString(txt);
				ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						openActivity(
								makeStyle(HospitalRegisterIntroActivity.class, 0, "预约须知", "back", "返回", null, null),
								null);
					}
				}, txt.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				mTvKnown.setText(ss);
			}
			vLabel = (TextView) findViewById(R.id.hos_name);
			if (vLabel != null) {
				vLabel.setText(mDoctor.getHosName() == null ? "" : mDoctor.getHosName());
			}
		}
	}
}
