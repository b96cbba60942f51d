package com.ti.msp430.Plotter;

import com.ti.msp430.Gui.ColorMap;
import com.ti.msp430.Plotter.ptplot.Plot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A titled Plot with a legend of check boxes, one a signal, that show and hide the signals.
 * The user's choices live in plotterProp, loaded from the props file on construction and written
 * back by saveProperties: each signal's name -> "on"/"off", "xrangetype"/"yrangetype" ->
 * "auto"/"fixed", "xmin", "xmax", "ymin", "ymax", and "vert_data_grid"/"horiz_data_grid" ->
 * "on"/"off".
 */
public class GenericPlotter extends JPanel {

	private static final long serialVersionUID = 1L;

	// Colours of signals added without one, in turn
	private static final Color[] COLORS = { Color.blue, Color.red, ColorMap.green, Color.magenta,
			Color.orange, Color.cyan.darker(), Color.black, Color.gray };

	protected final Plot plotter = new Plot();
	protected final Legend legend = new Legend();
	protected final Properties plotterProp = new Properties();

	private final File propsFile;
	private final JLabel title = new JLabel("", SwingConstants.CENTER);

	public GenericPlotter(String propsFile) {
		this.propsFile = new File(propsFile);
		// A missing props file leaves plotterProp empty, so every setting takes its default.
		if (this.propsFile.isFile()) {
			try (InputStream in = new FileInputStream(this.propsFile)) {
				plotterProp.load(in);
			} catch (IOException e) {
				// A read failure is reported, and the plotter goes on with whatever was loaded.
				System.err.println("Cannot read plot properties " + propsFile + ": " + e.getMessage());
			}
		}
	}

	/** Each data set keeps only its last pointsPersist points. */
	public GenericPlotter(String propsFile, int pointsPersist) {
		this(propsFile);
		// 0 keeps every point.
		plotter.setPointsPersistence(pointsPersist);
	}

	/**
	 * Lays out the title above the plot and the legend below it.
	 *
	 * @param showGrid whether grids show when the props file has no grid setting
	 */
	public void init(boolean showLegend, boolean showGrid, boolean showTitle) {
		// The plot and legend are only added here, so nothing shows until init runs.
		setLayout(new BorderLayout());
		if (showTitle) {
			title.setFont(title.getFont().deriveFont(Font.BOLD));
			add(title, BorderLayout.NORTH);
		}
		add(plotter, BorderLayout.CENTER);
		if (showLegend)
			add(legend, BorderLayout.SOUTH);
		// A stored grid setting wins over showGrid.
		plotter.setVerticalGrid(isOn("vert_data_grid", showGrid));
		plotter.setHorizontalGrid(isOn("horiz_data_grid", showGrid));
	}

	private boolean isOn(String key, boolean otherwise) {
		String value = plotterProp.getProperty(key);
		// A missing or empty value gives the default; any value but "on" means off.
		return value == null || value.isEmpty() ? otherwise : value.equals("on");
	}

	public void setCurrentTitle(String text) {
		title.setText(text);
	}

	public Legend getLegend() {
		return legend;
	}

	// **********************************************************************
	// Signals
	// **********************************************************************
	public void addSignal(String name, boolean showInLegend, double offset) {
		// The colour follows the number of signals so far, so the ninth signal gets blue again.
		addSignal(name, showInLegend, offset, COLORS[legend.signals.size() % COLORS.length]);
	}

	/**
	 * Adds a signal drawn in the next data set, checked unless the props file has it "off".
	 *
	 * @param showInLegend whether the legend lists the signal (false for a helper, such as a row of grid points)
	 * @param offset the y at which a value of 0 is drawn
	 */
	public void addSignal(String name, boolean showInLegend, double offset, Color color) {
		// Names are unique; a second add with the same name throws instead of taking a new data
		// set.
		if (legend.signals.containsKey(name))
			throw new IllegalArgumentException("Signal already added: " + name);
		// Data sets follow the order signals are added, counting signals left out of the legend.
		int dataSet = legend.signals.size();
		// Grows the plot's set count and never shrinks it.
		if (dataSet >= plotter.getNumSets())
			plotter.setNumSets(dataSet + 1);
		plotter.setDataSetLook(dataSet, color, offset);
		final PlotSignal signal = new PlotSignal(name, dataSet, color);
		legend.signals.put(name, signal);
		if (showInLegend) {
			// Example: 3 boxes make 3 columns across the width; 10 boxes make 8 columns in 2 rows.
			legend.add(signal.checkBox);
			// Up to 8 columns, as many as there are check boxes
			((GridLayout) legend.getLayout()).setColumns(Math.min(legend.getComponentCount(), 8));
		}
		// The listener is added before the first state is set, so that change also goes through
		// it.
		signal.checkBox.addItemListener(e -> legend.apply(signal, signal.checkBox.isSelected()));
		legend.setCheckState(name, !"off".equals(plotterProp.getProperty(name)));
		legend.revalidate();
	}

