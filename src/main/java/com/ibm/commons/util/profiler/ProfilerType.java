package com.ibm.commons.util.profiler;

/**
 * A kind of timed block, such as "XSP: Render view".
 */
public class ProfilerType {

    private final String name;

    public ProfilerType(String name) {
        this.name = name;
    }

    /**
     * Together with the parameter, the name keys the totals that Profiler keeps.
     */
    public String getName() {
        return name;
    }
}
