package com.ti.msp430.captivate.CdcBeans;

import java.util.EventObject;

/**
 * A sensor's new position (0xFFFF when released) and touch and proximity state.
 */
public class SensorPositionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public final int position;
	public final boolean touch;
	public final boolean prox;

	public SensorPositionEvent(Sensor sensor, int position, boolean touch, boolean prox) {
		// EventObject rejects a null source, so sensor must not be null.
		super(sensor);
		this.position = position;
		this.touch = touch;
		this.prox = prox;
	}
}
