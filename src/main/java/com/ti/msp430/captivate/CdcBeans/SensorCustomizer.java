/*
 * Builds the sensor editor: setObject creates a configuration grid and a tabbed pane of channel
 * views and tuning-parameter groups, all bound to the sensor's channels. Tab selection, tuning
 * mode changes and showing or hiding the component each call activateTabs. activateTabs first
 * unregisters every view from ElementDataQueue, then registers only the selected one, so at most
 * one view receives element data at a time. Accepting writes the configuration back through the
 * sensor, recomputes the controller's time cycles and refreshes the views with the new channels.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.SNR.SnrPanel;
import com.ti.msp430.captivate.Tuning.ParamFactory;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Edits a sensor: its element configuration on the left, and tabs for the channel bar chart, the
 * channel table, the SNR measurement and each group of tuning parameters.
 */
public class SensorCustomizer extends CdcBaseBeanCustomizer implements ChangeListener {

	private static final long serialVersionUID = 1L;

	protected transient JPanel leftPanel;
	protected transient JPanel sensCfgPanel;
	protected transient JTabbedPane tabbedPane;
	private transient JComboBox<Sensor.CapMode> modeBox;
	private transient JSpinner rxSpinner;
	private transient JSpinner txSpinner;
	private transient JSpinner elementSpinner;
	private transient JPanel plotTabPanel;
	private transient ChannelBarPlotter chPlotter;
	private transient ChannelTable chTable;
	private transient SnrPanel snrPanel;
	/**
	 * tuningPanels and tuningTabPanels are parallel lists: the panel at index i sits in the tab at
	 * the same index, which activateTabs relies on to map the selected tab to its panel.
	 */
	private transient ArrayList<TuningPanel> tuningPanels;
	private transient ArrayList<JPanel> tuningTabPanels;

	// **********************************************************************
	@Override
	public void setObject(Object bean) {
		super.setObject(bean);
		Sensor sensor = (Sensor) bean;

		// Two columns, label then control; zero rows lets the grid grow by one row per
		// addConfigRow call.
		sensCfgPanel = new JPanel(new GridLayout(0, 2, 6, 4));
		sensCfgPanel.setBorder(BorderFactory.createTitledBorder("Configuration"));
		modeBox = new JComboBox<Sensor.CapMode>(Sensor.CapMode.values());
		modeBox.setSelectedItem(sensor.getCapMode());
		// SpinnerNumberModel rejects a start value outside its bounds, so a sensor with no
		// elements, or with more than 64 RX, TX or elements, makes this constructor throw.
		rxSpinner = new JSpinner(new SpinnerNumberModel(sensor.getRxCount(), 1, 64, 1));
		txSpinner = new JSpinner(new SpinnerNumberModel(sensor.getTxCount(), 0, 64, 1));
		elementSpinner = new JSpinner(new SpinnerNumberModel(sensor.getElements().size(), 1, 64, 1));
		addConfigRow("Capacitance Mode", modeBox);
		addConfigRow("RX Electrodes", rxSpinner);
		addConfigRow("TX Electrodes", txSpinner);
		addConfigRow("Elements", elementSpinner);
		// Capping the grid at its preferred size keeps the vertical BoxLayout of leftPanel from
		// stretching it when position displays are added below.
		sensCfgPanel.setMaximumSize(sensCfgPanel.getPreferredSize());

		leftPanel = new JPanel();
		leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
		leftPanel.add(sensCfgPanel);
		addChildComponent(leftPanel, 0, 0, 1, 1);

		tabbedPane = new JTabbedPane();
		addChildComponent(tabbedPane, 1, 0, 1, 1, 1);
		addTabbedPanels(new Dimension(700, 400));
		// The listener is added only after all tabs exist, because adding the first tab selects it
		// and would otherwise call activateTabs before tuningPanels is built.
		tabbedPane.addChangeListener(this);
		addEmptySpace();
		// Registers the selected tab now that tabbedPane is set, and disables the configuration
		// controls if tuning mode is already on.
		setTuningMode(isTuningMode());
	}

	private void addConfigRow(String label, JComponent c) {
		sensCfgPanel.add(new JLabel(label));
		sensCfgPanel.add(c);
	}

	/**
	 * Position displays stack below the configuration grid, and validate lays the panel out again
	 * for the new child; setObject must run first, since it creates leftPanel.
	 */
	public void addSensorPositionComponent(JComponent c) {
		leftPanel.add(c);
		validate();
	}

