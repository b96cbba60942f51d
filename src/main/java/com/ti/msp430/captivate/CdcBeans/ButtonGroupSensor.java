package com.ti.msp430.captivate.CdcBeans;

/**
 * A group of buttons; its position is the button touched.
 */
public class ButtonGroupSensor extends Sensor {

	private static final long serialVersionUID = 1L;

	@Override
	protected void init() {
		super.init();
		// The display shows the group's position; no background image is given.
		beanIcon = new SensorPositionDisplay(this, null);
		beanIcon.setEnabled(false);
	}
}
