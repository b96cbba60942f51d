package com.ti.msp430.Plotter.ptplot;

import java.awt.Color;

/**
 * One point of a data set. A connected point is joined by a line to the point before it.
 */
public class PlotPoint {

	/**
	 * All fields are final, so a point cannot change once made; to move or recolour one, replace
	 * it.
	 */
	final double x;
	final double y;
	final boolean connected;
	final Color color;
	final String name;

	/**
	 * @param color the point's own colour, or null for its data set's colour
	 * @param name shown with the point's values when measuring
	 */
	public PlotPoint(double x, double y, boolean connected, Color color, String name) {
		this.x = x;
		this.y = y;
		this.connected = connected;
		this.color = color;
		this.name = name;
	}

	public double getXValue() {
		return x;
	}

	public double getYValue() {
		return y;
	}
}
