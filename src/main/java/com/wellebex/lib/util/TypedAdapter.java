/*
 * Base list adapter that splits row handling into three steps: choosing a view type, building a
 * fresh view for that type, and filling a view for a position. getView builds a view only when no
 * recycled view is offered, but fills it every time, so getTypedViewValue must set every part a
 * position shows.
 */
package com.wellebex.lib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 按类型建视图的适配器：getTypedView建视图，getTypedViewValue填内容。
 * 位置超出数据时getItem返回null（子类可把个数补齐成整行）。
 */
public abstract class TypedAdapter<T> extends BaseAdapter {

	protected List<T> mData;

	public TypedAdapter(List<T> data) {
		mData = data;
	}

	protected abstract int getType(int position);

	protected abstract int getTypeCount();

	protected abstract View getTypedView(int position, int type, ViewGroup parent);

	protected abstract void getTypedViewValue(ViewGroup parent, View v, int position, int type);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (null == mData) ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		// A negative or too-large position, or a null list, gives null instead of throwing.
		return (null != mData && position >= 0 && position < mData.size()) ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return getType(position);
	}

	@Override
	public int getViewTypeCount() {
		return getTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getType(position);
		View v = convertView;
		// A recycled view is reused as given; ListView offers one of the type getItemViewType
		// reported.
		if (null == v) {
			v = getTypedView(position, type, parent);
		}
		getTypedViewValue(parent, v, position, type);
		return v;
	}
}
