package com.ti.msp430.captivate.DataView;

import com.ti.msp430.DesignCenter.EndPoint;

/**
 * A controller pin of a sensing block; its alias is the name the generated C code uses.
 */
public class Port extends EndPoint {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String userConfigAlias;
	/**
	 * A time cycle takes at most one channel of each block, as TimeCycle.addChannel shows.
	 */
	private final String block;

	public Port(String name, String userConfigAlias, String block) {
		super(5);
		this.name = name;
		this.userConfigAlias = userConfigAlias;
		this.block = block;
	}

	public String getName() {
		return name;
	}

	public String getUserConfigAlias() {
		return userConfigAlias;
	}

	public String getBlock() {
		return block;
	}
}