	// **********************************************************************
	protected void addTabbedPanels(Dimension size) {
		Sensor sensor = (Sensor) bean;
		JPanel plotPanel = new JPanel(new GridLayout(1, 1));
		// Bar plot settings are kept per sensor name under the project's .plotProps folder;
		// removeNotify saves them there.
		String plotPropsName = String.format("%s/.plotProps/%s_BarPlot.props",
				DesignCenter.instance().getProjectPath(), sensor.getName());
		chPlotter = ChannelBarPlotter.displayChannelPlot(plotPanel, sensor.getChannels(),
				plotPropsName);
		plotPanel.setPreferredSize(size);
		// The tab holds the panel rather than the plotter, so activateTabs compares against this
		// panel to recognise the plot tab.
		plotTabPanel = plotPanel;
		tabbedPane.addTab("Channel Bar Chart", plotPanel);

		chTable = new ChannelTable(sensor.getChannels());
		tabbedPane.addTab("Channel Table", chTable);

		snrPanel = new SnrPanel(sensor.getChannels());
		tabbedPane.addTab("SNR", snrPanel);

		tuningPanels = new ArrayList<TuningPanel>();
		tuningTabPanels = new ArrayList<JPanel>();
		// The TreeMap orders the tuning tabs alphabetically by group name.
		TreeMap<String, TreeMap<String, TuningParam>> groups =
				ParamFactory.groupParameters(sensor.tuningParams);
		for (String groupName : groups.keySet()) {
			TuningPanel tuningPanel = new TuningPanel(groups.get(groupName));
			JPanel tab = new JPanel();
			tab.add(tuningPanel);
			tuningPanels.add(tuningPanel);
			tuningTabPanels.add(tab);
			tabbedPane.addTab(groupName, tab);
		}
	}

	// **********************************************************************
	// Only the selected tab listens for data, and only in tuning mode.
	protected void activateTabs() {
		// Clearing first leaves only the newly selected view registered, so switching from the SNR
		// tab to the table stops SNR updates.
		deactivateTabs();
		Component tab = tabbedPane.getSelectedComponent();
		if (isTuningMode()) {
			if (tab == plotTabPanel) {
				ElementDataQueue.addListener(chPlotter);
			} else if (tab == chTable) {
				ElementDataQueue.addListener(chTable);
			} else if (tab == snrPanel) {
				ElementDataQueue.addListener(snrPanel);
				snrPanel.activate(true);
			}
		}
		// Tuning tabs sit outside the tuning-mode check: activate always reloads the spinners and
		// turns on board writes only in tuning mode; indexOf is -1 for the three data tabs.
		int i = tuningTabPanels.indexOf(tab);
		if (i >= 0) {
			tuningPanels.get(i).activate(isTuningMode());
		}
	}

	protected void deactivateTabs() {
		// Removing a listener that is not registered changes nothing, so every view is cleared
		// whichever tab was active.
		ElementDataQueue.removeListener(chPlotter);
		ElementDataQueue.removeListener(chTable);
		ElementDataQueue.removeListener(snrPanel);
		snrPanel.deactivate();
		for (TuningPanel tuningPanel : tuningPanels) {
			tuningPanel.deactivate();
		}
	}

	// **********************************************************************
	// The views follow the sensor's current channels.
	protected void initTableConfig() {
		Sensor sensor = (Sensor) bean;
		// Runs after the configuration is applied, so the three data views show the channels the
		// sensor has now.
		chPlotter.chgConfiguration(sensor.getChannels());
		chTable.initDisplay(sensor.getChannels());
		snrPanel.initDisplay(sensor.getChannels());
	}

	// **********************************************************************
	// Applies the configuration panel to the sensor; the controller then reassigns the time
	// cycles.
	protected void updateSensorSettings() {
		Sensor sensor = (Sensor) bean;
		// If the elements do not fit the electrodes, configureSensorElements returns false and
		// only the status bar reports it; the time cycles and views are still recalculated.
		int elements = (Integer) elementSpinner.getValue();
		if (!sensor.configureSensorElements((Sensor.CapMode) modeBox.getSelectedItem(),
				(Integer) rxSpinner.getValue(), (Integer) txSpinner.getValue(), elements)) {
			CdcDesignCenter.setStatus(sensor.getName() + ": " + elements
					+ " elements do not fit these electrodes");
		}
		// A CaptivateException from calcTimeCycles goes to the status bar instead of out of
		// onAccept, so initTableConfig still runs.
		try {
			Controller.instance().calcTimeCycles();
		} catch (CaptivateException ex) {
			CdcDesignCenter.setStatus(ex.getMessage());
		}
		initTableConfig();
	}

	@Override
	public void onAccept() {
		updateSensorSettings();
		// An unnamed property change with null values tells pcs listeners only that the bean
		// changed.
		pcs.firePropertyChange("", null, null);
	}

	// **********************************************************************
	@Override
	public void setTuningMode(boolean enable) {
		super.setTuningMode(enable);
		// tabbedPane is null until setObject builds the panels, so earlier calls only reach the
		// superclass.
		if (tabbedPane != null) {
			activateTabs();
			// While tuning, the configuration controls are disabled, so the user cannot edit the
			// sensor's layout.
			for (Component c : sensCfgPanel.getComponents()) {
				c.setEnabled(!enable);
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		activateTabs();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registers the selected tab when the customizer is shown; removeNotify undoes this, so a
		// hidden editor keeps no listener in ElementDataQueue.
		activateTabs();
	}

	@Override
	public void removeNotify() {
		// Unregisters before saving the plot settings and before the superclass releases the
		// component.
		deactivateTabs();
		chPlotter.saveProperties();
		super.removeNotify();
	}
}
