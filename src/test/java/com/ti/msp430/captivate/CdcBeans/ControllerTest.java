/*
 * The example project is reloaded before each test, so every test starts from the example's
 * sensors, connections and parameters even though earlier tests changed them. The tests cover how
 * time cycles are built and fail, the rule that a port takes one electrode, device switches
 * (direct and through the customizer), and how parameter values feed thresholds, positions and
 * scan times.
 */
package com.ti.msp430.captivate.CdcBeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.TimeCycle;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;

import org.junit.Before;
import org.junit.Test;

public class ControllerTest {

	private Controller controller;

	@Before
	public void loadExample() throws Exception {
		new CdcDesignCenter(new File("example/demo.xml"));
		controller = Controller.instance();
	}

	@Test
	public void cyclesHoldOneElementPerSensingBlock() {
		// Pad needs two cycles and Wheel one; six cycles in all across the controller.
		assertEquals(2, sensor("Pad").getTimeCycles().size());
		assertEquals(1, sensor("Wheel").getTimeCycles().size());
		assertEquals(6, controller.getTimeCycles().size());
		// Channel names must be unique across all cycles, and no two channels in one cycle may use
		// the same sensing block.
		HashSet<String> names = new HashSet<String>();
		for (TimeCycle cycle : controller.getTimeCycles()) {
			HashSet<String> blocks = new HashSet<String>();
			for (Channel ch : cycle.getChannels()) {
				assertTrue(names.add(ch.getName()));
				assertTrue(blocks.add(controller.getElectrodePort(ch.getElement().getRx()).getBlock()));
			}
		}
		// Sensor index 1 is Pad; its second cycle is named Pad_C01, and it has no third cycle.
		assertEquals("Pad_C01", controller.getTimeCycleBySensorIndex(1, 1).getName());
		assertNull(controller.getTimeCycleBySensorIndex(1, 2));
	}

