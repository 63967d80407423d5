/*
 * Shows a month calendar for picking a booking date for the department chosen on the previous
 * screen, then forwards the department, the chosen date and flag 2 to the doctor list. The
 * department arrives as a JSON string under "data" in cfg and is rebuilt as DepartmentData.
 * selectedDate starts as today and each calendar tap overwrites it. The arrow buttons page the
 * calendar one month at a time and refresh the header from the year-month string the calendar
 * returns.
 */
package com.wellebex.lib.activity.registration.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.view.calendar.CalendarView;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @FileName RegisterDeptDateActivity
 *
 * 挂号 按科室预约时选择时间
 *
 *
 */
public class RegisterDeptDateActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView dateView;

    /**
     * Produces the four-digit year, two-digit month and day text that is sent as "date" and later
     * read as schDate by the doctor list.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private CalendarView calendarView;

    private Button subButton;

    private String selectedDate;
    private DepartmentData departmentData;

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject cfg) {
        addMainView(R.layout.activity_register_dept_date);

        leftButton = (ImageButton)findViewById(R.id.calendarLeft);
        rightButton = (ImageButton)findViewById(R.id.calendarRight);
        dateView = (TextView)findViewById(R.id.calendarCenter);
        calendarView = (CalendarView)findViewById(R.id.calendar);
        subButton = (Button)findViewById(R.id.date_btn);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        subButton.setOnClickListener(this);

        // Opens the calendar on the current month.
        calendarView.setCalendarData(new Date());

        String dateString = calendarView.getYearAndmonth();
        // The header uses the first two dash-separated parts as year and month, so parts "Y" and
        // "M" become "Y年  M月".
        String dateStrings[] = dateString.split("-");
        String customDateString = dateStrings[0] + "年  " + dateStrings[1] + "月";
        dateView.setText(customDateString);
        calendarView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // Only the tapped day is kept; the start and end dates passed to the callback are
                // ignored.
                selectedDate= format.format(downDate);
            }
        });

        String nextData = JsonUtils.getStr(cfg, "data");
        try {
            JSONObject object = new JSONObject(nextData);
            departmentData = new DepartmentData(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Defaults to today, so confirming without tapping a day still sends a date.
        selectedDate = format.format(new Date());
    }

    @Override
    public void onClick(View v) {
        if(v == leftButton){
            // clickLeftMonth moves back one month and returns the new year-month, which is
            // reformatted the same way as in renderContentView.
            String dateString = calendarView.clickLeftMonth();
            String dateStrings[] = dateString.split("-");
            String customDateString = dateStrings[0] + "年  " + dateStrings[1] + "月";
            dateView.setText(customDateString);
        }else if(v == rightButton){
            String dateString = calendarView.clickRightMonth();
            String dateStrings[] = dateString.split("-");
            String customDateString = dateStrings[0] + "年  " + dateStrings[1] + "月";
            dateView.setText(customDateString);
        }else if(v == subButton){
            if(selectedDate == null){
                MessageUtils.showMessage(mThis, "请选择日期");
            }else{
                // Starts from the department's own JSON and adds the date and flag, so
                // RegisterDocListActivity can rebuild the department from the same object.
                JSONObject params = departmentData.toJson();
                JsonUtils.put(params, "date", selectedDate);
                JsonUtils.put(params, "flag", 2);//2代表按科室预约

                openActivity(makeStyle(RegisterDocListActivity.class, mModuleType, "选择医生", "back", "返回", null, null), params.toString());
            }
        }
    }

}
