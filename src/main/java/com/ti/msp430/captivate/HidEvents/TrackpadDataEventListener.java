/*
 * Callback pair for TrackpadDataQueue: trackpadDataEvent for each event, then trackpadDataUpdate
 * once the queue is drained.
 */
package com.ti.msp430.captivate.HidEvents;

public interface TrackpadDataEventListener {

	void trackpadDataEvent(TrackpadDataEvent e);

	void trackpadDataUpdate();
}
