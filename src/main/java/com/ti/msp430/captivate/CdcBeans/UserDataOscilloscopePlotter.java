/*
 * Plots user log data as up to 29 numbered channels on a scrolling oscilloscope-style plot.
 * displayPlot builds the plotter, runs init before chgConfiguration, sizes and borders it, and
 * adds it to the given panel. Each userDataEvent adds one point per channel, with the shared
 * sample counter as the x value. userDataUpdate then queues a full zoom-out and repaint through
 * the GUI update queue.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.captivate.HidEvents.UserDataEvent;
import com.ti.msp430.captivate.HidEvents.UserDataEventListener;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class UserDataOscilloscopePlotter extends GenericPlotter implements UserDataEventListener
{
	private static final long serialVersionUID = 1L;
	// Number of points kept by the plotter
	private static final int POINTS_PERSIST = 1000;
		
	// Number of data sets (channels) plotted
	private static final int MAX_DATA_SETS = 29;
	
	/**
	 * Current count of total incoming data samples  
	 */
	private double sampleNum = 0;
		
	// Last received event
	private UserDataEvent currEvent;
	
	   
	public UserDataOscilloscopePlotter(String propsFile, int pointsPersist)
	{
		super(propsFile, pointsPersist);
	}

	public UserDataOscilloscopePlotter(String propsFile)
	{
		super(propsFile);
	}


	/* (non-Javadoc)
	 * @see com.ti.msp430.Plotter.GenericPlotter#init(boolean, boolean, boolean)
	 */
	public void init(boolean showGrid, boolean showLegend, boolean showTitle)
	{
		super.init(showGrid, showLegend, showTitle);
	}


	/**
	 * Sets a grid only when its property is missing or empty, so any stored grid setting is left
	 * as it is.
	 */
	public void chgGridDisplay() 
	{
		// Apply default grid settings when none are stored
		String verticalGrid = plotterProp.getProperty("vert_data_grid");
		String horizontalGrid = plotterProp.getProperty("horiz_data_grid");
		if (verticalGrid == null || verticalGrid.equals(""))
		{
			setVerticalGrid(false);
		}
		if (horizontalGrid == null || horizontalGrid.equals(""))
		{
			setHorizontalGrid(true);
		}
	}

	/* (non-Javadoc)
	 * @see com.ti.msp430.Plotter.GenericPlotter#chgConfiguration()
	 */
	public void chgConfiguration()
	{
		plotter.setNumSets(MAX_DATA_SETS);
		
		for (int i = 0; i < MAX_DATA_SETS; i++)
		{		
			// Channel names are zero-padded to three digits, "000" through "028". They serve as
			// both property keys and legend keys.
			String signal = String.format("%03d", i);
			addSignal(signal, "", true);
		}
		
		// Clear the axis labels.
		plotter.setXLabel("");
		plotter.setYLabel("");
		
		// Without a stored "yrangetype", both range types are set to true. Otherwise the stored
		// range types and axis limits are restored.
		if (plotterProp.getProperty("yrangetype") == null)
		{
			setRangeType(true, true);
		}
		else
		{
			setRangeType(getXRangeType(), getYRangeType());
			this.setYRange(getYMin(), getYMax());
			this.setXRange(getXMin(), getXMax());
		}

		// Sets the plot graph points persistence.
		plotter.setPointsPersistence(POINTS_PERSIST);
		setMeasureActive(true);
		eraseAllTraces();
		plotter.resetScales();
		chgGridDisplay();
		this.validate();
		// Sets us into continuous data mode.
		plotter.ContinuousDataMode(true);
	}
	
    void addSignal(String signal, String alias, boolean state)
    {
		String boolStr = plotterProp.getProperty(signal);
		boolean set = state;

		// A stored value overrides the state argument: only "on" checks the signal, and any other
		// stored text unchecks it.
		if (boolStr != null)
			set = boolStr.equals("on");

		plotterProp.put("Signal.alias." + signal, alias);

		// Adds the legend entry only when none exists, so repeated configuration does not
		// duplicate signals.
		if (getLegend().getSignal(signal) == null)
			addSignal(signal, true, 0.0);

		getLegend().setCheckState(signal, set);
	}
    
    
	public void addPoint(int ch,double xVal, double yVal,boolean preserve)
	{
		// Tags the point with its channel number as text.
		PlotPoint tmpPoint = new PlotPoint(xVal,yVal,preserve,null,String.valueOf(ch));
		plotter.addPoint(ch, tmpPoint, false);
	}


	public static UserDataOscilloscopePlotter displayPlot(JPanel topPanel, String propsFile)
	{
		UserDataOscilloscopePlotter plotter = new UserDataOscilloscopePlotter(propsFile, POINTS_PERSIST);
		plotter.init(true, false, true);
		plotter.setCurrentTitle("User Log Data");
		plotter.chgConfiguration();
		plotter.setPreferredSize(new Dimension(900, 350));
		plotter.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
																									 BorderFactory.createEmptyBorder(4, 4, 4, 4)),
																 plotter.getBorder()));
	
		
		topPanel.add(plotter);
		return plotter;
	}


	/* (non-Javadoc)
	 * @see com.ti.msp430.captivate.HidEvents.UserDataEventListener#userDataEvent(com.ti.msp430.captivate.HidEvents.UserDataEvent)
	 */
	@Override
	public synchronized void userDataEvent(UserDataEvent e) 
	{	
		// Only event type 0 is plotted; other event types are ignored.
		if (e.eventType == 0)
		{
			for (int count = 0; count < e.numPts; count++)
			{
				// Channel index equals the array index. For example, an event with numPts 3 while
				// sampleNum is 5 adds (5, data[0]) to channel 0, (5, data[1]) to channel 1, and
				// (5, data[2]) to channel 2.
				addPoint(count, sampleNum, e.data[count], true);
			}
			
			sampleNum++;
		}
	}


	/* (non-Javadoc)
	 * @see com.ti.msp430.captivate.HidEvents.UserDataEventListener#userDataUpdate()
	 */
	@Override
	public synchronized void userDataUpdate() 
	{
		// Only posts the zoom and repaint work to the update queue; the work runs when that queue
		// executes it.
		GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable()
		{
			/* (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			public synchronized void run()
			{
				// Zoom out fully so all plotted data is visible.
				fullZoomOut(true);
				repaint();
			}
		}));
	}
}
