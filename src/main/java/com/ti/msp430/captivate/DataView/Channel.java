package com.ti.msp430.captivate.DataView;

import java.io.Serializable;

/**
 * An element as measured in a time cycle, with its latest count and long term average (LTA).
 * Its name is an integer string unique in the controller.
 */
public class Channel implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final Element element;
	/**
	 * Transient: count and lta are live values and read 0 after deserialization.
	 */
	private transient int count;
	private transient int lta;

	public Channel(String name, Element element) {
		this.name = name;
		this.element = element;
	}

	public String getName() {
		return name;
	}

	public Element getElement() {
		return element;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLta() {
		return lta;
	}

	public void setLta(int lta) {
		this.lta = lta;
	}

	// A touch lowers the count below the LTA by the element's touch threshold in 1/128ths of the
	// LTA.
	public int calcTouchThreshold(int lta) {
		// With an LTA of 1000 and a threshold of 10: 1000 - 10000 / 128 = 1000 - 78 = 922, using
		// integer division.
		return lta - lta * element.getTouchThreshold() / 128;
	}

	// Proximity is a drop of the sensor's Prox_Threshold counts below the LTA.
	public int calcProxThreshold(int lta) {
		// With an LTA of 1000 and a Prox_Threshold of 20, the result is 980.
		return lta - element.getSensor().getParameterValue("Prox_Threshold");
	}
}
