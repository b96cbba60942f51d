package com.ti.msp430.captivate.Tuning;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.CdcBaseBean;
import com.ti.msp430.captivate.CdcBeans.Sensor;

import java.io.Serializable;

/**
 * A tuning value of a sensor or of the controller, as described in its XML file.
 */
public class TuningParam implements Serializable {

	private static final long serialVersionUID = 1L;

	// Owner id the board uses for the controller's own parameters.
	public static final int CONTROLLER_OWNER = 255;

	private final String name;
	private final int id;
	private final String group;
	private final int minVal;
	private final int maxVal;
	private final String description;
	private final CdcBaseBean owner;
	/**
	 * The only mutable field. It is not checked against minVal..maxVal here or in setCurrVal.
	 */
	private int currVal;

	public TuningParam(String name, int id, String group, int currVal, int minVal, int maxVal,
			String description, CdcBaseBean owner) {
		this.name = name;
		this.id = id;
		this.group = group;
		this.currVal = currVal;
		this.minVal = minVal;
		this.maxVal = maxVal;
		this.description = description;
		this.owner = owner;
	}

	public String getName() {
		return name;
	}

	public String getGroup() {
		return group;
	}

	public int getMinVal() {
		return minVal;
	}

	public int getMaxVal() {
		return maxVal;
	}

	public String getDescription() {
		return description;
	}

	public int getCurrVal() {
		return currVal;
	}

	public void setCurrVal(int currVal) {
		// Only changes the value in memory; writeValue sends it to the board.
		this.currVal = currVal;
	}

	// ***************************************************************************
	// Sends the current value to the board while it is connected.
	public void writeValue() {
		CdcDesignCenter dc = CdcDesignCenter.cdcinstance();
		// With no design center or no connection, nothing is sent and nothing is queued for later.
		if (dc != null && dc.isHidConnected()) {
			// Any owner that is not a Sensor, null included, writes under CONTROLLER_OWNER (255).
			int ownerId = owner instanceof Sensor ? ((Sensor) owner).getId() : CONTROLLER_OWNER;
			dc.writeParam(ownerId, id, currVal);
		}
	}
}
