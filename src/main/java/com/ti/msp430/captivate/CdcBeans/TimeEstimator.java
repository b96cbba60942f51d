package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.DataView.TimeCycle;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Estimates how long the controller takes to measure each time cycle: the cycle's sensor's
 * Conversion_Count at the device's conversion clock, plus the device's fixed overhead a cycle.
 */
public class TimeEstimator {

	private final List<TimeCycle> timeCycles;
	private final int conversionClockKHz;
	private final int cycleOverheadUs;

	public TimeEstimator(List<TimeCycle> timeCycles, int conversionClockKHz, int cycleOverheadUs) {
		this.timeCycles = timeCycles;
		this.conversionClockKHz = conversionClockKHz;
		this.cycleOverheadUs = cycleOverheadUs;
	}

	// Time cycle name -> estimated scan time in microseconds, in cycle order.
	public LinkedHashMap<String, Double> getCycleTimes() {
		LinkedHashMap<String, Double> times = new LinkedHashMap<String, Double>();
		for (TimeCycle cycle : timeCycles) {
			// All channels of a cycle belong to one sensor, so the first stands for the cycle. A
			// cycle without channels throws here.
			Sensor sensor = cycle.getChannels().get(0).getElement().getSensor();
			// For example, a Conversion_Count of 100 at 2000 kHz with 20 us of overhead gives 100
			// * 1000 / 2000 + 20 = 70 us. The 1000.0 keeps the division in double.
			times.put(cycle.getName(), sensor.getParameterValue("Conversion_Count") * 1000.0
					/ conversionClockKHz + cycleOverheadUs);
		}
		return times;
	}
}
