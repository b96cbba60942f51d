package com.ti.msp430.captivate.CodeGen;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.DataView.CaptivateException;
import com.ti.msp430.captivate.DataView.Element;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Writes a source project for the controller's design: the device's templates, found in
 * data/templates/(exporter) under the working directory, are copied into the output folder. A
 * template line holding a registered key such as {@code <CDC_SENSOR_ARRAY>} is replaced by the
 * lines its callback writes; every other line is copied as it is.
 */
public abstract class ProjectExporter {

	// Names of the two template subfolders, set by the subclass.
	protected String USER_CODE_DIR;
	/**
	 * Both must be set before export. A null name makes export fail.
	 */
	protected String USER_CONFIG;

	// Template key -> the callback writing its lines.
	protected LinkedHashMap<String, Callback> callbacks = new LinkedHashMap<String, Callback>();
	protected TreeMap<String, Sensor> sensors;
	protected Controller controller;

	private final File outDir;
	private final String projectName;
	// Lines written by the callback running now.
	private final List<String> buf = new ArrayList<String>();

	public ProjectExporter(File outDir, String projectName, Controller controller) {
		this.outDir = outDir;
		this.projectName = projectName;
		this.controller = controller;
		this.sensors = controller.getSensors();
	}

	/** Appends a line to the output that replaces the current template line. */
	protected void writeBuf(String line) {
		buf.add(line);
	}

	/** The name with every character not allowed in a C identifier made '_'. */
	protected String makeLegalC99(String name) {
		// "Slider 1" becomes "Slider_1", "1Key" becomes "_1Key" and an empty name becomes "_".
		// Non-ASCII letters also become '_'.
		String legal = name.replaceAll("[^A-Za-z0-9_]", "_");
		if (legal.isEmpty() || Character.isDigit(legal.charAt(0))) {
			legal = "_" + legal;
		}
		return legal;
	}

	protected String makeElementName(Sensor sensor, Element element) {
		return makeLegalC99(sensor.getName() + "_" + element.getName());
	}

	/**
	 * Copies the templates of USER_CONFIG and USER_CODE_DIR into the same subfolders of the output
	 * folder. The status bar tells how it went.
	 *
	 * @throws CaptivateException when a file cannot be read or written
	 */
	public void export() throws CaptivateException {
		// Resolved against the working directory, so export depends on where the program was
		// started.
		File templateDir = new File(System.getProperty("user.dir"),
				"data/templates/" + controller.getExporter());
		try {
			for (String sub : new String[] { USER_CONFIG, USER_CODE_DIR }) {
				exportFolder(new File(templateDir, sub).toPath(), new File(outDir, sub).toPath());
			}
		} catch (IOException | RuntimeException ex) {
			String message = "Source generation failed: " + ex;
			CdcDesignCenter.setStatus(message);
			StaticInfo.error(message);
			throw new CaptivateException(message);
		}
		CdcDesignCenter.setStatus("Source code of " + projectName + " written to "
				+ outDir.getAbsolutePath());
	}

	private void exportFolder(Path from, Path to) throws IOException {
		if (!Files.isDirectory(from)) {
			throw new IOException("no template folder " + from);
		}
		List<Path> files;
		// try-with-resources closes the walk's directory handles. Sorting writes the files in a
		// fixed order.
		try (Stream<Path> walk = Files.walk(from)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			// Resolving the relative path's string keeps the template's subfolder structure below
			// the target.
			Path target = to.resolve(from.relativize(file).toString());
			Files.createDirectories(target.getParent());
			List<String> out = new ArrayList<String>();
			// Each template is read as UTF-8. A file that is not valid UTF-8 throws, and export
			// reports that.
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				Callback callback = callbackFor(line);
				if (callback == null) {
					out.add(line);
				} else {
					buf.clear();
					callback.execute();
					// The key line itself is dropped. A callback that writes nothing removes the
					// line.
					out.addAll(buf);
				}
			}
			StringBuilder text = new StringBuilder();
			for (String line : out) {
				// Every line, the last one included, ends with '\n', whatever the template used.
				text.append(line).append('\n');
			}
			Files.write(target, text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	// The callback of the first registered key that the line holds, or null.
	private Callback callbackFor(String line) {
		// Lines without "<CDC_" skip the key search, so only keys containing "<CDC_" are ever
		// matched.
		if (line.indexOf("<CDC_") < 0) {
			return null;
		}
		for (Map.Entry<String, Callback> entry : callbacks.entrySet()) {
			if (line.contains(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}
}
