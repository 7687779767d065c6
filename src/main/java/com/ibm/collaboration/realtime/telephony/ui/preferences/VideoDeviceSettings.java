/*
 * Builds the video device section of a preferences page and passes the chosen camera to the device
 * controller. createContents fills a read-only camera combo from the controller. It keeps
 * cameraMap from each shown name to the full device string, then adds properties and preview
 * buttons and a red list of unsupported cameras. The listeners track the selection in _cam and
 * _camChanged. The preview button opens a PreviewShell, applies a changed camera and starts local
 * preview on that window's canvas. applySettings commits the camera and performance level, and
 * cancel only closes the preview.
 */
package com.ibm.collaboration.realtime.telephony.ui.preferences;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallManager;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.internal.CallManagerInternal;
import com.ibm.collaboration.realtime.telephony.internal.device.AudioVideoDeviceController;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.ErrorDialog;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;

public class VideoDeviceSettings {

	/**
	 * Maps each name shown in the combo to the full device string from the controller; filled in
	 * createContents and read when previewing or applying a camera.
	 */
	private Map<String, String> cameraMap = null;

	private Combo _camera_combo;
	private Combo _performance_level_combo;

	private Scale _bitrate_scale;

	private Button _btn_better_quality;
	private Button _btn_better_performance;
	private Label _lbl_bitrate;
	private Button _camera_props;
	private Canvas _preview_canvas;
	private PreviewShell _preview_shell;
	private Button alwaysShowMyVideoCheckbox;

	/**
	 * Combo item last seen as selected; the combo listener compares against it to decide whether
	 * to set _camChanged.
	 */
	private String _cam;
	private String _performanceLevel;
	private AudioVideoDeviceController _videoDeviceController;
	private int _initialBitrate;
	/**
	 * Set when the user picks a different camera and cleared once preview has handled the pick, so
	 * preview skips setCameraDevice when nothing changed.
	 */
	private boolean _camChanged = false;
	private Button _btn_preview;

	public static final int[] bitrates = { 128, 256, 384, 512, 768, 1024, 1472, 1920};
	/**
	 * Static, so every instance shares it: the controller's bitrates that do not exceed the
	 * community maximum, indexed by the bitrate scale position.
	 */
	private static int[] _supportedBitrates = new int[0];
	private static final Logger logger = Logger.getLogger(VideoDeviceSettings.class.getPackage().getName());



	/**
	 * Order matters: createContents builds the combo and buttons that addListeners attaches to,
	 * and it sets the controller that refreshBitrateScale queries.
	 */
	public VideoDeviceSettings(Composite parent, CallManager callService)
			throws TelephonyServiceException {
		cameraMap = new HashMap<String, String>();
		createContents(parent, callService);
		addListeners();
		refreshBitrateScale();
	}

