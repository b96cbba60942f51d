/*
 * Callback pair for SensorDataQueue: sensorDataEvent for each event, then sensorDataUpdate once
 * the queue is drained.
 */
package com.ti.msp430.captivate.HidEvents;

public interface SensorDataEventListener {

	void sensorDataEvent(SensorDataEvent e);

	void sensorDataUpdate();
}
