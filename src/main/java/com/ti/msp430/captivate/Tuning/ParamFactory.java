package com.ti.msp430.captivate.Tuning;

import com.ti.msp430.Common.StaticInfo;
import com.ti.msp430.captivate.CdcBeans.CdcBaseBean;

import java.io.File;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds tuning parameters from the param entries of an XML file.
 */
public class ParamFactory {

	// ***************************************************************************
	// Adds one TuningParam per param entry of the file to map, replacing one of the same name. A
	// file that cannot be read adds nothing and says so.
	public static void buildParameters(String xmlPath, CdcBaseBean bean,
			TreeMap<String, TuningParam> map) {
		try {
			NodeList params = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(xmlPath)).getElementsByTagName("param");
			for (int i = 0; i < params.getLength(); i++) {
				Element p = (Element) params.item(i);
				// Keyed by name, so a later entry replaces an earlier one of the same name. value,
				// min and max go through Integer.decode, so "0x40" and "64" both work; id must be
				// plain decimal.
				map.put(p.getAttribute("name"), new TuningParam(p.getAttribute("name"),
						Integer.parseInt(p.getAttribute("id")), p.getAttribute("group"),
						Integer.decode(p.getAttribute("value")),
						Integer.decode(p.getAttribute("min")),
						Integer.decode(p.getAttribute("max")), p.getAttribute("desc"), bean));
			}
		} catch (Exception ex) {
			// A bad attribute ends the loop part way: the entries put before it stay in the map.
			StaticInfo.error("Cannot read tuning parameters from " + xmlPath + ": " + ex);
		}
	}

	// ***************************************************************************
	// The parameters sorted into their groups.
	public static TreeMap<String, TreeMap<String, TuningParam>> groupParameters(
			TreeMap<String, TuningParam> params) {
		TreeMap<String, TreeMap<String, TuningParam>> groups =
				new TreeMap<String, TreeMap<String, TuningParam>>();
		for (TuningParam p : params.values()) {
			// Both levels are TreeMaps, so groups and the names within them come out sorted.
			groups.computeIfAbsent(p.getGroup(), g -> new TreeMap<String, TuningParam>())
					.put(p.getName(), p);
		}
		return groups;
	}
}
