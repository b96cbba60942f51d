package com.ti.msp430.captivate.DataView;

/**
 * A design the device cannot hold, or a device the program cannot handle.
 */
public class CaptivateException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers here show the message to the user in the status bar.
	 */
	public CaptivateException(String message) {
		super(message);
	}
}
