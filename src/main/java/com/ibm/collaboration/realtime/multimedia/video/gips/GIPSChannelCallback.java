package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.progress.UIJob;

/*
 * GIPSChannelCallback
 */
public class GIPSChannelCallback {
	/**
	 * Runs on the UI thread, so listeners may touch widgets directly, and being a system job it
	 * stays out of the progress views.
	 */
	private class NotifyStatsJob extends UIJob{
		
		public NotifyStatsJob() {
			super("GIPSChannelCallback-Stats"); //$NON-NLS-1$
			
			setSystem(true);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			// The clone is taken before the channel check so every listener in this run sees one
			// consistent snapshot even if callbacks keep updating the live object.
			VideoCallStatistics duplicate = videoCallStatistics.clone(); //copy the object so it won't change between listeners
			GIPSVideoChannel channel = videoChannel;
			// A channel that ended or was cleared gets no further stats updates, even if the job
			// was scheduled earlier.
			if(channel == null || channel.isTerminated()) return Status.OK_STATUS;
			try{
				Object[] listeners = statsListener.getListeners();
				int length = listeners.length;
				for (int i = 0; i < length; i++) {
					((VideoCallStatisticsListener) listeners[i]).updatedVideoCallStatistics(duplicate, channel);
				}
			} catch(Exception ex){
				logger.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
			}
			
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * A single reused job: scheduling it while it is already waiting does not queue a second run,
	 * so bursts of updates merge into one notification.
	 */
	private NotifyStatsJob notifyJob = new NotifyStatsJob();
	private static GIPSChannelCallback instance = new GIPSChannelCallback();
	private final ListenerList statsListener = new ListenerList();
	private final ListenerList keyFrameRequestListener = new ListenerList();
	private VideoCallStatistics videoCallStatistics = new VideoCallStatistics();
	private GIPSVideoChannel videoChannel;
	/**
	 * Reused for every request, so a listener that keeps the object may see its channel and SSRC
	 * change on the next request.
	 */
	private KeyFrameRequest kfRequest = new KeyFrameRequest(); //keep one of these around to avoid constantly creating one
	private long firstKeyFrameRequestTime = 0;
	private int kfCount = 0;
	/**
	 * These three limits are read once when the class loads, so changing the preferences later has
	 * no effect until restart.
	 */
	private static final int KF_COUNT_MAX = PhonegridPlugin.getDefault().getPluginPreferences().getInt("key_frame_count_max"); //$NON-NLS-1$
	private static final long KF_ELAPSED_TIME = PhonegridPlugin.getDefault().getPluginPreferences().getLong("key_frame_elapsed_time"); //$NON-NLS-1$
	private static final int KF_RESET_MAX = PhonegridPlugin.getDefault().getPluginPreferences().getInt("key_frame_reset_time"); //$NON-NLS-1$

	
	private static final Logger logger = Logger.getLogger(GIPSChannelCallback.class.getName());
	
	public static GIPSChannelCallback getInstance(){
		return instance;
	}
	
	/**
	 * Adds a <code>VideoCallStatisticsListener</code> to this class<br>
	 * It will get notified when the statistics values are updated.
	 * @param listener The listener to add
	 */
	public void addVideoCallStatisticsListener(VideoCallStatisticsListener listener){
		statsListener.add(listener);
	}
	
	/**
	 * Adds a <code>KeyFrameRequestListener</code> to this class<br>
	 * It will get notified when a keyframe is needed.
	 * @param listener The listener to add
	 */
	public void addKeyFrameRequestListener(KeyFrameRequestListener listener){
		if(listener != null)
			keyFrameRequestListener.add(listener);
	}
	
	/**
	 * The channel gets its own clone so later changes to the shared statistics object do not alter
	 * what it holds; this casts to GIPSVideoChannelImpl and fails for any other implementation.
	 */
	private void notifyStatsUpdated(){
		if(videoChannel != null)
			((GIPSVideoChannelImpl) videoChannel).setVideoCallStats(videoCallStatistics.clone());
		notifyJob.schedule();
	}
	
	private void notifyNeedKeyFrame(final KeyFrameRequest request){
		// Listeners are captured now, so one added or removed during the two second delay does not
		// change who is notified.
		final Object[] lst = keyFrameRequestListener.getListeners();
		Job updateJob = new Job("GIPSChannelCallback-KeyFrame"){ //$NON-NLS-1$
		
			/* (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			protected IStatus run(IProgressMonitor monitor) {
				try{
					for(int i=0; i<lst.length; i++)
						((KeyFrameRequestListener) lst[i]).keyFrameRequestReceived(request);
				} catch(RuntimeException e){
					//in case a listener is being a pain
					logger.log(Level.FINE, "Exception notifying keyframerequest listeners: " //$NON-NLS-1$
							+ e.toString(), e);				
				}
				return Status.OK_STATUS;
			}
		
		};
		
		updateJob.setSystem(true);
		// Notification is delayed 2000 ms and runs off the UI thread.
		updateJob.schedule(2000);
	}
	
	/**
	 * Removes a <code>VideoCallStatisticsListener</code> from this class
	 * @param listener The listener to remove
	 */
	public void removeVideoCallStatisticsListener(VideoCallStatisticsListener listener){
		statsListener.remove(listener);
	}
	
	/**
	 * Removes a <code>KeyFrameRequestListener</code> from this class
	 * @param listener The listener to remove
	 */
	public void removeKeyFrameListener(KeyFrameRequestListener listener){
		keyFrameRequestListener.remove(listener);
	}

	/**
	 * codecConfigParameters
	 * @param int i
	 * @param String s
	 * @param int j
	 * @return none
	 */
	public void codecConfigParameters(int i, String s, int j) {
	}

	/**
	 * incomingCSRCChanged
	 * @param int i
	 * @param int j
	 * @param bool k
	 * @return none
	 */
	public void incomingCSRCChanged(int i, int j, boolean k) {
	}

	/**
	 * incomingCodecChanged
	 * @param int i, j
	 * @param int width, height incoming width and height
	 * @return none
	 */
	public void incomingCodecChanged(int i, int j, int width, int height) {
		videoCallStatistics.setIncomingWidth(width);
		videoCallStatistics.setIncomingHeight(height);
		notifyStatsUpdated();
	}

	/**
	 * incomingRate
	 * @param int i, framerate, bitrate
	 * @return none
	 */
	public void incomingRate(int i, int framerate, int bitrate) {
		videoCallStatistics.setIncomingBitrate(bitrate);
		videoCallStatistics.setIncomingFramerate(framerate);
		notifyStatsUpdated();
	}

	/**
	 * requestNewKeyFrame
	 * @param int channel
	 * @return none
	 */
	public void requestNewKeyFrame(int channel) {
		long curTime = System.currentTimeMillis();
		// After a quiet gap longer than KF_RESET_MAX ms the burst is treated as over and counting
		// starts again from zero.
		if(firstKeyFrameRequestTime != 0 && curTime - firstKeyFrameRequestTime > KF_RESET_MAX){
			//been a long time since last kf request, must be a new staggered group, reset counters
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "RequestNewKeyFrame resetting counters as " + (curTime - firstKeyFrameRequestTime) + //$NON-NLS-1$
						" seconds have elapsed since last request."); //$NON-NLS-1$
			firstKeyFrameRequestTime = 0;
			kfCount = 0;
		}
		//must be a flurry of similar requests, wait and see if we should service it or
		//check if we're setting a keyframe
		kfCount++;
		if(firstKeyFrameRequestTime != 0){
				
			if(logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "GIPSChannelCallback RequestNewKeyFrame callback: Channel[" //$NON-NLS-1$
							+ channel + "]"); //$NON-NLS-1$
			//if [KF_ELAPSED_TIME] milliseconds have passed and we have [KF_COUNT_MAX] requests
			//then be a nice boy and send a keyframe
			if(curTime - firstKeyFrameRequestTime > KF_ELAPSED_TIME && kfCount >= KF_COUNT_MAX){
				// The local variable hides the field of the same name; the lookup always uses
				// channel id 0 whatever channel number was passed in.
				GIPSVideoChannel videoChannel = GIPSVideoChannelManager.getVideoChannelById(0); //0 always for now
				if(videoChannel != null){
					if(kfRequest == null)
						kfRequest = new KeyFrameRequest();
					kfRequest.setChannel(videoChannel);
					kfRequest.setSsrc(videoChannel.getChannelCurrentlyReceivingSSRC());
					notifyNeedKeyFrame(kfRequest);
					
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "RequestNewKeyFrame notification sent: Channel[" //$NON-NLS-1$
							+ channel + "] SSRC[" + videoChannel.getChannelCurrentlyReceivingSSRC() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				} 
				// Counters reset even when no channel was found, so a missing channel drops the
				// burst instead of retrying.
				firstKeyFrameRequestTime = 0;
				kfCount = 0;
			}
		} else {
			firstKeyFrameRequestTime = curTime;
		}
	}

	/**
	 * sendRate
	 * @param int i, framerate, bitrate
	 * @return none
	 */
	public void sendRate(int i, int framerate, int bitrate) {
		videoCallStatistics.setOutgoingBitrate(bitrate);
		videoCallStatistics.setOutgoingFramerate(framerate);
		notifyStatsUpdated();
	}
	
	/**
	 * Sets the channel that this class is working for
	 * @param videoChannel The channel
	 */
	public void setChannel(GIPSVideoChannel videoChannel) {
		// Starting a new statistics object keeps values from the previous call out of the new
		// channel's figures.
		videoCallStatistics = new VideoCallStatistics();
		this.videoChannel = videoChannel;
	}
}
