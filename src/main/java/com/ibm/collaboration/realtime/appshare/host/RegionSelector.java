package com.ibm.collaboration.realtime.appshare.host;

import com.ibm.collaboration.realtime.appshare.CaptureArea;

/**
 * The functional API that manages the capture mechanism. A Region Selector could choose to allow
 * for operations specific to transactions, based on whether <code>supportsTransactions()</code> is
 * true or not.
 * 
 */
public interface RegionSelector extends RegionChangeListener
{
    /**
     * A call by the application adapter to initialize the selector. The
     * <code>ClassConfiguration</code> instance represents a custom configuration of ChangeDetector,
     * Compressor, Capturer, Tracker(s), a Selector and a Region Factory.
     * 
     * @param classes The provided configuration.
     * @param area The real estate that the selector can work on.
     */
    public abstract void init(ClassConfiguration classes, CaptureArea area);

    /**
     * This API is invoked when the capture session is terminated. The selector would use this API
     * to release and destroy the resources and associated objects used during the capture session.
     */
    public abstract void destroy();

    /**
     * This API is invoked by the application adapter if the sharing context has changed.
     * 
     * @param area The new real estate that the selector can work on.
     */
    public abstract void reset(CaptureArea area);

    /**
     * This API can be used by the application adapter to query for the next available update.
     * 
     * @return The recently updated region, or null if there is no information available.
     */
    public abstract Region getNextRegion();

    /**
     * Used to query the selector whether it supports transactions or not.
     * 
     * @return true If the selector supports transactions, false otherwise.
     */
    public abstract boolean supportsTransactions();

    /**
     * This API is invoked whenever a new pass of changes is initiated.
     */
    public abstract void startNewPass();

    /**
     * This API is invoked to find out whether the end of an update pass has been reached.
     * 
     * @return true, if the current pass has ended.
     */
    public abstract boolean isEndOfPass();

    /**
     * Tells whether any region change was found during the current pass.
     * 
     * @return true, If there are any view changed during a transaction.
     */
    public abstract boolean isUpdateFoundThisPass();
}
