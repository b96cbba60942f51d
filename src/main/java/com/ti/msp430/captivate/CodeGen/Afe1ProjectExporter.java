/*
 * Generates C source text for a sensing configuration: the constructor registers callbacks keyed
 * by angle-bracketed tokens, and each callback's execute writes either a #define or C structure
 * initializers through writeBuf. The element, cycle and sensor structure callbacks walk the
 * controller's time cycles and the inherited sensors map. The sensor writers share
 * writeSensorParams for the fields common to every sensor type. The emitted C links structures by
 * name: sensors point to cycles with &cycleName and cycles point to elements with makeElementName,
 * so both the defining and the referring code must build names the same way.
 */
package com.ti.msp430.captivate.CodeGen;

import com.ti.msp430.captivate.CdcBeans.ButtonGroupSensor;
import com.ti.msp430.captivate.CdcBeans.Controller;
import com.ti.msp430.captivate.CdcBeans.ProxSensor;
import com.ti.msp430.captivate.CdcBeans.Sensor;
import com.ti.msp430.captivate.CdcBeans.SliderSensor;
import com.ti.msp430.captivate.CdcBeans.WheelSensor;
import com.ti.msp430.captivate.DataView.Channel;
import com.ti.msp430.captivate.DataView.Electrode;
import com.ti.msp430.captivate.DataView.Element;
import com.ti.msp430.captivate.DataView.Port;
import com.ti.msp430.captivate.DataView.TimeCycle;

import java.io.File;
import java.util.Collection;

public class Afe1ProjectExporter extends ProjectExporter {

	public Afe1ProjectExporter(File outDir, String projectName,
			Controller controller) {
		super(outDir, projectName, controller);
		
		// These are assigned after super(...) returns, so anything the base constructor does with
		// these two fields happens before these values are set.
		USER_CODE_DIR = "TL_UserCode";
		USER_CONFIG = "TL_UserConfig";
		// Add the project specific callbacks
		callbacks.put("<CDC_TL_USING_BUTTONGROUP>", 
				new CDC_TL_USING_BUTTONGROUP());
		callbacks.put("<CDC_TL_USING_PROXIMITY>", new CDC_TL_USING_PROXIMITY());
		callbacks.put("<CDC_TL_USING_SLIDER>", new CDC_TL_USING_SLIDER());
		callbacks.put("<CDC_TL_USING_TRACKPAD>", new CDC_TL_USING_TRACKPAD());
		callbacks.put("<CDC_TL_USING_DYCAL>", new CDC_TL_USING_DYCAL());
		callbacks.put("<CDC_MAX_ELEMENTS_PER_CYCLE>", 
				new CDC_MAX_ELEMENTS_PER_CYCLE());
		callbacks.put("<CDC_MAX_CYCLES_PER_SENSOR>", 
				new CDC_MAX_CYCLES_PER_SENSOR());
		callbacks.put("<CDC_MAX_MULTITOUCHES>", 
				new CDC_MAX_MULTITOUCHES());
		callbacks.put("<CDC_MAX_COLUMNS_X>", 
				new CDC_MAX_COLUMNS_X());
		callbacks.put("<CDC_MAX_ROWS_Y>", 
				new CDC_MAX_ROWS_Y());
		callbacks.put("<CDC_MAX_NUM_OF_SENSORS>", 
				new CDC_MAX_NUM_OF_SENSORS());
		callbacks.put("<CDC_USE_CAPTIVATE_DESIGN_CENTER>", 
				new CDC_USE_CAPTIVATE_DESIGN_CENTER());
		callbacks.put("<CDC_ELEMENT_STRUCTURE>", 
				new CDC_ELEMENT_STRUCTURE());
		callbacks.put("<CDC_CYCLE_STRUCTURE>", 
				new CDC_CYCLE_STRUCTURE());
		callbacks.put("<CDC_SENSOR_STRUCTURE>", 
				new CDC_SENSOR_STRUCTURE());
		callbacks.put("<CDC_TL_NUM_OF_SENSORS>", 
				new CDC_TL_NUM_OF_SENSORS());
		callbacks.put("<CDC_SENSOR_ARRAY>", 
				new CDC_SENSOR_ARRAY());
		callbacks.put("<CDC_EXTERN_SENSOR_DECLARATIONS>", 
				new CDC_EXTERN_SENSOR_DECLARATIONS());
	}
	
