package com.ti.msp430.captivate.HidEvents;

/**
 * A trackpad's data bytes: [0] number of touch records, [1] gesture, then four bytes a touch
 * (x low, x high, y low, y high; x 0xFFFF when released). eventType as in ElementDataEvent.
 */
public class TrackpadDataEvent {

	private static final String[] GESTURES = { "No Gesture Detected", "Tap", "Double Tap",
			"Swipe Left", "Swipe Right", "Swipe Up", "Swipe Down" };

	public int eventType;
	public int id;
	public int[] dataBuf;

	public TrackpadDataEvent(int eventType, int id, int[] dataBuf) {
		this.eventType = eventType;
		this.id = id;
		this.dataBuf = dataBuf;
	}

	public int getGesture() {
		// A buffer shorter than two bytes has no gesture byte, so it counts as 0, "No Gesture
		// Detected".
		return dataBuf.length > 1 ? dataBuf[1] : 0;
	}

	public String getGestureString() {
		int gesture = getGesture();
		// A code past the table, e.g. 9, shows as "Gesture 9" and is not an error.
		return gesture < GESTURES.length ? GESTURES[gesture] : "Gesture " + gesture;
	}
}
