package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Gui.GuiUpdateEvent;
import com.ti.msp430.Gui.GuiUpdateQueue;
import com.ti.msp430.Plotter.GenericPlotter;
import com.ti.msp430.Plotter.PlotSignal;
import com.ti.msp430.Plotter.ptplot.PlotPoint;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEvent;
import com.ti.msp430.captivate.HidEvents.TrackpadDataEventListener;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Dedicated class for plotting trackpad finger touches.
 */
public class TrackpadTouchPlotter extends GenericPlotter
		implements TrackpadDataEventListener								// this class listens for data events
{
	private static final long serialVersionUID = 1L;

	// Global variables
		private Sensor		sensor;
		private int			maxTouch;
		private boolean[]	connectedPt;
        private JPanel 		plotterPanel;


	// Constants
		private static final int POINTS_PERSIST =		50;
		private final static Dimension 	MAX_PLOTTER_SIZE = new Dimension(620, 320);


	public TrackpadTouchPlotter(String preferencesFile, int pointsPersist)
	{
		super(preferencesFile, pointsPersist);
	}

	public TrackpadTouchPlotter(String preferencesFile)
	{
		super(preferencesFile);
	}


	/**********
	 * init: Initialize the plot panel.
	 */
	@Override
    public void init(boolean withLegend, boolean gridLines, boolean withProps)
	{
		// Call the GenericPlotter init method to get things up and running
		super.init(withLegend, gridLines, withProps);

		// Move the plot into its own panel, placed at the left of that panel
		remove(plotter);
		plotterPanel = new JPanel();
		// The plot sits at the west of its own panel instead of filling the plotter's centre.
		plotterPanel.add(plotter, BorderLayout.WEST);
		add(plotterPanel, BorderLayout.CENTER);

	}


	/**********
	 * chgGridDisplay: Called to set how the gridlines should be displayed on the chart.  This is
	 * 		called from chgConfiguration().
	 */
	public void chgGridDisplay()
	{
		String vDisplay;

		// See if any grid lines have been previously saved or set by the user.  If we have
		//		something definite, accept it.  By default, both vertical and horizontal grid
		//		lines are shown
		vDisplay = plotterProp.getProperty("vert_data_grid");
		String hDisplay = plotterProp.getProperty("horiz_data_grid");
		// Only missing or empty settings turn grids on; saved values are left as they are.
		if (vDisplay == null || vDisplay.equals(""))		setVerticalGrid(true);
		if (hDisplay == null || hDisplay.equals(""))	setHorizontalGrid(true);
	}


	/**********
	 * chgConfiguration: Called to change the sensor settings.
	 * 
	 * @param sensor the sensor that sends trackpad data
	 * @param drawArea the drawing area for the trace
	 */
	public void chgConfiguration(Sensor sensor, Dimension drawArea)
	{
		String signalname;
		Dimension tempSize;
		double widthHeightRatio, plotWidth, plotHeight;

		// Remember the sensor
		this.sensor = sensor;
		maxTouch = ((TrackPadSensor)this.sensor).getMaxTouches();
        // At least one data set exists even when the sensor reports zero touches.
        plotter.setNumSets(Math.max(maxTouch, 1));	// one data set, even for 0 touch

		// Initialize the global variables
		connectedPt = new boolean[plotter.getNumSets()+1];

		// Add in the subset names
		for(int i=1;i<=this.maxTouch;i++) {
			// Signal names are one-based and zero-padded, for example Touch_01, and must match
			// those used in trackpadDataEvent.
			signalname = String.format("Touch_%02d", i);		// use signal_name: Touch_01, ...
			this.addSignal(signalname, "", true);			// add the subset/signal
		}

		// Set the x & y lables
		plotter.setXLabel("");
		plotter.setYLabel("");

		// For this window, the X and Y scales will be fixed - don't slide the axis or they
		//		will match the value of the touches
		setRangeType(false, false);

		// Make sure the maximum y and x values are set up
		if (plotterProp.getProperty("ymax") == null) setYRange(0.0, drawArea.getHeight());
		else									setYRange(this.getYMin(), this.getYMax());
		if (plotterProp.getProperty("xmax") == null) setXRange(0.0, drawArea.getWidth());
		else									setXRange(this.getXMin(), this.getXMax());



		// Now size the plot area.  Find the width/height ratio and then see what the width
		//		would be if we used the maximum height, limited to the maximum width
		widthHeightRatio = (getXMax() - getXMin())/(getYMax() - getYMin());
		plotWidth = MAX_PLOTTER_SIZE.height * widthHeightRatio;
		plotHeight = MAX_PLOTTER_SIZE.height;
		if (plotWidth > MAX_PLOTTER_SIZE.width) {
			plotWidth = MAX_PLOTTER_SIZE.width;
			plotHeight = MAX_PLOTTER_SIZE.width / widthHeightRatio;
	}
		tempSize = new Dimension((int)plotWidth, (int)plotHeight);

		// Set up the plotter area.  We're also going to adjust the view port to try and make the
		//		unused space around the plotting area fill most of the associated panel.
		plotter.setPlotArea(tempSize);
		// The viewport is 150 pixels smaller in each direction than the plot area.
		plotter.setViewPortSize(new Dimension(tempSize.width - 150, tempSize.height - 150));

		// Set the points persistence.
        plotter.setPointsPersistence(POINTS_PERSIST);

		// We're always going to do a measurement
		setMeasureActive(true);

		// Wipe the screen to start fresh
		eraseAllTraces();
        plotter.resetScales();

        chgGridDisplay();
		validate();
        plotter.ContinuousDataMode(true);

		return;
	}

	/**********
	 * displayPlot: Called to add a trace plot to our target panel.  This includes creating and
	 * 		configuring the plotter, adding it to the panel AND setting the border for the panel
	 *
	 * @param targetPanel: The panel where to put the plot
	 * @param sensor: The sensor providing the data
	 * @param preferencesFile: The name/path of the file to store user preferences
	 *
	 * @return: The created plotter object
	 */
	public static TrackpadTouchPlotter displayPlot(JPanel targetPanel, Sensor sensor, String preferencesFile)
	{
		Dimension tempDim;

		// Create the plotter and configure it.  Only the title is set at creation time (fixed value)
		TrackpadTouchPlotter tempPlotWin = new TrackpadTouchPlotter(preferencesFile, POINTS_PERSIST);
		tempPlotWin.init(true, false, false);
		tempPlotWin.setCurrentTitle("Trackpad Touch Trace");

		// Configure the plot
		tempDim = new Dimension(700, 700);
		tempPlotWin.chgConfiguration(sensor,tempDim);

		// Style the panel and add it in
		tempPlotWin.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createCompoundBorder(
					BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(4,4,4,4)),
					tempPlotWin.getBorder()));
		targetPanel.add(tempPlotWin);

		// Return the object reference
		return tempPlotWin;
	}


	 // ----------------------------------------------------------------------
	 //                  addSignal  between GUI properties & GenericPlotter
	 // ----------------------------------------------------------------------
	/**
	 * Add the trace signal based on setting in plotter properties.  If no value is set,
	 * 		turn on if defaultToOn is true
	 */
	void addSignal(String signal_name, String alias, boolean defaultToOn) {
	      String state = plotterProp.getProperty(signal_name);

	      boolean value = defaultToOn;
	      if (state != null) {
	         value = state.equals("on");
	      }
	      // The alias is stored even when the signal already exists.
	      plotterProp.put("Signal.alias." + signal_name, alias);

	      // add if it's not already in the list
	      if (getLegend().getSignal(signal_name) == null)
	      {
	     	 addSignal(signal_name, true, 0.0); //  add with the sign_name itself as default name
	      }

	      // set state, which is handled by checkbox feature of Legend
	      getLegend().setCheckState(signal_name, value);
	   }



	// ----------------------------------------------------------------------
	// eraseTrace - erase trace for SET - index n (signal/dataset)
	// ----------------------------------------------------------------------
	public void eraseTrace(String signalName)
	{
		PlotSignal signal;

		// Unknown signal names are ignored.
		if ((signal  = legend.getSignal(signalName)) == null)  return;
		else										eraseTrace(signal.getDataSet());
	}



	// ----------------------------------------------------------------------
	//  addPoint - after X values, dataSet index, and the point value,
	//		connect indicates if this point should be connected with a line to the
	//		previous data point.  Set this to false to "not draw" the line, meaning that
	//		this is a special point in the trace.  Set this to true to draw the line to
	//		the previous point - continuing the trace
	//	NOTE: For this method, the character string is the SIGNAL NAME (not the alias)
	// ----------------------------------------------------------------------
	public void addPoint(String signal_name, double xValue, double yValue, boolean connect)
	{
		// Local variables
		PlotSignal signal;
		PlotPoint point;
		int dataSet;

		// Find the data set associated with the signal name
		if ((signal = legend.getSignal(signal_name)) == null)			return;
		dataSet = signal.getDataSet();

		// Create the point object we want to plot then draw it
		point = new PlotPoint(xValue, yValue, connect, null, signal_name);
		plotter.addPoint(dataSet, point, false);
		return;
	}

	

	// -----------------------------------------------------------------
	// trackpadDataEvent(Trackpad data Event evt)  // implement method from
	// TrackpadDataEventListener
	// -----------------------------------------------------------------
	@Override
	public synchronized void trackpadDataEvent(TrackpadDataEvent evt) {

		if(evt.eventType == 1)
		{
			// erase previous lines
			connectedPt = new boolean[plotter.getNumSets()+1];
			this.eraseAllTraces();
	        plotter.resetScales();
		}
		if(evt.eventType == 0)
		{
			// check data, redundant? - may come from other sensor
			if (evt.id != this.sensor.getId()) {
	    		return;
	    	}
			int[] dataAry = evt.dataBuf;
			String signalname;
			int  offset, touchNo;

			// Byte 0 carries the number of touch records in this event; records start at byte 2.
			int thisTouchCount = dataAry[0];
			offset = 2;
			// The touch count comes from the event, so it must not exceed the maxTouch used to
			// size connectedPt.
			for (touchNo = 1; touchNo <= thisTouchCount; touchNo++ ) {
				int x, y;
		        x = dataAry[offset+0] + (dataAry[offset+1] << 8);
		        y = dataAry[offset+2] + (dataAry[offset+3] << 8);
				offset += 4;
				if (x != 0xffff) {				// discard released touches (0xffff)
					signalname = String.format("Touch_%02d", touchNo); 
					// When a touch reappears after release, its trace and those of later touch
					// numbers are erased before plotting.
					if (!(connectedPt[touchNo])) {		// first point after this touch was released, clear old data
						for (int nextTouch = touchNo; nextTouch <= thisTouchCount; nextTouch++) {
							this.eraseTrace(String.format("Touch_%02d", nextTouch));		// use signal_name: Touch_01, ...
						}
					}
					// The first point after a release is drawn unconnected so no line joins it to
					// the old trace.
					addPoint(signalname, x, y, connectedPt[touchNo]);
					connectedPt[touchNo] = true;
				} else {
					connectedPt[touchNo] = false; 
				}
			}
		}
		return;
	}
	@Override
	public synchronized void trackpadDataUpdate() {
        GuiUpdateQueue.put(new GuiUpdateEvent(new Runnable() {
            public synchronized void run() {
            	// Every update zooms fully out so all persisted points stay in view.
            	TrackpadTouchPlotter.this.fullZoomOut(true);				// force immediate full zoom out
				TrackpadTouchPlotter.this.repaint();
            }}));
}
}
