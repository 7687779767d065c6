package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;

import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VideoChannelMonitor monitored CPU usage and changes frame rate & resolution
 * to control the CPU.
 */
public class VideoChannelMonitor extends TimerTask
{
    /** maximum frame rate */
    private static final int MAX_FRAME_RATE = 30;
    /** minimum frame rate */
    private static final int MINIMUM_FRAME_RATE = 15;
    /** frame rate decrement which is used in reducing CPU usage */
    private static final int FRAME_RATE_DECREMENT_AMOUNT = 5;
    /** frame rate increment which is used in increasing CPU usage */
    private static final int FRAME_RATE_INCREMENT_AMOUNT = 5;  

    private GIPSVideoChannel videoChannel = null;
    private GIPSVideoCodec sendCodec = null; 
    /* initialSendCodec has maxBitRate and width and height set based on user
     preferences or user set preference for capabilities. We should
     not be going above this when increasing width and height while controling
     for Enhanced CPU performance */
    private GIPSVideoCodec initialSendCodec = null;
    /* list of all codecs in order of least resolution to the highest. We need to
     go up and down in this list based on CPU */
    private List gipsCodecList = null;

    private int cpu_high_counter = 0;
    private int cpu_low_counter = 0;

    /* if the CPU is consistently high for this many timer cycles. we need to 
     drop teh frame rate or resolution */
    private static final int NUMBER_OF_TIMES_CPU_HIGH_LIMIT = 5;
    /* if the CPU is consistently low for this many timer cycles. we can
     increase the frame rate or resolution */
    private static final int NUMBER_OF_TIMES_CPU_LOW_LIMIT = 10; 
    private final int cutOffPercent;
    private int currentFrameRate;
    private static final Logger logger = Logger.getLogger(GIPSVideoChannelImpl.class.getPackage().getName());

    /**
     * @param vc
     * @param cutOffPercent
     */
    VideoChannelMonitor(GIPSVideoChannel vc, int cutOffPercent, List listOfAvaiableCodecs )
    {
        super();
        this.setVideoChannel(vc);
        this.cutOffPercent = cutOffPercent;
        setGipsCodecList(listOfAvaiableCodecs);
        for( Iterator iter = listOfAvaiableCodecs.iterator(); iter.hasNext(); )
        {
            GIPSVideoCodec vc2 = ( GIPSVideoCodec) iter.next();
            logFine( "codec = " + vc2.getRtpPayloadMime() 
                    + " width = " + vc2.getWidth() + " height = " + vc2.getHeight() ); 
        }
        logInfo("CPU monitoring is enabled for Video");
    }

