package com.ti.msp430.captivate.HidEvents;

/**
 * A sensor's data bytes: [0..1] position low byte first (0xFFFF when released), [3] flags
 * (bit 0 touch, bit 2 prox). eventType as in ElementDataEvent.
 */
public class SensorDataEvent {

	public int eventType;
	public int id;
	/**
	 * The array is kept as passed, not copied, so later writes to it show through.
	 */
	public int[] dataBuf;

	public SensorDataEvent(int eventType, int id, int[] dataBuf) {
		this.eventType = eventType;
		this.id = id;
		this.dataBuf = dataBuf;
	}
}
