package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * GIPSVideo
 */
public interface GIPSVideo {

	/**
	 * initialize
	 * @param none
	 * @return none
	 */
	public void initialize() throws GIPSVideoException;
	
	/**
	 * Per-thread initialisation; resetAllThreadsInits below clears that state so threads
	 * initialise again.
	 */
	public void checkAndInitThread() throws GIPSVideoException;

	public void resetAllThreadsInits();
	
	/**
	 * terminate
	 * @param none
	 * @return none
	 */
	public void terminate() throws GIPSVideoException;
	
	/**
	 * getNumberOfCodecs
	 * @param none
	 * @return int
	 */
	public int getNumberOfCodecs() throws GIPSVideoException;
	
	/**
	 * getCodec
	 * @param int
	 * @return GIPSVideoCodec
	 */
	public GIPSVideoCodec getCodec(int codecIndex) throws GIPSVideoException;

	/**
	 * getNumberOfChannels
	 * @param none
	 * @return int
	 */
	public int getNumberOfChannels() throws GIPSVideoException;

	/**
	 * getCaptureDevices
	 * @param none
	 * @return List
	 */
	public List getCaptureDevices() throws GIPSVideoException;

	/**
	 * getUnsupportedCaptureDevices
	 * @param none
	 * @return List
	 */
	public List getUnsupportedCaptureDevices() throws GIPSVideoException;

	/**
	 * setCaptureDevice
	 * @param String
	 * @return none
	 */
	public void setCaptureDevice(String unique_name) throws GIPSVideoException;

	/**
	 * getCaptureCapabilities
	 * @param String
	 * @return Collection
	 */
	public Collection getCaptureCapabilities(String unique_name) throws GIPSVideoException;

	/**
	 * getCaptureCapability
	 * @param int
	 * @return GIPSCameraCapability
	 */
	public GIPSCameraCapability getCaptureCapability(int capture_id) throws GIPSVideoException;
	
	/**
	 * getCodecPosition
	 * @param int
	 * @param int
	 * @return int
	 */
	public int getCodecPosition(int position, int word) throws GIPSVideoException;

	/**
	 * run
	 * @param none
	 * @return none
	 */
	public void run() throws GIPSVideoException;

	/**
	 * stop
	 * @param none
	 * @return none
	 */
	public void stop() throws GIPSVideoException;
	
	/**
	 * viewCaptureDialogBox
	 * @param String
	 * @param int
	 * @return none
	 */
	public void viewCaptureDialogBox(String title, int type) throws GIPSVideoException;
	
	/**
	 * enableMixingRender
	 * @param boolean
	 * @return none
	 */
	public void enableMixingRender(boolean width) throws GIPSVideoException;
	
	/**
	 * addLocalRenderer
	 * @param Canvas
	 * @param int	
	 * @param float
	 * @param float
	 * @param float
	 * @param float
	 * @return none
	 */
	public void addLocalRenderer(Canvas video_window, int zorder, float left, float top, float width, float height) throws GIPSVideoException;
	
	/**
	 * setGipsCallback
	 * @param GIPSCallback
	 * @return none
	 */
	public void setGipsCallback(GIPSCallback callback) throws GIPSVideoException;
	
	/**
	 * registerCaptureFilter
	 * @param GIPSEffectFilter
	 * @return none
	 */
	public void registerCaptureFilter(GIPSEffectFilter effect_filter) throws GIPSVideoException;
	
	/**
	 * getVersion
	 * @param none
	 * @return String
	 */
	public String getVersion() throws GIPSVideoException;
	
	/**
	 * setTrace
	 * @param boolean
	 * @return none
	 */
	public void setTrace(boolean type) throws GIPSVideoException;

	/**
	 * setTraceFile
	 * @param String
	 * @return none
	 */
	public void setTraceFile(String filename) throws GIPSVideoException;
	
	/**
	 * setDebug
	 * @param boolean
	 * @return none
	 */
	public void setDebug(boolean type) throws GIPSVideoException;
	
	/**
	 * setDebugFile
	 * @param String
	 * @return none
	 */
	public void setDebugFile(String filename) throws GIPSVideoException;
	
	/*
	 *playFileAsCamera
	 *@param String
	 *@param bool
	 *@param int
	 *@return none
	 */
	public void playFileAsCamera( String pFile, boolean hideControl, int position) throws GIPSVideoException;
	
	/*
	 *isPlayingFileAsCamera
	 *@param none
	 *@return bool
	 */
	public boolean isPlayingFileAsCamera() throws GIPSVideoException;
	
	/*
	 *stopPlayingFileAsCamera
	 *@param none
	 *@return none
	 */
	public void stopPlayingFileAsCamera() throws GIPSVideoException;
	
	/*
	 *startRecordingCamera
	 *@param String
	 *@param GIPSVideoCodec
	 *@return none
	 */
	public void startRecordingCamera(String pFile, GIPSVideoCodec videoCodec) throws GIPSVideoException;
	
	/*
	 *stopRecordingCamera
	 *@param none
	 *@return none
	 */
	public void stopRecordingCamera() throws GIPSVideoException;
	
	/**
	 * onPaint
	 * @param int
	 * @return none
	 */
	public void onPaint( int hWnd) throws GIPSVideoException;
	
	/**
	 * onSize
	 * @param int
	 * @return none
	 */
	public void onSize( int hWnd ) throws GIPSVideoException;
	
	/**
	 * onDisplayMode
	 * @param none
	 * @return none
	 */
	public void onDisplayMode() throws GIPSVideoException;
	
	/**
	 * restartVideoGraph
	 * @param none
	 * @return none
	 */
	public void restartVideoGraph() throws GIPSVideoException;
	
	/*
	 * Releases and destroys the current local video renderer
	 */
	public void releaseCurrentLocalRenderer() throws GIPSVideoException;
	
	/**
	 * Releases the current capture device
	 */
	public void releaseCurrentCaptureDevice() throws GIPSVideoException;
	
	/**
	 * Get a snapshot of the currently rendered image 
	 * @param channel
	 */
	public void getSnapShot(int channel) throws GIPSVideoException;
	
	/**
	 * Enables DirectDraw video rendering<br>
	 * The video will look better, but will only work on windows
	 */
	public void enableDirectDraw();
	
	/**
	 * Enables OpenGL video drawing<br>
	 * This will only work if the other rendering won't, since its less efficient.
	 */
	public void enableOpenGL();
	
	/**
	 * Enables interpolation scaling<br>
	 * This will scale the video correctly, but not optimized for speed.
	 * Therefore, use ONLY if you need the video scaled with good quality 
	 * (Although the quality difference is minimal)
	 */
	public void enableInterpolateScaling(boolean flag);
	
	/**
	 * Returns a <code>boolean</code> indicating whether or not DirectDraw is in use
	 * @return <code>true</code> if DirectDraw is in use, <code>false</code> otherwise
	 */
	public boolean isDirectDrawEnabled();
	
	/**
	 * Gets the video properties (brightness, contrast and saturation) 
	 * @return The video properties
	 * @throws GIPSVideoException If an error occurs
	 */
	public VideoProperties getVideoProperties() throws GIPSVideoException;
	
	/**
	 * Return the current capture device of the given type
	 * @param type Type of capture device (e.g. Video)
	 * @return The name of the capture device
	 */
	public String getCurrentCaptureDevice(String type) throws GIPSVideoException;
}
