/*
 * Lists doctors from the server for booking, either all of them or only those in one department on
 * one date, and lets the user filter by name and open a doctor's detail page. renderContentView
 * reads the optional "data" JSON; when its flag is 2 it keeps the date and department, which
 * initData puts into the request, and otherwise empty deptId and schDate are sent. The search
 * handler filters docList by substring into a new adapter. A row tap converts the DoctorDataNew to
 * a DoctorData, asks the server for details and opens DoctorBriefActivity with the response.
 */
package com.wellebex.lib.activity.registration.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DoctorBriefActivity;
import com.wellebex.lib.fragment.FlagImageView;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.object.DoctorDataNew;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName RegisterDocListActivity
 *  按医生预约或者按科室预约时的 医生列表界面
 *
 */
public class RegisterDocListActivity extends BaseActivity {

    private ClearEditText searchView;
    private Button        searchBtn;
    private ListView      searchListView;
    private ImageView     nodataView;

    private DocAdapter         adapter;
    private List<DoctorDataNew> docList = new ArrayList<DoctorDataNew>();

    private DepartmentData departmentData;
    /**
     * -1 means no mode was passed; only 2, the by-department mode set by RegisterDeptDateActivity,
     * changes the request.
     */
    private int flag = -1;
    /**
     * The booking date in yyyy-MM-dd form, set only in by-department mode.
     */
    private String schDate = null;

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject cfg) {
        addMainView(R.layout.activity_register_search_list);

        searchView = (ClearEditText) findViewById(R.id.search_text);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchListView = (ListView) findViewById(R.id.search_list);
        nodataView = (ImageView) findViewById(R.id.list_nodata);

        searchView.setHint(getResources().getString(R.string.reg_search_doc_hint));

        // Data is optional: a null string, or JSON that fails to parse, leaves flag at -1, so
        // initData asks for every doctor.
        String nextData = JsonUtils.getStr(cfg, "data");
        if(nextData != null){
            JSONObject object = null;
            try {
                object = new JSONObject(nextData);
                flag = JsonUtils.getInt(object, "flag");
                if(flag == 2){
                    schDate = JsonUtils.getStr(object, "date");
                    // The same object holds the department fields written by
                    // RegisterDeptDateActivity, so DepartmentData is built from it directly.
                    departmentData = new DepartmentData(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Must run after flag, schDate and departmentData are set, since initData chooses its
        // parameters from them.
        initData();

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = searchView.getText().toString().trim();
                // Same rules as the department screen: a blank query restores the full list, and a
                // non-empty one filters only after data has loaded.
                if(searchText != null && !"".equals(searchText)){
                    if(docList.size() > 0){
                        List<DoctorDataNew> searchList = new ArrayList<DoctorDataNew>();
                        for (int i = 0; i < docList.size(); i++) {
                            // Case-sensitive substring match on the doctor's name: the query "an"
                            // keeps "Dan" but drops "Anna".
                            if(docList.get(i).getName().contains(searchText)){
                                searchList.add(docList.get(i));
                            }
                        }
                        if(searchList.size() == 0){
                            searchListView.setVisibility(View.GONE);
                            nodataView.setVisibility(View.VISIBLE);
                        }else {
                            searchListView.setVisibility(View.VISIBLE);
                            nodataView.setVisibility(View.GONE);
                            adapter = new DocAdapter(searchList);
                            searchListView.setAdapter(adapter);
                        }
                    }
                }else{
                    searchListView.setVisibility(View.VISIBLE);
                    nodataView.setVisibility(View.GONE);
                    adapter = new DocAdapter(docList);
                    searchListView.setAdapter(adapter);
                }
            }
        });

        searchListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 获取医生列表数据
     */
    private void initData() {
        JSONObject params = new JSONObject();
        // By-department mode sends the department id and date; any other flag sends both as empty
        // strings.
        if(flag == 2){
            JsonUtils.put(params, "deptId", departmentData.getID());
            JsonUtils.put(params, "schDate", schDate);
        }else{
            JsonUtils.put(params, "deptId", "");
            JsonUtils.put(params, "schDate", "");
        }
        // Request type 802 selects the doctor-list call.
        JsonUtils.put(params, "request_type", 802);
        CloudUtils.sendRequests(this, true, params, new JsonResultHandler() {
            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
                // Replaces docList rather than filling it, so later searches filter the latest
                // response.
                docList = DoctorDataNew.parseToList(json);
                if(docList.size() == 0){
                    searchListView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }else {
                    searchListView.setVisibility(View.VISIBLE);
                    nodataView.setVisibility(View.GONE);
                    adapter = new DocAdapter(docList);
                    searchListView.setAdapter(adapter);
                }
            }

            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                searchListView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
                MessageUtils.showMessage(RegisterDocListActivity.this,
                        JsonUtils.getStr(json, "msg"));
            }

        });
    }

    /**
     * 医生列表内部类自定义适配器
     *
     */
    private class DocAdapter extends BaseAdapter {
        /**
         * The initial empty list is replaced by the constructor argument, which is kept by
         * reference.
         */
        private List<DoctorDataNew> list = new ArrayList<DoctorDataNew>();

        public DocAdapter(List<DoctorDataNew> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int id) {
            // The row id is simply the position.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Rows are inflated only when no recycled view is offered; the four child views
                // are cached in a ViewHolder stored as the tag.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, null);
                holder.imageView = (FlagImageView) convertView.findViewById(R.id.avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.cate_doc_name);
                holder.titleView = (TextView) convertView.findViewById(R.id.cate_doc_skill);
                holder.contentView = (TextView) convertView.findViewById(R.id.cate_doc_sc_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DoctorDataNew doc = (DoctorDataNew) getItem(position);
            if (doc != null) {
                // A null name, title or specialty shows as empty text, so a recycled row never
                // keeps another doctor's text.
                holder.nameView.setText(doc.getName() != null ? doc.getName() : "");
                holder.titleView.setText(doc.getTitleShown() != null ? doc.getTitleShown() : "");
                holder.contentView.setText(doc.getGoodAt() != null ? doc.getGoodAt() : "");
                // An isExpert value of 1 sets the expert flag on the avatar; any other value
                // clears it, which also resets recycled rows.
                if (1 == doc.getIsExpert()) {
                    holder.imageView.setFlag(true);
                } else {
                    holder.imageView.setFlag(false);
                }

                // Loads the head photo into the avatar view; the 5 is passed to ImageUtils as is.
                ImageUtils.loadDocImage(parent.getContext(), doc.getHeadPhoto(), 5, holder.imageView);
            }
            return convertView;
        }

    }

    /**
     * Row cache for DocAdapter, kept as each row view's tag so getView can reuse the child view
     * references.
     */
    private class ViewHolder {
        public FlagImageView imageView;
        public TextView nameView;
        public TextView titleView;
        public TextView contentView;
    }

    /**
     * 点击医生列表进入医生详情界面
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            //医生列表点击
            DoctorDataNew docNew = (DoctorDataNew) adapterView.getItemAtPosition(position);
            // Declared final because the anonymous result handler below reads its name for the
            // next screen's title.
            final DoctorData doc = new DoctorData();
            doc.setExpert(docNew.getIsExpert());
            doc.setGoogAt(docNew.getGoodAt());
            // Only the exact string "Y" marks the doctor as stored; null or any other value gives
            // false.
            if("Y".equals(docNew.getUsStoreupFlag()))
                doc.setStored(true);
            else
                doc.setStored(false);
            doc.setDepName(docNew.getSectName());
            doc.setDetail(docNew.getResume());
            doc.setID(docNew.getDocId());
            doc.setImage(docNew.getHeadPhoto());
            doc.setName(docNew.getName());
            doc.setTitle(docNew.getTitleShown());

            JSONObject params = new JSONObject();
            // Request type 773 carries the converted doctor as request_entity; the detail screen
            // opens only after the server answers.
            JsonUtils.put(params, "request_type", 773);
            JsonUtils.put(params, "request_entity", doc.toJson());

            CloudUtils.sendRequests(mThis, true, params, new JsonResultHandler() {
                @Override
                protected void onSuccess(int statusCode, JSONObject result) {
                    // The whole response JSON becomes DoctorBriefActivity's data, and the title is
                    // the doctor's name followed by "医生".
                    openActivity(makeStyle(DoctorBriefActivity.class, mModuleType, doc.getName()+"医生", "back", "返回", null, null), result.toString());
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // On failure the user stays on the list and sees the server's "msg" text.
                    MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
                }
            });

        }
    };

}
