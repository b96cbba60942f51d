/*
 * Plots a delta surface over a grid of RX (x) and TX (y) electrode numbers. chgConfiguration must
 * run first: it records the channels by numeric name, sizes the grid from the highest electrode
 * numbers and installs the plot. Each electrode step spans INTERP_PTS grid samples, and only the
 * samples at electrode positions are ever written, so the rest stay zero. elementDataEvent writes
 * one cell per incoming sample, and elementDataUpdate later queues a bounds refresh and repaint on
 * the GUI queue.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.math.plot.Plot3DPanel;
import org.math.plot.plots.Plot;

public class DeltaSurfacePlotter extends JPanel implements ElementDataEventListener
{
	private static final long serialVersionUID = 1L;
	private double[] xVals;
	private double[] yVals;
	private double[][] zVals;

	private int INTERP_PTS = 4;

	private TreeMap<Integer,Channel> channels;

	Plot3DPanel plotPanel;

	Plot plotter;

	public DeltaSurfacePlotter(String propsFile)
	{
	}


	public void init(boolean visible, boolean enabled, boolean show)
	{

	}

	/**
	 * Builds the surface plot grid from the TX/RX numbers of the given channels.
	 *
	 * @param chans - channels to be plotted
	 */

	protected void chgConfiguration(Collection<Channel> chans)
	{
		int nx = 0, ny = 0;
		channels = new TreeMap<Integer,Channel>();
		for (Channel cd : chans) {
			// Channel names must parse as integers or this throws NumberFormatException; a
			// repeated number replaces the earlier channel in the map.
			Integer chanId = Integer.parseInt(cd.getName());
			channels.put(chanId, cd);
			Element elem = cd.getElement();
			if (elem.getTx() != null) {
				String electrodeName = elem.getTx().getName();
				// The electrode number is the integer after the first two characters of its name,
				// and the largest one found sets the grid extent.
				int v = Integer.parseInt(electrodeName.substring(2));
				ny = Math.max(ny, v);
			}
			if (elem.getRx() != null) {
				String electrodeName = elem.getRx().getName();
				int i = Integer.parseInt(electrodeName.substring(2));
				nx = Math.max(nx, i);
			}
		}

		//
		// these are the array initializing parts
		//
		int len;
		len = nx * INTERP_PTS + 1;
		// Each axis gets one sample per INTERP_PTS step plus an endpoint, e.g. a highest RX number
		// of 3 gives 3*4+1 = 13 samples, 0.0 to 3.0 in steps of 0.25; with no electrodes it falls
		// back to a single sample.
		xVals = new double[Math.max(1, len)];
		len = ny * INTERP_PTS + 1;
		yVals = new double[Math.max(1, len)];
		// Rows are indexed by TX (y) and columns by RX (x), which matches the zVals[y][x] order in
		// addPoint.
		zVals = new double[yVals.length][xVals.length];

		for (int i = 0; i < xVals.length; ++i)
			xVals[i] = (double) i / INTERP_PTS;
		for (int j = 0; j < yVals.length; ++j)
			yVals[j] = (double) j / INTERP_PTS;

		for (int i = 0; i < zVals.length; ++i)
			for (int j = 0; j < zVals[i].length; ++j)
				zVals[i][j] = 0;

		plotPanel = new Plot3DPanel("SOUTH");

		plotPanel.setAxisLabels("RX", "TX", "DELTA");

		int gid = plotPanel.addGridPlot("Delta", xVals, yVals, zVals);
		plotter = plotPanel.getPlot(gid);

		plotPanel.setPreferredSize(new Dimension(900, 350));
		this.add(plotPanel, BorderLayout.CENTER);
		validate();
	}

	public void addPoint(int x, int y, double val)
	{
		// x and y are grid indices, not electrode numbers; callers scale by INTERP_PTS, and an
		// index past the grid throws ArrayIndexOutOfBoundsException.
		zVals[y][x] = val;
		plotter.setData(zVals);
	}

	public static DeltaSurfacePlotter displayChannelPlot(JPanel root, Collection<Channel> chans, String propsFile)
	{
		DeltaSurfacePlotter dsp = new DeltaSurfacePlotter(propsFile);
		dsp.chgConfiguration(chans);
		dsp.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
						BorderFactory.createEmptyBorder(4, 4, 4, 4)), dsp.getBorder()));
		root.add(dsp);
		return dsp;
	}

	@Override
	public synchronized void elementDataEvent(ElementDataEvent evt)
	{
		// Only event type 0 updates the plot; other types are ignored.
		if (evt.eventType == 0)
		{
			Controller cntlr = Controller.instance();
			TimeCycle tc = cntlr.getTimeCycleBySensorIndex(evt.sensorId, evt.timeCycleId);
			if (tc == null)
				return;
			Channel cd = tc.getChannelByIndex(evt.elementId);
			if (cd == null)
				return;

			// Samples for channels not recorded by chgConfiguration are dropped.
			Channel mapCd = channels.get(Integer.parseInt(cd.getName()));
			if (mapCd == null)
				return;

			Element e = cd.getElement();
			if (e == null)
				return;
			int tx = 0, rx = 0;
			if (e.getTx() != null)
			{
				String electrodeName = e.getTx().getName();
				tx = Integer.parseInt(electrodeName.substring(2));
			}
			if (e.getRx() != null)
			{
				String electrodeName = e.getRx().getName();
				rx = Integer.parseInt(electrodeName.substring(2));
			}
			// The plotted height is the absolute gap between count and lta, e.g. count 1200 and
			// lta 1150 give 50.
			double val = Math.abs(evt.count - evt.lta);
			addPoint(rx*INTERP_PTS, tx*INTERP_PTS, val);
		}

	}

	@Override
	public synchronized void elementDataUpdate()
	{
		// The bounds refresh and repaint are deferred to the GUI update queue instead of running
		// on the event thread.
		GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable() {

			@Override
			public synchronized void run()
			{
				plotPanel.includeInBounds(plotter);
				repaint();
			}
			
		}));

		return;
	}
}
