package com.ti.msp430.captivate.CdcBeans;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Electrode;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.TimeCycle;
import com.ti.msp430.captivate.HidEvents.SensorDataEvent;
import com.ti.msp430.captivate.HidEvents.SensorDataEventListener;
import com.ti.msp430.captivate.HidEvents.SensorDataQueue;
import com.ti.msp430.captivate.Tuning.ParamFactory;
import com.ti.msp430.captivate.Tuning.TuningParam;

import java.util.ArrayList;
import java.util.TreeMap;

//***************************************************************************
// Base of all sensors: its electrodes and elements, its time cycles once the controller has
// assigned them, and its tuning parameters.
public class Sensor extends CdcBaseBean implements SensorDataEventListener {

	private static final long serialVersionUID = 1L;

	public enum CapMode {
		SELF, MUTUAL
	}

	// / <summary>Largest number of elements the sensor takes.</summary>
	protected int maxElements;

	// / <summary>Tuning parameters by name.</summary>
	protected TreeMap<String, TuningParam> tuningParams;

	private CapMode capMode;
	private int rxCount;
	private int txCount;
	private ArrayList<Electrode> electrodes;
	private ArrayList<Element> elements;
	private ArrayList<TimeCycle> timeCycles;
	/**
	 * Not serialized.
	 */
	private transient int position;
	private transient ArrayList<SensorPositionDisplay> positionDisplays;

	// ***************************************************************************
	@Override
	protected void init() {
		super.init();
		maxElements = 64;
		capMode = CapMode.SELF;
		electrodes = new ArrayList<Electrode>();
		elements = new ArrayList<Element>();
		timeCycles = new ArrayList<TimeCycle>();
		positionDisplays = new ArrayList<SensorPositionDisplay>();
		initTuningParams();
		SensorDataQueue.addListener(this);
	}

	// ***************************************************************************
	// Loads the parameters every sensor has.
	public void initTuningParams() {
		// Loaded only while unset, so a second call keeps the current parameters.
		if (tuningParams == null) {
			tuningParams = new TreeMap<String, TuningParam>();
			ParamFactory.buildParameters(CdcDesignCenter.cdcinstance().getSensorDir()
					+ "/SensorTuningParam.xml", this, tuningParams);
		}
	}

	// ***************************************************************************
	// Keeps the controller's sensor map keyed by the new name.
	@Override
	public void setName(String name) {
		TreeMap<String, Sensor> sensors = Controller.instance().getSensors();
		// remove(key, value) removes only an entry that maps to this sensor, and only such a
		// listed sensor is put back, so renaming never adds an unlisted sensor.
		boolean listed = getName() != null && sensors.remove(getName(), this);
		super.setName(name);
		if (listed) {
			sensors.put(name, this);
		}
	}

	// / <summary>The sensor's index in the controller, as the board numbers it.</summary>
	public int getId() {
		// The index in name order, or -1 when the sensor is not in the controller; it changes when
		// sensors are added, removed or renamed.
		return new ArrayList<Sensor>(Controller.instance().getSensors().values()).indexOf(this);
	}

	// ***************************************************************************
	// / <summary>Builds the electrodes and elements.</summary>
	// / <param name="mode">SELF: element i senses on RXi. MUTUAL: element i lies where
	// / RX(i % rxCount) crosses TX(i / rxCount).</param>
	// / <returns>false, leaving the sensor unchanged, when the elements do not fit.</returns>
	public boolean configureSensorElements(CapMode mode, int rxCount, int txCount,
			int elementCount) {
		// For example MUTUAL with 4 RX and 3 TX gives 12 places; element 5 lies at RX1 and TX1.
		int places = mode == CapMode.MUTUAL ? rxCount * txCount : rxCount;
		// Checked before anything changes, so false leaves the sensor as it was; a count of zero
		// places (no RX) is always refused, which also keeps i % rxCount from dividing by zero.
		if (elementCount < 1 || elementCount > maxElements || elementCount > places) {
			return false;
		}
		ArrayList<Electrode> rx = electrodesNamed("RX", rxCount);
		ArrayList<Electrode> tx = electrodesNamed("TX", mode == CapMode.MUTUAL ? txCount : 0);
		elements = new ArrayList<Element>();
		for (int i = 0; i < elementCount; i++) {
			elements.add(new Element(String.format("E%02d", i), this, rx.get(i % rxCount),
					mode == CapMode.MUTUAL ? tx.get(i / rxCount) : null));
		}
		electrodes = rx;
		// The electrode list is the RX list with the TX electrodes after it.
		electrodes.addAll(tx);
		this.capMode = mode;
		this.rxCount = rxCount;
		this.txCount = mode == CapMode.MUTUAL ? txCount : 0;
		return true;
	}

	// Electrodes prefix0..prefix(n-1), reusing the existing ones so their connections stay.
	private ArrayList<Electrode> electrodesNamed(String prefix, int n) {
		ArrayList<Electrode> list = new ArrayList<Electrode>();
		for (int i = 0; i < n; i++) {
			Electrode electrode = new Electrode(prefix + i);
			// An electrode with the same name is reused, so connections, which match electrodes by
			// identity, survive a reconfiguration.
			for (Electrode old : electrodes) {
				if (old.getName().equals(electrode.getName())) {
					electrode = old;
				}
			}
			list.add(electrode);
		}
		return list;
	}

	public CapMode getCapMode() {
		return capMode;
	}

	public int getRxCount() {
		return rxCount;
	}

	public int getTxCount() {
		return txCount;
	}

	public ArrayList<Electrode> getElectrodes() {
		return electrodes;
	}

	public ArrayList<Element> getElements() {
		return elements;
	}

	public ArrayList<TimeCycle> getTimeCycles() {
		return timeCycles;
	}

	void setTimeCycles(ArrayList<TimeCycle> timeCycles) {
		this.timeCycles = timeCycles;
	}

	public ArrayList<Channel> getChannels() {
		ArrayList<Channel> channels = new ArrayList<Channel>();
		for (TimeCycle tc : timeCycles) {
			channels.addAll(tc.getChannels());
		}
		return channels;
	}

	public TuningParam getParameter(String name) {
		return tuningParams.get(name);
	}

	public int getParameterValue(String name) {
		return tuningParams.get(name).getCurrVal();
	}

	public int getPosition() {
		return position;
	}

	void addPositionDisplay(SensorPositionDisplay display) {
		positionDisplays.add(display);
	}

	// ***************************************************************************
	// Data for this sensor: [0..1] position, low byte first (0xFFFF released), [3] flags with
	// bit 0 touch and bit 2 prox. The position displays are told.
	@Override
	public void sensorDataEvent(SensorDataEvent e) {
		// The sensor's id is its index in the controller's name order.
		if (e.eventType != 0 || e.id != getId()) {
			return;
		}
		int raw = e.dataBuf[0] + (e.dataBuf[1] << 8);
		// Released (0xFFFF) keeps the last position, but the event still carries the raw value.
		if (raw != 0xffff) {
			position = raw;
		}
		SensorPositionEvent event = new SensorPositionEvent(this, raw,
				(e.dataBuf[3] & 0x01) != 0, (e.dataBuf[3] & 0x04) != 0);
		for (SensorPositionDisplay display : positionDisplays) {
			display.sensorPositionEvent(event);
		}
	}

	@Override
	public void sensorDataUpdate() {
	}
}
