/*
 * Lists departments fetched from the server and lets the user narrow them by name before picking
 * one. renderContentView binds the views, starts the request through initData, then wires the
 * search button and the item click. The request's success callback replaces deptList, which the
 * search handler filters by substring into a fresh list and adapter, so the full list itself is
 * never altered. Choosing a row serializes that department to JSON and passes it as the data for
 * RegisterDeptDateActivity, where a date is chosen.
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
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.ui.widget.ClearEditText;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RegisterChooseDeptActivity extends BaseActivity {

    private ClearEditText searchView;
    private Button        searchBtn;
    private ListView      deptListView;
    private ImageView     nodataView;
    
    private DeptAdapter   adapter;
    /**
     * Holds the full unfiltered result of the last successful fetch; it starts empty, so a search
     * run before the response arrives finds nothing to filter.
     */
    private List<DepartmentData> deptList = new ArrayList<DepartmentData>();

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject cfg) {
        addMainView(R.layout.activity_register_search_list);

        searchView = (ClearEditText) findViewById(R.id.search_text);
        searchBtn = (Button) findViewById(R.id.search_btn);
        deptListView = (ListView) findViewById(R.id.search_list);
        nodataView = (ImageView) findViewById(R.id.list_nodata);

        // The request is asynchronous, so the listeners below are attached before any data has
        // arrived.
        initData();

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String searchText = searchView.getText().toString().trim();
                // A blank query, after trimming, restores the full list; a non-empty query filters
                // only once data has loaded, and otherwise leaves the screen unchanged.
                if(searchText != null && !"".equals(searchText)){
                    if(deptList.size() > 0){
                        List<DepartmentData> searchList = new ArrayList<DepartmentData>();
                        for (int i = 0; i < deptList.size(); i++) {
                            // Matching is a case-sensitive substring test on the name: the query
                            // "ab" keeps "abc" and "cab" but not "aXb" or "AB".
                            if(deptList.get(i).getName().contains(searchText)){
                                searchList.add(deptList.get(i));
                            }
                        }
                        // No match hides the list and shows the empty-data image, while the
                        // previous adapter stays attached to the hidden list.
                        if(searchList.size() == 0){
                            deptListView.setVisibility(View.GONE);
                            nodataView.setVisibility(View.VISIBLE);
                        }else {
                            deptListView.setVisibility(View.VISIBLE);
                            nodataView.setVisibility(View.GONE);
                            // A new adapter over the filtered copy is set instead of changing
                            // deptList, so clearing the query can bring back every department.
                            adapter = new DeptAdapter(searchList);
                            deptListView.setAdapter(adapter);
                        }
                    }
                }else{
                    deptListView.setVisibility(View.VISIBLE);
                    nodataView.setVisibility(View.GONE);
                    adapter = new DeptAdapter(deptList);
                    deptListView.setAdapter(adapter);
                }
            }
        });

        deptListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 获取科室列表数据
     */
    private void initData() {
        JSONObject params = new JSONObject();
        // Request type 770 selects the department-list call; no other parameters are sent.
        JsonUtils.put(params, "request_type", 770);
        CloudUtils.sendRequests(this, true, params, new JsonResultHandler() {
            @Override
            protected void onSuccess(int statusCode, JSONObject json) {
                // Reassigns the field rather than filling the old list, so the search handler sees
                // the new data through this reference.
                deptList = DepartmentData.parseDepartmentListData(json);
                if(deptList.size() == 0){
                    deptListView.setVisibility(View.GONE);
                    nodataView.setVisibility(View.VISIBLE);
                }else {
                    deptListView.setVisibility(View.VISIBLE);
                    nodataView.setVisibility(View.GONE);
                    adapter = new DeptAdapter(deptList);
                    deptListView.setAdapter(adapter);
                }
            }

            @Override
            protected void onFailure(int statusCode, JSONObject json) {
                // On failure the list is hidden and the server's "msg" text is shown to the user.
                deptListView.setVisibility(View.GONE);
                nodataView.setVisibility(View.VISIBLE);
                MessageUtils.showMessage(RegisterChooseDeptActivity.this,
                        JsonUtils.getStr(json, "msg"));
            }

        });
    }

    /**
     * 科室列表内部类自定义适配器
     *
     */
    private class DeptAdapter extends BaseAdapter {
        /**
         * Kept by reference, so the adapter shows whichever list it was given, either the full
         * deptList or a filtered copy.
         */
        private List<DepartmentData> list;

        public DeptAdapter(List<DepartmentData> list) {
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
            // Uses the row position as the id; no department field is consulted.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when the ListView offers no recycled view, caching the name
            // TextView in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_register_dept, parent, false);
                holder.label1 = (TextView) convertView.findViewById(R.id.item_dept_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DepartmentData dept = (DepartmentData) getItem(position);
            if (dept != null) {
                holder.label1.setText(dept.getName());
            }
            return convertView;
        }

    }

    /**
     * 点击科室列表进入时间选择界面
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Reads the item through the AdapterView so the position maps into whichever list,
            // full or filtered, is currently shown.
            DepartmentData dept = (DepartmentData) adapterView.getItemAtPosition(position);

            // The department's JSON string becomes the next screen's data, which
            // RegisterDeptDateActivity parses back into a DepartmentData.
            openActivity(makeStyle(RegisterDeptDateActivity.class, mModuleType, "选择时间", "back", "返回", null, null), dept.toJson().toString());
        }
    };
}
