package com.ti.msp430.Table.table;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Background colours of single table cells, by model row and column.
 */
public class ColoredCell {

	private final Map<Long, Color> backgrounds = new HashMap<Long, Color>();

	/**
	 * Gives every cell at one of the rows and one of the columns this background; null clears
	 * the cells back to the table's own background.
	 */
	public synchronized void setBackground(Color color, int[] rows, int[] cols) {
		for (int row : rows) {
			for (int col : cols) {
				if (color == null) {
					backgrounds.remove(key(row, col));
				} else {
					backgrounds.put(key(row, col), color);
				}
			}
		}
	}

	/** The cell's background, or null when none was set. */
	synchronized Color getBackground(int row, int col) {
		return backgrounds.get(key(row, col));
	}

	private static Long key(int row, int col) {
		// Row in the high 32 bits, column in the low 32. The mask stops a negative column from
		// sign-extending over the row. Row 1, column 2 gives 0x100000002.
		return ((long) row << 32) | (col & 0xFFFFFFFFL);
	}
}
