/*
 * Proximity sensor that loads extra tuning parameters once and limits itself to a single element.
 * Its display is a reusable top panel that wraps a ProxSensorPositionDisplay;
 * updateSensorButtonPanel creates the display lazily and refreshes it after each element
 * configuration. That panel also serves as the bean icon.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.Tuning.ParamFactory;

import java.awt.BorderLayout;
import java.beans.Beans;

import javax.swing.JPanel;

public class ProxSensor extends Sensor {
	private final static long serialVersionUID = 1L;

	transient private JPanel topPanel;
	transient private ProxSensorPositionDisplay proxPanel;

	public void initTuningParams() {
		// The null check keeps the parameter file from being loaded more than once.
		if (tuningParams == null) {
			super.initTuningParams();
			ParamFactory.buildParameters(
					CdcDesignCenter.cdcinstance().getSensorDir()
							+ "/ProxTuningParam.xml", this, tuningParams);
		}
	}

	@Override
	public Object clone() {
		ProxSensor pls = (ProxSensor) super.clone();
		// Clearing the panels makes the copy build its own display on its next update instead of
		// sharing Swing components with the original.
		pls.topPanel = null;
		pls.proxPanel = null;
		return pls;
	}

	/**
	 * Associates the channels with the prox object and configures them for the
	 * desired mode
	 *
	 * @param mode
	 * @param rxCount
	 * @param txCount
	 * @param elementCount
	 * @return result of the base sensor configuration
	 */
	public boolean configureSensorElements(CapMode mode, int rxCount, int txCount,
			int elementCount) {
		boolean retval = super.configureSensorElements(mode, rxCount, txCount,
				elementCount);
		// The display is refreshed after the base configuration so it reflects the new elements.
		updateSensorButtonPanel();
		return retval;
	}

	private JPanel createProxDisplay() {
		if (topPanel == null) {
			topPanel = new JPanel();
			topPanel.setOpaque(false);
		}
		// The top panel is reused, so it is emptied first to keep old displays from stacking up.
		topPanel.removeAll();
		proxPanel = new ProxSensorPositionDisplay(this, null);
		topPanel.setMinimumSize(proxPanel.getMinimumSize());
		topPanel.setPreferredSize(proxPanel.getMinimumSize());
		topPanel.add(proxPanel, BorderLayout.CENTER);
		return topPanel;
	}

	public JPanel updateSensorButtonPanel() {
		if (proxPanel == null) {
			createProxDisplay();
		}
		if (proxPanel != null) {
			proxPanel.initSensorConfig();
			topPanel.validate();
			topPanel.setPreferredSize(proxPanel.getPreferredSize());
			guiEventNotify(3);
		}
		return topPanel;
	}

	/**
	 * Display a sketch of the button layout when in GUI design mode
	 */
	public void updateIcon() {
		if (Beans.isDesignTime()) {
			beanIcon = updateSensorButtonPanel();
			// If no panel is available, the base class icon is used instead.
			if (beanIcon == null) {
				super.updateIcon();
			}
		}
	}

	protected void init() {
		super.init();
		maxElements = 1;
		beanIcon = updateSensorButtonPanel();
		// The panel is disabled because it serves only as the bean icon.
		beanIcon.setEnabled(false);
	}

}
