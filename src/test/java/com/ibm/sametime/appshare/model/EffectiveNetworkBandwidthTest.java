/*
 * Feeds transfer samples of bytes and milliseconds to EffectiveNetworkBandwidth, then checks the
 * running average, the LOW/HIGH range and the calls BandwidthListener receives. The second test
 * changes the sample size through the shared AppshareHostingParameters instance, which
 * setParameters reads, and puts the old value back in finally.
 */
package com.ibm.sametime.appshare.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ibm.collaboration.realtime.appshare.host.AppshareHostingParameters;

/** The bandwidth estimate from measured transfers and its speed ranges. */
public class EffectiveNetworkBandwidthTest {

	@Test
	public void rangeFollowsTheMeasuredTransfers() {
		EffectiveNetworkBandwidth estimate = new EffectiveNetworkBandwidth();
		// Records the range given with each bandwidthChanged call, in order.
		final List<Integer> ranges = new ArrayList<Integer>();
		estimate.addBandwidthListener(new BandwidthListener() {
			public void bandwidthChanged(EffectiveNetworkBandwidth tracker, int range) {
				ranges.add(range);
			}
		});

		// packets at or below the size threshold are not measured
		estimate.addNetworkData(1000, 1000);
		// A 1000-byte sample is not measured, so the average stays 0.
		assertEquals(0, estimate.getAverageBytesPerSecond());

		estimate.addNetworkData(10000, 1000); // 10 kB/s: low speed
		// 10000 bytes in 1000 ms is 10000 bytes per second.
		assertEquals(10000, estimate.getAverageBytesPerSecond());
		assertEquals(EffectiveNetworkBandwidth.LOW, estimate.getBandwidthRange());

		estimate.addNetworkData(390000, 1000); // average 200 kB/s over both: high speed
		// 400000 bytes over 2000 ms gives 200000 bytes per second.
		assertEquals(200000, estimate.getAverageBytesPerSecond());
		assertEquals(EffectiveNetworkBandwidth.HIGH, estimate.getBandwidthRange());
		// Exactly two calls, LOW and then HIGH; the unmeasured first sample caused none.
		assertEquals(2, ranges.size());
		assertEquals(Integer.valueOf(EffectiveNetworkBandwidth.HIGH), ranges.get(1));
	}

	@Test
	public void smallerSampleSizeKeepsMeasuring() {
		EffectiveNetworkBandwidth estimate = new EffectiveNetworkBandwidth();
		for (int i = 0; i < 5; i++) {
			// Five measured samples at 10000 bytes per second go into the old buffer.
			estimate.addNetworkData(10000, 1000);
		}
		AppshareHostingParameters parameters = AppshareHostingParameters.getInstance();
		int sampleSize = parameters.effectiveNetworkBandwidthSampleSize;
		// getInstance returns a shared object, so the value is changed only for setParameters and
		// then restored.
		parameters.effectiveNetworkBandwidthSampleSize = 4;
		try {
			estimate.setParameters(parameters);
		} finally {
			parameters.effectiveNetworkBandwidthSampleSize = sampleSize;
		}
		// the new buffer starts empty and takes the next transfer
		estimate.addNetworkData(200000, 1000);
		// 200000 means the average comes from the new sample alone; the five earlier samples no
		// longer count.
		assertEquals(200000, estimate.getAverageBytesPerSecond());
	}
}
