package com.ti.msp430.captivate.HidEvents;

/**
 * Hands each TrackpadDataEvent to every registered listener, then calls trackpadDataUpdate() once the queue is empty.
 */
public class TrackpadDataQueue {

	/**
	 * Static, so the whole program shares one queue and one listener list. A listener added here
	 * stays until it is removed.
	 */
	private static final EventQueue<TrackpadDataEventListener, TrackpadDataEvent> queue =
			new EventQueue<TrackpadDataEventListener, TrackpadDataEvent>(
					TrackpadDataEventListener::trackpadDataEvent, TrackpadDataEventListener::trackpadDataUpdate);

	public static void addListener(TrackpadDataEventListener listener) {
		queue.addListener(listener);
	}

	public static void removeListener(TrackpadDataEventListener listener) {
		queue.removeListener(listener);
	}

	public static void put(TrackpadDataEvent event) {
		queue.put(event);
	}
}
