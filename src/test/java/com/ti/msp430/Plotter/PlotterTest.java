/*
 * Checks which points Plot keeps and how GenericPlotter sets its y range and stores signal state.
 * Most checks go through fittedTop, so each expected top encodes which points survived: top =
 * highest y + 5% of the y span.
 */
package com.ti.msp430.Plotter;

import static org.junit.Assert.assertEquals;

import com.ti.msp430.Plotter.ptplot.Plot;
import com.ti.msp430.Plotter.ptplot.PlotPoint;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlotterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static PlotPoint point(double x, double y) {
		return new PlotPoint(x, y, false, null, "S");
	}

	// The view's top after fitting y to the data: the data's top plus 5% of its span
	private static double fittedTop(Plot plot) {
		plot.zoomToData(false, true, true);
		return plot.getYTop();
	}

	@Test
	public void erasingAReplacedBarPointLeavesOnePoint() {
		Plot plot = new Plot();
		plot.setNumSets(1);
		plot.addPoint(0, point(2, 30), false);
		// If the erase failed, (2, 30) would remain and the fitted top would be 30 + 0.05 * 10 =
		// 30.5 instead of 21.
		plot.erasePoint(0, 2, 30);
		plot.addPoint(0, point(2, 20), false);
		// Only (2, 20) is left: a single point gets one unit of margin
		assertEquals(21, fittedTop(plot), 1e-9);
	}

	@Test
	public void persistenceKeepsTheLastPoints() {
		Plot plot = new Plot();
		// Four points are added with a persistence of 3. If the first point (y = 100) were kept,
		// the top would be 100 + 0.05 * 99 = 104.95.
		plot.setPointsPersistence(3);
		double[] ys = { 100, 1, 2, 5 };
		for (int i = 0; i < ys.length; i++) {
			plot.addPoint(0, point(i, ys[i]), false);
		}
		// 1, 2 and 5 are kept: 5 + 0.05 * 4
		assertEquals(5.2, fittedTop(plot), 1e-9);
	}

	@Test
	public void automaticRangeFitsTheDataAfterFullZoomOut() {
		GenericPlotter plotter = new GenericPlotter(new File(tmp.getRoot(), "fit.props").getPath());
		plotter.init(true, false, true);
		plotter.addSignal("A", true, 0);
		plotter.setYRange(0, 1000);
		// Automatic y range: points 10 to 50 give 50 + 0.05 * 40 = 52, ignoring the 0..1000 range
		// set above.
		plotter.setRangeType(false, true);
		for (int i = 1; i <= 5; i++) {
			plotter.plotter.addPoint(0, point(i, 10 * i), false);
		}
		plotter.fullZoomOut(true);
		assertEquals(52, plotter.plotter.getYTop(), 1e-9);

		// A fixed range comes back
		plotter.setRangeType(false, false);
		plotter.fullZoomOut(true);
		assertEquals(1000, plotter.plotter.getYTop(), 1e-9);
	}

	@Test
	public void uncheckedSignalIsOffAfterReopening() {
		// Folders a/b do not exist yet, so saving has to create them for the reopened plotter to
		// find the file.
		String props = new File(tmp.getRoot(), "a/b/plot.props").getPath();
		GenericPlotter plotter = new GenericPlotter(props);
		plotter.init(true, false, true);
		plotter.addSignal("Count", true, 0);
		plotter.addSignal("Lta", true, 0);
		// Unchecking in the legend is what saveProperties stores as "off". Lta stays checked and
		// is stored as "on".
		plotter.getLegend().setCheckState("Count", false);
		plotter.saveProperties();

		GenericPlotter reopened = new GenericPlotter(props);
		assertEquals("off", reopened.plotterProp.getProperty("Count"));
		assertEquals("on", reopened.plotterProp.getProperty("Lta"));
	}
}
