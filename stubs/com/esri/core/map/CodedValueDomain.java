/*
 * Stand-in for the ArcGIS runtime (a plain stand-in: the runtime is a map renderer and GIS
 * client, which can't run on this host): a field's coded values, each code (as text) with its
 * name, in the service's order.
 */
package com.esri.core.map;

import java.util.Map;

public class CodedValueDomain extends Domain {

	private final Map<String, String> mCodedValues;

	public CodedValueDomain(Map<String, String> codedValues) {
		mCodedValues = codedValues;
	}

	public Map<String, String> getCodedValues() {
		return mCodedValues;
	}

}
