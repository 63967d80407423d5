/*
 * Fills a hospital detail screen from the nested "data" JSON. It shows the name with its nature in
 * brackets, downloads the logo in the background, and shows address, traffic, comma-separated
 * phone numbers as dialable links, website, email and description, revealing each section only
 * when its value is non-empty. It also wires three buttons. Guide opens HospitalGuideActivity with
 * the "location" object plus hosName. Floor sends a request and opens HospitalFloorsActivity with
 * the response plus "planegraph". Around opens HospitalAroundActivity with the location. Guide and
 * around get listeners only when a location exists. Everything runs in one try block, so an
 * exception stops all later steps.
 */
package com.wellebex.lib.activity.hospital;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalIntroActivity extends BaseActivity {
    /**
     * Section containers are switched to VISIBLE below only when their value is present; otherwise
     * they keep the visibility the layout gives them.
     */
    private LinearLayout lytBus;
    private LinearLayout lytBusList;
    private LinearLayout lytTelList;
    private LinearLayout lytTel;
    private LinearLayout lytUrl;
    private LinearLayout lytEmail;

    private LinearLayout lytIntro;
    private ImageView imgHead;
    private TextView txtName;
    private TextView txtAddress;
    private TextView txtUrl;
    private TextView txtEmail;
    private TextView txtIntro;

    private Button btnGuide;
    private Button btnFloor;
    private Button btnAround;

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonData) {
        addMainView(R.layout.activity_hospital_intro);

        lytBus = (LinearLayout) findViewById(R.id.hospital_intro_bus_layout);
        lytBusList = (LinearLayout) findViewById(R.id.hospital_intro_bus_list_layout);
        lytTel = (LinearLayout) findViewById(R.id.hospital_intro_tel_layout);
        lytTelList = (LinearLayout) findViewById(R.id.hospital_intro_tel_list_layout);
        lytUrl = (LinearLayout) findViewById(R.id.hospital_intro_url_layout);
        lytEmail = (LinearLayout) findViewById(R.id.hospital_intro_email_layout);
        lytIntro = (LinearLayout) findViewById(R.id.hospital_intro_intro_layout);

        imgHead = (ImageView) findViewById(R.id.hospital_intro_head_image);
        txtName = (TextView) findViewById(R.id.hospital_intro_name_text);
        txtAddress = (TextView) findViewById(R.id.hospital_intro_address_text);
        txtUrl = (TextView) findViewById(R.id.hospital_intro_url_text);
        txtEmail = (TextView) findViewById(R.id.hospital_intro_email_text);
        txtIntro = (TextView) findViewById(R.id.hospital_intro_intro_text);
        btnGuide = (Button) findViewById(R.id.hospital_intro_guide_button);
        btnFloor = (Button) findViewById(R.id.hospital_intro_floor_button);
        btnAround = (Button) findViewById(R.id.hospital_intro_around_button);

        // If any step throws, every later section and button is left as the layout defines it.
        try {
            String strData = JsonUtils.getStr(jsonData, "data");
            JSONObject jData = new JSONObject(strData);

            // Declared final because the guide button's listener uses it as hosName.
            final String strName = JsonUtils.getStr(jData, "name");//医院名称
            String strLevel = JsonUtils.getStr(jData, "nature");
            // A null name or nature is written as the text "null". For example, name "A" and
            // nature "B" give "A（B）".
            txtName.setText(new StringBuilder(String.valueOf(strName)) .append("（").append(strLevel) .append("）") .toString());

            JSONObject logo = JsonUtils.getJson(jData, "logo");
            if (logo != null) {
                String logoUrl = JsonUtils.getStr(logo, "url");

                // The download runs asynchronously, and the success message is treated as a local
                // image file path to decode. On failure nothing changes, so the layout's default
                // image stays.
                CloudUtils.downloadImage(mThis, logoUrl, new TextResultHandler() {
                    @Override
                    protected void onSuccess(int statusCode, String message) {
                        Bitmap bitHead = ImageUtils.decodeBitmapFromImageFile(message);
                        if (bitHead != null) {
                            imgHead.setImageBitmap(bitHead);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, String message) {

                    }
                });
            }


            //地址
            String strAddress = JsonUtils.getStr(jData, "address");
            // The address label is always set, and is left empty when there is no address.
            if (strAddress != null && strAddress.length() > 0) {
                txtAddress.setText(new StringBuilder("地址：").append(strAddress).toString());
            } else {
                txtAddress.setText("地址：");
            }

            //公交
            String strBus = JsonUtils.getStr(jData, "traffic");
            // The whole traffic string goes into one TextView without being split.
            if (strBus != null && strBus.length() > 0) {
                lytBus.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A right margin of 26 px; the phone section uses the same settings.
                lp.setMargins(0, 0, 26, 0);

                TextView txtBus = new TextView(this);
                txtBus.setPadding(3, 5, 3, 5);
                txtBus.setTextSize(16);
                txtBus.setTextColor(getResources().getColor(R.color.dark_text));
                txtBus.setText(strBus);

                lytBusList.addView(txtBus, lp);
            }

            //电话
            String strTel = JsonUtils.getStr(jData, "phone");
            if (strTel != null && strTel.length() > 0) {
                lytTel.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 26, 0);

                // Splits on commas, so "123,456" becomes two TextViews. Each gets phone
                // auto-linking, and all share one LayoutParams object.
                String[] telArray = strTel.split(",");
                for (int i = 0; i < telArray.length; ++i) {
                    TextView txtTel = new TextView(this);
                    txtTel.setTextSize(16);
                    txtTel.setPadding(5, 5, 5, 5);
                    txtTel.setAutoLinkMask(Linkify.PHONE_NUMBERS);
                    txtTel.setText(telArray[i]);

                    lytTelList.addView(txtTel, lp);
                }
            }

            // 网址
            String strUrl = JsonUtils.getStr(jData, "url");
            if (strUrl != null && strUrl.length() > 0) {
                lytUrl.setVisibility(View.VISIBLE);
                txtUrl.setText(strUrl);
            }

            // 邮箱
            String strEmail = JsonUtils.getStr(jData, "email");
            // Email is hidden explicitly when empty, while the other sections rely on their layout
            // default.
            if (strEmail != null && strEmail.length() > 0) {
                lytEmail.setVisibility(View.VISIBLE);
                txtEmail.setText(strEmail);
            }else{
                lytEmail.setVisibility(View.GONE);
            }

            //简介
            String strIntro = JsonUtils.getStr(jData, "description");
            if (strIntro != null && strIntro.length() > 0) {
                lytIntro.setVisibility(View.VISIBLE);
                txtIntro.setText(strIntro);

            }

            // Declared final so the guide and around listeners can read it when clicked.
            final JSONObject jsonLocation = JsonUtils.getJson(jData, "location");
            if (jsonLocation == null) {
                MessageUtils.showMessage(mThis, "医院没有位置信息！");
            } else {
                btnGuide.setOnClickListener(new OnClickEffectiveListener() {
                    @Override
                    public void onClickEffective(View view) {
                        // Writes hosName into the shared location object, so from then on it also
                        // appears in what the around button passes on.
                        JsonUtils.put(jsonLocation, "hosName", strName);
                        // HospitalGuideActivity reads hosName, name, longitude and latitude from
                        // the data it receives.
                        openActivity(makeStyle(HospitalGuideActivity.class, mModuleType,
                                "医院地图导航", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }

            // The floor button is wired even without "planegraph"; putting a null value into a
            // JSONObject removes the key from the response.
            final JSONObject jsonFloor = JsonUtils.getJson(jData, "planegraph");
            btnFloor.setOnClickListener(new OnClickEffectiveListener() {
                @Override
                public void onClickEffective(View view) {
                    try {
                        JSONObject dataObj = new JSONObject();
                        dataObj.put("request_type", 770);
                        dataObj.put("operation_type", 3);

                        // The listed floors come from this request's response, not from the intro
                        // data.
                        CloudUtils.sendRequests(mThis, true, dataObj, new JsonResultHandler() {
                            @Override
                            protected void onSuccess(int statusCode, JSONObject jsonData) {
                                try {
                                    // Adds the plan graph to the response before it is forwarded
                                    // as the floor screen's data.
                                    jsonData.put("planegraph", jsonFloor);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                mThis.openActivity(mThis.makeStyle(HospitalFloorsActivity.class, 3,
                                        "医院科室导航", "back", "返回", null, "医院平面图"), jsonData.toString());
                            }

                            @Override
                            protected void onFailure(int statusCode, JSONObject jsonData) {
                                // Shows the "msg" field of the failed response.
                                MessageUtils.showMessage(mThis, JsonUtils.getStr(jsonData, "msg"));
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            // Repeats the location check, so a missing location shows the message a second time
            // and leaves the around button without a listener.
            if (jsonLocation == null) {
                MessageUtils.showMessage(mThis, "医院没有位置信息！");
            } else {
                btnAround.setOnClickListener(new OnClickEffectiveListener() {
                    @Override
                    public void onClickEffective(View view) {
                        openActivity(makeStyle(HospitalAroundActivity.class, mModuleType,
                                "周边商户", "back", "返回", null, null), jsonLocation.toString());
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