	/**
	 * Writes the designated-initializer lines shared by all four sensor kinds; the caller must
	 * already have opened the brace and written TypeOfSensor, and closes the structure afterwards.
	 * Cycle pointers are numbered from 0 in the collection's iteration order, so a sensor with
	 * cycles A and B yields .ui8NrOfCycles = 2, .pCycle[0] = &A and .pCycle[1] = &B.
	 */
	private void writeSensorParams(Sensor sensor) {
		Collection<TimeCycle> cycles = sensor.getTimeCycles();
		writeBuf("    .ui8CurrentCycleNumber = 0,");
		writeBuf(String.format("    .ui8NrOfCycles = %d,", cycles.size()));

		int i = 0;
		for (TimeCycle tc : cycles) {
			writeBuf(String.format("    .pCycle[%d] = &%s,",
					i++, makeLegalC99(tc.getName())));
		}
		writeBuf(String.format("    .ui16ConversionGain = %d,", 
				sensor.getParameterValue("Conversion_Gain")));
		writeBuf(String.format("    .ui16ConversionCount = %d,", 
				sensor.getParameterValue("Conversion_Count")));
		writeBuf(String.format("    .ui8ProxThreshold = %d,", 
				sensor.getParameterValue("Prox_Threshold")));
		writeBuf(String.format("    .CountBeta = %d,", 
				sensor.getParameterValue("Count_Filter_Beta")));
		writeBuf(String.format("    .LongTermBeta = %d,", 
				sensor.getParameterValue("LTA_Filter_Beta")));
		writeBuf(String.format("    .ProxDbThreshold.DbIn = %d,", 
				sensor.getParameterValue("Prox_Debounce_In_Threshold")));
		writeBuf(String.format("    .ProxDbThreshold.DbOut = %d,", 
				sensor.getParameterValue("Prox_Debounce_Out_Threshold")));
		writeBuf(String.format("    .TouchDbThreshold.DbIn = %d,", 
				sensor.getParameterValue("Touch_Debounce_In_Threshold")));
		writeBuf(String.format("    .TouchDbThreshold.DbOut = %d,", 
				sensor.getParameterValue("Touch_Debounce_Out_Threshold")));
		writeBuf(String.format("    .ui16TimeoutThreshold = %d,", 
				sensor.getParameterValue("Sensor_Timeout_Threshold")));

		// Flag parameters become C true/false literals: a stored value of 1 prints true, and any
		// other value prints false.
		Boolean countFilterEnable = sensor.getParameterValue("Count_Filter_Enable") == 1;
		writeBuf(String.format("    .bCountFilterEnable = %s,", countFilterEnable.toString()));
		
		// Hard-coded values
		writeBuf("    .bReCalibrateEnable = true,");
		writeBuf("    .bPTSensorHalt = true,");
		writeBuf("    .bPTElementHalt = true,");
		
		// Same 1-to-true mapping, but here the LTA_Filter_Halt parameter drives the .bSensorHalt
		// member.
		Boolean ltaFilterEnable = sensor.getParameterValue("LTA_Filter_Halt") == 1;
		writeBuf(String.format("    .bSensorHalt = %s,", ltaFilterEnable.toString()));

		// In a C designated initializer the later entry for a member wins, so this
		// parameter-driven value takes effect over the hard-coded true written above.
		Boolean recalibrateEnable = sensor.getParameterValue("Runtime_Recalibration_Enable") == 1;
		writeBuf(String.format("    .bReCalibrateEnable = %s,", recalibrateEnable.toString()));
		writeBuf("    .pvCallback = NULL,");
	}
	
	/**
	 * Writes a complete tButtonGroup definition whose only type-specific field is TypeOfSensor,
	 * followed by a blank line before the next structure.
	 */
	private void writeButtonGroup(ButtonGroupSensor bg) {
		writeBuf(String.format("tButtonGroup %s =", makeLegalC99(bg.getName())));
		writeBuf("{");
		writeBuf("    .TypeOfSensor = eButtonGroup,");
		writeSensorParams(bg);
		writeBuf("};");
		writeBuf("");
	}
	
