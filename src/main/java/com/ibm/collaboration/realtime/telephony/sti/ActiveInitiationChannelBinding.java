/*
 * Opens a channel to a login id as soon as establishChannel is called, and retries failed opens on
 * a timer shared by all instances. openChannel creates an encrypted channel for the configured
 * service type, attaches the caller's listener and, unless retry was disabled, the retry listener,
 * then opens it. On each failure the retry listener detaches itself and schedules another
 * openChannel one minute later, up to a fixed limit. When no login id was set, getSTId falls back
 * to the login id in the configuration.
 */
package com.ibm.collaboration.realtime.telephony.sti;

import com.lotus.sametime.community.Channel;
import com.lotus.sametime.community.ChannelAdapter;
import com.lotus.sametime.community.ChannelEvent;
import com.lotus.sametime.community.ChannelListener;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ActiveInitiationChannelBinding 
                  extends AbstractChannelBinding {

    private static final Logger logger =
        Logger.getLogger(ActiveInitiationChannelBinding.class.getName());

    /**
     * A daemon timer, so pending retries do not keep the JVM running; it is static and shared by
     * every binding.
     */
    private static java.util.Timer _retryTimer = new java.util.Timer(true);
    
    private ChannelListener _channelListener;
    private Channel _channel;
    /**
     * Counts failed opens for this binding across all retries and is never reset, even after a
     * later open succeeds.
     */
    private int _retryCount;
    private boolean _enableRetry = true;

    /**
     * Removes itself on both outcomes because openChannel adds it afresh to each new channel, so
     * it must not stay registered on the old one.
     */
    private ChannelListener _retryListener =
        new ChannelAdapter() {
            public void channelOpened(ChannelEvent channelEvent) {
                channelEvent.getChannel().removeChannelListener(this);
            }

            public void channelOpenFailed(ChannelEvent channelEvent) {
                channelEvent.getChannel().removeChannelListener(this);

                _retryCount++;
                // The count starts at 0, so failures one to four each schedule a retry and the
                // fifth only logs a warning: at most five opens in all.
                if (_retryCount < 5) {
                    if (logger.isLoggable(Level.FINEST))
                        logger.finest("Retry failed channel open for " + getSTId());
                    _retryTimer.schedule(
                        new java.util.TimerTask() {
                            public void run() {
                                if (logger.isLoggable(Level.FINEST))
                                    logger.finest("Attempting to open again to " + getSTId());
                                // The retry opens to getSTId(), not to the id the failed call was
                                // given; a caller that passed null gets the stored or configured
                                // id on retry.
                                openChannel(getSTId());
                            }  
                        },
                        60000  //1 minute timeout
                    );
                } else {
                    if (logger.isLoggable(Level.WARNING))
                        logger.warning("Retry count exceeded for " + getSTId());
                }
            }
        };

    /**
     * Lets ChannelFactory create the binding reflectively and then fill it in through the setters.
     */
    protected ActiveInitiationChannelBinding() {
    }

    /**
     * Leaves the configuration unset, so loginId must be non-null here; otherwise getSTId would
     * read a null configuration.
     */
    public ActiveInitiationChannelBinding(STSession session, int serviceType, STId loginId) {
        this.setSTSession(session);
        this.setServiceType(serviceType);
        this.setSTId(loginId);
    }
    
    protected void setChannelListener(ChannelListener channelListener) {
        _channelListener = channelListener;
    }

    protected ChannelListener getChannelListener() {
        return _channelListener;
    }
    
    protected STId getSTId() {
        STId loginId = super.getSTId();
        
        if (loginId == null) {
            // Builds the id from the configured property with an empty second argument; a missing
            // property yields a null first argument.
            loginId = new STId(getConfig().getProperty("STIChannelBindingLoginId"),"");
        }

        return loginId;
    }
    
    public void establishChannel(ChannelListener channelListener) {
        this.setChannelListener(channelListener);
        this.openChannel(getSTId());
    }


    public void dispose() {
    }

    protected void openChannel(STId loginId) {
        // A new channel is created on every call and replaces the previous reference in _channel.
        _channel = this.getChannelService().createChannel(
            this.getServiceType(),
            0,
            0,
            EncLevel.ENC_LEVEL_RC2_128,
            null,
            loginId
        );
        // Both listeners are attached before open() so that neither misses the opened or
        // open-failed event.
        _channel.addChannelListener(_channelListener);
        if (_enableRetry) {
            _channel.addChannelListener(_retryListener);
        }
        _channel.open();
    }

    /**
     * Takes effect only for channels opened after the call, since openChannel checks the flag when
     * it attaches listeners.
     */
    protected void disableRetry() {
        _enableRetry = false;
    }

}
