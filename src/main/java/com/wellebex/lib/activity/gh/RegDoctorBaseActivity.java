/*
 * Shows a doctor's header and, depending on "doctor_mode", either a call-to-book panel or a
 * two-shift schedule table. fillData reads "flag" first, then in mode 1 shows the notice layer and
 * asks the server (request 778) for a phone number that reveals a call button. In any other mode
 * it parses the schedules, takes the fee from the first non-null entry, and fills the table so
 * that each row covers two consecutive entries, one for the morning and one for the afternoon. A
 * tapped cell opens RegistrationActivity with that schedule and the doctor. setDoctorTitle builds
 * mDoctor and fills each header view present in the layout.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.lib.util.Util;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.constants.ScheduleConstants;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegDoctorBaseActivity extends BaseActivity2 {
	/**
	 * Table fragment from the reg_date layout, assigned in initView and filled in fillData.
	 */
	protected TableFragment mTable;
	/**
	 * Built by setDoctorTitle from the data or its "doc" sub-object; subclasses read it too.
	 */
	protected DoctorData mDoctor;
	// 挂号返回标记
	private int flag;
	// 预约须知
	private TextView mTvKnown;
	// 咨询医生
	private TextView mTvSubmit;
	@Override
	protected void initView() {
		addMainView(R.layout.reg_date);
		mTable = (TableFragment) getSupportFragmentManager().findFragmentById(R.id.date_frag);
		mTable.setBorderStyle(LinearLayout.SHOW_DIVIDER_MIDDLE, 0);
		mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
	}

	@Override
	protected void fillData(JSONObject data) {
		// Read before either setDoctorTitle call because that method picks the good-at text or the
		// department name by this value.
		flag =  JsonUtils.getInt(data, "flag");
		if (AppConfig.versionParamInteger(this, "doctor_mode")==1)
		{
			setDoctorTitle(data, "0");

			findViewById(R.id.reg_notice_layer).setVisibility(View.VISIBLE);
			mTable.setUserVisibleHint(false);
			mTvKnown = (TextView)findViewById(R.id.txt_to_reg_notice);
			// This notice view is blanked and hidden in mode 1; the header's own notice link uses
			// a different view id.
			mTvKnown.setText(null);
			mTvKnown.setVisibility(View.GONE);

			mTvSubmit = (TextView)findViewById(R.id.btn_ensure_register);
			// mTvSubmit is assigned before checkPhone because the asynchronous reply writes to it.
			checkPhone();
			mTvSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds a number only after checkPhone succeeded with one; until then
					// a tap does nothing.
					String phone = (String)v.getTag();
					if (phone != null) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(intent);
					}
				}
			});
		}
		else
		{
			// When parsing returns null, neither the title nor the table is set.
			final List<ScheduleData> datas = ScheduleData.parseScheduleData(data);
			if(datas != null ){
				if(datas.size() > 0 ){
					// get the price from the data
					for (int i = 0; i < datas.size(); i++) {
						if(datas.get(i) != null)
						{
							setDoctorTitle(data, datas.get(i).getCost() + "");
							break;
						}
					}
				}
				else
				{
					// An empty list passes "0", which setDoctorTitle shows as "暂无挂号费信息".
					setDoctorTitle(data, "0");
				}
			
				mTable.setTableAdapter(getTableAdapter(datas));
				mTable.setOnCellClickListener(new TableFragment.OnCellClickListener() {
					@Override
					public void onCellClick(View v, int row, int column) {
						try {
							JSONObject jsonObject = new JSONObject();
							// Same index as the adapter: row 1, column 2 gives 1*2+2/2 = 3; column
							// 1 gives 2. Any exception is logged and nothing opens.
							JsonUtils.put(jsonObject, "schedule", datas.get(row*2+column/2).toJson());
							JsonUtils.put(jsonObject, "doc", mDoctor.toJson());
							openActivity(
									makeStyle(RegistrationActivity.class, 0, "预约挂号", "back", "返回", null, "首页"),
									jsonObject.toString());
						}catch (Exception e ){
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	void checkPhone()
	{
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
						// Only type 1 with a non-empty "tel" shows the button and stores the
						// number as its tag; otherwise the view is left as it was.
						int type = JsonUtils.getInt(json, "type");
						if(1 == type) {
							String	strNumber = JsonUtils.getStr(json, "tel");
							if(!TextUtils.isEmpty(strNumber)) {
								mTvSubmit.setVisibility(View.VISIBLE);
								mTvSubmit.setTag(strNumber);
							}
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	TableAdapter getTableAdapter(final List<ScheduleData> data) {
		return new TableAdapter() {
			// Three columns: release day, morning and afternoon.
			String[] title = { "放号日", "上午", "下午" };

			@Override
			public int getColumnHighlight(int column) {
				return column == 0 ? getResources().getColor(
						R.color.newui_bord) : 0;
			}

			@Override
			public int getColumns() {
				return title.length;
			}

			@Override
			public int getRowHighlight(int row) {
				// Only row -1 gets the highlight colour; every other row gets 0.
				return row == -1 ? getResources().getColor(
						R.color.newui_bord) : 0;
			}

			@Override
			public int getRows() {
				// Integer division drops an odd trailing entry: 5 entries give 2 rows and the
				// fifth is never shown.
				return data.size() / 2;
			}

			@Override
			public CharSequence getTitle(int column) {
				return column >= 0 && column < getColumns() ? title[column]
						: null;
			}

			@Override
			public CharSequence getValue(int row, int column) {
				CharSequence ret = null;
				int location = row * 2 + column / 2;
				ScheduleData d = data.get(location);

				// A null entry yields an empty cell, except in the date column, which falls back
				// to the pair's second entry; a pair of two nulls leaves the date cell empty too.
				if (d != null || column == 0) {
					switch (column) {
					case 0:
						if (d == null)
							d = data.get(location + 1);
						if (d == null)
							break;
						// Drops the first five characters of the date and appends a space and the
						// day; the bold span ends at the first space.
						ret = new StringBuilder(d.getDate().substring(5))
								.append(' ').append(d.getDay()).toString();

						SpannableString s = new SpannableString(ret);
						s.setSpan(new StyleSpan(Typeface.BOLD), 0, ret
								.toString().indexOf(' '),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

						ret = s;
						break;
					case 1:
						// A morning cell shows text only for an entry whose shift is 1 (an
						// afternoon cell needs shift 2), using its desc or else the state
						// description.
						if (d.getShift() == 1) {
							ret = d.getDesc();
							if (TextUtils.isEmpty(ret)) {
								ret = ScheduleConstants.getStateDesc(d
										.getState());
							}
						}
						break;
					case 2:
						if (d.getShift() == 2) {
							ret = d.getDesc();
							if (TextUtils.isEmpty(ret)) {
								ret = ScheduleConstants.getStateDesc(d
										.getState());
							}
						}
						break;
					default:
						break;
					}

					// Any non-empty text, the date column included, is shrunk to 0.8 size.
					if (!TextUtils.isEmpty(ret)) {
						SpannableString e = new SpannableString(ret);
						e.setSpan(new RelativeSizeSpan(0.8f), 0, ret.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ret = e;
					}
				}

				return ret;
			}

			@Override
			public boolean isCellEnable(int row, int column) {
				// The date column never accepts clicks. Slot cells do only when their entry is
				// non-null and in state STATE_AVAILABLE.
				ScheduleData sd = data.get(row * 2 + column / 2);
				return column > 0 && sd != null
						&& sd.getState() == ScheduleConstants.STATE_AVAILABLE;
			}
		};
	}

	protected boolean needFavour(){
		// Returns false here; DoctorBriefActivity returns true.
		return false;
	}
	
	@Override
	protected void onRightClicked() {
		Util.gotoMain(mThis);
	}
	
	void setDoctorTitle(JSONObject data, String cost) {
		if (data != null) {
			// Accepts either the doctor object itself or a wrapper with a "doc" key.
			data = data.has("doc") ? JsonUtils.getJson(data, "doc") : data;
			mDoctor = new DoctorData(data);
			
			// btn_reg_doc is hidden for doctors with expert 0; the avatar flag below is set only
			// for expert 1.
			if (mDoctor.getExpert() == 0) {
				Button reg_doc = (Button)findViewById(R.id.btn_reg_doc);
				reg_doc.setVisibility(View.GONE);
			}

			FlagImageView avatar = (FlagImageView) findViewById(R.id.avatar_new);
			if (avatar != null) {
				avatar.setFlag(1 == mDoctor.getExpert());
				ImageUtils.loadDocImage(mThis,
						mDoctor.getImage(), 5, avatar);
			}
			TextView vLabel = (TextView) findViewById(R.id.cate_name_new);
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

				if (TextUtils.isEmpty(title)) {
					title = "";
				}
				vLabel.setText(title);
			}
			vLabel = (TextView) findViewById(R.id.cate_doc_sc_new_edit);
			if (vLabel != null) {
				// The flag field decides this text, so it must be read before this method runs.
				if (flag == 1)
				{
					String goodAt = mDoctor.getGoogAt();
					vLabel.setText(goodAt);
				}
				else
				{
					vLabel.setText(mDoctor.getDepName());
				}
			}

			vLabel = (TextView) findViewById(R.id.cate_doc_money_new);
			if (vLabel != null) {
				// null, "", "0" and "0.0" all count as no fee.
				if (cost == null || "".equals(cost) || "0".equals(cost) || "0.0".equals(cost)) {
					vLabel.setText("暂无挂号费信息");
				}else {

					// The first run of digits in the label's current text is replaced by "￥" plus
					// the fee to two places, e.g. "12.5" becomes "￥12.50"; that substring is then
					// coloured red and enlarged 1.2 times.
					Pattern p = Pattern.compile("\\d+");
					DecimalFormat d = new DecimalFormat("0.00");
					Double moneyD = Double.valueOf(cost);
					String money = "￥"+d.format(moneyD);
					String src = p.matcher(vLabel.getText().toString()).replaceFirst(money);
					SpannableString stroke = new SpannableString(src);
					int start = src.indexOf(money);
					// Holds the length of the money text, so each span runs from start to start
					// plus that length.
					int end = money.length();
					stroke.setSpan(new ForegroundColorSpan(Color.RED), start,
							start + end,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end,
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					vLabel.setText(stroke);
				}
			}
			// A local view with its own id, separate from the mTvKnown field.
			TextView mTvKnown = (TextView)findViewById(R.id.reg_txt_to_reg_notice);
			if(mTvKnown != null){
				// LinkMovementMethod is needed for the ClickableSpan below to receive taps.
				mTvKnown.setMovementMethod(LinkMovementMethod.getInstance());
				String txt ="挂号前请仔细阅读《预约须知》";
				SpannableString ss = new SpannableString(txt);
				// Text before "《" is greyed; from "《" to the end a tap opens
				// HospitalRegisterIntroActivity.
				ss.setSpan(new ForegroundColorSpan(0x55000000),0, txt.indexOf('《'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						openActivity(makeStyle(HospitalRegisterIntroActivity.class,0, "预约须知",
								"back", "返回", null, null), null);
					}
				},txt.indexOf('《'), ss.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				mTvKnown.setText(ss);
			}
			// 获取医院名称
			vLabel = (TextView) findViewById(R.id.hos_name);
			if (vLabel != null) {
				// A null hospital name is shown as empty text.
				vLabel.setText(null == mDoctor.getHosName() ? "" : mDoctor.getHosName());
			}
		}
	}
}
