package com.ti.msp430.Gui;

import java.awt.Color;

/**
 * The named colours the plots and displays share, so a signal keeps the same colour everywhere.
 */
public class ColorMap {

	public static final Color blue = new Color(0, 0, 255);
	public static final Color black = new Color(0, 0, 0);
	public static final Color goldenrod = new Color(218, 165, 32);
	/**
	 * A darker green than Color.green, which is (0, 255, 0).
	 */
	public static final Color green = new Color(0, 160, 0);
	public static final Color red = new Color(255, 0, 0);

	private ColorMap() {
	}
}
