package com.ti.msp430.Table.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Renders a cell with the background its AttributiveCellTableModel holds for it; selected cells
 * keep the selection colour.
 */
public class AttributiveCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// DefaultTableCellRenderer remembers the last background set on it for every later
		// unselected cell, so it is cleared before each cell.
		setBackground(null);
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);
		TableModel model = table.getModel();
		if (!isSelected && model instanceof AttributiveCellTableModel) {
			// Colours are kept by model row and column, so view indexes are converted and a sorted
			// or reordered table keeps each colour on its cell.
			Color bg = ((AttributiveCellTableModel) model).getCellAttribute().getBackground(
					table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
			if (bg != null) {
				setBackground(bg);
			}
		}
		// DefaultTableCellRenderer returns itself, so the background set above is on c.
		return c;
	}
}
