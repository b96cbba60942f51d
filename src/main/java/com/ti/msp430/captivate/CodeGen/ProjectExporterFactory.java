package com.ti.msp430.captivate.CodeGen;

import com.ti.msp430.captivate.Cdc.CdcDesignCenter;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.DataView.CaptivateException;

import java.io.File;

/**
 * Picks the exporter that the controller's device names in its device.xml.
 */
public class ProjectExporterFactory {

	private ProjectExporterFactory() {
	}

	/**
	 * @throws CaptivateException when the device names no exporter this program has; the status
	 *         bar tells the user too.
	 */
	public static ProjectExporter buildProjectExporter(File outDir, String projectName,
			Controller controller) throws CaptivateException {
		// "Afe1" is the only exporter known here. A null exporter name falls through to the error.
		if ("Afe1".equals(controller.getExporter())) {
			return new Afe1ProjectExporter(outDir, projectName, controller);
		}
		String message = "Cannot generate source code for device " + controller.getName()
				+ ": it has no code generator";
		CdcDesignCenter.setStatus(message);
		throw new CaptivateException(message);
	}
}
