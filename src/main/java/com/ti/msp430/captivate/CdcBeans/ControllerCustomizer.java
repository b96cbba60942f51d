/*
 * A Swing editor for a Controller bean that lets the user pick a device, set compile-time and
 * communication options, and watch live channel data. setObject builds a top row of three option
 * groups above a tabbed pane holding configuration, scan time estimate, channel bar chart, channel
 * table and one tab per tuning parameter group. actionPerformed writes each control change back
 * into the Controller, and choosing another device reloads its device.xml and rebuilds the tuning
 * tabs. activateTabs registers views with ElementDataQueue only in tuning mode and deactivateTabs
 * unregisters them; tab changes, addNotify, removeNotify and setTuningMode drive both. setObject
 * must run first, since every later call dereferences the fields it creates.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.DesignCenter.DcBeanWrapperEvent;
import com.ti.msp430.DesignCenter.DesignCenter;
import com.ti.msp430.Gui.HtmlLinkLabel;
import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Holds its UI in transient fields, so they exist only after setObject has built them on this
 * instance.
 */
public class ControllerCustomizer extends CdcBaseBeanCustomizer implements
		ActionListener, ItemListener, DocumentListener, ChangeListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Parallel to controllerXmlPaths: entry i is a device directory name and entry i there is that
	 * directory's device.xml path, so the device combo box index selects the path.
	 */
	private transient ArrayList<String> controllerOptions;
	private transient ArrayList<String> controllerXmlPaths;
	private transient JComboBox controllerComboBox;
	private transient JCheckBox enableNoiseImmunity;
	private transient HtmlLinkLabel showDeviceDataSheet;
	private transient JTabbedPane tabbedPane;
	private transient JPanel plotPanel;
	/**
	 * Assigned by both addChannelBarChart and addTimeEstimatorChart; setObject builds the bar
	 * chart second, so this ends up holding the bar chart tab that activateTabs compares against.
	 */
	private transient JPanel plotTabPanel;
	private transient ChannelBarPlotter chPlotter;
	private transient JPanel timeEstPlotPanel;
	private transient TimeEstimatorPlotter timeEstPlotter;
	private transient JPanel targetCommPanel;
	private transient JCheckBox connectButton;
	private transient JComboBox commInterfaceComboBox;
	private transient JComboBox sensorComboBox;
	private transient JPanel configTabPanel;
	private transient ControllerConfig controllerConfig;
	private transient JPanel chTablePanel;
	private transient JPanel chTableTabPanel;
	private transient ChannelTable chTable;
	/**
	 * Kept parallel to tuningTabPanels: the panel at index i sits inside the tab at index i, which
	 * activateTabs relies on when matching the selected tab.
	 */
	private transient ArrayList<TuningPanel> tuningPanels;
	private transient ArrayList<JPanel> tuningTabPanels;

	public ControllerCustomizer() {
	}

	/**
	 * Scans the device directory and treats each child holding a device.xml as a selectable
	 * device; if the directory does not exist both lists stay empty.
	 */
	public void buildControllerOptions() {
		controllerOptions = new ArrayList<String>();
		controllerXmlPaths = new ArrayList<String>();
		File library = new File(CdcDesignCenter.cdcinstance().getDeviceDir());
		if (library.exists()) {
			// sort the controllers
			File[] beanDirs = library.listFiles();
			// Sorting the File array orders devices by pathname, so the combo box is alphabetical
			// and both lists are filled in the same order.
			Arrays.sort(beanDirs);
			// list all dirs in the controller dir
			for (File beanDir : beanDirs) {
				File initialStateFile = new File(beanDir.getAbsolutePath()
						+ "/device.xml");
				// Children without device.xml are skipped for both lists at once, keeping their
				// indexes aligned.
				if (initialStateFile.exists()) {
					// its a controller because it has a device.xml file
					// store the full path to the initial state file
					controllerXmlPaths.add(initialStateFile.getAbsolutePath());
					// remember the controller's name
					controllerOptions.add(beanDir.getName());
				}
			}
		}
	}

	/**
	 * Points the documentation link at the current device name; it is called again after a device
	 * change so the link follows the new device.
	 */
	public void initConfigOptions() {
		// bean holds the object passed to setObject, which must be a Controller.
		Controller controller = (Controller) bean;
		showDeviceDataSheet.setLink("http://www.ti.com/product/"
				+ controller.getDeviceName());
	}

	/**
	 * Builds the bar chart tab; its plot settings live in a per-controller file, e.g. a controller
	 * named "Ctl1" uses "<project>/.plotProps/Ctl1_BarPlot.props", which removeNotify saves back.
	 */
	private void addChannelBarChart(Dimension size) {
		Controller controller = (Controller) bean;
		plotPanel = new JPanel();
		plotPanel.setLayout(new GridLayout(1, 1));
		String plotPropsName = String.format("%s/.plotProps/%s_BarPlot.props",
				DesignCenter.instance().getProjectPath(), controller.getName());
		chPlotter = ChannelBarPlotter.displayChannelPlot(plotPanel,
				controller.getChannels(), plotPropsName);

		// setup a parent panel to hold the tool bar. this absorbs some of the
		// resize stretching
		JPanel parentPanel = new JPanel();
		JToolBar toolBar = new JToolBar("Channel Bar Chart - "
				+ controller.getName());
		toolBar.add(plotPanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);

		// With the 950x400 tab size the toolbar may shrink to 475x200, while the plot panel inside
		// is fixed at 930x380, 20 pixels smaller each way.
		Dimension min = new Dimension(size.width / 2, size.height / 2);
		toolBar.setPreferredSize(size);
		toolBar.setMinimumSize(min);
		size = new Dimension(size.width - 20, size.height - 20);
		plotPanel.setPreferredSize(size);
		plotPanel.setMinimumSize(size);

		plotTabPanel = new JPanel();
		plotTabPanel.add(parentPanel, BorderLayout.CENTER);
		tabbedPane.addTab("Channel Bar Chart", plotTabPanel);
	}

	private void addTimeEstimatorChart(Dimension size) {
		Controller controller = (Controller) bean;
		timeEstPlotPanel = new JPanel();
		timeEstPlotPanel.setLayout(new GridLayout(1, 1));
		// Must come after timeEstPlotPanel is created, because updateTimeEstimatorPlot places the
		// new plotter into that panel.
		updateTimeEstimatorPlot(controller);

		// setup a parent panel to hold the tool bar. this absorbs some of the
		// resize stretching
		JPanel parentPanel = new JPanel();
		JToolBar toolBar = new JToolBar("Scan Time Estimate");
		toolBar.add(timeEstPlotPanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);

		Dimension min = new Dimension(size.width / 2, size.height / 2);
		toolBar.setPreferredSize(size);
		toolBar.setMinimumSize(min);
		size = new Dimension(size.width - 20, size.height - 20);
		timeEstPlotPanel.setPreferredSize(size);
		timeEstPlotPanel.setMinimumSize(size);

		plotTabPanel = new JPanel();
		plotTabPanel.add(parentPanel, BorderLayout.CENTER);
		tabbedPane.addTab("Scan Time Estimate", plotTabPanel);
	}

	private void addChannelTable(Dimension size) {
		Controller controller = (Controller) bean;
		chTablePanel = new JPanel();
		chTablePanel.setLayout(new GridLayout(1, 1));
		// The table is built from the same channel collection as the bar chart;
		// cdcBeanWrapperUpdate re-feeds it when the channels change.
		chTable = new ChannelTable(controller.getChannels());
		chTablePanel.add(chTable);

		// setup a parent panel to hold the tool bar. this absorbs some of the
		// resize stretching
		JPanel parentPanel = new JPanel();
		JToolBar toolBar = new JToolBar("Channel Table - "
				+ controller.getName());
		toolBar.add(chTablePanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);

		Dimension min = new Dimension(size.width / 2, size.height / 2);
		toolBar.setPreferredSize(size);
		toolBar.setMinimumSize(min);
		size = new Dimension(size.width - 20, size.height - 20);
		chTablePanel.setPreferredSize(size);
		chTablePanel.setMinimumSize(size);

		chTableTabPanel = new JPanel();
		chTableTabPanel.add(parentPanel, BorderLayout.CENTER);
		tabbedPane.addTab("Channel Table", chTableTabPanel);
	}

	/**
	 * Each call appends to tuningPanels and tuningTabPanels together, so their indexes always
	 * match; the tab is titled with the group name.
	 */
	private void addTuningPanel(final String title, final Dimension size,
			final TreeMap<String, TuningParam> params) {
		Controller controller = (Controller) bean;
		TuningPanel tuningPanel = new TuningPanel(params);
		tuningPanels.add(tuningPanel);

		// setup a parent panel to hold the tool bar. this absorbs some of the
		// resize stretching
		JPanel parentPanel = new JPanel();
		JToolBar toolBar = new JToolBar(title + " Parameters - "
				+ controller.getName());
		toolBar.add(tuningPanel);
		parentPanel.add(toolBar, BorderLayout.PAGE_START);

		// Unlike the chart and table tabs, the full size goes straight to the tuning panel with no
		// 20-pixel reduction.
		tuningPanel.setPreferredSize(size);
		tuningPanel.setMinimumSize(size);

		JPanel tmpPanel = new JPanel();
		tuningTabPanels.add(tmpPanel);
		tmpPanel.add(parentPanel, BorderLayout.CENTER);
		tabbedPane.addTab(title, tmpPanel);
	}

	private void addConfigPanel(Dimension size) {
		configTabPanel = new JPanel();
		// A 1x1 grid makes the single ControllerConfig fill the whole tab.
		configTabPanel.setLayout(new GridLayout(1, 1));
		controllerConfig = new ControllerConfig();
		configTabPanel.add(controllerConfig);
		tabbedPane.addTab("Configure Connections", configTabPanel);
	}

	/**
	 * Rebuilds the sensor list as "None" plus every sensor name, first clearing the controller's
	 * sensor and restoring it only if the old name still exists. Example: old "Prox" with sensors
	 * Btn and Prox gives None, Btn, Prox with Prox selected; if Prox was removed, "None" stays
	 * selected and the controller keeps null.
	 */
	private void initWakeOnProxSensorComboBox(Controller controller) {
		String ss = controller.getWakeOnProximitySensor();
		sensorComboBox.removeAllItems();
		sensorComboBox.addItem("None");
		sensorComboBox.setSelectedItem("None");
		controller.setWakeOnProximitySensor(null);

		for (String s : controller.getSensors().keySet()) {
			sensorComboBox.addItem(s);
			if (s.equals(ss)) {
				sensorComboBox.setSelectedItem(s);
				controller.setWakeOnProximitySensor(s);
			}
		}
	}

	@Override
	public void setObject(java.lang.Object bean) {
		super.setObject(bean);
		// add components to this JPanel when its time comes to render
		setPreferredSize(new Dimension(1000, 600));

		// The bean must be a Controller; every handler below casts it the same way.
		Controller controller = (Controller) bean;

		// a place to hold the option groups above the tabs
		JPanel tabsPanel = new JPanel();
		tabsPanel.setLayout(new GridBagLayout());
		GridBagConstraints tabsGbc = new GridBagConstraints();
		tabsGbc.fill = GridBagConstraints.HORIZONTAL;
		tabsGbc.anchor = GridBagConstraints.NORTHWEST;
		tabsGbc.weightx = 1.0;
		tabsGbc.weighty = 1.0;
		tabsGbc.gridwidth = 1;
		tabsGbc.gridheight = 1;
		addChildComponent(tabsPanel, 0, 0, 1, 1);

		// begin constructing components that go into the Tabs panel
		// GridBaggin does a fine job with this although it is something of a
		// cryptic way to construct a UI
		JPanel configPanel = new JPanel();
		configPanel
				.setBorder(BorderFactory.createTitledBorder("Configuration"));
		configPanel.setLayout(new BoxLayout(configPanel, BoxLayout.Y_AXIS));
		tabsGbc.gridx = 0;
		tabsGbc.gridy = 0;
		tabsPanel.add(configPanel, tabsGbc);

		JPanel controllerPanel = new JPanel();
		controllerPanel.setLayout(new BoxLayout(controllerPanel,
				BoxLayout.X_AXIS));
		controllerPanel.add(new JLabel("Device"));
		controllerPanel.add(Box.createHorizontalGlue());
		// Must run before the combo box is created, since the box is filled from
		// controllerOptions.
		buildControllerOptions();
		controllerComboBox = new JComboBox(controllerOptions.toArray());
		// The initial selection is made before the listener is attached, so opening the editor
		// does not go through updateControllerSettings here.
		controllerComboBox.setSelectedItem(controller.getName());
		controllerComboBox.addActionListener(this);
		controllerPanel.add(controllerComboBox);
		configPanel.add(controllerPanel);

		JPanel documentationPanel = new JPanel();
		documentationPanel.setLayout(new BoxLayout(documentationPanel,
				BoxLayout.X_AXIS));
		showDeviceDataSheet = new HtmlLinkLabel("Show Device Documentation",
				"http://www.ti.com/product/" + controller.getDeviceName());
		documentationPanel.add(showDeviceDataSheet);
		configPanel.add(documentationPanel);
		initConfigOptions();

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(BorderFactory
				.createTitledBorder("Compile Time Options"));
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		JPanel enableNoiseImmPanel = new JPanel();
		enableNoiseImmPanel.setLayout(new BoxLayout(enableNoiseImmPanel,
				BoxLayout.X_AXIS));
		enableNoiseImmPanel.add(new JLabel("Enable Noise Immunity"));
		enableNoiseImmPanel.add(Box.createHorizontalGlue());
		enableNoiseImmunity = new JCheckBox();
		enableNoiseImmunity.addActionListener(this);
		// setSelected on a check box fires no action event, so loading the saved value does not
		// write it back.
		enableNoiseImmunity.setSelected(controller.isEnableNoiseImmunity());
		enableNoiseImmPanel.add(enableNoiseImmunity);
		optionsPanel.add(enableNoiseImmPanel);

		JPanel wakeOnProxPanel = new JPanel();
		wakeOnProxPanel.setLayout(new BoxLayout(wakeOnProxPanel,
				BoxLayout.X_AXIS));
		JLabel wakeOnProxLabel = new JLabel("Wake On Proximity Sensor");
		sensorComboBox = new JComboBox();
		// Filled before its listener is attached, so the initial selection triggers no write-back
		// through actionPerformed.
		initWakeOnProxSensorComboBox(controller);
		sensorComboBox.addActionListener(this);
		wakeOnProxPanel.add(wakeOnProxLabel);
		wakeOnProxPanel.add(Box.createHorizontalGlue());
		wakeOnProxPanel.add(sensorComboBox);
		optionsPanel.add(wakeOnProxPanel);
		tabsGbc.gridx = 1;
		tabsGbc.gridy = 0;
		tabsPanel.add(optionsPanel, tabsGbc);

		targetCommPanel = new JPanel();
		targetCommPanel.setBorder(BorderFactory
				.createTitledBorder("Target Communications"));
		targetCommPanel.setLayout(new BoxLayout(targetCommPanel,
				BoxLayout.Y_AXIS));
		JPanel connectedPanel = new JPanel();
		connectedPanel.setLayout(new BoxLayout(connectedPanel, BoxLayout.X_AXIS));
		connectedPanel.add(new JLabel("Connected"));
		connectedPanel.add(Box.createHorizontalGlue());
		connectButton = new JCheckBox();
		connectButton.addActionListener(this);
		// Starts out showing whether the HID link is already connected.
		connectButton.setSelected(CdcDesignCenter.cdcinstance().isHidConnected());
		connectedPanel.add(connectButton);
		targetCommPanel.add(connectedPanel);

		JPanel commInterfacePanel = new JPanel();
		commInterfacePanel.setLayout(new BoxLayout(commInterfacePanel,
				BoxLayout.X_AXIS));
		JLabel commInterfaceLabel = new JLabel("Communication Interface");
		// The order must match the index cases in actionPerformed: 0 UART, 1 BULK_I2C, 2
		// REGISTER_I2C, 3 NONE.
		String[] interfaceTypes = { "UART", "BULK_I2C", "REGISTER_I2C", "NONE" };
		commInterfaceComboBox = new JComboBox(interfaceTypes);
		commInterfaceComboBox.addActionListener(this);
		switch (controller.getCommunicationInterface()) {
		case UART:
			commInterfaceComboBox.setSelectedItem("UART");
			break;
		case BULK_I2C:
			commInterfaceComboBox.setSelectedItem("BULK_I2C");
			break;
		case REGISTER_I2C:
			commInterfaceComboBox.setSelectedItem("REGISTER_I2C");
			break;
		case NONE:
			commInterfaceComboBox.setSelectedItem("NONE");
			break;
		default:
			break;
		}
		commInterfacePanel.add(commInterfaceLabel);
		commInterfacePanel.add(Box.createHorizontalGlue());
		commInterfacePanel.add(commInterfaceComboBox);
		targetCommPanel.add(commInterfacePanel);

		tabsGbc.gridx = 2;
		tabsGbc.gridy = 0;
		tabsPanel.add(targetCommPanel, tabsGbc);

		JPanel tabsPlus = new JPanel();
		tabsPlus.setLayout(new BoxLayout(tabsPlus, BoxLayout.X_AXIS));
		addChildComponent(tabsPlus, 0, 1, 3, 1, 1);

		tabbedPane = new JTabbedPane();
		tabsPlus.add(tabbedPane);

		Dimension tabSize = new Dimension(950, 400);
		// Tabs appear in call order; tuning groups follow in the TreeMap's sorted key order.
		addConfigPanel(tabSize);
		addTimeEstimatorChart(tabSize);
		addChannelBarChart(tabSize);
		addChannelTable(tabSize);

		// add each tuning parameter group to the tabbed pane
		tuningTabPanels = new ArrayList<JPanel>();
		tuningPanels = new ArrayList<TuningPanel>();
		TreeMap<String, TreeMap<String, TuningParam>> tuningParamsByGroup = controller
				.getTuningParamsByGroup();
		for (String groupName : tuningParamsByGroup.keySet()) {
			addTuningPanel(groupName, tabSize,
					tuningParamsByGroup.get(groupName));
		}

		// Attached only after all tabs exist, so adding the first tab, which changes the
		// selection, does not call activateTabs on a half-built editor.
		tabbedPane.addChangeListener(this);

		addEmptySpace();
		validate();

		// before tuning mode is set, need to refresh the channel plotter in
		// case it is modified externally (props file). if it is partially
		// rendered or otherwise an abnormal size on intial startup then it
		// doesn't show correctly
		SwingUtilities.invokeLater(new Runnable() {
			public synchronized void run() {
				chPlotter.repaint();
			}
		});
		
		// same refresh for the time estimator plotter
		SwingUtilities.invokeLater(new Runnable() {
			public synchronized void run() {
				timeEstPlotter.repaint();
			}
		});
		
		// Applies the current mode to the controls and, in tuning mode, registers the live data
		// views for the first time.
		setTuningMode(isTuningMode());
	}

	public void insertUpdate(DocumentEvent e) {
		textFieldUpdate(e);
	}

	public void removeUpdate(DocumentEvent e) {
		textFieldUpdate(e);
	}

	public void changedUpdate(DocumentEvent e) {
		textFieldUpdate(e);
	}

	private void textFieldUpdate(DocumentEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() instanceof AbstractButton) {
		}
	}

	/**
	 * Dispatches on which control fired and updates the Controller accordingly, after the base
	 * class handles the event.
	 */
	public void actionPerformed(ActionEvent e) {

		super.actionPerformed(e);
		if (e.getSource() == controllerComboBox) {
			updateControllerSettings((Controller) bean);
		} else if (e.getSource() == enableNoiseImmunity) {
			((Controller) bean)
					.setEnableNoiseImmunity(enableNoiseImmunity.isSelected());
		} else if (e.getSource() == sensorComboBox) {
			Controller controller = (Controller) bean;
			// The selection can be null, for example while the list is being emptied and refilled.
			if (sensorComboBox.getSelectedItem() != null) {
				// The "None" entry is stored as a null sensor rather than as a name.
				if (sensorComboBox.getSelectedItem().equals("None"))
					controller.setWakeOnProximitySensor(null);
				else
					controller.setWakeOnProximitySensor((String) sensorComboBox
							.getSelectedItem());
			}
		} else if (e.getSource() == connectButton) {
			// The Connected check box directly opens or closes the HID connection.
			if (connectButton.isSelected())
				CdcDesignCenter.cdcinstance().HidConnect();
			else
				CdcDesignCenter.cdcinstance().HidDisconnect();
		} else if (e.getSource() == commInterfaceComboBox) {
			Controller controller = (Controller) bean;
			// Maps by position in the interfaceTypes array built in setObject.
			switch (commInterfaceComboBox.getSelectedIndex()) {
			case 0:
				controller
						.setCommunicationInterface(Controller.CommunicationInterface.UART);
				break;
			case 1:
				commInterfaceComboBox.setSelectedItem("BULK_I2C");
				controller
						.setCommunicationInterface(Controller.CommunicationInterface.BULK_I2C);
				break;
			case 2:
				commInterfaceComboBox.setSelectedItem("REGISTER_I2C");
				controller
						.setCommunicationInterface(Controller.CommunicationInterface.REGISTER_I2C);
				break;
			case 3:
				commInterfaceComboBox.setSelectedItem("NONE");
				controller
						.setCommunicationInterface(Controller.CommunicationInterface.NONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reloads device settings only when the chosen device differs from the controller's name.
	 * Example: box "DevA", controller "DevA" does nothing; box "DevB" processes DevB's device.xml,
	 * then refreshes the name field, configuration view, documentation link and tuning tabs. A
	 * wait cursor covers the work.
	 */
	protected void updateControllerSettings(Controller controller) {
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		String name = controllerComboBox.getSelectedItem().toString();
		// Relies on controllerXmlPaths being index-aligned with the combo box entries.
		String initialStatePath = controllerXmlPaths.get(controllerComboBox
				.getSelectedIndex());
		// only reload the initial state file when the controller type changes.
		// when names are equal it is most likely opening an existing
		// controller.
		if (controller.getName() == null
				|| !name.equals(controller.getName())) {
			controller.processInitialStateFile(initialStatePath);
			nameField.setText(controller.getName());
			controllerConfig.setReadOnly(controller.isConfigLocked());
			controllerConfig.initDisplay();
			initConfigOptions();
			// The tuning tabs are rebuilt on the new device's parameters.
			for (JPanel tabPanel : tuningTabPanels) {
				// Removing tabs through tuningTabPanels, then clearing both lists together, keeps
				// them aligned for the addTuningPanel calls that follow.
				tabbedPane.remove(tabPanel);
			}
			tuningTabPanels.clear();
			tuningPanels.clear();
			TreeMap<String, TreeMap<String, TuningParam>> groups = controller.getTuningParamsByGroup();
			for (String groupName : groups.keySet()) {
				// Uses the same 950x400 size as the tabs built in setObject.
				addTuningPanel(groupName, new Dimension(950, 400), groups.get(groupName));
			}
		}
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Replaces any existing plotter with a new one for the controller's current time estimator, so
	 * each call shows a fresh estimate; settings come from
	 * "<project>/.plotProps/<name>_TimeEstPlot.props".
	 */
	protected void updateTimeEstimatorPlot(Controller controller) {
		if (timeEstPlotter != null) {
			timeEstPlotPanel.remove(timeEstPlotter);
		}
		String plotPropsName = String.format("%s/.plotProps/%s_TimeEstPlot.props",
				DesignCenter.instance().getProjectPath(), controller.getName());
		timeEstPlotter = TimeEstimatorPlotter.displayPlot(timeEstPlotPanel,
				controller.getTimeEstimator(), plotPropsName);
		validate();
		repaint();
	}

	public boolean isCancellable() {
		// do not wrap this bean with cancel functionality
		return false;
	}

	public void onAccept() {
		// Applies any pending device change before listeners are notified.
		updateControllerSettings((Controller) bean);
		// Cause the changes in this bean to be reflected in the main
		// canvas and/or elsewhere in the design center.
		pcs.firePropertyChange("", null, null);
	}
	
	/**
	 * Once the editor is added to a visible hierarchy it syncs the device settings and registers
	 * the views for the selected tab.
	 */
	public void addNotify() {
		super.addNotify();
		updateControllerSettings((Controller) bean);
		activateTabs();
	}

	/**
	 * Views are unregistered first so no more data reaches them, and both plotters save their
	 * settings before the base class tears down.
	 */
	public void removeNotify() {
		deactivateTabs();
		chPlotter.saveProperties();
		timeEstPlotter.saveProperties();
		super.removeNotify();
	}

	/**
	 * Unregisters both data views and deactivates every tuning panel, whether or not it was
	 * active.
	 */
	protected void deactivateTabs() {
		ElementDataQueue.removeListener(chPlotter);
		ElementDataQueue.removeListener(chTable);
		for (TuningPanel tuningPanel : tuningPanels) {
			tuningPanel.deactivate();
		}
	}

	protected void activateTabs() {
		// Starting from a fully deactivated state keeps repeated calls from registering a view
		// twice.
		deactivateTabs();
		Component tab = tabbedPane.getSelectedComponent();
		if (isTuningMode()) {
			// Live data is routed to a view only in tuning mode and only if its tab is selected or
			// it is already showing.
			if (tab == plotTabPanel || chPlotter.isShowing())
				ElementDataQueue.addListener(chPlotter);
			if (tab == chTableTabPanel || chTable.isShowing())
				ElementDataQueue.addListener(chTable);
		}
		ArrayList<TuningPanel> selectedTuningPanels = new ArrayList<TuningPanel>();
		for (TuningPanel tuningPanel : tuningPanels) {
			if (tuningPanel.isShowing()) {
				// Tuning panels get the mode flag, so they are activated even outside tuning mode.
				tuningPanel.activate(this.isTuningMode());
				selectedTuningPanels.add(tuningPanel);
			}
		}
		// activate the tuning panel of the selected tab if it is not showing yet
		int tabIndex = 0;
		// tabIndex counts through tuningTabPanels to find the matching entry in tuningPanels.
		for (JPanel tabPanel : tuningTabPanels) {
			if (tab == tabPanel) {
				if (!selectedTuningPanels.contains(tuningPanels.get(tabIndex))) {
					tuningPanels.get(tabIndex).activate(isTuningMode());
				}
			}
			tabIndex++;
		}
		// The time estimate is rebuilt on every activation, so it reflects the latest settings.
		updateTimeEstimatorPlot((Controller) bean);
	}

	@Override
	public void stateChanged(ChangeEvent ev) {
		// Only tab switches in the tabbed pane re-route live data.
		if (ev.getSource() == tabbedPane) {
			activateTabs();
		}
	}

	@Override
	public void setTuningMode(boolean mode) {
		super.setTuningMode(mode);
		if (isTuningMode()) {
			// Entering tuning mode checks Connected and activates views; leaving it unchecks
			// Connected and deactivates them.
			connectButton.setSelected(true);
			activateTabs();
		} else {
			connectButton.setSelected(false);
			deactivateTabs();
		}
		// Named for its value: true outside tuning mode, when name, device, noise immunity and
		// sensor may be edited.
		boolean disable = !isTuningMode();
		nameField.setEnabled(disable);
		controllerComboBox.setEnabled(disable);
		enableNoiseImmunity.setEnabled(disable);
		sensorComboBox.setEnabled(disable);
		// if config is locked when changing normal to tuning mode - keep grayed out
		if(((Controller) bean).isConfigLocked()){
			controllerConfig.setReadOnly(true);
		} else {
			controllerConfig.setReadOnly(!disable);
		}
	}
	
	@Override
	public void cdcBeanWrapperUpdate(DcBeanWrapperEvent ev) {
		super.cdcBeanWrapperUpdate(ev);
		Controller controller = (Controller) bean;
		controllerConfig.initDisplay();
		chPlotter.chgConfiguration(controller.getChannels());
		chTable.initDisplay(controller.getChannels());
		initWakeOnProxSensorComboBox(controller);
		validate();
		repaint();
	}
}
