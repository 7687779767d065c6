/*
 * Stand-in for the client platform's support-tool (ISA) summary interface: a component that writes a
 * plain-text summary of its state into the support report.
 */
package com.ibm.rcp.internal.isa.util;

import java.io.PrintWriter;

public interface ISAComponentSummary {

	void write(PrintWriter pw);

	String getTitle();
}