	private void createContents(Composite parent, CallManager callService)
			throws TelephonyServiceException {
		// The cast requires callService to be a CallManagerInternal; otherwise a
		// ClassCastException ends construction before any widget exists.
		_videoDeviceController =
			((CallManagerInternal) callService).getAudioVideoDeviceController();
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout composite_layout = new GridLayout();
		composite_layout.numColumns = 2;
		composite.setLayout(composite_layout);
		GridData composite_gd = new GridData();
		composite_gd.grabExcessHorizontalSpace = true;
		composite_gd.grabExcessVerticalSpace = true;
		composite_gd.horizontalAlignment = SWT.FILL;
		composite_gd.verticalAlignment = SWT.FILL;
		composite.setLayoutData(composite_gd);


		// add camera selection
		Composite camera_composite = new Composite(composite, SWT.NONE);
		GridLayout camera_composite_layout = new GridLayout();

		camera_composite_layout.numColumns = 4;
		camera_composite.setLayout(camera_composite_layout);
		Label lblCamera = new Label(camera_composite, SWT.NONE);
		lblCamera.setText(Messages.camera);


		GridData camera_composite_label_gd = new GridData();
		camera_composite_label_gd.horizontalAlignment = 32;
		lblCamera.setLayoutData(camera_composite_label_gd);
		_camera_combo = new Combo(camera_composite, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);

		// get the list of cameras.
		String[] filler = new String[1];
		filler[0] = "                         "; //$NON-NLS-1$
		// Blank placeholder that stays only until the empty-map check below replaces it with a
		// message item.
		String[] displayCams = new String[]{"                         "};
		List<String> camList = _videoDeviceController.getAvailableCameraDevices();
		if (_videoDeviceController != null && camList != null && !camList.isEmpty())
		{

			String[] camNames = new String[camList.size()];
			displayCams = new String[camList.size()];
			cameraMap.clear();

			for (int i=0; i < camList.size(); i++)
			{
				camNames[i] = camList.get(i);
				if (camNames[i] != null)
				{
					// Device strings are split on %, the first part is shown and the whole string
					// becomes the map value; for example "Cam A%x1" shows "Cam A" and maps it to
					// "Cam A%x1".
					String[] names = camNames[i].split("%");


					// check if camera name is "Default Device".
					if (names[0] != null &&
							names[0].startsWith("Default Device"))
					{
						names[0] = Messages.windows_default_audio_device;
					}
					displayCams[i] = names[0];
					// Two devices with the same first part share one key, so the later full string
					// wins in the map while both names stay in the combo.
					cameraMap.put(names[0], camNames[i]);
				}
			}
		}
		// Checking the map rather than camList also covers a list that holds only nulls; either
		// way the combo then shows a single message item.
		if (cameraMap.entrySet().isEmpty() )
		{
			displayCams = new String[1];
			displayCams[0] = Messages.no_video_devices_available;
		}

		_camera_combo.setItems(displayCams);

		// The first camera, or the message item, starts selected, and _cam is seeded from it for
		// the change check in the combo listener.
		int index = 0;
		_camera_combo.select(index);
		_cam = _camera_combo.getItem(index);

		if (_cam != null)
		{
			_cam.trim().equals("");
		}

		_camera_props = new Button(camera_composite, SWT.PUSH);
		_camera_props.setText(Messages.properties);

		// Properties is disabled on Mac and Linux and when the selected item is blank.
		if (TelephonyCoreUtil.isMac() || 
				TelephonyCoreUtil.isLinux() ||
				_camera_combo.getItem(_camera_combo.getSelectionIndex()) == null ||
				_camera_combo.getItem(_camera_combo.getSelectionIndex()).trim().equals(""))
		{
			_camera_props.setEnabled(false);
		}
		else
		{
			_camera_props.setEnabled(true);
		}

		_btn_preview = new Button(camera_composite, SWT.PUSH);
		_btn_preview.setText(Messages.preview);
		if (_camera_combo.getItem(_camera_combo.getSelectionIndex()) == null ||
				_camera_combo.getItem(_camera_combo.getSelectionIndex()).trim().equals(""))
		{
			_btn_preview.setEnabled(false);
		}

		//disable preview button if video call is active
		if (isVideoCallActive())
		{
			_btn_preview.setEnabled(false);
		}

		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		_btn_preview.setLayoutData(data);

		// Cameras the controller reports as unavailable are listed in red after the title, one per
		// line; the span of 4 covers the row's four columns.
		List<String> unsupportedList = _videoDeviceController.getUnavailableCameraDevices();
		if (unsupportedList != null && unsupportedList.size() > 0)
		{
			Label lblUnsupportedCamera = new Label(camera_composite, SWT.NONE);
			lblUnsupportedCamera.setForeground(camera_composite.getDisplay().getSystemColor(SWT.COLOR_RED));
			StringBuffer sb = new StringBuffer();
			sb.append(Messages.unsupported_cam_title);
			for (String current: unsupportedList)
			{
				sb.append(current+"\n");
			}
			lblUnsupportedCamera.setText(sb.toString());

			GridData lblGd = new GridData();
			lblGd.horizontalSpan = 4;
			lblUnsupportedCamera.setLayoutData(lblGd);
		}

	}



