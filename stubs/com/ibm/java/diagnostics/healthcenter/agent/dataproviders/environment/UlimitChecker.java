package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

/**
 * Stand-in for the health-monitoring agent's process-limit reader: on Linux it reads the soft and
 * hard limits of this process from /proc/self/limits into "ulimit.NAME.soft/hard" properties; on
 * systems without that file it adds nothing.
 */
class UlimitChecker {

    void writeProperties(Properties properties) {
        try (BufferedReader in = new BufferedReader(new FileReader("/proc/self/limits"))) {
            String line = in.readLine(); // header: Limit, Soft Limit, Hard Limit, Units
            int soft = line == null ? -1 : line.indexOf("Soft Limit");
            int hard = line == null ? -1 : line.indexOf("Hard Limit");
            while (soft > 0 && hard > soft && (line = in.readLine()) != null && line.length() > hard) {
                String name = line.substring(0, soft).trim().toLowerCase().replace(' ', '_');
                properties.put("ulimit." + name + ".soft", line.substring(soft, hard).trim());
                properties.put("ulimit." + name + ".hard", line.substring(hard).trim().split("\\s+")[0]);
            }
        } catch (IOException e) {
            // no process limits to report on this system
        }
    }
}
