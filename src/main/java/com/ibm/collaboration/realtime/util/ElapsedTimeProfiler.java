package com.ibm.collaboration.realtime.util;

/**
 * This is a simple wall-clock stopwatch in milliseconds. start, stop, restart and isRunning are
 * synchronized, but getElapsedTime is not.
 */
public class ElapsedTimeProfiler
{
	private long endTime = -1;
	private long startTime = -1;
	private boolean isRunning = false;

	/**
	* Returns the elapsed time.
	* If timer has not been started, it returns ZERO.
	* If timer has been started, but not stopped, it returns the current elapsed time (current time - start time).
	* If timer has been started, and stopped, then it returns the elapsed time between start and stop.
	*
	* @return the elapsed time between start and now if method called between start and stop
	*				 or between start and stop.
	*/
	public long getElapsedTime()
	{
		long elapsedTime=0;

		// A startTime of -1 means the timer was never started, so the result is 0.
		if(startTime>0)
		{

			// While running, the time is measured up to now; once stopped, it is frozen at
			// endTime.
			if(isRunning)
			{
				elapsedTime=System.currentTimeMillis()-startTime;
			} else
			{
				elapsedTime=endTime-startTime;
			}

		}
		return elapsedTime;
	}// end method getElapsedTime

	/**
	* Returns true if this timer is started. Otherwise returns false.
	* @return true if this timer is started. Otherwise returns false.
	*/
	public synchronized boolean isRunning()
	{
		return isRunning;
	}

	/**
	* Stops timer and sets the stop time.
	* If the timer is already stopped, no action is peformed.
	*/
	public synchronized void stop()
	{
		if(isRunning)
		{
			this.endTime=System.currentTimeMillis();
			isRunning = false;
		}
	}// end method stop

	/**
	* Starts timer.
	* If the timer is already started, no action is performed.
	* If the timer was stopped, calling this will reset the entire timer. Use restart method instead.
	*/
	public synchronized void start()
	{
		if(!isRunning)
		{
			isRunning = true;
			this.startTime=System.currentTimeMillis();
			// endTime is set equal to startTime, so the elapsed time reads 0 until stop records
			// the real end.
			this.endTime=startTime;
		}
	}// end method start

	/**
	* Essentially stops the timer, then calls start.
	*/
	public synchronized void restart()
	{
		// Calling stop first makes start run its body; start does nothing while the timer is
		// already running.
		this.stop();
		this.start();
	}


}// end class ElapsedTimeProfiler
