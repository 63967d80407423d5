/*
 * Builds, in code, a tab strip above a scrolling text area, where each tab is a title paired with
 * the content at the same index. setup fills the tabs from a doctor record, and every setter
 * stores its value and then rebuilds the strip. Setters may run before onCreateView, because
 * buildTabs returns early while mTabBar is null and onCreateView later builds from whatever was
 * stored.
 */
package com.wellebex.lib.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页：由数据生成标签（医生的"description"为"医生简介"，"good_at"为"擅长"），
 * 点击标签显示对应内容
 */
public class AbsTabFragment extends Fragment {

	/**
	 * These are parallel lists that every method changing them keeps at equal length, so title i
	 * always belongs to content i.
	 */
	private final List<String> mTitles = new ArrayList<String>();
	private final List<CharSequence> mContents = new ArrayList<CharSequence>();
	/**
	 * Index of the selected tab. setup resets it to 0 even when no tab exists, so buildTabs checks
	 * it against the content list before showing text.
	 */
	private int mCurrent = 0;

	private LinearLayout mTabBar;
	private TextView mContentText;

	private boolean mFillTab = false;
	private int mTabHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int[] mTabMargin = new int[] { 0, 0, 0, 0 };
	private int mTextColor = Color.DKGRAY;
	private int mSelectedTextColor = Color.BLACK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		mTabBar = new LinearLayout(getActivity());
		mTabBar.setOrientation(LinearLayout.HORIZONTAL);
		root.addView(mTabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		ScrollView scroll = new ScrollView(getActivity());
		mContentText = new TextView(getActivity());
		// 10 dp of padding converted to pixels; at density 2.0 this gives 20 px.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mContentText.setPadding(pad, pad, pad, pad);
		mContentText.setTextColor(getResources().getColor(R.color.uikit_text_dark));
		scroll.addView(mContentText);
		// Height 0 with weight 1 lets the scroll view take all the height left below the tab bar.
		root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

		buildTabs();
		return root;
	}

	/**
	 * 由数据生成标签，数据可直接是医生，也可把医生放在"doc"中
	 */
	public void setup(JSONObject data) {
		mTitles.clear();
		mContents.clear();
		mCurrent = 0;
		// Example: {"doc":{"good_at":"..."}} is read from the nested object, while a bare doctor
		// object is read directly.
		JSONObject doc = (null != data && data.has("doc")) ? JsonUtils.getJson(data, "doc") : data;
		// A tab is added only when its text is non-empty, so a doctor with no description starts
		// with the good_at tab at index 0.
		addTab("医生简介", JsonUtils.getStr(doc, "description"));
		addTab("擅长", JsonUtils.getStr(doc, "good_at"));
		buildTabs();
	}

	private void addTab(String title, String content) {
		if (!TextUtils.isEmpty(content)) {
			mTitles.add(title);
			mContents.add(content);
		}
	}

	public int getTabCount() {
		return mTitles.size();
	}

	/**
	 * 标签是否平分整行
	 */
	public void setFillTab(boolean fill) {
		mFillTab = fill;
		buildTabs();
	}

	public void setTabHeightAndMargin(int height, int left, int top, int right, int bottom) {
		mTabHeight = height;
		mTabMargin = new int[] { left, top, right, bottom };
		buildTabs();
	}

	/**
	 * @param textColor 未选中标签的文字颜色
	 * @param selectedTextColor 选中标签的文字颜色
	 */
	public void setTabTextStyle(int textColor, int selectedTextColor) {
		mTextColor = textColor;
		mSelectedTextColor = selectedTextColor;
		buildTabs();
	}

	public void setTabBackground(int color) {
		if (null != mTabBar) {
			mTabBar.setBackgroundColor(color);
		}
	}

	/**
	 * 依次重设标签标题，标题多于标签时补上内容为空的标签
	 */
	public void resetTab(String... titles) {
		// Example: with tabs [A, B] and titles (X, Y, Z), A and B are renamed X and Y, and a third
		// tab Z is appended with empty content.
		for (int i = 0; i < titles.length; i++) {
			if (i < mTitles.size()) {
				mTitles.set(i, titles[i]);
			} else {
				mTitles.add(titles[i]);
				mContents.add("");
			}
		}
		buildTabs();
	}

	private void buildTabs() {
		if (null == mTabBar) {
			return;
		}
		// The strip is rebuilt from scratch on every change, including each tab click, so
		// selection colors are applied by recreating the views.
		mTabBar.removeAllViews();
		for (int i = 0; i < mTitles.size(); i++) {
			final int index = i;
			TextView tab = new TextView(getActivity());
			tab.setText(mTitles.get(i));
			tab.setGravity(Gravity.CENTER);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			boolean selected = (i == mCurrent);
			tab.setTextColor(selected ? mSelectedTextColor : mTextColor);
			tab.setBackgroundColor(selected ? getResources().getColor(R.color.uikit_header_bg) : Color.TRANSPARENT);
			tab.setSelected(selected);
			// With fill on, width 0 and weight 1 split the row evenly among the tabs; otherwise
			// each tab is as wide as its text.
			LinearLayout.LayoutParams lp = mFillTab
					? new LinearLayout.LayoutParams(0, mTabHeight, 1.0f)
					: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTabHeight);
			lp.setMargins(mTabMargin[0], mTabMargin[1], mTabMargin[2], mTabMargin[3]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrent = index;
					buildTabs();
				}
			});
			mTabBar.addView(tab, lp);
		}
		mContentText.setText(mCurrent < mContents.size() ? mContents.get(mCurrent) : null);
	}
}
