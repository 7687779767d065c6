package com.ibm.xsp.mum;

/** A payload type of widget events: its name and data type (0 string, 1 number, 2 boolean, 3-4 text kinds). */
public class WidgetPayloadDef {
	private final String name;
	/**
	 * Zero when the file gives no dataType attribute.
	 */
	private final int dataType;

	public WidgetPayloadDef(String name, int dataType) {
		this.name = name;
		this.dataType = dataType;
	}

	public String getName() {
		return name;
	}

	public int getDataType() {
		return dataType;
	}
}
