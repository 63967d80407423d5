/*
 * Describes a table's header, cells, which cells can be tapped and highlight colours, for a
 * fragment to render.
 */
package com.wellebex.lib.adapter;

/**
 * 表格数据：标题行、单元格内容、可点击的单元格和高亮色。
 * 行号-1为标题行；高亮色为0表示不高亮。
 */
public abstract class TableAdapter {

	public abstract int getRows();

	public abstract int getColumns();

	public abstract CharSequence getTitle(int column);

	public abstract CharSequence getValue(int row, int column);

	public abstract boolean isCellEnable(int row, int column);

	public abstract int getRowHighlight(int row);

	public abstract int getColumnHighlight(int column);
}
