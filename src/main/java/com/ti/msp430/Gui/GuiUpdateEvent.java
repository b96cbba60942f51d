package com.ti.msp430.Gui;

/**
 * A piece of GUI work, handed to GuiUpdateQueue so it runs on the Swing event thread.
 */
public class GuiUpdateEvent {

	/**
	 * Package-private: only GuiUpdateQueue runs it.
	 */
	final Runnable runnable;

	public GuiUpdateEvent(Runnable runnable) {
		this.runnable = runnable;
	}
}
