package com.ti.msp430.captivate.DataView;

import com.ti.msp430.captivate.CdcBeans.Sensor;

import java.io.Serializable;

/**
 * One touch element of a sensor: its receive electrode and, in mutual mode, its transmit
 * electrode, with the latest touch and proximity state.
 */
public class Element implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Sensor sensor;
	private final Electrode rx;
	private final Electrode tx;
	/**
	 * Transient: touch and prox are live state and read false after deserialization.
	 */
	private transient boolean touch;
	private transient boolean prox;

	public Element(String name, Sensor sensor, Electrode rx, Electrode tx) {
		this.name = name;
		this.sensor = sensor;
		this.rx = rx;
		this.tx = tx;
	}

	public String getName() {
		return name;
	}

	public Sensor getSensor() {
		return sensor;
	}

	public Electrode getRx() {
		return rx;
	}

	public Electrode getTx() {
		return tx;
	}

	/**
	 * Every element of a sensor shares the sensor's Touch_Threshold.
	 */
	public int getTouchThreshold() {
		return sensor.getParameterValue("Touch_Threshold");
	}

	public boolean getTouch() {
		return touch;
	}

	public void setTouch(boolean touch) {
		this.touch = touch;
	}

	public boolean getProx() {
		return prox;
	}

	public void setProx(boolean prox) {
		this.prox = prox;
	}
}
