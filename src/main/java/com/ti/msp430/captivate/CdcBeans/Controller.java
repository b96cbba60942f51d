/*
 * Holds the single model of the controller chip. processInitialStateFile reads device.xml into the
 * device limits, the sensing blocks with their ports, and the device's tuning parameters, then
 * drops all connections and recomputes the time cycles. connect records a port-to-electrode
 * Connection only when both ends accept it. calcTimeCycles packs each sensor's connected elements
 * into time cycles and numbers the channels, and getTimeCycleBySensorIndex later uses this layout
 * to route device data. As an element-data listener, the controller writes each incoming count,
 * LTA, touch and prox value into the matching channel and element and passes the channel to the
 * data logger.
 */
package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.DesignCenter.Connection;
import com.ti.msp430.captivate.Cdc.HidDataLogger;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Electrode;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.Port;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.ElementDataEvent;
import com.ti.msp430.captivate.HidEvents.ElementDataEventListener;
import com.ti.msp430.captivate.HidEvents.ElementDataQueue;
import com.ti.msp430.captivate.Tuning.ParamFactory;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

//***************************************************************************
// The controller chip: its sensing blocks and ports as device.xml describes them, the sensors
// connected to them and the time cycles that measure their elements.
public class Controller extends CdcBaseBean implements ElementDataEventListener {

	private static final long serialVersionUID = 1L;

	public enum CommunicationInterface {
		UART, BULK_I2C, REGISTER_I2C, NONE
	}

	/**
	 * Created by the first call to instance(), which is synchronized so that concurrent first
	 * calls still produce one controller.
	 */
	private static Controller instance;

	private String deviceName;
	private String exporter;
	private int maxTimeCycles;
	private int conversionClockKHz;
	private int cycleOverheadUs;
	/**
	 * Block name mapped to its ports; LinkedHashMap keeps the blocks in the order their first port
	 * appears in device.xml, which is also the order of port choices in the connections table.
	 */
	private LinkedHashMap<String, ArrayList<Port>> sensBlocks;
	/**
	 * Sorted by name, and this order defines the sensor index used by getTimeCycleBySensorIndex
	 * and Sensor.getId, so adding or renaming a sensor can shift the other sensors' indexes.
	 */
	private TreeMap<String, Sensor> sensors;
	private TreeMap<String, TuningParam> tuningParams;
	/**
	 * All sensors' cycles in sensor-name order, replaced by every calcTimeCycles.
	 */
	private ArrayList<TimeCycle> timeCycles;
	private ArrayList<Channel> channels;
	private String wakeOnProximitySensor;
	private boolean enableNoiseImmunity;
	private CommunicationInterface communicationInterface;

	public static synchronized Controller instance() {
		if (instance == null) {
			instance = new Controller();
		}
		return instance;
	}

	@Override
	protected void init() {
		super.init();
		sensBlocks = new LinkedHashMap<String, ArrayList<Port>>();
		sensors = new TreeMap<String, Sensor>();
		tuningParams = new TreeMap<String, TuningParam>();
		timeCycles = new ArrayList<TimeCycle>();
		channels = new ArrayList<Channel>();
		communicationInterface = CommunicationInterface.UART;
		// Subscribes to element data as soon as the controller is initialised.
		ElementDataQueue.addListener(this);
	}

