package com.ti.msp430.captivate.DataView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Channels of one sensor measured at the same time, at most one per sensing block.
 */
public class TimeCycle implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final ArrayList<Channel> channels = new ArrayList<Channel>();
	/**
	 * Blocks already used in this cycle, kept alongside the channels so that a second channel of
	 * the same block is refused.
	 */
	private final HashSet<String> blocks = new HashSet<String>();

	public TimeCycle(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	// The channel of the i-th element of this cycle, or null.
	public Channel getChannelByIndex(int i) {
		// Out of range gives null instead of throwing.
		return i >= 0 && i < channels.size() ? channels.get(i) : null;
	}

	// Adds the channel unless the cycle already measures an element of its block.
	public boolean addChannel(Channel channel, String block) {
		// HashSet.add returns false for a block already present. A refused channel leaves the
		// cycle unchanged.
		if (!blocks.add(block)) {
			return false;
		}
		channels.add(channel);
		return true;
	}
}
