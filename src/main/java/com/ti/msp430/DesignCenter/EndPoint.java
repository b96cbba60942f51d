package com.ti.msp430.DesignCenter;

import java.io.Serializable;

/**
 * A place on a bean where a connection starts or ends. Ports and electrodes have data type 5.
 */
public class EndPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int dataType;

	public EndPoint(int dataType) {
		// Fixed for the end point's life; there is no setter.
		this.dataType = dataType;
	}

	public int getDataType() {
		return dataType;
	}
}
