/*
 * Renders a TableAdapter as nested LinearLayouts with a header row and equal-width cells, keeping
 * every cell in one flat list. build throws away and rebuilds the whole table whenever the adapter
 * or a style changes, and does nothing until onCreateView has made the root layout, so setters
 * called earlier only store their values. bindCell sets a cell's text, enabled state, colours and
 * click listener from the adapter; invalidate rebinds one cell by its flat index. Taps on enabled
 * cells go to the OnCellClickListener with data-row and column numbers, where the header row is
 * -1.
 */
package com.wellebex.lib.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TableAdapter;
import com.wellebex.medutilities.PixValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格：第一行为标题，下面每行getColumns()个单元格。
 * 单元格按行从标题行起编号：第row行第column列为(row + 1) * 列数 + column。
 */
public class TableFragment extends Fragment {

	public interface OnCellClickListener {
		void onCellClick(View v, int row, int column);
	}

	private LinearLayout mTable;
	private TableAdapter mAdapter;
	private OnCellClickListener mListener;
	/**
	 * Cells are stored row by row starting with the header, so the list's size is (rows + 1) times
	 * columns.
	 */
	private final List<TextView> mCells = new ArrayList<TextView>();

	private int mShowDividers = LinearLayout.SHOW_DIVIDER_MIDDLE;
	private int mDividerPadding = 0;
	private int mCellBackground = 0;
	private int mCellTextColor = Color.BLACK;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTable = new LinearLayout(getActivity());
		mTable.setOrientation(LinearLayout.VERTICAL);
		mTable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Building here picks up any adapter or style set before the view existed.
		build();
		return mTable;
	}

	/**
	 * 分隔线样式
	 * @param showDividers LinearLayout.SHOW_DIVIDER_*
	 * @param dividerPadding 分隔线两端留白
	 */
	public void setBorderStyle(int showDividers, int dividerPadding) {
		mShowDividers = showDividers;
		mDividerPadding = dividerPadding;
		build();
	}

	/**
	 * 单元格样式
	 * @param backgroundRes 单元格背景（可按enabled/pressed区分）
	 * @param textColor 单元格文字颜色
	 */
	public void setCellTextStyle(int backgroundRes, int textColor) {
		mCellBackground = backgroundRes;
		mCellTextColor = textColor;
		build();
	}

	public void setTableAdapter(TableAdapter adapter) {
		mAdapter = adapter;
		build();
	}

	public void setOnCellClickListener(OnCellClickListener listener) {
		// Unlike the other setters this does not rebuild, since each cell's listener reads
		// mListener when tapped.
		mListener = listener;
	}

	/**
	 * 重新取一个单元格的内容和状态
	 * @param index 单元格编号，标题行的单元格为0..列数-1
	 */
	public void invalidate(int index) {
		// Out-of-range indexes and a missing adapter are ignored.
		if (null != mAdapter && index >= 0 && index < mCells.size()) {
			int columns = mAdapter.getColumns();
			// Example: with 3 columns, index 5 gives row 5 / 3 - 1 = 0 and column 2; index 1 gives
			// row -1, a header cell.
			bindCell(mCells.get(index), index / columns - 1, index % columns);
		}
	}

	private void build() {
		if (null == mTable) {
			return;
		}
		// Old views and the cell list are cleared before the adapter check, so setting a null
		// adapter empties the table.
		mTable.removeAllViews();
		mCells.clear();
		if (null == mAdapter) {
			return;
		}

		ColorDrawable divider = new ColorDrawable(getResources().getColor(R.color.uikit_divider));
		// The divider is 1 dp rounded to pixels but never below 1 px, so it stays visible on
		// low-density screens.
		int line = Math.max(1, Math.round(PixValue.dip.valueOf(1.0f)));
		setDivider(mTable, divider, line);

		int columns = mAdapter.getColumns();
		// The loop starts at -1 so the first row built is the header.
		for (int row = -1; row < mAdapter.getRows(); row++) {
			LinearLayout rowLayout = new LinearLayout(getActivity());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			setDivider(rowLayout, divider, line);
			for (int column = 0; column < columns; column++) {
				TextView cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				int pad = Math.round(PixValue.dip.valueOf(8.0f));
				cell.setPadding(pad, pad, pad, pad);
				bindCell(cell, row, column);
				// Zero width with weight 1 splits the row evenly across columns.
				rowLayout.addView(cell, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
				mCells.add(cell);
			}
			mTable.addView(rowLayout, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private void setDivider(LinearLayout layout, ColorDrawable divider, int line) {
		// A plain ColorDrawable has no intrinsic size, and LinearLayout sizes dividers from it;
		// overriding both sides makes each divider line pixels thick.
		ColorDrawable d = new ColorDrawable(divider.getColor()) {
			@Override
			public int getIntrinsicWidth() {
				return line;
			}

			@Override
			public int getIntrinsicHeight() {
				return line;
			}
		};
		layout.setDividerDrawable(d);
		layout.setShowDividers(mShowDividers);
		layout.setDividerPadding(mDividerPadding);
	}

	private void bindCell(TextView cell, final int row, final int column) {
		// Header cells are never enabled, and isCellEnable is called only for data rows.
		boolean enable = row >= 0 && mAdapter.isCellEnable(row, column);
		cell.setText(row < 0 ? mAdapter.getTitle(column) : mAdapter.getValue(row, column));
		cell.setEnabled(enable);

		// 行高亮优先，其次不可点的单元格用列高亮，否则用单元格背景
		int color = mAdapter.getRowHighlight(row);
		// The column colour is tried only for disabled cells, so enabled cells with no row colour
		// use the cell style.
		if (0 == color && !enable) {
			color = mAdapter.getColumnHighlight(column);
		}
		if (0 != color) {
			cell.setBackgroundColor(color);
			// Highlighted cells use black text whatever the configured text colour.
			cell.setTextColor(Color.BLACK);
		} else if (0 != mCellBackground) {
			cell.setBackgroundResource(mCellBackground);
			cell.setTextColor(mCellTextColor);
		} else {
			cell.setBackgroundColor(Color.WHITE);
			cell.setTextColor(Color.BLACK);
		}

		if (enable) {
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mListener) {
						// row and column are captured when bound, so after a rebuild the listener
						// reports the new position.
						mListener.onCellClick(v, row, column);
					}
				}
			});
		} else {
			// The listener is removed and clickable turned off so a rebound cell that was enabled
			// before stops taking taps.
			cell.setOnClickListener(null);
			cell.setClickable(false);
		}
	}
}
