package com.ti.msp430.captivate.HidEvents;

/**
 * Hands each UserDataEvent to every registered listener, then calls userDataUpdate() once the queue is empty.
 */
public class UserDataQueue {

	/**
	 * Static, so the whole program shares one queue and one listener list. A listener added here
	 * stays until it is removed.
	 */
	private static final EventQueue<UserDataEventListener, UserDataEvent> queue =
			new EventQueue<UserDataEventListener, UserDataEvent>(
					UserDataEventListener::userDataEvent, UserDataEventListener::userDataUpdate);

	public static void addListener(UserDataEventListener listener) {
		queue.addListener(listener);
	}

	public static void removeListener(UserDataEventListener listener) {
		queue.removeListener(listener);
	}

	public static void put(UserDataEvent event) {
		queue.put(event);
	}
}
