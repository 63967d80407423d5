/*
 * Base list adapter holding a caller-supplied list and an inflater, leaving getView to subclasses.
 * The list is kept by reference, so the caller's changes appear after notifyDataSetChanged, and a
 * null list counts as zero rows.
 */
package com.wellebex.medclientuikit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类，子类实现getView
 */
public abstract class CustomListAdapter<T> extends BaseAdapter {

	protected List<T> mData;
	protected LayoutInflater mInflater;

	public CustomListAdapter(Context context, List<T> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return (null == mData) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
