/*
 * Lets a subclass show any item as a title and a subtitle row by giving only the two strings.
 * getView inflates or reuses the row and fills both text views from title and subtitle.
 */
package com.wellebex.lib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;

import java.util.List;

/**
 * 两行列表行（标题和副标题）的适配器，子类给出每一项的两行文字
 */
public abstract class TwoLinesAdapter<T> extends CustomListAdapter<T> {

	public TwoLinesAdapter(Context context, List<T> data) {
		super(context, data);
	}

	protected abstract String title(T item);

	protected abstract String subtitle(T item);

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.screens_item_two_lines, null);
		}
		// The cast is unchecked because getItem returns Object; it holds while the list passed in
		// contains only T.
		T item = (T) getItem(position);
		((TextView) convertView.findViewById(R.id.scr_item_title)).setText(title(item));
		((TextView) convertView.findViewById(R.id.scr_item_subtitle)).setText(subtitle(item));
		return convertView;
	}
}
