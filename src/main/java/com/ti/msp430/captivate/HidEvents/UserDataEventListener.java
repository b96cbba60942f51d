/*
 * Callback pair for UserDataQueue: userDataEvent for each event, then userDataUpdate once the
 * queue is drained.
 */
package com.ti.msp430.captivate.HidEvents;

public interface UserDataEventListener {

	void userDataEvent(UserDataEvent e);

	void userDataUpdate();
}
