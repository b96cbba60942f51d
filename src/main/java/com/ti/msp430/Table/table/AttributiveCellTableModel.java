package com.ti.msp430.Table.table;

import javax.swing.table.DefaultTableModel;

/**
 * A table model that also holds per-cell attributes (background colours) for
 * AttributiveCellRenderer to paint.
 */
public class AttributiveCellTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * One store per model, made with it and never replaced; the renderer reads it through
	 * getCellAttribute.
	 */
	private final ColoredCell cellAttribute = new ColoredCell();

	public AttributiveCellTableModel(int rows, int cols) {
		super(rows, cols);
	}

	public ColoredCell getCellAttribute() {
		return cellAttribute;
	}
}
