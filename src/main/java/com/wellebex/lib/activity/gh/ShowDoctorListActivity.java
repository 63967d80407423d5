/*
 * Shows a hospital department's doctors in a list built from the JSON given to fillData, and opens
 * a doctor's profile or the department's details by sending a request through CloudUtils and
 * passing the JSON reply on to the next screen. fillData stores the hospital id and the
 * department. The item click handler and onRightClicked read them later, so the right button does
 * nothing until a department with an id has been stored. fillData also uses mListView, so it
 * relies on initView having already set it.
 */
package com.wellebex.lib.activity.gh;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.adapter.DoctorListAdapter;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class ShowDoctorListActivity extends BaseActivity2 {
    private DepartmentData depData;
    private ListView mListView;
    private String hospId;

    boolean isShowHosName = true;

    @Override
    protected void fillData(JSONObject data) {
        // Kept in a field because both the doctor profile reply and the department request need
        // the hospital id after fillData has returned.
        hospId = JsonUtils.getStr(data, "hid");
        JSONObject dep = JsonUtils.getJson(data, "dep");
        depData = new DepartmentData(dep);
        isShowHosName = JsonUtils.getBoolean(data, "isShowHosName", false);
        List<DoctorData> docs = DoctorData.parseDoctorListData(data);
        // Only a non-null, empty list counts as a department with no doctors; in that case the
        // message is shown and no adapter or click listener is installed.
        if (docs != null && docs.size() == 0){
            MessageUtils.showMessage(mThis, "该科室没有医生数据！");
        }else{
            mListView.setAdapter(new DoctorListAdapter(docs));
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The adapter supplies the item, so this is the DoctorData shown at the tapped
                    // row.
                    final DoctorData doc = (DoctorData) adapterView.getItemAtPosition(position);
                    try {
                        JSONObject jsonReq = new JSONObject();
                        // 医生简介请求
                        jsonReq.put("request_type", 773);
                        jsonReq.put("request_entity", doc.toJson());
                        CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                            @Override
                            protected void onFailure(int statusCode, JSONObject json) {
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                            }

                            @Override
                            protected void onSuccess(int statusCode, JSONObject json) {
                                // The hospital id is added to the reply so the profile screen gets
                                // it along with the doctor data; the screen title is the doctor's
                                // name followed by "医生".
                                JsonUtils.put(json, "hid", hospId);
                                openActivity(
                                        makeStyle(DoctorBriefActivity.class, mModuleType, doc.getName() + "医生", "back", "返回", null, null),
                                        json.toString());
                            }

                        });
                    } catch (final Exception e) {
                        // Reached when building the request fails, for example a JSONException
                        // from put; the exception text is shown to the user.
                        e.printStackTrace();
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

    /**
     * 当点击右侧按钮时调用方法
     */
    @Override
    protected void onRightClicked() {
        // Without a stored department id there is nothing to ask about, so the right button sends
        // no request.
        if (depData != null && depData.getID() != null) {
            JSONObject jsonReq = new JSONObject();
            // 科室详情请求
            JsonUtils.put(jsonReq, "request_type", 771);
            JSONObject json = depData.toJson();
            // The hospital id goes into the entity built from depData so the 771 request names
            // both the hospital and the department.
            JsonUtils.put(json, "hid", hospId);
            JsonUtils.put(jsonReq, "request_entity", json);
            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The reply is opened in DepartmentDetailActivity with module type 0 and a
                    // fixed title, unlike the doctor screen, which passes mModuleType.
                    openActivity(makeStyle(DepartmentDetailActivity.class, 0, "名中医馆", "back", "返回", null, null), json.toString());
                }
            });
        }

    }

}
