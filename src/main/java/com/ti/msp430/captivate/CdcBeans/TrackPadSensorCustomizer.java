/*
 * Adds trackpad-specific views to the generic sensor customizer: a position display with a steel
 * background and a touch plot tab, with a delta surface tab that is off by default. setObject
 * builds the position display, and addTabbedPanels builds the plot tabs. The touch plotter is
 * registered on TrackpadDataQueue only in tuning mode, through addNotify, activateTabs or
 * setTuningMode, and removeNotify unregisters it and saves its plot properties. initTableConfig
 * replaces the plotter with a new one built from the same properties file.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.captivate.HidEvents.TrackpadDataQueue;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Sensor customizer for the TrackPad sensor
 * 
 */
public class TrackPadSensorCustomizer extends SensorCustomizer {

	private static final long serialVersionUID = 1L;
    /** Add a pane for plotting the delta surface values */
    private static final boolean ADD_DELTA_PLOT = false;
    /** Add a pane for plotting the trackpad touches */
    private static final boolean ADD_TRACKPAD_PLOT = true;
	/**
	 * Set in setObject; onAccept dereferences it, so setObject must run first.
	 */
	private transient TrackPadPositionDisplay trackPadPanel;
    
    private transient JPanel deltaPlotTabPanel;
    private transient JPanel deltaPlotPanel;
    private transient DeltaSurfacePlotter deltaPlotter;
    
    private transient JPanel trackpadPlotTabPanel;
    private transient JPanel trackpadPlotPanel;
    private transient TrackpadTouchPlotter trackpadPlotter;
    
	public TrackPadSensorCustomizer()
	{
	}
	
	@Override
	public void onAccept() {
		super.onAccept();
		// Rebuilds the display table after the accepted settings are applied.
		trackPadPanel.initSensorConfig();
		return;
	}

	private void addDeltaSurfacePlot(Dimension panelDimension)
	{
		Sensor thisSensor = (Sensor)this.bean;
        this.deltaPlotPanel = new JPanel();
        this.deltaPlotPanel.setLayout(new GridLayout(1,1));
        // Plot settings are stored per sensor name under the project's .plotProps folder.
        String plotPropertyPathname =
        	String.format("%s/.plotProps/%s_DeltaPlot.props",
        			DesignCenter.instance().getProjectPath(),
        			thisSensor.getName());
        this.deltaPlotter = DeltaSurfacePlotter.displayChannelPlot(
        		this.deltaPlotPanel,
        		thisSensor.getChannels(),
        		plotPropertyPathname);
		JPanel parentPanel = new JPanel();			
		JToolBar toolBar = new JToolBar("Delta Surface Plot - " + thisSensor.getName());
		toolBar.add(this.deltaPlotPanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);
		Dimension panelSize;
		// For a 600 x 400 dimension the toolbar gets a minimum of 300 x 200 and a preferred size
		// of 600 x 400, and the plot panel gets 580 x 380.
		panelSize = new Dimension(panelDimension.width/2, panelDimension.height/2);
		toolBar.setPreferredSize(panelDimension);
		toolBar.setMinimumSize(panelSize);
		panelSize = new Dimension(panelDimension.width - 20, panelDimension.height - 20);				
		this.deltaPlotPanel.setPreferredSize(panelSize);
		this.deltaPlotPanel.setMinimumSize(panelSize);
		this.deltaPlotTabPanel = new JPanel();
		this.deltaPlotTabPanel.add(parentPanel, BorderLayout.CENTER);
		this.tabbedPane.addTab("Delta Surface Plot",
				this.deltaPlotTabPanel);
	}

