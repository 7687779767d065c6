/*
 * Declares the Java side of a native video engine as package-private static native methods with no
 * Java bodies, so every result comes from the native library bound to these names. Calling any of
 * them before that library is loaded into the JVM throws UnsatisfiedLinkError. Most calls return
 * an int status, while the rest return a String, a boolean or nothing. Several calls take holder
 * objects such as GIPSVideoCodec, GIPSCameraCapability or callback types and hand them to native
 * code.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

public class GIPSVideoGeneralNative {

    // Codecs
    static native int GIPSVideo_GetNofCodecs();

    /**
     * The codec list is addressed by the int index listNum, and the GIPSVideoCodec object is
     * passed to native code alongside that index.
     */
    static native int GIPSVideo_GetCodec(int listNum,
            GIPSVideoCodec codec);

    // Channels
    static native int GIPSVideo_GetNoOfChannels();

    // Capture devices
    static native String GIPSVideo_GetCaptureDevice(int captureDeviceNumber);

    /**
     * Same device-number lookup as the method above, but bound to its own native entry, so either
     * can be called without the other.
     */
    static native String GIPSVideo_GetCaptureDeviceUnicode(int captureDeviceNumber);

    static native int GIPSVideo_ReleaseCaptureDevice();

    static native int GIPSVideo_SetCaptureDevice(String captureDeviceName);

    static native int GIPSVideo_GetCaptureCapabilities(int channel,
            GIPSCameraCapability capability);

    /**
     * Java picks this overload when the first argument is a String device name, and the one above
     * when it is an int channel, so the two never clash.
     */
    static native int GIPSVideo_GetCaptureCapabilities(String captureDeviceName,
            int capabilityArrayIndex, GIPSCameraCapability capability);

    static native int GIPSVideo_GetCaptureDeviceId(int captureDeviceNumber,
            String captureDeviceName, String captureDeviceId);

    static native int GIPSVideo_SetCaptureDeviceId(String deviceId, int bufferLength);

    static native int GIPSVideo_ViewCaptureDialogBox(String captureDeviceName,
            int dialogIndex);

    // Capture card
    static native int GIPSVideo_SetCaptureCardProperties(int V4L2_Property_Id,
                   int V4L2_Control_Id,
                   int min_val);
                   
    //  tuning
    static native int GIPSVideo_EnableDeflickering(boolean enable);

    static native int GIPSVideo_EnableColorEnhancement(int channel,
            boolean enable);

    static native int GIPSVideo_EnableDenoising(boolean enable);

    // SMOOTHED OUTPUT
    static native int GIPSVideo_EnableInterpolateScaling(boolean enable);

    // Direct render
    static native int GIPSVideo_AddLocalRenderer(int outWindowIdentifier,
            int streamId, float left, float top, float right, float bottom);

    /**
     * The two overloads differ in count: six arguments (two ints, four floats) pick the one above,
     * and five ints pick this one.
     */
    static native int GIPSVideo_AddLocalRenderer(int outWindowIdentifier,
            int streamId, int widthInPixels, int heightInPixels,
            int frameRate);

    // Output
    static native int GIPSVideo_EnableFrameUpScale(boolean enable);

    // Callback
    static native int GIPSVideo_SetCallback(GIPSCallback callback);

    static native int GIPSVideo_RegisterCaptureCallback(GIPSEffectFilter callback);

    // Version
    static native String GIPSVideo_GetVersion();

    // Debug
    static native int GIPSVideo_SetTrace(int loglevel);

    static native int GIPSVideo_SetTraceFileName(String opath);

    static native int GIPSVideo_SetDebugTraceFileName(String opath);

    // camera as a file
    static native int GIPSVideo_StartPlayFileAsCamera(String fileNameUTF8,
            boolean loop, int onlyAudio);

    /**
     * Returns a plain boolean instead of the int status most neighbours return.
     */
    static native boolean GIPSVideo_IsPlayingFileAsCamera();

    static native int GIPSVideo_StopPlayingFileAsCamera();

    // Video recording
    static native int GIPSVideo_StartRecordingCamera(String fileNameUTF8,
            GIPSVideoCodec videoCodecInst);

    static native int GIPSVideo_StopRecordingCamera();

    // Runtime NATIVE
    static native void GIPSVideo_AttachCurrentThread();

    /**
     * Returns void, so no native status reaches Java from detaching.
     */
    static native void GIPSVideo_DetachCurrentThread();

    static native int GIPSVideo_InitThreadContext();

    static native int GIPSVideo_Init();

    static native int GIPSVideo_Terminate();

    static native int GIPSVideo_Run();

    static native int GIPSVideo_Stop();

    static native int GIPSVideo_OnPaint(int outWindowIdentifier);

    static native int GIPSVideo_OnSize(int outWindowIdentifier);

    static native int GIPSVideo_OnDisplayMode();

    static native int GIPSVideo_EnableOpenGLRendering(boolean enable);

    static native int GIPSVideo_EnableMixingRender(boolean enable);

    static native int GIPSVideo_EnableDirectDraw(boolean enable);

    // other
    static native int GIPSVideo_GetSnapShot(int channel);

    static native int GIPSVideo_GetSnapshotCamera(String deviceName);

    /**
     * The names GIPSVideo_GetSnapshot and GIPSVideo_GetSnapShot differ only in letter case, which
     * Java and JNI treat as separate methods bound to separate native symbols.
     */
    static native int GIPSVideo_GetSnapshot(int channel, String FileName);

    /**
     * Returns an int error value held by native code, separate from the status each call returns.
     */
    static native int GIPSVideo_GetLastError();

    static native int GIPSVideo_ConvertGMFToAVI(String GMFfileNameUTF8,
            String AVIfileNameUTF8, GIPSVideoCodec videoCodecInst);
}
