/*
 * Receives camera events: either the whole list of cameras, or one camera name as it attaches or
 * detaches.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.List;

public interface CameraChangeListener {

	public void currentListOfCameras(List listOfCameras);
	public void cameraAttached(String cameraName);
	public void cameraDetached(String cameraName);
}
