package com.ibm.java.diagnostics.healthcenter.agent;

/**
 * Holds the agent version constant; implementing classes also inherit it, but this code reads it
 * as Version.AGENT_VERSION.
 */
public interface Version {
	
	/** The version of the agent, reported as part of the environment data **/
	public static final String AGENT_VERSION = "3.0.13.20170904";

}