	/** The check boxes of the signals; a signal's state is kept in plotterProp under its name. */
	public class Legend extends JPanel {

		private static final long serialVersionUID = 1L;

		private final Map<String, PlotSignal> signals = new LinkedHashMap<String, PlotSignal>();

		Legend() {
			super(new GridLayout(0, 8));
		}

		/** The signal, or null when there is none of that name. */
		public PlotSignal getSignal(String name) {
			return signals.get(name);
		}

		public void setCheckState(String name, boolean checked) {
			// name must belong to an added signal, else signal is null and the next line throws.
			PlotSignal signal = signals.get(name);
			signal.checkBox.setSelected(checked);
			// Applied directly because setSelected fires no item event when the state does not
			// change. apply gives the same result when run twice, so a change that also fires the
			// listener does no harm.
			apply(signal, checked);
		}

		private void apply(PlotSignal signal, boolean checked) {
			// Every toggle is recorded, so saveProperties keeps the legend's state.
			plotterProp.setProperty(signal.name, checked ? "on" : "off");
			plotter.setDataSetVisible(signal.getDataSet(), checked);
		}
	}

	// **********************************************************************
	// Ranges, grids and traces
	// **********************************************************************
	/** true: the axis fits the data at each fullZoomOut; false: it keeps the range set for it. */
	public void setRangeType(boolean xAuto, boolean yAuto) {
		plotterProp.setProperty("xrangetype", xAuto ? "auto" : "fixed");
		plotterProp.setProperty("yrangetype", yAuto ? "auto" : "fixed");
	}

	public boolean getXRangeType() {
		// A missing key counts as fixed.
		return "auto".equals(plotterProp.getProperty("xrangetype"));
	}

	public boolean getYRangeType() {
		return "auto".equals(plotterProp.getProperty("yrangetype"));
	}

	public void setXRange(double min, double max) {
		plotterProp.setProperty("xmin", Double.toString(min));
		plotterProp.setProperty("xmax", Double.toString(max));
		// The view switches to the new range at once, whatever the range type.
		plotter.setManMinMaxX(min, max);
	}

	public void setYRange(double min, double max) {
		plotterProp.setProperty("ymin", Double.toString(min));
		plotterProp.setProperty("ymax", Double.toString(max));
		plotter.setManMinMaxY(min, max);
	}

	// The stored limit, else the plot's
	private double limit(String key, int index) {
		String value = plotterProp.getProperty(key);
		// A stored value that is not a number throws NumberFormatException. The index follows
		// getManMinMax: 0 x min, 1 x max, 2 y min, 3 y max.
		return value != null ? Double.parseDouble(value) : plotter.getManMinMax()[index];
	}

	public double getXMin() {
		return limit("xmin", 0);
	}

	public double getXMax() {
		return limit("xmax", 1);
	}

	public double getYMin() {
		return limit("ymin", 2);
	}

	public double getYMax() {
		return limit("ymax", 3);
	}

	public void setVerticalGrid(boolean on) {
		plotterProp.setProperty("vert_data_grid", on ? "on" : "off");
		plotter.setVerticalGrid(on);
	}

	public void setHorizontalGrid(boolean on) {
		plotterProp.setProperty("horiz_data_grid", on ? "on" : "off");
		plotter.setHorizontalGrid(on);
	}

	/** While active, hovering over a point shows its signal and values. */
	public void setMeasureActive(boolean active) {
		plotter.setMeasure(active);
	}

	public void eraseAllTraces() {
		plotter.clearAll();
	}

	public void eraseTrace(int dataSet) {
		plotter.clear(dataSet);
	}

	/**
	 * Fits the automatic axes to the data and shows the set range on the fixed ones.
	 *
	 * @param force also zoom in; when false an automatic axis only zooms out
	 */
	public void fullZoomOut(boolean force) {
		// force lets an automatic axis shrink to the data.
		plotter.zoomToData(getXRangeType(), getYRangeType(), force);
	}

	/** Writes plotterProp to the props file, making its folders. */
	public void saveProperties() {
		// Made absolute first, so a bare file name still has a parent folder.
		File dir = propsFile.getAbsoluteFile().getParentFile();
		if (dir != null)
			dir.mkdirs();
		try (OutputStream out = new FileOutputStream(propsFile)) {
			plotterProp.store(out, "Plot settings");
		} catch (IOException e) {
			// The failure is reported, not thrown; the settings stay in memory.
			System.err.println("Cannot save plot properties " + propsFile + ": " + e.getMessage());
		}
	}
}
