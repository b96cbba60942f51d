/*
 * A JTableHeader for the given column model, which it hands to JTableHeader unchanged and adds no
 * behaviour of its own.
 */
package com.ti.msp430.Table.table;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * The header of a MultiSpanCellTable.
 */
public class GroupableTableHeader extends JTableHeader {

	private static final long serialVersionUID = 1L;

	public GroupableTableHeader(TableColumnModel columnModel) {
		super(columnModel);
	}
}