    /**
     * Runs once per timer tick. The high counter must reach 5 consecutive ticks before stepping
     * down, while the low counter needs 10, so the monitor lowers quality twice as fast as it
     * raises it. Counters only move while the channel is sending; rendering alone keeps the task
     * alive without changing anything.
     */
    @Override
            public void run()
    {
        // A null or terminated channel cancels this TimerTask permanently, so a restarted channel
        // needs a new monitor scheduled.
        if ( getVideoChannel() == null || getVideoChannel().isTerminated() )
        {
            // something went wrong or the channel is terminated, time to go
            cancel();
            logFine ( "Cancelling the timer, channel is terminated, no longer monitoring it." );
            return ;
        }

        // Any exception cancels monitoring for good rather than retrying on the next tick; the
        // channel keeps whatever codec it last had.
        try
        {
            if ( videoChannel.isSending() || videoChannel.isRendering() )
            {
                if ( videoChannel.isSending() )
                {
                    updateCPUCounters();

                    if ( isCPUConsistentlyHigh() )
                    {
                        logFine ( "Time to reset the codec, decrease frame rate" );
                        // The counter is reset before acting so the next step down needs another
                        // full run of 5 high readings.
                        resetHighCounter();
                        int newFrameRate = getNewLowerFrameRate();
                        // Frame rate is lowered first, and resolution drops only once the rate is
                        // pinned at the 15 minimum. From 30 that takes two steps, 30 to 25 to 20
                        // to 15, with 5 high ticks each, before resolution changes.
                        if ( newFrameRate < currentFrameRate )
                        {
                            changeSendFrameRate( newFrameRate );
                        }
                        else if ( newFrameRate == currentFrameRate )
                        {
                            logFine("We need to drop DOWN the resolution");
                            /* we cannot reduce the frame rate further we need to reduce resolution */
                            GIPSVideoCodec newCodec = getNextLowerResolutionCodec( sendCodec );
                            if ( newCodec != null )
                            {
                                // The new codec carries its own frame rate, so after a resolution
                                // change currentFrameRate becomes that codec's rate rather than
                                // staying at the minimum.
                                changeSendResolution( newCodec );
                            }
                            else 
                            {
                                // we cannot drop the codec any lower
                                logFine("Send Codec is null this is the minimum we cannot drop the send resolution down further.");
                            }
                        }
                        else 
                        {
                            logFine ( "Why are we here? what are the frame rate values ? = " 
                                    + "newFrameRate " + newFrameRate + " old Frame Rate = " + currentFrameRate );
                        }
                    }
                    else if ( ifCPUConsistentlyLow() )
                    {
                        logFine ( "The CPU is low and more cpu is avaiable we can try going to a higher codec or higher frame rate" );
                        resetLowCounter();
                        int newFrameRate = getNewHigherFrameRate();
                        // Mirrors the high path: the frame rate climbs in steps of 5 up to 30, and
                        // only at 30 does the resolution go up.
                        if ( newFrameRate > currentFrameRate )
                        {
                            changeSendFrameRate( newFrameRate );
                        }
                        else if ( newFrameRate == currentFrameRate )
                        {
                            /* we cannot increase the frame rate further we need to increase resolution */
                            logFine("Cannot increase the frame rate further, we can go UP a resolution");
                            GIPSVideoCodec newCodec = getNextHigherResolutionCodec( sendCodec );
                            if ( newCodec != null )
                            {
                                changeSendResolution( newCodec );
                            }
                            else 
                            {
                                // we cannot raise the codec any higher
                                logFine("This is the best codec to transmit at we cannot go any higher. The highest we will go is what is set in preferences.");
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            cancel();
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            } // end if
        }
    }

    private void changeSendCodec(GIPSVideoCodec newCodec)
    {
        try
        {
            // The channel is updated before local state, so a GIPSVideoException leaves sendCodec
            // and currentFrameRate unchanged and the same step can be retried later.
            videoChannel.setSendCodec( newCodec, false );
            setSendCodec(newCodec);
        }
        catch (GIPSVideoException e)
        {
            Client.getInstance().videoError(e);
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.getMessage(), e);
        } 
    }

    private void updateCPUCounters()
    {
        try
        {
            // A failed CPU read is logged and neither counter moves, so the tick counts as neither
            // high nor low.
            int cpuLoad = GIPSGeneral.getSystemCPULoad();
            logFine ( "CPU = " + cpuLoad );
            // Strictly greater than the cutoff counts as high; a load equal to cutOffPercent
            // counts as low. Each reading resets the opposite counter, so only unbroken runs reach
            // the limits.
            if ( cpuLoad > cutOffPercent )
            {
                cpu_high_counter++;
                logFine ( "incrementing CPU HIGH counter " + cpu_high_counter );
                resetLowCounter();
                logFine ( "CPU went ABOVE cutoff resetting the counter " + cpu_low_counter );
            }
            else
            {
                resetHighCounter();
                logFine ( "CPU went BELOW cutoff resetting the counter " + cpu_high_counter );
                cpu_low_counter++;
                logFine ( "incrementing CPU LOW counter " + cpu_low_counter );
            }
        }
        catch ( PhoneGridException pgx )
        { 
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, pgx.getMessage(), pgx);
            } // end if
        }
    }

    private boolean isCPUConsistentlyHigh()
    {
        if ( cpu_high_counter >= NUMBER_OF_TIMES_CPU_HIGH_LIMIT )
        {
            return true;
        }
        return false;
    }

    private boolean ifCPUConsistentlyLow()
    {
        if ( cpu_low_counter >= NUMBER_OF_TIMES_CPU_LOW_LIMIT )
        {
            return true;
        }
        return false;
    }

    private void resetHighCounter()
    {
        cpu_high_counter = 0;
    }

    private void resetLowCounter()
    {
        cpu_low_counter = 0;
    }

    /**
     * Example: 20 minus 5 gives 15, and 15 minus 5 clamps back to 15. An equal result is how run()
     * knows to drop the resolution instead.
     */
    private int getNewLowerFrameRate()
    {
        int frameRate = currentFrameRate;
        frameRate -= FRAME_RATE_DECREMENT_AMOUNT;
        if ( frameRate < MINIMUM_FRAME_RATE )
        {
            frameRate = MINIMUM_FRAME_RATE;
        }
        logFine( "currentFrameRate =" + currentFrameRate + "new Frame Rate = " + frameRate );
        return frameRate;
    }

    /**
     * Example: 25 plus 5 gives 30, and at 30 the result stays 30. A rate above 30 from a codec
     * would also return 30, which is lower and gets applied as a change.
     */
    private int getNewHigherFrameRate()
    {
        int frameRate;
        int currentFrameRate = this.currentFrameRate;
        if ( this.currentFrameRate == MAX_FRAME_RATE )
        {
            frameRate = MAX_FRAME_RATE;
        }
        else
        {
            frameRate = this.currentFrameRate + FRAME_RATE_INCREMENT_AMOUNT;
            if (frameRate > MAX_FRAME_RATE)
            {
                frameRate = MAX_FRAME_RATE;
            }
        }
        logFine( "currentFrameRate =" + this.currentFrameRate + "new Frame Rate = " + frameRate );
        return frameRate;
    }


    private void changeSendFrameRate ( int newFrameRate )
    {
        // set the new Frame Rate
        logInfo( "changing the Frame Rate. New Frame Rate = " + newFrameRate );
        // This mutates the shared sendCodec object in place before the channel accepts it, so the
        // frame rate stays changed on that object even if setSendCodec fails.
        sendCodec.setFrameRate( newFrameRate );
        changeSendCodec( sendCodec );
    }

    private void changeSendResolution( GIPSVideoCodec newCodec )
    {
        logInfo("Changing Resoltuon width = " 
                + newCodec.getWidth() + " height = " 
                + newCodec.getHeight() + " Frame Rate = " 
                + newCodec.getFrameRate());
        changeSendCodec( newCodec );
    }

    /**
     * The first qualifying entry wins. With a list ordered from low to high resolution, that is
     * the adjacent higher codec, if it does not exceed the initial width. With no initial codec,
     * null is returned and resolution never rises.
     */
    private GIPSVideoCodec getNextHigherResolutionCodec( GIPSVideoCodec currentCodec )
    {
        logFine ( "Getting the next higher resolution codec");
        GIPSVideoCodec newCodec = null;
        if ( getGipsCodecList() != null )
        {
            // Pick the first codec wider than the current one that does not
            // exceed the initial send codec width
            for( Iterator iter = getGipsCodecList().iterator(); iter.hasNext(); )
            {
                GIPSVideoCodec codec = ( GIPSVideoCodec) iter.next();
                logFine ( "codec = " + codec.getRtpPayloadMime() 
                        + " width = " + codec.getWidth() 
                        + " height = " + codec.getHeight() );
                // Only width is compared; codecs with equal width but a different height are never
                // chosen.
                if ( codec.getWidth() > currentCodec.getWidth() )
                {
                    logFine( "Found a higher resoultion codec width = " 
                            + codec.getWidth() + " we will not go higher than what is set in the preferences.");

                    if (initialSendCodec != null && initialSendCodec.getWidth() >= codec.getWidth() )
                    {
                        newCodec = codec;
                        break;
                    }
                }
            }
        }
        return newCodec;
    }

    /**
     * Returns the last entry narrower than the current codec. In an ascending list that is the
     * adjacent lower one.
     */
    private GIPSVideoCodec getNextLowerResolutionCodec( GIPSVideoCodec currentCodec )
    {
        logFine ( "Getting the next lower resolution codec");
        GIPSVideoCodec newCodec = null;
        if ( getGipsCodecList() != null )
        {
            // Pick the last codec narrower than the current one
            for( Iterator iter = getGipsCodecList().iterator(); iter.hasNext(); )
            {
                GIPSVideoCodec codec = ( GIPSVideoCodec) iter.next();
                logFine ( "codec = " + codec.getRtpPayloadMime() 
                        + " width = " + codec.getWidth() 
                        + " height = " + codec.getHeight() );
                if ( codec.getWidth() < currentCodec.getWidth() )
                {
                    newCodec = codec;
                }
            }
        }
        return newCodec;
    }

    private void logFine(String message )
    {
        if (logger.isLoggable(Level.FINE))
        {
            logger.log( Level.FINE, message );
        };
    }

    private void logInfo( String message )
    {
        if (logger.isLoggable(Level.INFO))
        {
            logger.log( Level.INFO, message );
        };
    }

    public GIPSVideoCodec getSendCodec()
    {
        return this.sendCodec;
    }

    /**
     * The first codec passed in becomes the permanent ceiling for upward changes, and its max bit
     * rate is copied onto every codec in the shared list, so the list objects themselves are
     * changed.
     */
    public void setSendCodec( GIPSVideoCodec sendCodec )
    {
        this.sendCodec = sendCodec;
        // The codec must not be null, or this throws.
        this.currentFrameRate = sendCodec.getFrameRate();
        if ( initialSendCodec == null )
        {
            initialSendCodec = GIPSVideoCodec.getClone( sendCodec );
            if ( getGipsCodecList() != null )
            {
                // Apply the initial max bit rate to every codec in the list
                for( Iterator iter = getGipsCodecList().iterator(); iter.hasNext(); )
                {
                    GIPSVideoCodec codec = ( GIPSVideoCodec) iter.next();
                    codec.setMaxBitRate( initialSendCodec.getMaxBitRate() );
                }

            }
        }
    }

    private GIPSVideoChannel getVideoChannel()
    {
        return this.videoChannel;
    }

    private void setVideoChannel( GIPSVideoChannel videoChannel )
    {
        this.videoChannel = videoChannel;
    }

    private List getGipsCodecList()
    {
        return this.gipsCodecList;
    }

    private void setGipsCodecList( List gipsCodecList )
    {
        this.gipsCodecList = gipsCodecList;
    }
}
