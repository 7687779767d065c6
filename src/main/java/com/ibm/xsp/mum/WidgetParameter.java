package com.ibm.xsp.mum;

/** A parameter of a widget: its name, data type ("0" string, "1" number, "2" boolean) and default value. */
public class WidgetParameter {
	private final String name;
	/**
	 * Kept as the raw attribute text; null when the file gives no dataType.
	 */
	private final String dataType;
	private final String defValue;

	public WidgetParameter(String name, String dataType, String defValue) {
		this.name = name;
		this.dataType = dataType;
		this.defValue = defValue;
	}

	public String getName() {
		return name;
	}

	public String getDataType() {
		return dataType;
	}

	public String getDefValue() {
		return defValue;
	}
}
