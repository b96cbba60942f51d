package com.ti.msp430.captivate.HidEvents;

/**
 * numPts user values sent by the board's own code. eventType as in ElementDataEvent.
 */
public class UserDataEvent {

	public int eventType;
	public int numPts;
	/**
	 * Kept as passed. numPts is not checked against data.length.
	 */
	public int[] data;

	public UserDataEvent(int eventType, int numPts, int[] data) {
		this.eventType = eventType;
		this.numPts = numPts;
		this.data = data;
	}
}
