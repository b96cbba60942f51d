package com.ti.msp430.Table.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * The table the cell-attribute displays use.
 */
public class MultiSpanCellTable extends JTable {

	private static final long serialVersionUID = 1L;

	public MultiSpanCellTable(TableModel model) {
		// A plain JTable over the given model, with no behaviour of its own.
		super(model);
	}
}
