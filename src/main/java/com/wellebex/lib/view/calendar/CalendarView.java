/*
 * Draws one month as a grid of plain LinearLayout rows and TextView cells: a weekday header, then
 * six rows of seven cells starting on Sunday. The shown month is one Calendar set to the first of
 * the month at midnight, and every month change or click rebuilds all rows from scratch. A tapped
 * day becomes the selected date, is highlighted on the rebuild, and is passed to the listener as
 * all three arguments.
 */
package com.wellebex.lib.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期，六行日期；点一天即选中并回调OnItemClick
 */
public class CalendarView extends LinearLayout {

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	/**
	 * Sunday-first order, matching the DAY_OF_WEEK - 1 column offset in build.
	 */
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	// 当前显示的月份（1日）
	private final Calendar mMonth = Calendar.getInstance();
	/**
	 * The selected day at midnight, null until the first tap; kept across month changes, so it is
	 * highlighted again when its month is shown.
	 */
	private Date mDownDate;
	private OnItemClickListener mListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Builds the current month at once, so the view is never empty.
		setMonth(new Date());
	}

	public void setCalendarData(Date date) {
		setMonth(date);
	}

	/**
	 * @return 当前月份，如"2015-1"
	 */
	public String getYearAndmonth() {
		// MONTH is zero-based, hence +1; there is no zero padding, e.g. March 2015 gives "2015-3".
		return mMonth.get(Calendar.YEAR) + "-" + (mMonth.get(Calendar.MONTH) + 1);
	}

	/**
	 * 上一月
	 */
	public String clickLeftMonth() {
		// Calendar.add rolls the year, e.g. January 2015 minus one month gives "2014-12".
		mMonth.add(Calendar.MONTH, -1);
		build();
		return getYearAndmonth();
	}

	/**
	 * 下一月
	 */
	public String clickRightMonth() {
		mMonth.add(Calendar.MONTH, 1);
		build();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	private void setMonth(Date date) {
		mMonth.setTime(date);
		// Normalising to day 1 at midnight makes DAY_OF_WEEK give the month's starting column and
		// lets day cells equal mDownDate by exact time.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		mMonth.set(Calendar.HOUR_OF_DAY, 0);
		mMonth.set(Calendar.MINUTE, 0);
		mMonth.set(Calendar.SECOND, 0);
		mMonth.set(Calendar.MILLISECOND, 0);
		build();
	}

	private void build() {
		// Every call discards all rows, so the highlight and click listeners are recreated from
		// mMonth and mDownDate.
		removeAllViews();

		LinearLayout weekRow = newRow();
		for (String w : WEEK) {
			TextView tv = newCell();
			tv.setText(w);
			tv.setTextColor(getResources().getColor(R.color.uikit_text_light));
			weekRow.addView(tv, cellParams());
		}

		// Column of day 1: Sunday gives 0, Saturday 6.
		int firstWeekDay = mMonth.get(Calendar.DAY_OF_WEEK) - 1;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int r = 0; r < 6; r++) {
			LinearLayout row = newRow();
			for (int c = 0; c < 7; c++) {
				// E.g. a month starting on Wednesday has firstWeekDay 3: row 0, column 0 gives day
				// -2 (blank) and column 3 gives day 1.
				final int day = r * 7 + c - firstWeekDay + 1;
				TextView tv = newCell();
				// Cells outside 1..days stay blank and unclickable but are still added to keep
				// columns aligned; 42 cells fit a 31-day month starting on Saturday (6 + 31 = 37).
				if (day >= 1 && day <= days) {
					final Calendar cal = (Calendar) mMonth.clone();
					cal.set(Calendar.DAY_OF_MONTH, day);
					tv.setText(String.valueOf(day));
					// Both times come from clones of the midnight-normalised mMonth, so equals
					// matches the same day.
					boolean selected = null != mDownDate && cal.getTime().equals(mDownDate);
					tv.setTextColor(selected ? Color.WHITE : getResources().getColor(R.color.uikit_text_dark));
					tv.setBackgroundColor(selected ? getResources().getColor(R.color.uikit_header_bg) : Color.TRANSPARENT);
					tv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDownDate = cal.getTime();
							// The rebuild runs before the callback, so the highlight is already
							// shown when the listener runs.
							build();
							if (null != mListener) {
								mListener.OnItemClick(mDownDate, mDownDate, mDownDate);
							}
						}
					});
				}
				row.addView(tv, cellParams());
			}
		}
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell() {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		// 8 dp converted to pixels with the screen density.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		return tv;
	}

	private LinearLayout.LayoutParams cellParams() {
		// Zero width with weight 1 splits each row evenly among its seven cells.
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	}
}