	private void addListeners() {
		// camera combo listener

		_camera_combo.addSelectionListener(new SelectionAdapter() {
			// Compares by display text, so choosing the already-selected camera again leaves
			// _camChanged as it was.
			public void widgetSelected(SelectionEvent e) {
				if (!_cam.equals(_camera_combo.getItem(_camera_combo.getSelectionIndex()))) {
					_cam = _camera_combo.getItem(_camera_combo.getSelectionIndex());
					_camChanged = true;
				}
			}
		});

		_camera_props.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					// UnsupportedCapabilityException is shown to the user in a dialog, while any
					// other TelephonyServiceException is only logged.
					_videoDeviceController.showProperties();
				} catch (UnsupportedCapabilityException usce) {
					ErrorDialog dialog = new ErrorDialog(
							_camera_props.getShell(),Messages.properties_launch_error_title,
							"", //$NON-NLS-1$
							Messages.properties_video_error);
					dialog.open();
					return;
				} catch (TelephonyServiceException e1) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, e1.toString());
					return;
				}
			}
		});

		_btn_preview.addSelectionListener(new SelectionAdapter() {


			@Override
			public void widgetSelected(SelectionEvent e) {
				// The PreviewShell object is made once and reused; JFace Window.open builds a new
				// shell after each close, so configureShell recreates the canvas every time.
				if (_preview_shell == null)
				{
					_preview_shell = new PreviewShell(_btn_preview.getShell());

				}

				// open must run first because configureShell creates _preview_canvas, which
				// startLocalPreview below draws on.
				_preview_shell.open();
				// Stays disabled while the preview is up; the dispose listener in PreviewShell
				// enables it again.
				_btn_preview.setEnabled(false);
				try {
					// Only a changed, non-blank selection with a map entry is sent to the
					// controller, and the flag is cleared even when no entry is found.
					if (_camChanged &&
							_camera_combo.getItem(_camera_combo.getSelectionIndex()) != null &&
							!_camera_combo.getItem(_camera_combo.getSelectionIndex()).trim().equals("")) {
						String value = cameraMap.get(_camera_combo.getItem(_camera_combo.getSelectionIndex()));
						if (value != null)
						{
							_videoDeviceController.setCameraDevice(value);
						}
						_camChanged = false;

					}
					_videoDeviceController.startLocalPreview(_preview_canvas);
					TelephonyCallHandler.setVideoPreviewOpen(true);
				} catch (TelephonyServiceException e1) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, e1.toString());
					return;
				}


			}

		});

	}

	private void refreshBitrateFields() {
		// The arrow buttons are enabled only away from the scale ends; for example, on a 0..2
		// scale at position 0 only better quality is enabled.
		int current = _bitrate_scale.getSelection();
		_btn_better_performance.setEnabled(current != _bitrate_scale.getMinimum());
		_btn_better_quality.setEnabled(current != _bitrate_scale.getMaximum());
		// The label is set only when some bitrate survived filtering, since getCurrentBitrate
		// indexes that array.
		if (_supportedBitrates != null
				&& _supportedBitrates.length > 0) {
			int bitrate = getCurrentBitrate();
			_lbl_bitrate.setText(MessageFormat.format(Messages.video_bitrate_kbyte, new Object[]{bitrate}));
		}
	}

	private void refreshBitrateScale(){
		try {
			// Keeps device bitrates at or below the community maximum in controller order; for
			// example 128, 256, 512 and 1024 with a maximum of 512 give 128, 256 and 512, a scale
			// of 0 to 2, and position 1 if the current rate is 256.
			List<Integer> bitrateList = _videoDeviceController.getSupportedBitRates();
			int maxBitrate = CommunityAdapter.getMaxVideoBitRate();

			// A maximum of 0 leaves the static _supportedBitrates and the scale as they were.
			if (maxBitrate == 0)
			{
				return;
			}

			List<Integer> supportedBitrates = new ArrayList<Integer>();
			for (int i = 0; i < bitrateList.size(); i++)
			{
				Integer current = bitrateList.get(i);
				if (current.intValue() <= maxBitrate)
					supportedBitrates.add(current);
			}
			_supportedBitrates = new int[supportedBitrates.size()];
			_initialBitrate = _videoDeviceController.getBitRate();

			// When the current rate is not among the filtered ones, no position matches and the
			// scale keeps its previous selection.
			if (_bitrate_scale != null)
			{
				_bitrate_scale.setIncrement(1);
				_bitrate_scale.setPageIncrement(1);
				_bitrate_scale.setMinimum(0);
				_bitrate_scale.setMaximum(_supportedBitrates.length - 1);
				for (int i = 0; i < supportedBitrates.size(); i++) {
					_supportedBitrates[i] = supportedBitrates.get(i);
					if (_supportedBitrates[i] == _initialBitrate)
					{
						_bitrate_scale.setSelection(i); // select initial bitrate						
					}
				}
			}


			refreshBitrateFields();
		} catch (Exception e) {
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private int getCurrentBitrate() {
		// Position i on the scale stands for the i-th filtered bitrate.
		return _supportedBitrates[_bitrate_scale.getSelection()];
	}

	/**
	 * Reads the combo text rather than _cam and sets the camera even if preview already did; blank
	 * text or a name missing from cameraMap sets nothing.
	 */
	public void applySettings() throws TelephonyServiceException {
		//apply camera settings
		int performanceLevel = 0;
		if (_camera_combo.getText() != null && !_camera_combo.getText().trim().equals(""))
		{
			String value = cameraMap.get(_camera_combo.getText());
			if (value != null)
			{
				_videoDeviceController.setCameraDevice(value);
			}

		}
		
		
		// Faster is saved as 1, slower as -1, and anything else as 0; a null level saves nothing.
		if (Messages.video_performance_level_faster.equals(_performanceLevel)) {
			performanceLevel = 1;
		} else if (Messages.video_performance_level_slower.equals(_performanceLevel)) {
			performanceLevel = -1;
		}
		if (_performanceLevel != null) {
			Preferences.setVideoPerformanceLevel(performanceLevel);
		}

		// Closing the preview here also stops local video through PreviewShell.close.
		if (_preview_shell != null)
		{
			_preview_shell.close();
		}
	}

	/**
	 * Leaves the controller's camera untouched and only ends any open preview.
	 */
	public void cancel() throws TelephonyServiceException {

		if (_preview_shell != null)
		{
			_preview_shell.close();
		}
	}

	/**
	 * Programmatic select fires no selection event, so _cam and _camChanged keep their values.
	 */
	public void setDefaultPrefs() {
			_camera_combo.select(0);
	}
	
	/**
	 * Returns true as soon as any connected call from CallHandler is a video call; with no
	 * connected calls the result is false.
	 */
	private boolean isVideoCallActive()
	{
		// disable preview button if video call is active
		// don't allow to preview local video and video call is active
		List<Call> calls = CallHandler.getConnectedCalls();
		for (Call call: calls)
		{
			if (call.isVideoCall())
				return true;
		}
		return false;
	}

	/**
	 * JFace window holding the preview canvas; it reads the outer combo, writes _preview_canvas,
	 * and its close stops the preview that the preview button started.
	 */
	private class PreviewShell extends Window {


		public PreviewShell(Shell parent)
		{
			super(parent);
			// Only the close trim is requested, so the window has no resize or minimize and
			// maximize controls.
			setShellStyle(SWT.CLOSE | getDefaultOrientation());

		}

		@Override
		protected void configureShell(Shell newShell) {
			newShell.setText(Messages.camera_preview);			
			newShell.setImages(Window.getDefaultImages());
			createContents(newShell);
		}

		private void createContents(final Shell shell) {			

			GridLayout layout = new GridLayout();
			layout.numColumns = 1;
			shell.setLayout(layout);

			//add camera label
			Label lblCamera = new Label(shell, SWT.NONE);
			// The label shows the camera selected at the moment the window is built.
			String name = _camera_combo.getItem(_camera_combo.getSelectionIndex());
			lblCamera.setText(SwtUtils.removeMnemonic(Messages.camera) + " " + name);
			//add a canvas
			_preview_canvas = new Canvas(shell, SWT.LEFT_TO_RIGHT);			
			_preview_canvas.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
			GridData canvasData = new GridData();
			canvasData.horizontalAlignment = 64;
			canvasData.verticalAlignment = SWT.FILL;					

			// The canvas size comes from the saved preferred video area, and pack below sizes the
			// shell around it.
			Point size = Preferences.getPreferredVideoClientAreaSize();
			canvasData.widthHint = size.x;
			canvasData.heightHint = size.y;

			_preview_canvas.setLayoutData(canvasData);
			//add close button
			final Button btnClose = new Button(shell, SWT.PUSH);
			btnClose.setText(Messages.close);			
			GridData btnCloseData = new GridData();
			btnCloseData.horizontalAlignment = SWT.CENTER;
			btnClose.setLayoutData(btnCloseData);
			btnClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (!shell.isDisposed())
					{
						shell.close();
					}
				}				
			});
			shell.addDisposeListener(new DisposeListener()
			{

				public void widgetDisposed(DisposeEvent e) {
					// re-enable the preview button once the preview is gone
					_btn_preview.setEnabled(true);
				}

			});

			shell.pack();
			shell.redraw();
		}


		@Override
		public boolean close() {						
			try {
				TelephonyCallHandler.setVideoPreviewOpen(false);
				_videoDeviceController.stopLocalPreview();
				_preview_canvas = null;
			} catch (TelephonyServiceException e1) {
				if (logger.isLoggable(Level.SEVERE))
					logger.log(Level.SEVERE, e1.toString());
			}

			return super.close();


		}

	}
	

	
}
