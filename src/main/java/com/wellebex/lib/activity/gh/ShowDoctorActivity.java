/*
 * Lists one department's doctors in a three-column grid and, after fetching data from the server,
 * opens either a doctor's detail or the department's detail. fillData keeps the hospital id and
 * department, then swaps the layout's ListView for a GridView in the same parent, or shows a
 * notice when the parsed list is empty. Tapping a doctor sends request type 773 with that doctor's
 * JSON and opens DoctorBriefActivity with the reply plus the hospital id. The right button sends
 * request type 771 with the department JSON plus hospital id and opens DepartmentDetailActivity.
 */
package com.wellebex.lib.activity.gh;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.lib.util.TypedAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.BaseUtil;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import java.util.List;

import org.json.JSONObject;

public class ShowDoctorActivity extends BaseActivity2 {
	private ListView mListView;
	private String hospId;
	private DepartmentData depData;

	@Override
	protected void fillData(JSONObject data) {
		hospId = JsonUtils.getStr(data, "hid");
		JSONObject dep = JsonUtils.getJson(data, "dep");
		depData = new DepartmentData(dep);
		List<DoctorData> docs = DoctorData.parseDoctorListData(data);
		// An empty list shows a notice and leaves the ListView in place.
		if (docs != null && docs.size() == 0) {
			MessageUtils.showMessage(mThis, "该科室没有医生数据！");
		} else {
			// Replace the list with a three-column grid
			ViewGroup container = (ViewGroup) mListView.getParent();
			GridView gridView = new GridView(mThis);
			// The grid takes over the list's layout params so it fills the same place in the
			// container.
			gridView.setLayoutParams(mListView.getLayoutParams());
			container.removeView(mListView);
			container.addView(gridView);
			gridView.setAdapter(new ListGridAdapter(docs));
			gridView.setNumColumns(3);
			gridView.setVerticalSpacing(15);
			gridView.setCacheColorHint(0);
			gridView.setSelector(new ColorDrawable());
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final DoctorData doc = (DoctorData) parent
							.getItemAtPosition(position);
					try {
						JSONObject jsonReq = new JSONObject();
						jsonReq.put("request_type", 773);
						jsonReq.put("request_entity",
								doc.toJson());
						CloudUtils.sendRequests(mThis, true, jsonReq,
								new JsonResultHandler() {

									@Override
									protected void onFailure(
											int statusCode, JSONObject json) {
										MessageUtils
												.showMessage(
														mThis,
														JsonUtils
																.getStr(json,
																		"msg"));
									}

									@Override
									protected void onSuccess(
											int statusCode, JSONObject json) {
										// The hospital id is added to the reply so the brief
										// screen receives it with the doctor data; the title is
										// the doctor's name followed by the doctor suffix.
										JsonUtils.put(json, "hid", hospId);
										openActivity(
												makeStyle(
														DoctorBriefActivity.class,
														mModuleType,
														doc.getName()
																+ "医生",
														"back", "返回", null,
														null), json
														.toString());
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
						// Errors while building the request show the exception text.
						MessageUtils.showMessage(mThis, e.toString());
					}
				}
			});
		}
	}

	@Override
	protected void initView() {
		addMainView(R.layout.doctors);
		mListView = (ListView) findViewById(R.id.cate_list);
	}

	@Override
	protected void onRightClicked() {
		// Does nothing until fillData has set a department that has an id.
		if (depData == null) {
			return;
		}
		if (depData.getID() == null) {
			return;
		}
		JSONObject jsonReq = new JSONObject();
		JsonUtils.put(jsonReq, "request_type", 771);
		JSONObject json = depData.toJson();
		JsonUtils.put(json, "hid", hospId);
		JsonUtils.put(jsonReq, "request_entity", json);
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis,
						JsonUtils.getStr(json, "msg"));
			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				openActivity(
						makeStyle(DepartmentDetailActivity.class, 0, "名中医馆",
								"back", "返回", null, null), json.toString());
			}
		});
	}

	private final class ListGridAdapter extends TypedAdapter<DoctorData> {
		public ListGridAdapter(List<DoctorData> data) {
			super(data);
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
			View v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.grid_image_item, parent, false);
			View image = v.findViewById(R.id.knowledge_image);
			v.setTag(R.id.knowledge_image, image);
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) image
					.getLayoutParams();
			lp.bottomMargin = (int) PixValue.dip.valueOf(5);
			v.setTag(R.id.knowledge_textview,
					v.findViewById(R.id.knowledge_textview));
			return v;
		}

		@SuppressLint("NewApi")
		@Override
		protected void getTypedViewValue(ViewGroup parent, View v,
				int position, int type) {
			DoctorData doc = getItem(position);
			FlagImageView img = (FlagImageView) v
					.getTag(R.id.knowledge_image);
			TextView label = (TextView) v.getTag(R.id.knowledge_textview);
			if (doc != null) {
				if(!TextUtils.isEmpty(doc.getTitle())){
					// With a title, the label shows the name, a line break and the title; from the
					// line break onward the text is 80% size and faded.
					String src = doc.getName() + '\n' + doc.getTitle();
					SpannableString ss = new SpannableString(src);
					int start = src.indexOf('\n');
					int end = src.length();
					ss.setSpan(new RelativeSizeSpan(0.8f), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(0x66000000), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					label.setText(ss);
				}else{
					label.setText(doc.getName());
				}
				// The image flag is shown for any non-zero expert value, and the photo loads into
				// the same view.
				img.setFlag(doc.getExpert() != 0);
				ImageUtils.loadDocImage(mThis, doc.getImage(), 5, img);
			} else {
				// A null item clears the label, image and background so a reused cell shows
				// nothing.
				label.setText(null);
				img.setImageBitmap(null);
				img.setBackground(null);
			}
			// Uses the second value from BaseUtil.measure(v) as the cell's minimum height.
			v.setMinimumHeight(BaseUtil.measure(v)[1]);
		}
	}
}
