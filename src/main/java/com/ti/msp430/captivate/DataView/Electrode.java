package com.ti.msp430.captivate.DataView;

import com.ti.msp430.DesignCenter.EndPoint;

/**
 * A sensor's electrode, named "RX" or "TX" and its number; the target of a port's connection.
 */
public class Electrode extends EndPoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction. Elements refer to electrodes by object.
	 */
	private final String name;

	public Electrode(String name) {
		super(5);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
