/*
 * Adapts outgoing H.264 video to CPU load and keeps a short history of how past sending sessions
 * fared. While started, one UI job averages the outgoing frame rate from statistics callbacks. A
 * second UI job turns CPU-load media events into a percentage and calls
 * evaluateVideoPerformanceImpact. That method lowers the frame rate or resolution after a
 * quiescence wait, or raises the resolution once load recovers. startSendVideo and stopSendVideo
 * bracket a send session; at its end, a record of codec, average frame rate and last CPU level is
 * appended and the whole history is written as JSON. evaluateSendCodec later uses that history to
 * swap a codec that often hit critical load for a smaller compatible resolution.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.media.MediaEvent;
import com.ibm.collaboration.realtime.telephony.media.MediaEventListener;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

public class VideoPerformanceAutoTuner {

    private final static String CNAME = VideoPerformanceAutoTuner.class.getName();
    private static final Logger _logger = Logger.getLogger(CNAME);

    /**
     * Overwritten with the version string read from the file each time
     * retrieveSavedPerformanceRecords parses it; here it is only logged.
     */
    private static String                    version                    = "8.5.2";

    /**
     * Computed once when the class is initialized, from the plugin's state location; every save
     * and load in this class uses this single file.
     */
    private final static String              PERFORMANCE_RECORDS_FILESPEC = PhonegridPlugin.getDefault().getStateLocation() + File.separator + "video_performance.json";
    private final static String              JO_VERSION                   = "version";
    private final static String              JO_PERFORMANCE_RECORDS       = "records";

    /**
     * Time of the first above-normal load report since the last action; 0 means none is pending.
     * It is cleared only when an action is taken or the tuner is started.
     */
    private long                             _firstNotificationTimestamp = 0;
    /**
     * Time the last frame-rate or resolution change was applied; 0 means none since start. Used to
     * hold off further changes for QUIESCENCE_PERIOD_MS.
     */
    private long                             _lastActionTimestamp        = 0;
    /**
     * Integer running average of sum over count, updated by refreshVideoStats. Reset on start and
     * after each action, so it reflects only the rate since the last change.
     */
    private int                              _outgoingFrameRateAverage   = 0;
    private int                              _outgoingFrameRateSum       = 0;
    private int                              _outgoingFrameRateCount     = 0;
    /**
     * Set and cleared only inside the synchronized run and stop; both jobs and isRunning read it
     * to decide whether to act.
     */
    private boolean                          _started                    = false;
    /**
     * Latest statistics handed over by the callback and consumed later by the UI job on the UI
     * thread.
     */
    private VideoCallStatistics              _stats                      = null;
    /**
     * Both jobs live as long as the tuner and are rescheduled repeatedly; the null name passed in
     * is ignored in favour of the class's simple name.
     */
    private final UpdateVideoStatusUIJob     _updateVideoStatusUIJob     = new UpdateVideoStatusUIJob(null);
    private final VideoMediaEventListenerUIJob _mediaEventListenerUIJob    = new VideoMediaEventListenerUIJob(null);
    /**
     * Updated by every evaluation and reset to normal when sending starts. The record saved at
     * stop therefore carries the latest level seen, not the worst.
     */
    private int                              _cpuLoad                    = 0; // 0=normal, 1=high, 2=critical
    /**
     * Non-zero only while a static capture is in progress; stopSendVideo treats 0 as "nothing to
     * record".
     */
    private long                             _startTimestamp             = 0;

    /**
     * Assigned by startSendVideo even when static tuning is off, so dynamic tuning can still find
     * the sending channel.
     */
    private GIPSVideoChannel                 _videoChannel;

    /**
     * Read once at class initialization by substring match, so a preference value containing both
     * words enables both modes.
     */
    private static boolean                   _enableDynamicAutotune=PhonegridPlugin.getDefault().getPluginPreferences().getString("enableVideoAutotune").contains("dynamic");
    

    /**
     * Static mode controls recording and saving of performance history; dynamic mode controls
     * whether live changes are applied to the channel.
     */
    private static boolean                   _enableStaticAutotune=PhonegridPlugin.getDefault().getPluginPreferences().getString("enableVideoAutotune").contains("static");
    

    /**
     * Wait applied both after an action and after the first high-load report before another
     * downward change is considered.
     */
    private final static int                 QUIESCENCE_PERIOD_MS        = 8000;
    /**
     * Send sessions shorter than this are not recorded; for example, a start at 10,000 ms and a
     * stop at 25,000 ms gives 15,000 and is skipped.
     */
    private final static int                 MIN_PERFORMANCE_INTERVAL_MS = 20000;
    private final static int                 STATS_UPDATE_PERIOD_MS      = 2000;
    /**
     * Short delay between a CPU-load event and its evaluation on the UI thread; only the level
     * stored last before the job runs is evaluated.
     */
    private final static int                 OVERFLOW_NOTIFICATION_INTERVAL_MS = 200;

    /**
     * These percentages are synthetic values chosen by mediaEventReceived and compared by equality
     * in evaluateVideoPerformanceImpact, so the two places must stay in step.
     */
    private final static int                 CPU_LOAD_CRITICAL_PERCENTAGE = 100;
    private final static int                 CPU_LOAD_HIGH_PERCENTAGE    = 80;
    private final static int                 CPU_LOAD_NORMAL_PERCENTAGE  = 40;

    /**
     * The history is capped at this many records across all codecs; addPerformanceRecord evicts
     * the oldest first.
     */
    private final static int                 PERFORMANCE_RECORD_HISTORY_COUNT = 10;
    private final static int                 PERFORMANCE_RECORD_OUTLIERS = 1;             // number of records to
                                                                                          // drop as outliers from each
                                                                                          // end of the cpu_load tallies
    private final static int                 PERFORMANCE_RECORD_HISTORY_MIN = 4;          // minimum number of PR
                                                                                          // records needed to run the
                                                                                          // anti-critical algorithm
    private final static int                 PERFORMANCE_RECORD_SUCCESS_THRESHOLD = 4;    // minimum number of PR cpu_load
                                                                                          // =NORMAL records needed to
                                                                                          // consider it successful

    private List<VideoPerformanceRecord>     _performanceRecords         = new ArrayList<VideoPerformanceRecord>();

    /**
     * Receives statistics on the caller's thread, stores them and schedules itself; the averaging
     * then runs on the UI thread.
     */
    private class UpdateVideoStatusUIJob extends UIJob implements VideoCallStatisticsListener {

        public UpdateVideoStatusUIJob(String name) {
            super(UpdateVideoStatusUIJob.class.getSimpleName());
            setSystem(true);
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // Guards a run that was queued before stop was called, so no stale statistics are
            // folded into the average.
            if (isRunning()) {
                refreshVideoStats(_stats);
            }
            return Status.OK_STATUS;
        }

        @Override
        public void updatedVideoCallStatistics(VideoCallStatistics stats, GIPSVideoChannel videoChannel) {
            // The channel argument is not used; the average applies to whichever channel
            // evaluateVideoPerformanceImpact later reads.
            if (isRunning()) {
                _stats = stats;
                // Each update reschedules the job, and the run reads whatever is in _stats at that
                // moment, so statistics overwritten before the job runs are never averaged.
                schedule(STATS_UPDATE_PERIOD_MS);
            }
        }
    }

    /**
     * Maps each CPU-load level to a percentage field, then evaluates it on the UI thread after a
     * short delay.
     */
    private class VideoMediaEventListenerUIJob extends UIJob implements MediaEventListener {
        private int cpuLoadPercentage;

        public VideoMediaEventListenerUIJob(String name) {
            super(VideoMediaEventListenerUIJob.class.getSimpleName());
        }

        @Override
        public void mediaEventReceived(MediaEvent event) {
            if (!isRunning()) {
                return;
            }
            // Other event types are ignored. Level 1 maps to high, any level above 1 to critical,
            // and 0 or anything lower to normal.
            if (event.getType() == 5) { // CPU load event
                int load_level = ((Integer)event.getData()).intValue();
                if (load_level == 1) {
                    cpuLoadPercentage = CPU_LOAD_HIGH_PERCENTAGE;
                } else if (load_level > 1) {
                    cpuLoadPercentage = CPU_LOAD_CRITICAL_PERCENTAGE;
                } else {
                    cpuLoadPercentage = CPU_LOAD_NORMAL_PERCENTAGE;
                }
                schedule(OVERFLOW_NOTIFICATION_INTERVAL_MS);
            }
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            if (isRunning()) {
                // Checked again at run time because stop may have happened between scheduling and
                // running.
                evaluateVideoPerformanceImpact(cpuLoadPercentage);
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * Does nothing when neither mode is enabled, and does nothing more while already started.
     * Resets the frame-rate average and timers so nothing carries over from an earlier run; the
     * records and _cpuLoad are left as they are.
     */
    public synchronized void run() {
        if (!isEnabled()) {
            return;
        }
        if (!_started) {
            _logger.fine("Start autotuner");
            _started = true;
            _outgoingFrameRateCount = 0;
            _outgoingFrameRateSum = 0;
            _outgoingFrameRateAverage = 0;
            _lastActionTimestamp = 0;
            _firstNotificationTimestamp = 0;
            _startTimestamp = 0;
            // Registering both listeners is what feeds the two jobs; without it no statistics or
            // load events ever arrive.
            GIPSChannelCallback sessionCallbacks = GIPSChannelCallback.getInstance();
            sessionCallbacks.addVideoCallStatisticsListener(_updateVideoStatusUIJob);
            CallFactory.getInstance().createMediaEventManager().addListener(_mediaEventListenerUIJob);
        }
    }

    /**
     * Clearing _started first makes any callback still arriving, and any job already running,
     * return without acting. Pending jobs are then cancelled and both listeners removed.
     */
    public synchronized void stop() {
        if (!isEnabled()) {
            return;
        }
        if (_started) {
            _logger.fine("Stop autotuner");
            _started = false;
            _updateVideoStatusUIJob.cancel();
            _mediaEventListenerUIJob.cancel();
            GIPSChannelCallback sessionCallbacks = GIPSChannelCallback.getInstance();
            sessionCallbacks.removeVideoCallStatisticsListener(_updateVideoStatusUIJob);
            CallFactory.getInstance().createMediaEventManager().removeListener(_mediaEventListenerUIJob);
        }
    }

    /**
     * Storing the channel comes before the static check so dynamic tuning works even when no
     * history is captured. Resetting the CPU level marks the start of a fresh record.
     */
    public void startSendVideo(GIPSVideoChannel videoChannelSender) {
        _videoChannel = videoChannelSender;
        if (!_enableStaticAutotune) {
            return;
        }
        _logger.fine("Starting video, begin capture of performance data");
        _cpuLoad = 0; // normal
        _startTimestamp = System.currentTimeMillis();
    }

    /**
     * The start time is copied and cleared first, so a second stop for the same session finds 0
     * and records nothing. The channel is cleared even when static tuning is off.
     */
    public void stopSendVideo(GIPSVideoChannel videoChannelSender) {
        long startTimestamp = _startTimestamp;
        _startTimestamp = 0;
        _videoChannel = null;
        if (!_enableStaticAutotune) {
            return;
        }
        _logger.fine("Ending video, finish capture of performance data");
        if (startTimestamp == 0) {
            _logger.finest("Not started, skipping capture of performance data");
            return;
        }
        Long duration = Long.valueOf(System.currentTimeMillis()) - startTimestamp;
        if (duration < MIN_PERFORMANCE_INTERVAL_MS) {
            _logger.finest("Interval too short for capture of performance data");
            return;
        }
        try {
            // Mirrors the checks in evaluateVideoPerformanceImpact: only a live, sending H.264
            // channel produces a record.
            if ((videoChannelSender == null) || videoChannelSender.isTerminated()) {
                _logger.finest("Cannot capture performance data because channel is terminated");
                return;
            }
            GIPSVideoCodec codec = videoChannelSender.getSendCodec();
            if ((codec == null) || !"H264".equals(codec.getRtpPayloadMime())) {
                _logger.finest("Cannot capture performance data because codec is not H264");
                return;
            }
            if (!videoChannelSender.isSending()) {
                _logger.finest("Cannot capture performance data because channel is not sending");
                return;
            }
            // The frame rate stored is the average since the last action or start, not over the
            // whole session, because each action resets the average.
            addPerformanceRecord(new VideoPerformanceRecord(codec, _outgoingFrameRateAverage, _cpuLoad));
            // The whole history, not just the new record, is rewritten to the file each time.
            savePerformanceInfo();
        } catch (GIPSVideoException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Builds the JSON from a snapshot taken outside the lock, then holds the list lock only while
     * the file is opened, written and closed, so concurrent saves do not interleave their writes.
     */
    private void savePerformanceInfo() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Saving " + getPerformanceRecords().size() + " records of performance data to " + PERFORMANCE_RECORDS_FILESPEC);
        }
        JSONObject root = new JSONObject();
        // Writes a fixed version literal rather than the static version field.
        root.put(JO_VERSION, "8.5.2");
        JSONArray records = new JSONArray();
        for (VideoPerformanceRecord record : getPerformanceRecords()) {
            records.add(record.serialize());
        }
        root.put(JO_PERFORMANCE_RECORDS, records);
        FileOutputStream os;
        try {
            synchronized (_performanceRecords) {
                os = new FileOutputStream(PERFORMANCE_RECORDS_FILESPEC);
                root.serialize(os);
                os.close();
            }
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("Saved performance data " + root.toString());
            }
        } catch (IOException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Appends, then trims from the front, so the list never exceeds
     * PERFORMANCE_RECORD_HISTORY_COUNT; an eleventh record evicts the oldest one.
     */
    private void addPerformanceRecord(VideoPerformanceRecord videoPerformanceRecord) {
        if (_logger.isLoggable(Level.FINER)) {
            _logger.finer("Adding performance record " + videoPerformanceRecord);
        }
        synchronized (_performanceRecords) {
            _performanceRecords.add(videoPerformanceRecord);
            if (_performanceRecords.size() > PERFORMANCE_RECORD_HISTORY_COUNT) {
                _performanceRecords.remove(0);
            }
        }
    }

    /**
     * Replaces the in-memory history with the file contents under the list lock; called from the
     * constructor only when a tuning mode is enabled.
     */
    private void restorePerformanceInfo() {
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("Restoring performance data from " + PERFORMANCE_RECORDS_FILESPEC);
        }
        synchronized (_performanceRecords) {
            _performanceRecords.clear();
            _performanceRecords.addAll(retrieveSavedPerformanceRecords());
        }
    }

    /**
     * Parses the file anew on each call and also updates the static version field. A missing file
     * is expected before the first save and yields an empty list; other I/O errors are logged and
     * the list built so far is returned.
     */
    public static List<VideoPerformanceRecord> retrieveSavedPerformanceRecords() {
        List<VideoPerformanceRecord> records = new ArrayList<VideoPerformanceRecord>();
        FileInputStream is;
        try {
            JSONObject root;
            is = new FileInputStream(PERFORMANCE_RECORDS_FILESPEC);
            root = (JSONObject) JSONObject.parse(is);
            is.close();
            version = (String) root.get(JO_VERSION);
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Performance data version: " + version);
            }
            for (Object item : (JSONArray) root.get(JO_PERFORMANCE_RECORDS)) {
                records.add(new VideoPerformanceRecord((JSONObject) item));
            }
            return records;
        } catch (FileNotFoundException e) {
            // no performance data saved yet
        } catch (IOException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return records;
    }

    /**
     * Returns the given codec unless the history shows it often reached critical load. Matching
     * records are tallied by CPU level, one outlier is trimmed from each end of the tally, and the
     * codec is kept if no critical record remains or at least four normal ones do. Otherwise a
     * smaller compatible resolution is sought.
     */
    public GIPSVideoCodec evaluateSendCodec(GIPSVideoCodec codec) {

        GIPSVideoCodec autotuneCodec = null;
             
        // Indexed by record CPU level 0, 1 or 2, the same scale as _cpuLoad.
        int[] cpuLoadCounts = new int[3]; // index = cpu load value, value = count of cpu load matches in PR records
        int matchingRecords = 0;

        // Whether a record matches is decided by VideoPerformanceRecord.matches; a snapshot is
        // iterated so concurrent additions do not interfere.
        for (VideoPerformanceRecord record : getPerformanceRecords()) {
            if (record.matches(codec)) {
                cpuLoadCounts[record.getCpuLoad()]++;
                matchingRecords++;
            }
        }
        
        if (_logger.isLoggable(Level.FINER)) {
            _logger.finer("Codec " + VideoPerformanceRecord.getSignature(codec) + " matches " + matchingRecords + " records");
        }
        
        // Be sure we have enough records to over-ride our default codec choice
        if (matchingRecords >= PERFORMANCE_RECORD_HISTORY_MIN) {
            
            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("Initial CPU load is " + Arrays.toString(cpuLoadCounts) + " before removing " + PERFORMANCE_RECORD_OUTLIERS + " upper/lower outliers");
            }
            
            // Removes the highest-load entries first, walking from critical down and spilling into
            // lower levels when a level has too few. For example, [3,0,2] becomes [3,0,1].
            int num_to_drop_upper = PERFORMANCE_RECORD_OUTLIERS;
            for (int cpu_load_index = cpuLoadCounts.length - 1; (cpu_load_index >= 0) && (num_to_drop_upper != 0); cpu_load_index--) {
                if (cpuLoadCounts[cpu_load_index] >= num_to_drop_upper) {
                    cpuLoadCounts[cpu_load_index] -= num_to_drop_upper;
                    num_to_drop_upper = 0;
                } else if (cpuLoadCounts[cpu_load_index] > 0) {
                    num_to_drop_upper -= cpuLoadCounts[cpu_load_index];
                    cpuLoadCounts[cpu_load_index] = 0;
                }
            }
            // Same trim from the normal end upward; continuing the example, [3,0,1] becomes
            // [2,0,1].
            int num_to_drop_lower = PERFORMANCE_RECORD_OUTLIERS;
            for (int cpu_load_index = 0; (cpu_load_index < cpuLoadCounts.length) && (num_to_drop_lower != 0); cpu_load_index++) {
                if (cpuLoadCounts[cpu_load_index] >= num_to_drop_lower) {
                    cpuLoadCounts[cpu_load_index] -= num_to_drop_lower;
                    num_to_drop_lower = 0;
                } else if (cpuLoadCounts[cpu_load_index] > 0) {
                    num_to_drop_lower -= cpuLoadCounts[cpu_load_index];
                    cpuLoadCounts[cpu_load_index] = 0;
                }
            }

            if (_logger.isLoggable(Level.FINER)) {
                _logger.finer("Normalized CPU load is " + Arrays.toString(cpuLoadCounts));
            }

            // Example: four matching records tallied [2,0,2] trim to [1,0,1]. One critical remains
            // and one normal is below the threshold of four, so getCompatibleAlternative is asked
            // for a lower resolution.
            int cpu_load_normal_count = cpuLoadCounts[0];
            if ((cpuLoadCounts[2] == 0) || (cpu_load_normal_count >= PERFORMANCE_RECORD_SUCCESS_THRESHOLD)) {
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Accepting codec " + VideoPerformanceRecord.getSignature(codec) + " without modification " + "(CPU_LOAD_CRITICAL:" + cpuLoadCounts[2] + ",successes:"
                            + cpu_load_normal_count + ")");
                }
            } else {
                // Select an alternative video performance record that succeeded (no critical cpu load) and is less
                // resources than specified
                autotuneCodec = getCompatibleAlternative(codec, false);
                if (_logger.isLoggable(Level.FINE)) {
                    if (autotuneCodec == null) {
                        _logger.fine("No alternative codec for " + VideoPerformanceRecord.getSignature(codec) + " (CPU_LOAD_CRITICAL:" + cpuLoadCounts[2] + ",successes:"
                                + cpu_load_normal_count + ")");
                    } else {
                        _logger.fine("Switching from codec " + VideoPerformanceRecord.getSignature(codec) + " to codec " + VideoPerformanceRecord.getSignature(autotuneCodec) + " (CPU_LOAD_CRITICAL:"
                                + cpuLoadCounts[2] + ",successes:" + cpu_load_normal_count + ")");
                    }
                }
            }
        } else {
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("Accept codec " + VideoPerformanceRecord.getSignature(codec) + " as-is since there's not enough performance data to evaluate");
            }
        }
        // When no alternative exists the input codec is returned, so a non-null argument always
        // yields a non-null result.
        return (autotuneCodec == null) ? codec : autotuneCodec;
    }

    /**
     * Copies under the lock so callers can iterate without holding it while records are added or
     * restored.
     */
    private List<VideoPerformanceRecord> getPerformanceRecords() {
        List<VideoPerformanceRecord> records = new ArrayList<VideoPerformanceRecord>();
        synchronized (_performanceRecords) {
            records.addAll(_performanceRecords);
        }
        return records;
    }

    public boolean isRunning() {
        return _started;
    }

    /**
     * True when either mode is on; run, stop and the constructor's restore all depend on it.
     */
    public static boolean isEnabled() {
        return _enableDynamicAutotune || _enableStaticAutotune;
    }

    /**
     * Find all codecs with (1) the same mime type (2) a level no higher than the template (3) the same aspect ratio
     * (4) a different width or height
     *
     */
    public List<GIPSVideoCodec> getAllCompatibleAlternatives(GIPSVideoCodec template) {

        // Starts from the codec list for the template's mime type and removes, in place through
        // the iterator, codecs above the template level, with another aspect ratio, or with the
        // same width and height.
        String desiredAspectRatio = template.getAspectRatio();
        List<GIPSVideoCodec> list = GIPSVideoCodec.getGIPSVideoCodecs(template.getRtpPayloadMime());
        for (Iterator<GIPSVideoCodec> iter = list.iterator(); iter.hasNext();) {
            GIPSVideoCodec codec = iter.next();
            if (codec.getLevel() > template.getLevel()) {
                iter.remove();
            } else if (!codec.getAspectRatio().equals(desiredAspectRatio)) {
                iter.remove();
            } else if ((codec.getWidth() == template.getWidth()) && (codec.getHeight() == template.getHeight())) {
                iter.remove();
            }
            // The remaining codecs carry the template's configuration parameters, codec-specific
            // parameter and payload type, so they can stand in for it directly.
            codec.setConfigurationParameters(template.getConfigurationParameters());
            codec.setCodecSpecificParameter(template.getCodecSpecificParameter());
            codec.setRtpPayloadType(template.getRtpPayloadType());
        }
        return list;
    }

    /**
     * Pick the alternative codec (resolution) closest to the template: first from the performance history, otherwise
     * from the compatible codecs, the next larger width when increasing or the next smaller width when decreasing.
     *
     */
    public GIPSVideoCodec getCompatibleAlternative(GIPSVideoCodec template, boolean increaseResolution) {
        // History is tried first, and its first result wins. The result is a clone of the template
        // with only width, height and frame rate taken from that record, so its other settings
        // stay unchanged.
        List<VideoPerformanceRecord> results = VideoPerformanceRecord.selectCompatibleAlternative(getPerformanceRecords(), template, increaseResolution);
        if (!results.isEmpty()) {
            GIPSVideoCodec result = GIPSVideoCodec.getClone(template);
            VideoPerformanceRecord record = results.get(0);
            result.setWidth(record.getWidth());
            result.setHeight(record.getHeight());
            result.setFrameRate(record.getAverageFrameRate());
            if (_logger.isLoggable(Level.FINER)) {
                _logger.finer("Returning codec from history (before " + VideoPerformanceRecord.getSignature(template) + ", after " + VideoPerformanceRecord.getSignature(result) + ")");
            }
            return result;
        }
        // Without a usable history record, the choice falls back to the static list of compatible
        // codecs.
        List<GIPSVideoCodec> equivalentCodecs = getAllCompatibleAlternatives(template);
        GIPSVideoCodec result = null;
        for (GIPSVideoCodec equivalent : equivalentCodecs) {
            // Skips candidates that are not strictly wider when increasing, or not strictly
            // narrower when decreasing. With template width 640 and candidates 320, 480 and 800,
            // decreasing picks 480 and increasing picks 800.
            if (((increaseResolution && equivalent.getWidth() <= template.getWidth()) || (!increaseResolution && equivalent.getWidth() >= template.getWidth()))) {
                continue;
            }
            if (result == null) {
                result = equivalent;
            } else if ((increaseResolution && equivalent.getWidth() < result.getWidth()) || (!increaseResolution && equivalent.getWidth() > result.getWidth())) {
                // select codec with width closest to the template
                result = equivalent;
            }
        }
        if (_logger.isLoggable(Level.FINER)) {
            if (result != null) {
                _logger.finer("Returning alternative from compatible codecs (before " + VideoPerformanceRecord.getSignature(template) + ", after " + VideoPerformanceRecord.getSignature(result) + ")");
            } else {
                _logger.finer("No alternative codec for " + VideoPerformanceRecord.getSignature(template));
            }
        }
        // Null when no candidate qualified; callers treat that as "no action possible".
        return result;
    }

    /**
     * Adjusts the outgoing frame rate or resolution of the sending channel according to the reported CPU load.
     */
    public void evaluateVideoPerformanceImpact(int cpuLoadPercentage) {
        // Acts only while started and only on a live, sending H.264 channel; every other case
        // returns without touching the timers.
        if (!isRunning()) {
            return;
        }
        long now = System.currentTimeMillis();
        try {
            // Read once into a local so a concurrent stopSendVideo clearing the field cannot
            // change the channel mid-evaluation.
            GIPSVideoChannel channel = _videoChannel;
            if ((channel == null) || channel.isTerminated()) {
                return;
            }
            GIPSVideoCodec sendCodec = channel.getSendCodec();
            if ((sendCodec == null) || !"H264".equals(sendCodec.getRtpPayloadMime())) {
                return;
            }
            if (!channel.isSending()) {
                return;
            }
            boolean actionTaken = false;

            String cpu_state;
            int cpu_load;
            // Only exactly 100 or exactly 80 count as critical or high; any other percentage is
            // treated as normal.
            if (cpuLoadPercentage == CPU_LOAD_CRITICAL_PERCENTAGE) {
                cpu_load = 2;
                cpu_state = "CPU_LOAD_CRITICAL";
            } else if (cpuLoadPercentage == CPU_LOAD_HIGH_PERCENTAGE) {
                cpu_load = 1;
                cpu_state = "CPU_LOAD_HIGH";
            } else {
                cpu_load = 0;
                cpu_state = "CPU_LOAD_NORMAL";
            }
            // Kept so the record written at stopSendVideo reflects the most recent level.
            if (cpu_load != _cpuLoad) {
                _cpuLoad = cpu_load;
                _logger.finer("CPU load updated to " + cpu_state);
            }

            if (_logger.isLoggable(Level.FINEST)) {
                String firstNotificationAt = (_firstNotificationTimestamp != 0) ? DateFormat.getTimeInstance().format(new Date(_firstNotificationTimestamp)) : "none";
                String lastActionTimestamp = (_lastActionTimestamp != 0) ? DateFormat.getTimeInstance().format(new Date(_lastActionTimestamp)) : "none";
                _logger.finest("CPU load percentage=" + cpuLoadPercentage + " last notification=" + firstNotificationAt + " last action=" + lastActionTimestamp + " outgoing frame rate="
                        + _outgoingFrameRateAverage + " send codec=" + sendCodec);
            }
            // The first above-normal report only starts the timer. For example, high reports at
            // t=0 and t=5,000 ms take no action, and one at t=9,000 ms may act, provided no action
            // happened within the last 8,000 ms.
            if (_firstNotificationTimestamp == 0) {
                // this is the first notification since the last action was taken, just give it a snooze
                if (cpuLoadPercentage > CPU_LOAD_NORMAL_PERCENTAGE) {
                    _firstNotificationTimestamp = now;
                }
                _logger.finer("evaluateVideoPerformanceImpact Press snooze alarm");
            } else if ((_lastActionTimestamp != 0) && ((now - _lastActionTimestamp) > QUIESCENCE_PERIOD_MS) && (cpuLoadPercentage <= CPU_LOAD_NORMAL_PERCENTAGE) && (_outgoingFrameRateAverage > 5)
                    && (sendCodec.getWidth() <= 176)) {
                // performance recovery at low resolution and an acceptable frame rate - increase resolution
                _logger.fine("evaluateVideoPerformanceImpact Performance recovery, increase resolution");
                // Reached only while a high-load timestamp is pending, since the first branch
                // catches the zero case. Example: last action 10 s ago, normal load now, average 6
                // fps, width 176, so an increase is tried.
                actionTaken = changeResolution(channel, sendCodec, true);
            } else if ((cpuLoadPercentage > CPU_LOAD_NORMAL_PERCENTAGE) && ((_lastActionTimestamp == 0) || ((now - _lastActionTimestamp) > QUIESCENCE_PERIOD_MS))
                    && ((now - _firstNotificationTimestamp) > QUIESCENCE_PERIOD_MS)) {
                // enough time has passed since the last action
                // and enough time has passed since the last notification with bad news
                if (_logger.isLoggable(Level.FINER)) {
                    // Both waits must have passed: time since the last action, if any, and time
                    // since the first bad report.
                    _logger.finer("evaluateVideoPerformanceImpact Enough time has passed to re-evaluate");
                }
                // what action should be taken?
                if ((_outgoingFrameRateAverage > 5) && (sendCodec.getFrameRate() > 7) && ((cpuLoadPercentage <= CPU_LOAD_HIGH_PERCENTAGE) || (sendCodec.getWidth() <= 176))) {
                    // frame rate high enough and either minor degradation or low resolution, lower FPS
                    _logger.fine("evaluateVideoPerformanceImpact Minor degradation, decrease frame rate");
                    // The frame rate is lowered when the observed average exceeds 5, the codec
                    // allows more than 7 fps, and load is high rather than critical or the width
                    // is already 176 or less. Critical load at width 640 therefore goes to the
                    // resolution branch instead.
                    actionTaken = changeFrameRate(channel, sendCodec, false, _outgoingFrameRateAverage);
                } else {
                    // framerate is NOT acceptable OR there's significant performance degradation so:
                    // change the encoding resolution down
                    _logger.fine("evaluateVideoPerformanceImpact Significant degradation, decrease resolution");
                    // When no smaller resolution exists, or dynamic mode is off, this returns
                    // false and a frame-rate cut is tried next, provided frames are still flowing
                    // above 5 fps.
                    actionTaken = changeResolution(channel, sendCodec, false);
                    if (!actionTaken) {
                        if (_outgoingFrameRateAverage > 5) {
                            // we weren't able to change the resolution - maybe it was already low
                            _logger.fine("evaluateVideoPerformanceImpact Significant degradation; cannot decrease resolution, so decrease frame rate");
                            actionTaken = changeFrameRate(channel, sendCodec, false, _outgoingFrameRateAverage);
                        }
                    }
                }
            }
            // A successful change restarts quiescence and clears the frame-rate average, so the
            // next decision uses the rate measured after the change.
            if (actionTaken) {
                // We took an action that really deserves to be given a snooze (quiescence)
                _lastActionTimestamp = now;
                _firstNotificationTimestamp = 0;
                _outgoingFrameRateAverage = 0;
                _outgoingFrameRateSum = 0;
                _outgoingFrameRateCount = 0;
                _logger.finest("evaluateVideoPerformanceImpact Action taken");
            } else {
                // No major action taken, if the performance still seems poor, check again in a little while
                if ((_firstNotificationTimestamp == 0) && (cpuLoadPercentage > CPU_LOAD_NORMAL_PERCENTAGE)) {
                    _firstNotificationTimestamp = now; // set the first notification timestamp
                }
                _logger.finest("evaluateVideoPerformanceImpact No action taken");
            }
        } catch (GIPSVideoException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Takes the alternative from getCompatibleAlternative. In dynamic mode, copies only its width
     * and height into the passed codec and applies that codec to the channel. Otherwise it just
     * logs and returns false, which lets the caller fall back to a frame-rate cut.
     */
    public boolean changeResolution(GIPSVideoChannel channel, GIPSVideoCodec sendCodec, boolean increase) {
        boolean actionTaken = false;
        try {
            GIPSVideoCodec equivalent = getCompatibleAlternative(sendCodec, increase);
            if (equivalent == null) {
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.finer("No alternative resolutions for " + sendCodec);
                }
                return actionTaken;
            }
            if (_enableDynamicAutotune) {
                sendCodec.setWidth(equivalent.getWidth());
                sendCodec.setHeight(equivalent.getHeight());
                channel.setSendCodec(sendCodec, false);
                actionTaken = true;
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Resolution changed to " + sendCodec.getWidth() + "x" + sendCodec.getHeight() + " (aspect ratio " + sendCodec.getAspectRatio() + ")");
                }
            } else {
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.finer("Dynamic autotune disabled, cannot change resolution to " + equivalent.getWidth() + "x" + equivalent.getHeight() + " (aspect ratio " + equivalent.getAspectRatio() + ")");
                }
            }
        } catch (GIPSVideoException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return actionTaken;
    }

    /**
     * Uses the highest frame rate among codecs returned for the same mime type, max bit rate and
     * level as a ceiling. It steps the observed rate along the ladder 30, 15, 10, 7, clamps the
     * result between 3 and that ceiling, and applies it only if it differs from the codec's
     * configured rate.
     */
    public boolean changeFrameRate(GIPSVideoChannel channel, GIPSVideoCodec sendCodec, boolean increase, int observedFrameRate) {
        boolean actionTaken = false;
        try {
            int maxCodecFrameRate = sendCodec.getFrameRate();
            List<GIPSVideoCodec> codecs = GIPSVideoCodec.getGIPSVideoCodecs(sendCodec.getRtpPayloadMime(), null, sendCodec.getMaxBitRate() , -1, sendCodec.getLevel());
            for (GIPSVideoCodec aCodec : codecs) {
                int maxFps = aCodec.getFrameRate();
                if (maxFps > maxCodecFrameRate) {
                    maxCodecFrameRate = maxFps;
                }
            }
            // A zero observed rate, meaning no statistics since the last reset, falls back to the
            // codec's configured rate.
            int currentFrameRate = (observedFrameRate == 0) ? sendCodec.getFrameRate() : observedFrameRate;
            if (_logger.isLoggable(Level.FINER)) {
                _logger.finer("Current frame rate is " + currentFrameRate + " and max frame rate is " + maxCodecFrameRate + " for codec " + sendCodec);
            }
            int desiredFrameRate;
            if (increase) {
                if (currentFrameRate >= 15) {
                    desiredFrameRate = 30;
                } else if (currentFrameRate > 10) {
                    desiredFrameRate = 15;
                } else if (currentFrameRate > 7) {
                    desiredFrameRate = 10;
                } else {
                    desiredFrameRate = 7;
                }
            } else {
                // Example, decreasing: observed 12 fps against a codec set to 15 with a ceiling of
                // 30 gives 10, which differs from 15, so 10 is applied.
                if (currentFrameRate > 15) {
                    desiredFrameRate = 15;
                } else if (currentFrameRate > 10) {
                    desiredFrameRate = 10;
                } else {
                    desiredFrameRate = 7;
                }
            }
            desiredFrameRate = Math.min(desiredFrameRate, maxCodecFrameRate);
            desiredFrameRate = Math.max(desiredFrameRate, 3); // never go lower than 3
            // Compared with the configured rate, not the observed one. Observed 8 with the codec
            // already at 7 gives 7 and no action.
            if (desiredFrameRate == sendCodec.getFrameRate()) {
                _logger.finer("Outgoing frame rate unchanged");
                return actionTaken;
            }
            if (_enableDynamicAutotune) {
                sendCodec.setFrameRate(desiredFrameRate);
                channel.setSendCodec(sendCodec, false);
                actionTaken = true;
                if (_logger.isLoggable(Level.FINE)) {
                    _logger.fine("Outgoing frame rate changed to " + desiredFrameRate);
                }
            } else {
                if (_logger.isLoggable(Level.FINER)) {
                    _logger.finer("Dynamic autotune disabled, cannot change outgoing frame rate to " + desiredFrameRate);
                }
            }
        } catch (GIPSVideoException e) {
            _logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return actionTaken;
    }

    /**
     * Cumulative integer average since the last reset; rates 14, 15 and 15 give 44 / 3 = 14.
     */
    private void refreshVideoStats(VideoCallStatistics stats) {
        _outgoingFrameRateSum += stats.getOutgoingFramerate();
        _outgoingFrameRateCount++;
        _outgoingFrameRateAverage = _outgoingFrameRateSum / _outgoingFrameRateCount;
    }

    /**
     * Logs both flags and loads the saved history only when a mode is enabled; otherwise
     * evaluateSendCodec works from an empty history and always returns its input.
     */
    public VideoPerformanceAutoTuner() {
        
        if (_logger.isLoggable(Level.FINER)){
            _logger.finer("enableVideoAutotune value is "+"static"+"="+_enableStaticAutotune+"|"+"dynamic"+"="+_enableDynamicAutotune);
        }
        
        if (isEnabled()) {
            restorePerformanceInfo();
        }
        
    }

    /**
     * Prints both flags, then the records read fresh from the file rather than the in-memory list,
     * so it shows the last saved state.
     */
    public static void writeTraceLog(PrintWriter writer) {
        writer.println("enableStaticTune="+_enableStaticAutotune);
        writer.println("enableDynamicTune="+_enableDynamicAutotune);
        List<VideoPerformanceRecord> vprs = retrieveSavedPerformanceRecords();
        for (VideoPerformanceRecord vpr: vprs) {
            writer.println(vpr.toString());
        }
    }

}
