/*
 * Reads the environment report as newline-separated text and checks its tag line and its
 * command-line entry. Where the process limits file exists, it also checks the open-file limit
 * entry.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The environment data sent to the health-monitoring client: tagged key=value lines. */
public class EnvironmentDataProviderTest {

    @Test
    public void reportsAgentVersionCommandLineAndLimits() {
        List<String> lines = Arrays.asList(EnvironmentDataProvider.getJMXData().split("\n"));
        assertTrue(lines.get(0).equals("#EnvironmentSource"));
        assertTrue(lines.contains("jar.version=3.0.13.20170904"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("command.line.arguments=")));
        // The limits line is expected only where the system exposes /proc/self/limits, so other
        // platforms skip that check.
        if (new File("/proc/self/limits").canRead()) {
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("ulimit.max_open_files.soft=")));
        }
    }
}
