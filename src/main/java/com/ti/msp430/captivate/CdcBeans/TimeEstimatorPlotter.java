package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.ColorMap;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;

import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A bar a time cycle, as high as the cycle's estimated scan time, labelled with the cycle's name.
 */
public class TimeEstimatorPlotter extends GenericPlotter {

	private static final long serialVersionUID = 1L;
	private static final String SIGNAL = "Scan Time (us)";

	public TimeEstimatorPlotter(String propsFile) {
		super(propsFile);
	}

	/**
	 * Called once per plotter, from displayPlot.
	 */
	private void chgConfiguration(Map<String, Double> cycleTimes) {
		addSignal(SIGNAL, true, 0, ColorMap.blue);
		int dataSet = legend.getSignal(SIGNAL).getDataSet();
		plotter.setDrawStyle(dataSet, Plot.Style.BAR, false, Plot.Marks.NONE, false);
		plotter.setBars(0.5, 0);
		plotter.setXLabel("Time Cycle");
		plotter.setYLabel("us");
		plotter.setLeftScaleFormat("NORMAL");
		plotter.setBottomScaleFormat("USER_TEXT");
		// Labels follow the map's order, so label i names the bar at x = i.
		plotter.setBottomScaleTextScaleValues(cycleTimes.keySet().toArray(new String[0]));
		// Turns the grid on only when the props file holds no saved choice, so the user's setting
		// is kept.
		if (plotterProp.getProperty("horiz_data_grid") == null) {
			setHorizontalGrid(true);
		}
		setMeasureActive(true);

		// The cycles stand at x = 0, 1, 2... with one unit of margin on each side; y fits the
		// longest time from 0 up.
		setRangeType(false, true);
		// With 3 cycles the x range runs from -1 to 3, and the bars stand at 0, 1 and 2.
		setXRange(-1, cycleTimes.size());
		plotter.setZeroMin(-1, 0);
		int x = 0;
		for (Map.Entry<String, Double> cycle : cycleTimes.entrySet()) {
			// x counts in the map's iteration order, which is cycle order for the map from
			// TimeEstimator.
			plotter.addPoint(dataSet, new PlotPoint(x++, cycle.getValue(), false, null, cycle.getKey()), false);
		}
		fullZoomOut(true);
	}

	/**
	 * Creates the scan time chart of the estimator's time cycles and adds it to the panel.
	 */
	public static TimeEstimatorPlotter displayPlot(JPanel panel, TimeEstimator estimator, String propsFile) {
		TimeEstimatorPlotter plot = new TimeEstimatorPlotter(propsFile);
		plot.init(true, false, true);
		plot.setCurrentTitle("Scan Time Estimate");
		plot.chgConfiguration(estimator.getCycleTimes());
		// Wraps the plot's existing border inside a lowered bevel with 4 pixels of padding.
		plot.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)),
				plot.getBorder()));
		panel.add(plot);
		return plot;
	}
}
