package com.ibm.rtc.meetings.appshare.statistics;

/**
 * Defines a set of methods for keeping track of changing values and making them available.
 */
public interface StatisticTracker {

	/**
	 * Requests the tracking of a statistic and a name that might be used when displaying the statistic .
	 * 
	 * @param statisticKey
	 *            Used to identify the statistic when new values are being submitted.
	 * @param statisticName
	 *            A display-friendly name that can be used when presenting the statistic.
	 */
	public void registerStatistic(String statisticKey, String statisticName);

	/**
	 * Requests the tracking of a pre-existing statistic.
	 * 
	 * @param statistic
	 *            The statistic that should be tracked and displayed.
	 */
	public void registerStatistic(Statistic statistic);

	/**
	 * Adds a value to the statistic, updating the total and related summaries.
	 * 
	 * @param statisticsKey
	 *            The key that identifies which statistic to associate the value to.
	 * @param value
	 *            The integer being associated to the statistic.
	 */
	public void postUpdate(String statisticsKey, int value);
	
	/**
	 * Adds a value to the statistic, updating the total and related summaries.
	 * 
	 * @param statisticsKey
	 *            The key that identifies which statistic to associate the value to.
	 * @param value
	 *            The long being associated to the statistic.
	 */
	public void postUpdate(String statisticsKey, long value);

	/**
	 * Begins monitoring the statistics.
	 */
	public void start();
	
	/**
	 * Stops monitoring the statistics.
	 */
	public void stop();
}
