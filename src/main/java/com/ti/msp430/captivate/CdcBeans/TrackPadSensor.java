/*
 * Provides a trackpad sensor bean that records how many simultaneous touches it tracks and lazily
 * builds a TrackPadPositionDisplay as its icon panel. Configuration changes, init and design-time
 * icon updates all go through updateSensorButtonPanel, which creates the display once and then
 * refreshes it.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.Tuning.ParamFactory;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JPanel;

/**
 * TrackPad sensor for MSP430 Capactive Touch Applications.
 */

public class TrackPadSensor extends Sensor {

	private static final long serialVersionUID = -5413168058540914354L;
	
	/**
	 * Stays 1 unless the int constructor gives another count; it sets the display's table columns.
	 */
	private int maxTouches = 1;

	/**
	 * Transient, so the panels are not serialized and are rebuilt on demand.
	 */
	private transient JPanel topPanel;
	private transient TrackPadPositionDisplay trackPadPanel;

	public TrackPadSensor() {
		super();
		maxTouches = 1;
		return;
	}
	
	/**
	 * New Trackpad Sensor with maxTouches.
	 * to track simultaneously.
	 * 
	 * @param maxTouches the maximum number of touches that can be detected
	 */
	public TrackPadSensor(int maxTouches) {
		super();
		this.maxTouches = maxTouches;
		return;
	}
	
	/** 
	 * obtain a clone of the sensor.
	 * @return a clone of the sensor.
	 */
	@Override
	public Object clone() {
		// Clears the display references so the clone builds its own panels instead of sharing this
		// sensor's Swing components.
		TrackPadSensor sensor = (TrackPadSensor)super.clone();
		sensor.topPanel = null;
		sensor.trackPadPanel = null;
		return sensor;
	}

	/**
	 * Gets the maximum number of touches the sensor can track
	 * @return the maxTouches
	 */
	public int getMaxTouches() {
		return this.maxTouches;
	}
	
	/**
	 * initialize tuning parameters.
	 * @see com.ti.msp430.captivate.CdcBeans.Sensor#initTuningParams()
	 */
	@Override
    public void initTuningParams()
    {
    	// Runs only while tuningParams is null; the superclass creates the collection, then the
    	// parameters are read from TrackPadTuningParam.xml in the sensor directory.
    	if (tuningParams == null) {
    		super.initTuningParams();
    		String workDir =
    			CdcDesignCenter.cdcinstance().getSensorDir();
    		ParamFactory.buildParameters(workDir + "/TrackPadTuningParam.xml",this,tuningParams);
    	}
    }
	
	public TrackPadPositionDisplay getTrackPadDisplay() {
		return this.trackPadPanel;
	}
	
	@Override
	public boolean configureSensorElements(CapMode mode,
			int rxCount, 
			int txCount,
			int elementCount) {
		boolean results =  super.configureSensorElements(mode, rxCount, txCount, elementCount);
		// Refreshes the display so it follows the new element configuration.
		this.updateSensorButtonPanel();
		return results;
	}


	private JPanel createTrackPadDisplay() {
		if (this.topPanel == null) {
			this.topPanel = new JPanel();
			this.topPanel.setOpaque(false);
		}
		// The outer panel is reused, but its content is replaced by a new display sized from that
		// display's minimum size.
		this.topPanel.removeAll();
		
		this.trackPadPanel = new TrackPadPositionDisplay(this, null);
		this.topPanel.setMinimumSize(this.trackPadPanel.getMinimumSize());
		this.topPanel.setPreferredSize(this.trackPadPanel.getMinimumSize());
		this.topPanel.add(this.trackPadPanel, BorderLayout.CENTER);
		return this.topPanel;
	}

	public JPanel updateSensorButtonPanel() {
		// Creates the display on first use, then always reinitializes it from the current touch
		// count before notifying listeners.
		if (this.trackPadPanel == null) {
			createTrackPadDisplay();
		}
		if (this.trackPadPanel != null) {
			this.trackPadPanel.initSensorConfig();
			this.topPanel.validate();
			this.topPanel.setPreferredSize(this.trackPadPanel.getPreferredSize());
			guiEventNotify(3);
		}
		return this.topPanel;
	}

	@Override
	public void updateIcon() {
		// Changes the icon only at design time.
		if (Beans.isDesignTime()) {
			this.beanIcon = this.updateSensorButtonPanel();
			if (this.beanIcon == null) {
				super.updateIcon();
			}
		}
	}
	
	@Override
    protected void init()
	{
		super.init();
		this.beanIcon = this.updateSensorButtonPanel();
		// The icon panel is shown disabled.
		this.beanIcon.setEnabled(false);
	}

}