	/**
	 * Proximity sensors likewise carry nothing beyond the shared parameters and their TypeOfSensor
	 * tag.
	 */
	private void writeProxSensor(ProxSensor p) {
		writeBuf(String.format("tProximity %s =", makeLegalC99(p.getName())));
		writeBuf("{");
		writeBuf("    .TypeOfSensor = eProximity,");
		writeSensorParams(p);
		writeBuf("};");
		writeBuf("");
	}
	
	/**
	 * Wheels reuse the tSlider type and differ only by TypeOfSensor = eWheel. The range runs from
	 * a fixed 0 up to the desired resolution, so a resolution of 1000 gives .SliderLower = 0 and
	 * .SliderUpper = 1000.
	 */
	private void writeWheel(WheelSensor w) {
		writeBuf(String.format("tSlider %s =", makeLegalC99(w.getName())));
		writeBuf("{");
		writeBuf("    .TypeOfSensor = eWheel,");
		writeSensorParams(w);
		writeBuf(String.format("    .ui16Resolution = %s,", 
				w.getParameterValue("Desired_Resolution")));
		writeBuf(String.format("    .ui8TotalElements = %d,", 
				w.getElements().size()));

		// The vector algorithm is hard-coded
		writeBuf("    .SliderAlgorithm = eVectors,");
		Boolean filterEnable = w.getParameterValue("Filter_Enable") == 1;
		writeBuf(String.format("    .SliderFilterEnable = %s,", 
				filterEnable.toString()));
		writeBuf(String.format("    .SliderBeta = %d,", 
				w.getParameterValue("Filter_Beta")));
		writeBuf(String.format("    .SliderUpper = %d,", 
				w.getParameterValue("Desired_Resolution")));
		
		// The lower bound is fixed at zero
		writeBuf("    .SliderLower = 0,");
		
		writeBuf("};");
		writeBuf("");
	}
	
	/**
	 * Unlike a wheel, a slider takes its range from Upper_Trim and Lower_Trim rather than from the
	 * resolution; trims of 950 and 50 give .SliderUpper = 950 and .SliderLower = 50.
	 */
	private void writeSlider(SliderSensor s) {
		writeBuf(String.format("tSlider %s =", makeLegalC99(s.getName())));
		writeBuf("{");
		writeBuf("    .TypeOfSensor = eSlider,");
		writeSensorParams(s);

		// The vector algorithm is hard-coded
		writeBuf("    .SliderAlgorithm = eVectors,");
		
		Boolean filterEnable = s.getParameterValue("Filter_Enable") == 1;
		writeBuf(String.format("    .ui16Resolution = %s,", 
				s.getParameterValue("Desired_Resolution")));
		writeBuf(String.format("    .ui8TotalElements = %d,", 
				s.getElements().size()));
		writeBuf(String.format("    .SliderFilterEnable = %s,", 
				filterEnable.toString()));
		writeBuf(String.format("    .SliderBeta = %d,", 
				s.getParameterValue("Filter_Beta")));
		writeBuf(String.format("    .SliderUpper = %d,", 
				s.getParameterValue("Upper_Trim")));
		writeBuf(String.format("    .SliderLower = %d,", 
				s.getParameterValue("Lower_Trim")));
		writeBuf("};");
		writeBuf("");
	}
	
	/**
	 * Writes 1 if at least one sensor in the map is a button group and 0 otherwise, including when
	 * the map is empty; the search stops at the first match.
	 */
	class CDC_TL_USING_BUTTONGROUP implements Callback {
		public void execute() {
			boolean usingButtonGroup = false;
			for (Sensor s : sensors.values()) {
				if (s instanceof ButtonGroupSensor) {
					usingButtonGroup = true;
					break;
				}
			}
			writeBuf("#define TL_USING_BUTTONGROUP    " + 
								   (usingButtonGroup ? "1" : 0));
		}
	}

	/**
	 * Same search as the button-group flag, testing for proximity sensors.
	 */
	class CDC_TL_USING_PROXIMITY implements Callback {
		public void execute() {
			boolean usingProximity = false;
			for (Sensor s : sensors.values()) {
				if (s instanceof ProxSensor) {
					usingProximity = true;
					break;
				}
			}
			writeBuf("#define TL_USING_PROXIMITY    " + 
								   (usingProximity ? "1" : 0));
		}
	}

