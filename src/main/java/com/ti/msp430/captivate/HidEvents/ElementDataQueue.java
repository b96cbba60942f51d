package com.ti.msp430.captivate.HidEvents;

/**
 * Hands each ElementDataEvent to every registered listener, then calls elementDataUpdate() once the queue is empty.
 */
public class ElementDataQueue {

	/**
	 * One queue for the whole program. A listener added here gets every element event, whatever
	 * its sensor.
	 */
	private static final EventQueue<ElementDataEventListener, ElementDataEvent> queue =
			new EventQueue<ElementDataEventListener, ElementDataEvent>(
					ElementDataEventListener::elementDataEvent, ElementDataEventListener::elementDataUpdate);

	public static void addListener(ElementDataEventListener listener) {
		queue.addListener(listener);
	}

	public static void removeListener(ElementDataEventListener listener) {
		queue.removeListener(listener);
	}

	public static void put(ElementDataEvent event) {
		queue.put(event);
	}
}
