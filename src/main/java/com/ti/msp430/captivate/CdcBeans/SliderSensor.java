package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.Tuning.ParamFactory;

/**
 * A straight slider: a wheel that does not wrap, with trim limits of its own.
 */
public class SliderSensor extends WheelSensor {

	private static final long serialVersionUID = 1L;

	@Override
	public void initTuningParams() {
		// Parameters are built only once: first the wheel's, then the slider file's into the same
		// collection.
		if (tuningParams == null) {
			super.initTuningParams();
			ParamFactory.buildParameters(CdcDesignCenter.cdcinstance().getSensorDir()
					+ "/SliderTuningParam.xml", this, tuningParams);
		}
	}

	@Override
	protected void init() {
		super.init();
		// The icon shows the slider's position and is drawn disabled.
		beanIcon = new SensorPositionDisplay(this, null);
		beanIcon.setEnabled(false);
	}
}
