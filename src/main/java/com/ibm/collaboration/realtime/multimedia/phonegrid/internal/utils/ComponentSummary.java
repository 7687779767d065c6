/*
 * Adds a component summary section titled "Phone Grid" whose body is the video performance
 * auto-tuner's trace log, written to the given PrintWriter.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

import com.ibm.collaboration.realtime.core.BaseISAComponentSummary;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoPerformanceAutoTuner;

import java.io.PrintWriter;

/**
 * Phone Grid Component Summary
 */
public class ComponentSummary extends BaseISAComponentSummary
{
    @Override
    public String getTitle () {
        return "Phone Grid"; //$NON-NLS-1$
    }
	
    @Override
	public void doWrite (PrintWriter writer) throws Exception
	{
		// Write out the trace log
		VideoPerformanceAutoTuner.writeTraceLog(writer);
	}
}