	// ***************************************************************************
	// Loads a device from its device.xml; the folder's name is the controller's name. The
	// connections to the former device's ports are dropped.
	public void processInitialStateFile(String path) {
		try {
			File file = new File(path);
			org.w3c.dom.Element device = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(file).getDocumentElement();
			// The controller takes its name from the folder holding device.xml, so
			// "devices/Board1/device.xml" names it "Board1".
			name = file.getAbsoluteFile().getParentFile().getName();
			deviceName = device.getAttribute("deviceName");
			exporter = device.getAttribute("exporter");
			configIsLocked = Boolean.parseBoolean(device.getAttribute("locked"));
			// A missing or non-numeric attribute makes parseInt throw; the catch reports it, and
			// the fields assigned above keep their new values.
			maxTimeCycles = Integer.parseInt(device.getAttribute("maxTimeCycles"));
			conversionClockKHz = Integer.parseInt(device.getAttribute("conversionClockKHz"));
			cycleOverheadUs = Integer.parseInt(device.getAttribute("cycleOverheadUs"));
			sensBlocks.clear();
			NodeList ports = device.getElementsByTagName("port");
			for (int i = 0; i < ports.getLength(); i++) {
				org.w3c.dom.Element port = (org.w3c.dom.Element) ports.item(i);
				// A port's block is the name attribute of its parent element, so ports must sit
				// directly inside their block element.
				String block = ((org.w3c.dom.Element) port.getParentNode()).getAttribute("name");
				sensBlocks.computeIfAbsent(block, b -> new ArrayList<Port>()).add(
						new Port(port.getAttribute("name"), port.getAttribute("alias"), block));
			}
			tuningParams = new TreeMap<String, TuningParam>();
			ParamFactory.buildParameters(path, this, tuningParams);
			// Connections are cleared before cycles are recomputed, so calcTimeCycles finds no
			// connected element and every sensor ends up with an empty cycle list.
			connections.clear();
			calcTimeCycles();
		} catch (Exception ex) {
			StaticInfo.error("Cannot load device " + path + ": " + ex);
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getExporter() {
		return exporter;
	}

	public LinkedHashMap<String, ArrayList<Port>> getSensBlocks() {
		return sensBlocks;
	}

	/**
	 * Linear search over all blocks; the first port with that name wins, and null is returned for
	 * unknown names such as "None".
	 */
	public Port getPort(String portName) {
		for (ArrayList<Port> ports : sensBlocks.values()) {
			for (Port port : ports) {
				if (port.getName().equals(portName)) {
					return port;
				}
			}
		}
		return null;
	}

	public TreeMap<String, Sensor> getSensors() {
		return sensors;
	}

	// ***************************************************************************
	// Connects the port to the sensor's electrode when the controller and the sensor both
	// allow it.
	public boolean connect(Port port, Sensor sensor, Electrode electrode) {
		Connection conn = new Connection(this, port, electrode);
		// The && short-circuits, so the sensor is asked only after the controller accepts the
		// connection, and the connection is stored only if both accept it.
		if (validateSourceConnection(conn) && sensor.validateTargetConnection(conn)) {
			connections.add(conn);
			return true;
		}
		return false;
	}

	/**
	 * Compares by identity and returns the first connection targeting this electrode, or null when
	 * the electrode is unconnected.
	 */
	public Port getElectrodePort(Electrode electrode) {
		for (Connection conn : connections) {
			if (conn.getTargetEP() == electrode) {
				return (Port) conn.getSourceEP();
			}
		}
		return null;
	}

	// ***************************************************************************
	// Puts each sensor's connected elements into time cycles of that sensor, at most one element
	// per sensing block in a cycle, and numbers their channels. Connections to electrodes that no
	// sensor has any more are dropped.
	public void calcTimeCycles() throws CaptivateException {
		ArrayList<Electrode> electrodes = new ArrayList<Electrode>();
		for (Sensor sensor : sensors.values()) {
			electrodes.addAll(sensor.getElectrodes());
		}
		// Drops connections to electrodes that no sensor holds any more, for example after a
		// reconfiguration removed RX3.
		connections.removeIf(conn -> !electrodes.contains(conn.getTargetEP()));

		timeCycles = new ArrayList<TimeCycle>();
		channels = new ArrayList<Channel>();
		CaptivateException overload = null;
		for (Sensor sensor : sensors.values()) {
			ArrayList<TimeCycle> cycles = new ArrayList<TimeCycle>();
			for (Element e : sensor.getElements()) {
				Port rx = getElectrodePort(e.getRx());
				// An element gets no channel unless its RX electrode is connected and, for a
				// mutual element, its TX electrode is connected too.
				if (rx == null || (e.getTx() != null && getElectrodePort(e.getTx()) == null)) {
					continue;
				}
				// Channel names count across all sensors, so they run 0, 1, 2... with no gaps and
				// no repeats.
				Channel channel = new Channel(Integer.toString(channels.size()), e);
				int c = 0;
				// First fit: each of this sensor's existing cycles is tried in order, and a false
				// return from addChannel moves on to the next. If cycles refuse a second element
				// from a block, elements on blocks A, A, B land in C00, C01, C00.
				while (c < cycles.size() && !cycles.get(c).addChannel(channel, rx.getBlock())) {
					c++;
				}
				if (c == cycles.size()) {
					// The cycle index is per sensor, so a sensor named Slider has cycles
					// Slider_C00, Slider_C01 and so on.
					TimeCycle cycle = new TimeCycle(String.format("%s_C%02d", sensor.getName(), c));
					cycle.addChannel(channel, rx.getBlock());
					cycles.add(cycle);
				}
				channels.add(channel);
			}
			sensor.setTimeCycles(cycles);
			timeCycles.addAll(cycles);
			// Checked against the running total after each sensor; only the first sensor to pass
			// the limit is named. With maxTimeCycles 4, sensors needing 3 and then 2 cycles fail
			// at the second, with a total of 5.
			if (overload == null && timeCycles.size() > maxTimeCycles) {
				overload = new CaptivateException(String.format(
						"Sensor %s: the design needs more than the %d time cycles of %s",
						sensor.getName(), maxTimeCycles, name));
			}
		}
		// Thrown only after every sensor has its cycles, so the model stays complete even when the
		// design is too large.
		if (overload != null) {
			throw overload;
		}
	}

	public ArrayList<TimeCycle> getTimeCycles() {
		return timeCycles;
	}

	public ArrayList<Channel> getChannels() {
		return channels;
	}

	// The cycleId-th time cycle of the sensorId-th sensor, or null.
	public TimeCycle getTimeCycleBySensorIndex(int sensorId, int cycleId) {
		// The index is a position in the name-sorted sensor map; an index out of range on either
		// level gives null.
		ArrayList<Sensor> list = new ArrayList<Sensor>(sensors.values());
		if (sensorId < 0 || sensorId >= list.size()) {
			return null;
		}
		ArrayList<TimeCycle> cycles = list.get(sensorId).getTimeCycles();
		return cycleId >= 0 && cycleId < cycles.size() ? cycles.get(cycleId) : null;
	}

	public TreeMap<String, TreeMap<String, TuningParam>> getTuningParamsByGroup() {
		return ParamFactory.groupParameters(tuningParams);
	}

	public TuningParam getParameter(String name) {
		return tuningParams.get(name);
	}

	public TimeEstimator getTimeEstimator() {
		// Built fresh on every call from the current cycles and clock figures.
		return new TimeEstimator(timeCycles, conversionClockKHz, cycleOverheadUs);
	}

	public String getWakeOnProximitySensor() {
		return wakeOnProximitySensor;
	}

	public void setWakeOnProximitySensor(String wakeOnProximitySensor) {
		this.wakeOnProximitySensor = wakeOnProximitySensor;
	}

	public boolean isEnableNoiseImmunity() {
		return enableNoiseImmunity;
	}

	public void setEnableNoiseImmunity(boolean enableNoiseImmunity) {
		this.enableNoiseImmunity = enableNoiseImmunity;
	}

	public CommunicationInterface getCommunicationInterface() {
		return communicationInterface;
	}

	public void setCommunicationInterface(CommunicationInterface communicationInterface) {
		this.communicationInterface = communicationInterface;
	}

	// ***************************************************************************
	// New values of an element: the channel and element take them and the logger records them.
	@Override
	public void elementDataEvent(ElementDataEvent e) {
		if (e.eventType != 0) {
			return;
		}
		TimeCycle cycle = getTimeCycleBySensorIndex(e.sensorId, e.timeCycleId);
		Channel channel = cycle == null ? null : cycle.getChannelByIndex(e.elementId);
		if (channel == null) {
			return;
		}
		// The values are stored before logging, so the logger sees this event's count, LTA and
		// states.
		channel.setCount(e.count);
		channel.setLta(e.lta);
		channel.getElement().setTouch(e.touchState);
		channel.getElement().setProx(e.proxState);
		HidDataLogger.logData(channel);
	}

	@Override
	public void elementDataUpdate() {
	}
}
