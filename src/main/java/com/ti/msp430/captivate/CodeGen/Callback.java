package com.ti.msp430.captivate.CodeGen;

/**
 * Writes the lines that replace one template key, through ProjectExporter.writeBuf.
 */
public interface Callback {
	/**
	 * Runs once for each template line holding its key. What it writes replaces that whole line.
	 */
	void execute();
}