	@Test
	public void tooManyCyclesNameTheSensor() {
		// Clearing all connections first means only the connections made below take part.
		controller.getConnections().clear();
		sensor("Buttons").configureSensorElements(Sensor.CapMode.SELF, 9, 0, 9);
		connect("Buttons", 9, "CAP0.0", "CAP0.1", "CAP0.2", "CAP0.3", "CAP1.0", "CAP1.1", "CAP1.2",
				"CAP1.3", "CAP2.0");
		connect("Slider", 3, "CAP2.1", "CAP2.2", "CAP2.3");
		connect("Wheel", 3, "CAP3.0", "CAP3.1", "CAP3.2");
		// calcTimeCycles must throw, and its message must start with the sensor it could not
		// place.
		try {
			controller.calcTimeCycles();
			fail();
		} catch (CaptivateException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("Sensor Wheel:"));
		}
		// Buttons keeps the four cycles it was given before Wheel failed.
		assertEquals(4, sensor("Buttons").getTimeCycles().size());
	}

	/**
	 * Connects the sensor's first n electrodes to the given ports in order, asserting that each
	 * connect succeeds.
	 */
	private void connect(String name, int n, String... ports) {
		for (int i = 0; i < n; i++) {
			assertTrue(controller.connect(controller.getPort(ports[i]), sensor(name),
					sensor(name).getElectrodes().get(i)));
		}
	}

	@Test
	public void aPortTakesOneElectrode() {
		// Row 0 of the connections table is Buttons RX0 on CAP0.2; CAP0.0 holds Wheel RX0.
		ControllerConfig config = new ControllerConfig();
		// Wheel RX0 already holds CAP0.0, so this move is refused and Buttons RX0 stays on CAP0.2.
		config.connect(0, "CAP0.0");
		assertEquals("CAP0.2", controller.getElectrodePort(sensor("Buttons").getElectrodes().get(0)).getName());
		assertEquals("CAP0.0", controller.getElectrodePort(sensor("Wheel").getElectrodes().get(0)).getName());
		assertEquals(3, sensor("Buttons").getChannels().size());
		assertEquals(6, controller.getTimeCycles().size());
		// Disconnecting row 0 removes one Buttons channel, from 3 to 2.
		config.connect(0, "None");
		assertEquals(2, sensor("Buttons").getChannels().size());
		Sensor prox = sensor("Prox");
		// connect reports the refusal by returning false.
		assertFalse(controller.connect(controller.getPort("CAP1.0"), prox, prox.getElectrodes().get(0)));
	}

	@Test
	public void switchingDeviceReloadsPortsAndDropsConnections() {
		// The device file replaces the port list and clears all connections and channels. CAPDEV2
		// has no CAP3.0, and its Inactivity_Timeout is 32.
		controller.processInitialStateFile("data/devices/CAPDEV2/device.xml");
		assertEquals("CAPDEV2", controller.getName());
		assertEquals(2, controller.getSensBlocks().size());
		assertEquals("CAP1_3", controller.getPort("CAP1.3").getUserConfigAlias());
		assertNull(controller.getPort("CAP3.0"));
		assertEquals(0, controller.getConnections().size());
		assertEquals(0, controller.getChannels().size());
		assertEquals(32, controller.getParameter("Inactivity_Timeout").getCurrVal());
	}

	@Test
	public void aDeviceSwitchInTheCustomizerKeepsLaterConnectionsAndEdits() throws Exception {
		// The device is picked in the customizer before the connection and spinner edits. After
		// accept, the new device must be in place without losing those later changes.
		ControllerCustomizer customizer = new ControllerCustomizer();
		customizer.setObject(controller);
		// The combo box is a private field, so reflection is used to reach it.
		Field combo = ControllerCustomizer.class.getDeclaredField("controllerComboBox");
		combo.setAccessible(true);
		((JComboBox<?>) combo.get(customizer)).setSelectedItem("CAPDEV2");
		Sensor wheel = sensor("Wheel");
		assertTrue(controller.connect(controller.getPort("CAP1.0"), wheel, wheel.getElectrodes().get(1)));
		spinnerOf(customizer, "Scan_Period").setValue(50);
		customizer.accept();
		assertEquals("CAPDEV2", controller.getName());
		assertEquals("CAP1.0", controller.getElectrodePort(wheel.getElectrodes().get(1)).getName());
		assertEquals(50, controller.getParameter("Scan_Period").getCurrVal());
	}

	// The spinner beside the parameter's label in a tuning tab.
	private static JSpinner spinnerOf(Container c, String param) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			// Depth-first search: it assumes the spinner is the component right after its label in
			// the same container.
			if (child instanceof JLabel && param.equals(((JLabel) child).getText())) {
				return (JSpinner) c.getComponent(i + 1);
			}
			JSpinner found = child instanceof Container ? spinnerOf((Container) child, param) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void thresholdsFollowParameters() {
		Channel ch = sensor("Prox").getChannels().get(0);
		// Touch threshold 1280 - 1280 * 20 / 128 = 1280 - 200 = 1080. Prox threshold is LTA minus
		// Prox_Threshold: 1280 - 5 = 1275, and 1280 - 50 = 1230 once the parameter is 50.
		assertEquals(1280 - 1280 * 20 / 128, ch.calcTouchThreshold(1280));
		assertEquals(1280 - 5, ch.calcProxThreshold(1280));
		sensor("Prox").getParameter("Prox_Threshold").setCurrVal(50);
		assertEquals(1230, ch.calcProxThreshold(1280));
	}

	@Test
	public void sensorParametersComeFromTheirFiles() {
		WheelSensor wheel = (WheelSensor) sensor("Wheel");
		assertEquals(63, wheel.getMaxPositionValue());
		// A resolution of 128 gives a maximum position of 127, one below it.
		wheel.getParameter("Desired_Resolution").setCurrVal(128);
		assertEquals(127, wheel.getMaxPositionValue());
		assertEquals(1024, sensor("Pad").getParameterValue("X_Resolution"));
		assertEquals(5, sensor("Prox").getParameterValue("Prox_Threshold"));
		assertEquals(64, sensor("Slider").getParameterValue("Upper_Trim"));
		TreeMap<String, com.ti.msp430.captivate.Tuning.TuningParam> map =
				new TreeMap<String, com.ti.msp430.captivate.Tuning.TuningParam>();
		// Whether None.xml holds no param entries or cannot be read, buildParameters adds nothing.
		com.ti.msp430.captivate.Tuning.ParamFactory.buildParameters("data/sensors/None.xml", wheel, map);
		assertTrue(map.isEmpty());
	}

	@Test
	public void scanTimeFollowsConversionCount() {
		String cycle = sensor("Wheel").getTimeCycles().get(0).getName();
		// 250 * 1000 / 2000 + 40 = 165. After Conversion_Count becomes 500, the same cycle reads
		// 290 without any recalculation call.
		assertEquals(250 * 1000.0 / 2000 + 40, controller.getTimeEstimator().getCycleTimes().get(cycle), 1e-9);
		sensor("Wheel").getParameter("Conversion_Count").setCurrVal(500);
		assertEquals(500 * 1000.0 / 2000 + 40, controller.getTimeEstimator().getCycleTimes().get(cycle), 1e-9);
	}

	@Test
	public void elementConfigurationChangesChannels() throws CaptivateException {
		Sensor buttons = sensor("Buttons");
		// Asking for 2 elements with 3 in the last argument is refused. With 2 it succeeds, and
		// after recalculation Buttons keeps 2 channels and one connection is dropped (15 to 14).
		assertFalse(buttons.configureSensorElements(Sensor.CapMode.SELF, 2, 0, 3));
		assertTrue(buttons.configureSensorElements(Sensor.CapMode.SELF, 2, 0, 2));
		controller.calcTimeCycles();
		assertEquals(2, buttons.getChannels().size());
		assertEquals(14, controller.getConnections().size());
		// After switching Buttons to MUTUAL, recalculation leaves it with no channels.
		assertTrue(buttons.configureSensorElements(Sensor.CapMode.MUTUAL, 2, 1, 2));
		controller.calcTimeCycles();
		assertEquals(0, buttons.getChannels().size());
	}

	private Sensor sensor(String name) {
		return controller.getSensors().get(name);
	}
}
