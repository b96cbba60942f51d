/*
 * Exports the demo design into a temporary folder and checks the generated user-config header and
 * source against the controller model. The design is reloaded from example/demo.xml before each
 * test, and export() writes the project and reads both config files back as one list of lines for
 * the tests to search. The tests cover the sizing defines, element aliases, cycles and sensor
 * array order, a parameter change reaching a second export, and two failure cases.
 */
package com.ti.msp430.captivate.CodeGen;

import static org.junit.Assert.*;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.DataView.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProjectExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Controller c;

	@Before
	public void load() throws Exception {
		new CdcDesignCenter(new File("example/demo.xml"));
		c = Controller.instance();
	}

	// The generated header and source, as one list of lines.
	private List<String> export() throws Exception {
		File out = tmp.newFolder();
		ProjectExporterFactory.buildProjectExporter(out, "demo", c).export();
		// The user-code source must be written too, though its contents are not read.
		assertTrue(new File(out, "TL_UserCode/TL_UserCode.c").isFile());
		List<String> lines = new ArrayList<String>();
		for (String f : new String[] { "TL_UserConfig.h", "TL_UserConfig.c" }) {
			lines.addAll(Files.readAllLines(new File(out, "TL_UserConfig/" + f).toPath()));
		}
		// No line of either config file may still hold the text "<CDC_".
		assertFalse(lines.toString().contains("<CDC_"));
		return lines;
	}

	private static long count(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).count();
	}

	/**
	 * An electrode with no port is expected to be written as TxNone, for Rx as well as Tx.
	 */
	private static String alias(Port p) {
		return p == null ? "TxNone" : p.getUserConfigAlias();
	}

	@Test
	public void writesTheDesign() throws Exception {
		List<String> l = export();
		assertTrue(l.contains("#define TL_NUM_OF_SENSORS    5"));
		assertTrue(l.contains("#define MAX_NUM_OF_SENSORS    5"));
		assertTrue(l.contains("#define MAX_ELEMENTS_PER_CYCLE    4"));
		assertTrue(l.contains("#define MAX_CYCLES_PER_SENSOR    2"));

		assertEquals(16, c.getChannels().size());
		assertEquals(c.getChannels().size(), count(l, "tElement "));
		for (Channel ch : c.getChannels()) {
			Element e = ch.getElement();
			// Each element's struct is found by its declaration line, named sensor_element; Rx is
			// expected three lines below it and Tx four.
			int i = l.indexOf("tElement " + e.getSensor().getName() + "_" + e.getName() + " =");
			assertTrue(e.getName(), i >= 0);
			assertEquals("    .ui8Rx = " + alias(c.getElectrodePort(e.getRx())) + ",", l.get(i + 3));
			assertEquals("    .ui16Tx = " + alias(c.getElectrodePort(e.getTx())) + ",", l.get(i + 4));
		}
		assertTrue(l.contains("    .ui16Tx = CAP3_2,"));

		assertEquals(6, c.getTimeCycles().size());
		assertEquals(c.getTimeCycles().size(), count(l, "tCycle "));
		for (TimeCycle tc : c.getTimeCycles()) {
			assertTrue(l.contains("tCycle " + tc.getName() + " ="));
		}

		// Entries start two lines after the declaration and the sensor with id n sits at a + n, so
		// ids 0 to 4 fill a to a + 4 and a + 5 closes the array.
		int a = l.indexOf("tGenericSensor *g_pSensorArray[MAX_NUM_OF_SENSORS] =") + 2;
		for (Sensor s : c.getSensors().values()) {
			assertEquals("    (tGenericSensor*)&" + s.getName() + ",", l.get(a + s.getId()));
		}
		assertEquals("};", l.get(a + 5));
		assertTrue(wheel(l).contains("    .ui8TotalElements = 3,"));
	}

	// The wheel's structure: from its first line to its closing brace.
	private static List<String> wheel(List<String> l) {
		int i = l.indexOf("tSlider Wheel =");
		// The end index comes from the tail sublist, so i is added back; it is exclusive, so the
		// "};" line is left out, and a missing header gives i = -1, which makes subList throw.
		return l.subList(i, l.subList(i, l.size()).indexOf("};") + i);
	}

	@Test
	public void followsParameterChanges() throws Exception {
		Sensor wheel = c.getSensors().get("Wheel");
		int old = wheel.getParameterValue("Desired_Resolution");
		// SliderUpper starts equal to the resolution; if that were 1000, both ui16Resolution and
		// SliderUpper must read 1100 after the change.
		assertTrue(wheel(export()).contains("    .SliderUpper = " + old + ","));
		wheel.getParameter("Desired_Resolution").setCurrVal(old + 100);
		List<String> w = wheel(export());
		assertTrue(w.contains("    .ui16Resolution = " + (old + 100) + ","));
		assertTrue(w.contains("    .SliderUpper = " + (old + 100) + ","));
		assertFalse(w.contains("    .SliderUpper = " + old + ","));
	}

	@Test(expected = CaptivateException.class)
	public void aFolderThatCannotBeWrittenFailsTheExport() throws Exception {
		// A regular file is passed where the output folder belongs, and export must throw
		// CaptivateException.
		ProjectExporterFactory.buildProjectExporter(tmp.newFile(), "demo", c).export();
	}

	@Test
	public void refusesDeviceWithoutExporter() {
		// After switching to this device, building the exporter already fails, before any export,
		// with the device name in the message.
		c.processInitialStateFile("data/devices/CAPDEV2/device.xml");
		try {
			ProjectExporterFactory.buildProjectExporter(tmp.getRoot(), "demo", c);
			fail("no exception");
		} catch (CaptivateException ex) {
			assertTrue(ex.getMessage().contains("CAPDEV2"));
		}
	}
}
