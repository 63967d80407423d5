/*
 * Shows a list of check-report entries parsed from the JSON passed into the screen, and opens a
 * detail screen for the entry the user taps. initView must run first, because fillData sets the
 * adapter on the ListView that initView finds. fillData also stores the report type so that each
 * click can forward it to the detail screen along with the chosen item's JSON.
 */
package com.wellebex.lib.activity.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.object.ReportListData;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class MyCheckReportListActivity extends BaseActivity2 implements View.OnClickListener {
    private ListView listView;
    /**
     * Read from the incoming JSON in fillData and added to every detail request, so the next
     * screen knows which kind of report it shows.
     */
    private int reportType;

    @Override
    protected void fillData(JSONObject json) {
        reportType = JsonUtils.getInt(json, "reportType");
        List<ReportListData> listData = ReportListData.parseReportListData(json);

        listView.setAdapter(new ReportListAdapter(this,listData));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ReportListAdapter adapter = (ReportListAdapter) parent.getAdapter();
                ReportListData item = (ReportListData) adapter.getItem(position);

                JSONObject json = item.toJson();
                // The item's JSON has no report type, so it is added before the JSON is passed on
                // as a string.
                JsonUtils.put(json, "reportType", reportType);
                openActivity(makeStyle(MyCheckReportItemActivity.class, 17
                        , "检查项详情", "back", "返回", null, null), json.toString());
            }
        });

    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_comlist);
        listView = (ListView) findViewById(R.id.comlist);
    }

    /**
     * Draws each ReportListData row with its title, time and department. The three TextView fields
     * are reassigned on every getView call, so they only hold the views of the last row drawn.
     */
    public class ReportListAdapter extends CustomListAdapter<ReportListData> {

        private TextView checkTitleTextView;
        private TextView checkTimeTextView;
        private TextView depTextView;

        public ReportListAdapter(Context context, List<ReportListData> mData) {
            super(context, mData);
        }

        public void delItem(int index) {
            if (mData != null) {
                mData.remove(index);
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as it is; only a new row is inflated.
                convertView = mInflater.inflate(R.layout.item_mycheckreport, null);
            }

            checkTitleTextView = (TextView) convertView.findViewById(R.id.item_check_list_title);
            checkTimeTextView = (TextView) convertView.findViewById(R.id.item_check_time_text);
            depTextView = (TextView) convertView.findViewById(R.id.item_dep_text);

            ReportListData rlData = (ReportListData) getItem(position);

            checkTitleTextView.setText(rlData.getCheckTitle());
            checkTimeTextView.setText(rlData.getCheckTime());
            depTextView.setText(rlData.getDep());

            // Alternate row background colours
            int bgColor = convertView.getResources().getColor(R.color.list_item_bg1);
            // Even positions get list_item_bg2 and odd ones get list_item_bg1, so rows 0 and 2
            // share one colour and row 1 has the other. The colour is set on every call, so a
            // recycled view never keeps its old background.
            if (position%2==0) {
                bgColor = convertView.getResources().getColor(R.color.list_item_bg2);
            }
            convertView.setBackgroundColor(bgColor);

            return convertView;
        }

    }

}
