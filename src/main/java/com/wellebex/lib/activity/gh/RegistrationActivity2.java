/*
 * Shows one department's schedule for a day as a one-row table, lets the user pick a time slot
 * from a popup grid and a patient from a spinner, and submits a booking. fillData reads the
 * department, schedule and hospital id from the incoming JSON and builds the table adapter, which
 * also creates the slot popup. It then requests the patient list and passes the reply to
 * initSpinner. The chosen slot (mCurIndex) and patient (mPatient) are shared state: the popup and
 * spinner listeners set them, and onClick reads them and refuses to book until both are set.
 * Patients added on another screen come back through onActivityResult.
 */
package com.wellebex.lib.activity.gh;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.activity.patient.AddPatientActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.lib.fragment.TableFragment;
import com.wellebex.lib.fragment.TableFragment.OnCellClickListener;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.object.ScheduleData.Index;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationActivity2 extends RegDoctorBaseActivity {

	private Spinner mSpinner;

	private ScheduleData shData;
	/**
	 * Slot chosen in the popup; while null, the time cell shows a prompt and the number cell stays
	 * empty.
	 */
	private Index mCurIndex;
	/**
	 * Patient chosen in the spinner; selecting the hint row sets it back to null, because the
	 * adapter's getItem returns null for that row.
	 */
	private PatientData mPatient;
	/**
	 * Slot-picker popup created in getTableAdapter; onCreate sets its width from the date fragment
	 * on the first pre-draw.
	 */
	private PopupWindow mPop;
	/**
	 * Kept so onActivityResult can append a new patient instead of rebuilding the spinner.
	 */
	private ArrayAdapter<PatientData> patientAdapter;

	private TextView needToKnow;
	private TextView datashow;

	@Override
	protected void initView() {
		addMainView(R.layout.go_dep_reg);
		{
			mTable = (TableFragment) getSupportFragmentManager()
					.findFragmentById(R.id.date_frag_detail);
			mTable.setBorderStyle(LinearLayout.SHOW_DIVIDER_BEGINNING, 0);
			mTable.setCellTextStyle(R.drawable.cell_bg, Color.WHITE);
		}
		mSpinner = (Spinner) findViewById(R.id.spinner_choose_patient);
		needToKnow = (TextView) findViewById(R.id.dep_register_need_to_know_detail);
		if (needToKnow != null) {
			// Without this movement method the ClickableSpan below would not receive taps.
			needToKnow.setMovementMethod(LinkMovementMethod.getInstance());
			String txt = "我已阅读并同意《预约须知》";
			SpannableString ss = new SpannableString(txt);
			// Greys the text before the opening bracket; the clickable span then covers from that
			// bracket to the end of the string.
			ss.setSpan(new ForegroundColorSpan(0x55000000), 0,
					txt.indexOf('《'), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					openActivity(makeStyle(HospitalRegisterIntroActivity.class,
							0, "预约须知", "back", "返回", null, null), null);
				}
			}, txt.indexOf('《'), ss.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			needToKnow.setText(ss);
		}
	}

	private DepartmentData departmentData;
	private String hospId;

	/**
	 * Reads the hospital id and department, parses the schedule from the same JSON and builds the
	 * table, then asks the server for the patient list with request type 1029; a failure shows the
	 * server's msg, and a success passes its items array to initSpinner, which also copes with a
	 * missing or empty array.
	 */
	@Override
	protected void fillData(JSONObject json) {
		hospId = JsonUtils.getStr(json, "hid");
		JSONObject data = JsonUtils.getJson(json, "dep");
		if (data != null) {
			departmentData = new DepartmentData(data);
			setDepTitle(departmentData);
		}
		shData = ScheduleData.parseScheduleData2(json);
		mTable.setTableAdapter(getTableAdapter(shData));
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1029);
			CloudUtils.sendRequests(RegistrationActivity2.this, true, jsonReq,
					new JsonResultHandler() {

						@Override
						protected void onFailure(int statusCode, JSONObject json) {
							MessageUtils.showMessage(mThis,
									JsonUtils.getStr(json, "msg"));
						}

						@Override
						protected void onSuccess(int statusCode, JSONObject json) {

							JSONArray jsonArray = JsonUtils.getJsonArray(json,
									"items");
							initSpinner(jsonArray);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds both the slot popup and the table adapter for schedule sd. The popup is a
	 * three-column grid of sd's indices with 1dp gaps over a translucent background, so the gaps
	 * show as grid lines. Tapping the table's clickable cell drops the popup below the table.
	 */
	TableAdapter getTableAdapter(final ScheduleData sd) {
		final int border = Math.round(PixValue.dip.valueOf(1.0f));

		final GridView popContent = new GridView(mThis);
		mPop = new PopupWindow(popContent, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popContent.setNumColumns(3);
		popContent.setPadding(border, border, border, border);
		popContent.setHorizontalSpacing(border);
		popContent.setVerticalSpacing(border);
		// A zero cache hint and an empty selector drawable keep the grid from painting its own
		// scroll background or press highlight.
		popContent.setCacheColorHint(0);
		popContent.setSelector(new ColorDrawable());
		popContent.setBackgroundColor(0x33000000);
		popContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getValue reads this for the time and number cells, which is why the table is
				// invalidated before the popup is dismissed.
				mCurIndex = (Index) parent.getItemAtPosition(position);
				mTable.invalidate(4);
				mTable.invalidate(5);
				mPop.dismiss();
			}
		});
		mPop.setBackgroundDrawable(new ColorDrawable(0xffffffff));

		mTable.setOnCellClickListener(new OnCellClickListener() {
			@Override
			public void onCellClick(View v, int row, int column) {
				// The cell position is ignored: only column 1 is enabled (see isCellEnable), and
				// the popup is anchored to the whole table view, shifted up by one pixel.
				mPop.showAsDropDown(mTable.getView(), 0, -1);
			}
		});

		popContent.setAdapter(new TypedAdapter<Index>(sd.getIndies()) {

			// Pads the count up to a full last row of the grid
			@Override
			public int getCount() {
				int count = super.getCount();
				int column = popContent.getNumColumns();
				// For example 7 slots in 3 columns give 7 % 3 = 1, so the count becomes (2 + 1) *
				// 3 = 9 and two filler cells follow.
				if (count % column != 0)
					count = (count / column + 1) * column;
				return count;
			}

			@Override
			protected int getType(int position) {
				return 0;
			}

			@Override
			protected int getTypeCount() {
				return 1;
			}

			@Override
			protected View getTypedView(int position, int type, ViewGroup parent) {
				TextView tv = (TextView) getLayoutInflater().inflate(
						R.layout.grid_item, parent, false);
				tv.setTextSize(16.0f);
				tv.setGravity(Gravity.CENTER);
				tv.setPadding(10, 10, 10, 10);
				return tv;
			}

			@Override
			protected void getTypedViewValue(ViewGroup parent, View v,
					int position, int type) {
				TextView tv = (TextView) v;
				Index item = getItem(position);
				// Filler positions past the real slots have a null item and are drawn as blank
				// white cells; taken slots are shown but disabled.
				if (item != null) {
					tv.setText(item.time);
					tv.setEnabled(!item.hasTaken);
				} else {
					tv.setBackgroundColor(Color.WHITE);
					tv.setText(null);
				}
			}

			@Override
			public boolean isEnabled(int position) {
				Index i = getItem(position);
				// Null filler cells and already-taken slots cannot be clicked, so onItemClick only
				// receives free slots.
				return i != null && !i.hasTaken;
			}
		});
		// A single data row with three columns: date, time slot and queue number.
		return new TableAdapter() {
			String[] title = { "日期", "时段", "排号" };

			@Override
			public int getRows() {
				return 1;
			}

			@Override
			public int getColumns() {
				return title.length;
			}

			@Override
			public CharSequence getTitle(int column) {
				return column < 0 || column >= getColumns() ? null
						: title[column];
			}

			@Override
			public CharSequence getValue(int row, int column) {
				CharSequence source = null;
				switch (column) {
				case 0: {
					// Drops the first five characters of the schedule date and appends the day;
					// only the part before the space is bolded.
					source = sd.getDate().substring(5) + ' ' + sd.getDay();
					SpannableString dateText = new SpannableString(source);
					dateText.setSpan(new StyleSpan(Typeface.BOLD), 0,
							source.toString().indexOf(' '),
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					source = dateText;
					break;
				}
				case 1:
					if (mCurIndex == null) {
						source = "选择时段";
					} else {
						source = mCurIndex.time;
					}
					break;
				default:
					if (mCurIndex != null)
						source = "第" + mCurIndex.getIndex() + "号";
					break;
				}
				// Every non-null cell value, including the bold date, is shrunk to 80% size; the
				// number cell stays null until a slot is chosen.
				if (source != null) {
					SpannableString spanned = new SpannableString(source);
					spanned.setSpan(new RelativeSizeSpan(0.8f), 0,
							source.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					source = spanned;
				}
				return source;
			}

			@Override
			public boolean isCellEnable(int row, int column) {
				return column == 1;
			}

			@Override
			public int getRowHighlight(int row) {
				// Only row -1 gets the border colour as its highlight, while every column does.
				return row == -1 ? getResources().getColor(R.color.newui_bord)
						: 0;
			}

			@Override
			public int getColumnHighlight(int column) {
				return getResources().getColor(R.color.newui_bord);
			}

		};
	}

	/**
	 * Closes the spinner's dropdown by reading its field named mPopup through
	 * BaseUtil.getFieldValue and invoking dismiss on it through BaseUtil.involkeMethod.
	 */
	void hidePop() {
		BaseUtil.involkeMethod(BaseUtil.getFieldValue(mSpinner, "mPopup"),
				"dismiss", null);
	}

	/**
	 * Turns the patient JSON array into PatientData objects, showing a notice when there are none,
	 * and installs a fresh listener and adapter; onActivityResult also calls it with a one-element
	 * array when no adapter exists yet.
	 */
	private void initSpinner(JSONArray jsonArray) {

		List<PatientData> data = new ArrayList<PatientData>();
		if (jsonArray == null || jsonArray.length() == 0) {
			MessageUtils.showMessage(mThis, "没有就诊人记录！");
		} else {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
				PatientData ptData = new PatientData(jsonObject);
				data.add(ptData);
			}
		}
		mSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The hint row at position 0 yields null from getItem, which clears mPatient so
				// onClick asks for a patient again.
				mPatient = (PatientData) parent.getItemAtPosition(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// First entry is a hint, last entry is the "add" button
		mSpinner.setAdapter(patientAdapter = new ArrayAdapter<PatientData>(
				this, 0, data) {
			@Override
			public int getCount() {
				// With two patients the count is 4: position 0 is the hint, 1 and 2 map to list
				// items 0 and 1, and 3 is the add row.
				return super.getCount() + 2;
			}

			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				TextView text;
				// The last position always gets a freshly inflated button row for adding, whatever
				// convertView holds.
				if (position == getCount() - 1) {
					text = (TextView) getLayoutInflater().inflate(
							R.layout.spinner_btn_item, parent, false);
					text.setText("添加");
				} else {
					text = (TextView) convertView;
					if (convertView == text) {
						text = (TextView) getLayoutInflater().inflate(
								R.layout.grid_item, parent, false);
						text.setPadding((int) PixValue.dip.valueOf(8.0f), 0, 0,
								0);
					}
					if (position == 0) {
						text.setText("选择就诊人");
					} else {
						text.setText(getItem(position).getName());
					}
				}
				return text;
			}

			@Override
			public PatientData getItem(int position) {
				// Shifts positions down by one to skip the hint, and returns null for the hint and
				// add rows.
				return position > 0 && position < getCount() - 1 ? super
						.getItem(position - 1) : null;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// The closed spinner uses the same rendering as the dropdown, so it shows the hint
				// text until a patient is picked.
				return getDropDownView(position, convertView, parent);
			}

			@Override
			public boolean isEnabled(int position) {
				// Only real patients are selectable; the hint and add rows are disabled.
				return getItem(position) != null;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the patient screen that onClick starts with request code 1; the new PatientData
		// arrives in the "data" extra.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			PatientData patient = (PatientData) data
					.getSerializableExtra("data");
			// The patient is appended to the backing list. Because of the offsets in getItem, it
			// appears just above the add row. Without a list yet, the list starts with it.
			if (patientAdapter == null) {
				initSpinner(new JSONArray().put(patient.toJson()));
			} else {
				patientAdapter.add(patient);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The booking button needs both a slot and a patient before anything is sent; the other
		// button opens AddPatientActivity with request code 1, whose result comes back in
		// onActivityResult.
		int id = v.getId();
		if (id == R.id.btn_ensure_reg) {
			if (mCurIndex == null) {
				MessageUtils.showMessage(this, "请选择时段");
				return;
			}
			if (mPatient == null) {
				MessageUtils.showMessage(this, "请选择就诊人");
				return;
			}
			try {
				// Request shape: {request_type: 1024, request_entity: {hid, expect: {id, date,
				// index}, patient}}; on success the response string is handed to DemoActivity.
				JSONObject jsonReq = new JSONObject();
				JSONObject jsonEntity = new JSONObject();
				JSONObject jsonExpect = new JSONObject();
				jsonExpect.put("id", shData.getID());
				jsonExpect.put("date", shData.getDate());
				jsonExpect.put("index", mCurIndex.getIndex());
				jsonEntity.put("hid", hospId);
				jsonEntity.put("expect", jsonExpect);
				jsonEntity.put("patient", mPatient.toJson());
				jsonReq.put("request_type", 1024);
				jsonReq.put("request_entity", jsonEntity);
				CloudUtils.sendRequests(mThis, true, jsonReq,
						new JsonResultHandler() {

							@Override
							protected void onFailure(int statusCode,
									JSONObject json) {
								String str = JsonUtils.getStr(json,
										"msg");
								// Falls back to a generic failure message when the server gives no
								// msg.
								MessageUtils.showMessage(mThis, str != null ? str
										: "预约失败！");
							}

							@Override
							protected void onSuccess(int statusCode,
									JSONObject json) {
								if (departmentData != null) {
									departmentData.getCost();
								}
								openActivity(
										makeStyle(DemoActivity.class, 0, "预约挂号",
												"back", "返回", null, null), json
												.toString());
							}
						});
			} catch (Exception e) {
				// An error while building the request shows the same failure message as a server
				// failure.
				e.printStackTrace();
				MessageUtils.showMessage(mThis, "预约失败！");
			}
		} else if (id == R.id.btn) {
			openActivityForResult(1, makeStyle(AddPatientActivity.class, 0,
					"添加就诊人", "back", "返回", "add", "添加"), null);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the popup width to the date fragment's width once, on its first pre-draw, then
		// removes the listener; returning false cancels that single draw pass, and if mPop does
		// not exist yet the width is left unset.
		final View dateFrag = findViewById(R.id.date_frag);
		dateFrag.getViewTreeObserver().addOnPreDrawListener(
				new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (mPop != null)
							mPop.setWidth(dateFrag.getWidth());
						dateFrag.getViewTreeObserver().removeOnPreDrawListener(
								this);
						return false;
					}
				});
	}

	/**
	 * Shows the department name, or empty text when it is missing, and the fee. A null, empty, "0"
	 * or "0.0" cost shows a no-fee notice. Any other cost is formatted to two decimals with a yen
	 * sign, put in place of the first run of digits in the label's current text, then coloured red
	 * at 1.2x size: cost "12.5" gives "￥12.50", so a label reading "Fee 0" becomes "Fee ￥12.50".
	 */
	public void setDepTitle(DepartmentData dep) {
		TextView vLabel = (TextView) findViewById(R.id.dep_cate_name);

		if (vLabel != null) {
			String name = dep.getName();
			if (TextUtils.isEmpty(name))
				name = "";
			vLabel.setText(name);
		}
		vLabel = (TextView) findViewById(R.id.cate_doc_money);
		if (vLabel != null) {
			String cost = dep.getCost();
			if (cost == null || "".equals(cost) || "0.0".equals(cost)
					|| "0".equals(cost))
				vLabel.setText("暂无挂号费信息");
			else {
				Pattern pattern = Pattern.compile("\\d+");
				DecimalFormat formatter = new DecimalFormat("0.00");
				// A non-numeric cost makes Double.valueOf throw NumberFormatException.
				Double moneyD = Double.valueOf(cost);
				String money = '￥' + formatter.format(moneyD);
				
				String src = pattern.matcher(vLabel.getText().toString())
						.replaceFirst(money);
				SpannableString stroke = new SpannableString(src);
				int start = src.indexOf(money);
				// end holds the money string's length, so both spans run from start to start +
				// length.
				int end = money.length();
				stroke.setSpan(new ForegroundColorSpan(0xffff0000), start,
						start + end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				stroke.setSpan(new RelativeSizeSpan(1.2f), start, start + end,
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				vLabel.setText(stroke);
			}
		}
	}

	@Override
	protected void clickRightButton(View v) {
		/**
		 * 主页
		 */
		gotoMainPage();
	}
}
