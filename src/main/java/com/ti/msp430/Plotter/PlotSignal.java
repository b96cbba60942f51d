package com.ti.msp430.Plotter;

import java.awt.Color;

import javax.swing.JCheckBox;

/**
 * A named signal of a GenericPlotter: the plot's data set that holds its points, and the legend's
 * check box that shows or hides it.
 */
public class PlotSignal {

	final String name;
	private final int dataSet;
	final JCheckBox checkBox;

	PlotSignal(String name, int dataSet, Color color) {
		this.name = name;
		this.dataSet = dataSet;
		// Starts checked; GenericPlotter.addSignal then sets it from the stored state.
		checkBox = new JCheckBox(name, true);
		checkBox.setForeground(color);
	}

	public int getDataSet() {
		return dataSet;
	}
}