	/**
	 * Counts every sensor in the map regardless of its type.
	 */
	class CDC_TL_NUM_OF_SENSORS implements Callback {
		public void execute() {
			writeBuf("#define TL_NUM_OF_SENSORS    " + 
					sensors.size());
		}
	}
	
	/**
	 * The array length is MAX_NUM_OF_SENSORS, which CDC_MAX_NUM_OF_SENSORS sets to the same
	 * sensors.size(), so this list fills it exactly. Entries follow the map's iteration order, and
	 * each entry is cast to the generic sensor pointer type.
	 */
	class CDC_SENSOR_ARRAY implements Callback {
		public void execute() {
			writeBuf("tGenericSensor *g_pSensorArray[MAX_NUM_OF_SENSORS] =");
			writeBuf("{");
			for (Sensor sensor : sensors.values()) {
				writeBuf(String.format("    (tGenericSensor*)&%s,", 
						                 makeLegalC99(sensor.getName())));
			}
			writeBuf("};");
			writeBuf("");
		}
	}
	
	/**
	 * Declares each sensor with the same C type that CDC_SENSOR_STRUCTURE uses to define it, so
	 * wheels are declared as tSlider; a sensor of any other class gets no declaration.
	 */
	class CDC_EXTERN_SENSOR_DECLARATIONS implements Callback {
		public void execute() {
			for (Sensor sensor : sensors.values()) {
				if (sensor instanceof ButtonGroupSensor) {
					writeBuf(String.format("extern tButtonGroup %s;", 
							          makeLegalC99(sensor.getName())));
				} else if (sensor instanceof ProxSensor) {
					writeBuf(String.format("extern tProximity %s;", 
					                  makeLegalC99(sensor.getName())));
				} else if (sensor instanceof SliderSensor) {
					writeBuf(String.format("extern tSlider %s;", 
					                  makeLegalC99(sensor.getName())));
				} else if (sensor instanceof WheelSensor) {
					writeBuf(String.format("extern tSlider %s;", 
					                  makeLegalC99(sensor.getName())));
				}
			}
		}
	}

	/**
	 * Same search again, matching SliderSensor only; wheels do not set this flag.
	 */
	class CDC_TL_USING_SLIDER implements Callback {
		public void execute() {
			boolean usingSlider = false;
			for (Sensor s : sensors.values()) {
				if (s instanceof SliderSensor) {
					usingSlider = true;
					break;
				}
			}
			writeBuf("#define TL_USING_SLIDER\t" + (usingSlider ? "1" : 0));
		}
	}

	/**
	 * TL_USING_TRACKPAD and TL_USING_DYCAL are always emitted as 0, whatever sensors are
	 * configured.
	 */
	class CDC_TL_USING_TRACKPAD implements Callback {
		public void execute() {
			writeBuf("#define TL_USING_TRACKPAD    0");
		}
	}

	class CDC_TL_USING_DYCAL implements Callback {
		public void execute() {
			writeBuf("#define TL_USING_DYCAL    0");
		}
	}

	class CDC_MAX_ELEMENTS_PER_CYCLE implements Callback {
		public void execute() {
			// The per-cycle element limit is the controller's total number of sense blocks, not a
			// count taken from any one cycle.
			int maxElements = controller.getSensBlocks().size();
			writeBuf("#define MAX_ELEMENTS_PER_CYCLE    " + maxElements);
		}
	}

	class CDC_MAX_CYCLES_PER_SENSOR implements Callback {
		public void execute() {
			// Largest cycle count over all sensors, and 0 when there are none; for example,
			// sensors with 1, 3 and 2 cycles give 3.
			int maxCycles = 0;
			for (Sensor s : sensors.values()) {
				maxCycles = Math.max(maxCycles, s.getTimeCycles().size());
			}
			writeBuf("#define MAX_CYCLES_PER_SENSOR    " + maxCycles);
		}
	}

	/**
	 * This callback, MAX_COLUMNS_X and MAX_ROWS_Y are always fixed at 0 by this exporter.
	 */
	class CDC_MAX_MULTITOUCHES implements Callback {
		public void execute() {
			writeBuf("#define MAX_MULTITOUCHES    0");
		}
	}

	class CDC_MAX_COLUMNS_X implements Callback {
		public void execute() {
			writeBuf("#define MAX_COLUMNS_X    0");
		}
	}

	class CDC_MAX_ROWS_Y implements Callback {
		public void execute() {
			writeBuf("#define MAX_ROWS_Y    0");
		}
	}

