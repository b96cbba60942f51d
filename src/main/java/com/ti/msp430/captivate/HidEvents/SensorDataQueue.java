package com.ti.msp430.captivate.HidEvents;

/**
 * Hands each SensorDataEvent to every registered listener, then calls sensorDataUpdate() once the queue is empty.
 */
public class SensorDataQueue {

	/**
	 * Static, so the whole program shares one queue and one listener list. A listener added here
	 * stays until it is removed.
	 */
	private static final EventQueue<SensorDataEventListener, SensorDataEvent> queue =
			new EventQueue<SensorDataEventListener, SensorDataEvent>(
					SensorDataEventListener::sensorDataEvent, SensorDataEventListener::sensorDataUpdate);

	public static void addListener(SensorDataEventListener listener) {
		queue.addListener(listener);
	}

	public static void removeListener(SensorDataEventListener listener) {
		queue.removeListener(listener);
	}

	public static void put(SensorDataEvent event) {
		queue.put(event);
	}
}
