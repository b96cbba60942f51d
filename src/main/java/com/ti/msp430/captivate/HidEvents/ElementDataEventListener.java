/*
 * Receives each element data event, then one update call once the queue drains.
 */
package com.ti.msp430.captivate.HidEvents;

public interface ElementDataEventListener {

	void elementDataEvent(ElementDataEvent e);

	void elementDataUpdate();
}