	class CDC_MAX_NUM_OF_SENSORS implements Callback {
		public void execute() {
			int numSensors  = sensors.size();
			writeBuf("#define MAX_NUM_OF_SENSORS    " + numSensors);
		}
	}

	class CDC_USE_CAPTIVATE_DESIGN_CENTER implements Callback {
		public void execute() {
			writeBuf("#define USE_CAPTIVATE_DESIGN_CENTER    1");
		}
	}

	/**
	 * Walks every controller time cycle and each of its channels, writing one tElement per channel
	 * under the name from makeElementName. CDC_CYCLE_STRUCTURE walks the same cycles and channels,
	 * so each element pointer it writes names a structure defined here.
	 */
	class CDC_ELEMENT_STRUCTURE implements Callback {
		public void execute() {
			Collection<TimeCycle> cycles = controller.getTimeCycles();
			
			for (TimeCycle cycle : cycles) {
				Collection<Channel> channels = cycle.getChannels();
				for (Channel channel : channels) {
					Element e = channel.getElement();
					Sensor sensor = e.getSensor();

					Electrode tx = e.getTx();
					// When the controller returns no port for the Tx electrode, the field falls
					// back to the TxNone alias.
					String txAlias = "TxNone";
					Port txPort = controller.getElectrodePort(tx);
					if (txPort != null) {
						txAlias = txPort.getUserConfigAlias();
					}
					
					Electrode rx = e.getRx();
					Port rxPort = controller.getElectrodePort(rx);
					String rxAlias = rxPort.getUserConfigAlias();
					
					// Self capacitance is the default; only sensors in MUTUAL mode switch to
					// eProjected.
					String capMode = "eSelf";
					if (sensor.getCapMode() == Sensor.CapMode.MUTUAL) {
						capMode = "eProjected";
					}
					
					writeBuf(String.format("tElement %s =", 
				                      makeElementName(sensor, e)));
					writeBuf("{");
					writeBuf(String.format("    .SensingMethod = %s,", capMode));
					writeBuf(String.format("    .ui8Rx = %s,", rxAlias));
					writeBuf(String.format("    .ui16Tx = %s,", txAlias));
					writeBuf(String.format("    .ui16RxUsedAsTx = TxNone,"));
					writeBuf(String.format("    .ui8TouchThreshold = %d", 
							e.getTouchThreshold()));
					writeBuf("};");
					writeBuf("");
				}
			}
		}
	}

	class CDC_CYCLE_STRUCTURE implements Callback {
		public void execute() {
			Collection<TimeCycle> cycles = controller.getTimeCycles();
			
			for (TimeCycle cycle : cycles) {
				writeBuf(String.format("tCycle %s =", makeLegalC99(cycle.getName())));
				writeBuf("{");

				Collection<Channel> channels = cycle.getChannels();
				// j both indexes pElements and, after the loop, equals the channel count. A cycle
				// with three channels writes pElements[0] to pElements[2] and .ui8NrOfElements =
				// 3, while an empty cycle writes only .ui8NrOfElements = 0.
				int j = 0;
				for (Channel channel : channels) {
					Element e = channel.getElement();
					Sensor sensor = e.getSensor();

					writeBuf(String.format("    .pElements[%d] = &%s,", j++, makeElementName(sensor, e)));
				}
				writeBuf(String.format("    .ui8NrOfElements = %d", j));

				writeBuf("};");
				writeBuf("");
			}
		}
	}

	/**
	 * Sends each sensor to the writer for its concrete class, using the same instanceof order as
	 * CDC_EXTERN_SENSOR_DECLARATIONS; sensors of any other class are skipped.
	 */
	class CDC_SENSOR_STRUCTURE implements Callback {
		public void execute() {
			for (Sensor sensor : sensors.values()) {
				if (sensor instanceof ButtonGroupSensor) {
					writeButtonGroup((ButtonGroupSensor) sensor);
				} else if (sensor instanceof ProxSensor) {
					writeProxSensor((ProxSensor) sensor);
				} else if (sensor instanceof SliderSensor) {
					writeSlider((SliderSensor) sensor);
				} else if (sensor instanceof WheelSensor) {
					writeWheel((WheelSensor) sensor);
				}
			}
		}
	}
}