	private void addTrackpadPlot(Dimension panelDimension) {
		Sensor thisSensor = (Sensor)this.bean;
        this.trackpadPlotPanel = new JPanel();
        this.trackpadPlotPanel.setLayout(new GridLayout(1,1));
        // Uses the same properties path as initTableConfig, so a rebuilt plotter keeps its saved
        // settings.
        String plotPropertyPathname =
        	String.format("%s/.plotProps/%s_TrackpadPlot.props",
        			DesignCenter.instance().getProjectPath(),
        			thisSensor.getName());
        this.trackpadPlotter = TrackpadTouchPlotter.displayPlot(
        		this.trackpadPlotPanel,
        		thisSensor,
        		plotPropertyPathname);
		JPanel parentPanel = new JPanel();			
		JToolBar toolBar = new JToolBar("Trackpad Touch Plot - " + thisSensor.getName());
		toolBar.add(this.trackpadPlotPanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);
		Dimension panelSize;
		toolBar.setPreferredSize(panelDimension);
		// The plot panel is 20 pixels smaller each way than the toolbar; unlike the delta tab, no
		// minimum size is set.
		panelSize = new Dimension(panelDimension.width - 20, panelDimension.height - 20);				
		this.trackpadPlotPanel.setPreferredSize(panelSize);
		this.trackpadPlotTabPanel = new JPanel();
		this.trackpadPlotTabPanel.add(parentPanel);
		this.tabbedPane.addTab("Trackpad Touch Plot",
				this.trackpadPlotTabPanel);
	}

	@Override
	protected void addTabbedPanels(Dimension panelDimension) {
		super.addTabbedPanels(panelDimension);
		// add trackpad plot as last display tab
		if (ADD_TRACKPAD_PLOT) {
			addTrackpadPlot(panelDimension);
		}
        if (ADD_DELTA_PLOT) {
    		addDeltaSurfacePlot(panelDimension);
        }
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		// The plotter receives trackpad data only in tuning mode.
		if (this.isTuningMode()) {
			if (ADD_TRACKPAD_PLOT) {
				TrackpadDataQueue.addListener(this.trackpadPlotter);
			}
		}
	}

	@Override
	public void removeNotify() {
		if (ADD_TRACKPAD_PLOT) {
			// Unregisters whatever the mode, then saves the plot properties before the superclass
			// detaches the component.
			TrackpadDataQueue.removeListener(this.trackpadPlotter);
			// force plot properties to be saved
			this.trackpadPlotter.saveProperties();
		}
		super.removeNotify();
	}

	@Override
	protected void activateTabs() {
		super.activateTabs();
		if (this.isTuningMode()) {
			if (ADD_TRACKPAD_PLOT) {
				TrackpadDataQueue.addListener(this.trackpadPlotter);
			}
		}
	}

	@Override
	protected void initTableConfig() {
		super.initTableConfig();
		Sensor thisSensor = (Sensor)this.bean;
		// need to clear and re-setup plotter
		this.trackpadPlotPanel.remove(this.trackpadPlotter);
        String plotPropertyPathname =
        	String.format("%s/.plotProps/%s_TrackpadPlot.props",
        			DesignCenter.instance().getProjectPath(),
        			thisSensor.getName());
		this.trackpadPlotter =
        	TrackpadTouchPlotter.displayPlot(
        		this.trackpadPlotPanel,
        		thisSensor,
        		plotPropertyPathname);
		
	}

	@Override
	public void setTuningMode(boolean tuningMode) {
		super.setTuningMode(tuningMode);
		// Entering tuning mode registers the plotter and leaving it unregisters it.
		if (this.isTuningMode()) {
			if (ADD_TRACKPAD_PLOT) {
				TrackpadDataQueue.addListener(this.trackpadPlotter);
			}
		}
		else {
			if (ADD_TRACKPAD_PLOT) {
				TrackpadDataQueue.removeListener(this.trackpadPlotter);
			}
		}
	}

	@Override
	public void setObject(Object bean) {
		super.setObject(bean);
		// The generic sensor configuration panel is removed and replaced by the position display.
		this.leftPanel.remove(this.sensCfgPanel);
	    TrackPadSensor sensor = (TrackPadSensor) this.bean;
    	// brush metal background
    	java.net.URL resUrl = 
    		this.getClass().getResource("images/steel.png");
    	// The steel.png image next to this class becomes the display's background.
    	this.trackPadPanel =
    		new TrackPadPositionDisplay(sensor, resUrl);
	    this.addSensorPositionComponent(this.trackPadPanel);
	    
		// Called after the display is added, so the settings refresh includes it.
		this.updateSensorSettings();		
		return;
	}
}
