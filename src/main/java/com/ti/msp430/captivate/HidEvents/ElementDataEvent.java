package com.ti.msp430.captivate.HidEvents;

/**
 * One element's latest values. eventType 0 carries data, 1 tells that tuning mode was entered
 * and 2 that it was left.
 */
public class ElementDataEvent {

	/**
	 * Public and mutable. Every listener receives the same object, so a change by one listener is
	 * seen by the listeners after it.
	 */
	public int eventType;
	public int sensorId;
	public int timeCycleId;
	public int elementId;
	public int count;
	public int lta;
	public boolean touchState;
	public boolean proxState;

	public ElementDataEvent(int eventType, int sensorId, int timeCycleId, int elementId,
			int count, int lta, boolean touchState, boolean proxState) {
		this.eventType = eventType;
		this.sensorId = sensorId;
		this.timeCycleId = timeCycleId;
		this.elementId = elementId;
		this.count = count;
		this.lta = lta;
		this.touchState = touchState;
		this.proxState = proxState;
	}
}
