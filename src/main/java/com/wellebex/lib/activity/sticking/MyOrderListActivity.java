/*
 * Fetches the user's order list from a hospital-specific path and opens a detail screen for the
 * order the user taps. renderContentView finds the views and starts a fetch, and onResume fetches
 * again, so the list is refreshed whenever the screen returns to the front. Each successful
 * response replaces dataList and the adapter. The click listener reads the adapter field at click
 * time, so it uses the adapter from the latest fetch.
 */
package com.wellebex.lib.activity.sticking;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.Util;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.OrderData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderListActivity extends BaseActivity {
    private ListView listView;
    /**
     * Rebuilt on each successful fetch and null until the first response arrives.
     */
    private MyOrderListAdapter adapter;
    private List<OrderData> dataList; //订单列表
    /**
     * Shown in place of the list when a fetch returns no orders.
     */
    private ImageView img_no_data;

    @Override
    public void renderContentView(Bundle savedInstanceState, final JSONObject json) {
        addMainView(R.layout.activity_coupon_list);
        listView = (ListView) findViewById(R.id.coupon_list);
        img_no_data = (ImageView) findViewById(R.id.img_no_data);
        initData();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the order id and payment number go to the detail screen, which opens with
                // this screen's mModuleType.
                OrderData orderData = (OrderData) adapter.getItem(position);
                JSONObject json = new JSONObject();
                JsonUtils.put(json, "order_id", orderData.getOrder_id());
                JsonUtils.put(json, "pay_no", orderData.getPay_no());
                openActivity(makeStyle(MyStickingDetailActivity.class, mModuleType, "订单详情", "back", "返回"
                        , null, null), json.toString());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here refreshes the list each time the screen comes back, for example after
        // returning from an order's details.
        initData();
    }

    /**
     * 调用接口，获取用户订单列表
     */
    private void initData() {
        try {

            JSONObject jsonReq = new JSONObject();
            //request_entity里面的内容
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("model", "pay");
            jsonReq.put("request_entity", jsonEntity);
            // The entity names the "pay" model, and serverUrl below supplies the path with the
            // fixed query parameters t=2 and pay=alipay.
            jsonReq.put("request_type", 0xFF);//request_type

            CloudUtils.sendRequests(mThis,true,jsonReq,new JsonResultHandler() {
                @Override
                public String serverUrl(){
                    // The path embeds the hospital id stored in AppConfig; for example, id 12
                    // gives hospitals/12/my/orders/?t=2&pay=alipay.
                    return "hospitals/"+ AppConfig.getHospitalID(mThis)
                            +"/my/orders/"+ "?t=2&pay=alipay";
                }

                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    // Any failure shows the same no-orders message and leaves the current list and
                    // its visibility as they were.
                    MessageUtils.showMessage(mThis, "暂无订单！");
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    dataList = OrderData.parseOrderListData(json);
                    adapter = new MyOrderListAdapter(mThis,dataList);
                    listView.setAdapter(adapter);
                    // An empty result hides the list and shows the no-data image; orders show it again.
                    if(dataList.size() < 1) {
                        listView.setVisibility(View.GONE);
                        img_no_data.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        img_no_data.setVisibility(View.GONE);
                    }
                }
            });

        } catch (JSONException e) {
            // Only building the JSON can throw here. In that case the error is printed and
            // sendRequests is never reached.
            e.printStackTrace();
        }
    }

    /**
     * Keeps a ViewHolder in each row's tag, so findViewById runs only when a row is first inflated
     * and recycled rows reuse the stored views.
     */
    private class MyOrderListAdapter extends CustomListAdapter<OrderData> {
        public MyOrderListAdapter(Context context, List<OrderData> data) {
            super(context, data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_order, null);
                viewHolder.view = convertView;
                convertView.setTag(viewHolder);
                viewHolder.label1 = (TextView) convertView.findViewById(R.id.my_order_item_name_text);
                viewHolder.label2 = (TextView) convertView.findViewById(R.id.my_order_item_status);
                viewHolder.label3 = (TextView) convertView.findViewById(R.id.my_order_item_desc);
                viewHolder.label4 = (TextView) convertView.findViewById(R.id.my_order_cash);
                viewHolder.label5 = (TextView) convertView.findViewById(R.id.my_order_count);
                viewHolder.image1 = (ImageView) convertView.findViewById(R.id.my_order_item_image);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final ImageView img = viewHolder.image1;
            OrderData orderData = (OrderData) getItem(position);
            // A null item returns the row without new text, so a recycled row keeps the previous
            // order's contents.
            if(orderData != null) {
                viewHolder.label1.setText(orderData.getSubject());

                // Util.parseStatus combines the order status and the goods status into one label,
                // which is shown inside full-width parentheses.
                viewHolder.label2.setText("（" + Util.parseStatus(orderData.getOrder_status(), orderData.getGoods_status()) + "）");
                // The category, quantity and image all come from the first goods entry of the
                // order; no other entry is shown.
                viewHolder.label3.setText("购买类型：" + orderData.getListGoods().get(0).getCategoryName());
                viewHolder.label4.setText(orderData.getAmount());
                viewHolder.label5.setText("x" + orderData.getListGoods().get(0).getQuantity().toString());
                String strImageUrl = orderData.getListGoods().get(0).getImgUrl();

                ImageUtils.loadImage(MyOrderListActivity.this, strImageUrl, 5, img);
            }

            return convertView;
        }
    }

}
