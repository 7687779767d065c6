/*
 * Embeds a separately created native window inside an SWT control and keeps it sized, focused and
 * closed in step with the widget. The main constructor schedules a background job that gets a
 * native handle, either by sending an XML create request through the dispatcher when preferences
 * are given or by calling the native create directly. That job then schedules a UI job, which
 * passes the handle to setHandleNative or closes it if the widget was disposed in the meantime.
 * setHandleNative reparents, resizes and activates the window, and the listeners added in
 * addListeners forward resize, focus, traversal and dispose events to native calls. closeControl,
 * saveControl and moveControl share the retVal field, and closeControl and moveControl also share
 * the _isDisposed flag and the _handleNative field.
 */
package com.ibm.workplace.noteswc.swt;

import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.notes.ipc.xml.util.XMLTextBuilder;
import com.ibm.workplace.noteswc.NotesBootstrap;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcDefaultUIJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.util.ModalContextUtil;
import com.ibm.workplace.noteswc.util.PerformanceDataLogger;
import com.ibm.workplace.noteswc.views.NotesView;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NotesControl extends AbstractNotesControl {

	/**
	 * Read when the background create job runs rather than when it is scheduled, and sent as given
	 * in either the XML request or the direct native call.
	 */
	private String _url;

	/**
	 * Native window handle, where 0 means nothing is attached and activate, deactivate,
	 * resizeNative and widgetDisposed do nothing. It is set by setHandleNative or directly in the
	 * disposed branches, and cleared by a successful close or by moveControl.
	 */
	private int _handleNative;

	private String _title;

	private int _notesInternal;

	/**
	 * Nonzero result of the create step, stored by the background job. It stays 0 on success,
	 * before that job finishes, or when no create call was made.
	 */
	private int errorCode;

	/**
	 * When non-null, creation goes through the XML dispatcher path and each entry becomes a
	 * preference element. Keys and values are cast to String, so they must be Strings.
	 */
	private Hashtable _preferences;

	private boolean _isDisposing;

	/**
	 * Tracks the native window rather than the SWT widget: once set by a successful close or by
	 * moveControl, both of those methods return 1 at once.
	 */
	private boolean _isDisposed;

	/**
	 * When true, Ctrl+Tab does not activate the native window, plain Tab does not force doit, and
	 * on macOS closeControl hides the shell first.
	 */
	private boolean _isEmbeddedInDialog = false;

	/**
	 * When true, setHandleNative skips setParent and applies the SWT.NO_FOCUS check instead. It is
	 * set by the UI job on platforms other than linux and macosx, and after each nonzero
	 * setHandleNative.
	 */
	private boolean _reparentedAlready;

	
	private Logger _logger = NotesWcLogger.get();

	/**
	 * The five listener fields keep the exact instances so removeListeners can detach them.
	 */
	private DisposeListener disposeListenerOnThis;

	private ControlAdapter controlAdapterOnThis;

	private MouseAdapter mouseListenerOnThis;

	private FocusAdapter focusListenerOnThis;

	private KeyListener keyListenerOnThis;
	
	/**
	 * Adds no listeners and schedules no creation, so the handle stays 0 until setHandleNative is
	 * called.
	 */
	protected NotesControl(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Delegates with notesInternal 0 and no preferences, so the direct native create path is
	 * taken.
	 */
	public NotesControl(Composite parent, int style, String url) {
		this(parent, style, url, 0);
	}

	
	/**
	 * Creation is asynchronous, so this value is only meaningful after the background create job
	 * has run; until then it is 0.
	 */
	public int getReturnCode() {
		return errorCode;
	}
	
	public void setReturnCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	/**
	 * Returns without waiting for creation: the native window arrives later through the UI job,
	 * and listeners registered for event 128 are told when it is attached.
	 */
	public NotesControl(final Composite parent, final int style, final String url, final int notesInternal, final Hashtable preferences) {
		super(parent, style);
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.finest("Entered NotesControl() with url: " + url + " and NotesInternal: " + notesInternal);
		}
		_url = url;
		_notesInternal = notesInternal;
		// The parent handle is read here, on the constructing thread, before the background job
		// that uses it is scheduled; 0 where this platform has no bridge to the native windows.
		final int handleParent = NotesBootstrap.getNotesBootstrap() == null ? 0 : NotesBootstrap.getNotesBootstrap().getControlHandle( this );
		_preferences = preferences;
		Job job = new Job(NotesWcLogger.getResourceString("str.notes.notescontrol.create.job") ) { //$NON-NLS-1$
			protected IStatus run(final IProgressMonitor monitor) {
				// One-element array so the native call can fill the handle as an out parameter and
				// the nested UI job can read the final value.
				final int[] handleNative = new int[1];
				long start = System.currentTimeMillis();
				int retCode =0;
				if(_preferences != null)
				{
					// Builds a request element that holds one create element with parent, url and
					// notesInternal attributes, plus one preference child per map entry with key
					// and value attributes.
					XMLText request = new XMLText ("request");
					XMLElement create = new XMLElement ("create");
					create.addAttr("parent", Integer.toString(handleParent));
					create.addAttr("url", _url);
					create.addAttr("notesInternal", Integer.toString(_notesInternal));
					Iterator keys = _preferences.keySet().iterator();
					while(keys.hasNext())
					{
						String key = (String)keys.next();
						String value = (String)_preferences.get(key);
						XMLElement preference = new XMLElement("preference");
						preference.addAttr("key", key);
						preference.addAttr("value", value);
						create.addChild(preference);
					}
					request.addChild(create);
					String xmlReq = request.toString();
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.finest("XML being sent for the createControl call : " + xmlReq);
					}
					// Two slots filled by sendMessage; only slot 0, the response, is read here.
					byte[][] responseAndError = new byte[2][];
					if(NotesNativeCalls.isCorrectNotesVersion())
					{
						NotesDispatcherService.getInstance().sendMessage(xmlReq, responseAndError);
						String response = new String(responseAndError[0]);
						if (_logger.isLoggable(Level.FINEST)) {
							_logger.finest("Response XML got from  the createControl call : " + response);
						}
						if(null != response)
						{
							XMLTextBuilder xb = null;
							try {
							    // The hwnd and error attributes are parsed as decimal ints. For
							    // example, hwnd="1234" error="0" gives handle 1234 and retCode 0.
							    // A non-numeric error value throws after hwnd is already stored.
							    xb = new XMLTextBuilder(response, null, true);
								XMLText text = xb.getXMLText();
								HashMap attrMap = text.getAttrMap();
								if(attrMap.containsKey("hwnd"))
								{
								    String hwnd = (String)attrMap.get("hwnd");
								    if( null != hwnd ){
							    		handleNative[0] = new Integer( hwnd ).intValue();
								    }
								}
		
								if(attrMap.containsKey("error"))
								{
								    String error = (String)attrMap.get("error");
								    if( null != error ){
									    retCode = new Integer( (String)attrMap.get( "error" ) ).intValue();
								    }
								}
							} catch (Exception e) {
								if (_logger.isLoggable(Level.FINEST))
								{
									_logger.finest("Error Parsing response in NotesControl: " + e.getMessage());
								}
								
							}
						}
					}
					
				}
				else if(NotesNativeCalls.isCorrectNotesVersion())	// as above: without the mail-client core, handle and retCode stay 0
				{
					
					if(NoteswcPlugin.getDefault().isLogPerformance())
						_logger.log(Level.WARNING, "NotesControl createControl start:" + System.currentTimeMillis());
					// The handle comes back through handleNative[0]; the return value is the error
					// code.
					retCode = NotesNativeCalls.createControl(handleParent, _url, _notesInternal, handleNative, NotesControl.class);
					if(NoteswcPlugin.getDefault().isLogPerformance())
						_logger.log(Level.WARNING, "NotesControl createControl end:" + System.currentTimeMillis());
				}
				// Holds the elapsed time, not a timestamp; start is logged as the absolute time.
				long end = System.currentTimeMillis() - start;
				if (PerformanceDataLogger.getInstance().isEnabled()) {
					PerformanceDataLogger.getInstance().log("START: createControl() native call for url: " + _url + " and notesInternal: " + _notesInternal + " at: " + start + " milliseconds");
					PerformanceDataLogger.getInstance().log("END: createControl() native call for url: " + _url + " and notesInternal: " + _notesInternal + " took : " + end + " milliseconds");
					PerformanceDataLogger.getInstance().logSeparator();
				}
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.finest("The createControl for opening a NotesURL returned: " + retCode + " and window: " + handleNative[0]);
				}
				
				// Any nonzero code is recorded and the handle discarded, so the UI job attaches
				// nothing. For example, error="5" with hwnd="1234" leaves getReturnCode at 5 and
				// the handle at 0, yet init listeners are still notified.
				if(retCode != 0)
				{
					NotesControl.this.setReturnCode(retCode);
					handleNative[0] = 0;
				}
				
				// Switches back to the UI thread because setHandleNative and notifyListeners touch
				// the widget.
				NotesWcDefaultUIJob uiJob = new NotesWcDefaultUIJob(NotesWcLogger.getResourceString("str.notes.notescontrol.create.uijob")) { //$NON-NLS-1$
					public IStatus controlledRunInUIThread(IProgressMonitor pm) {
						if( !isDisposed() ) {
							// on linux and macosx the reparenting is still done in setHandleNative
							if ( !Platform.getOS().equalsIgnoreCase("linux") && !Platform.getOS().equalsIgnoreCase("macosx")) {
								// Pre-marking as reparented makes setHandleNative skip setParent
								// and apply its NO_FOCUS branch instead.
								_reparentedAlready = true;
							}
							NotesControl.this.setHandleNative( handleNative[0] );
							NotesControl.this.notifyControlInitListener();
						}
						else {
							if (_logger.isLoggable(Level.FINEST)) {
								_logger.finest("The parent control is disposed");
							}
							// _handleNative needs to be set for closeControl to work; the native
							// window is closed since nobody is waiting for it anymore.
							_handleNative = handleNative[0];
							closeControl();
						}
						return Status.OK_STATUS;
					}
				};
				uiJob.setPriority(Job.SHORT);
				// System jobs are hidden from the progress UI; Job.SHORT gives this one priority
				// over longer-running jobs.
				uiJob.setSystem(true);
				uiJob.schedule();
				return Status.OK_STATUS;

			}
		};
		job.setSystem(true);
		job.schedule();
		addListeners();
	}

	public NotesControl(Composite parent, int style, final String url, final int notesInternal) {
		this(parent, style, url, notesInternal, null);
	}

	/** 
	 * Create this control using an existing hwnd. 
	 */
	public NotesControl(Composite parent, int style, int hwndNative) {
		// Runs synchronously with listeners added first. _reparentedAlready is false here, so
		// setHandleNative reparents the given window; with an hwnd of 0 the control stays empty.
		super(parent, style);
		addListeners();

		if (hwndNative != 0) {
			final int handleNative = hwndNative;
			if( !isDisposed() ){
				setHandleNative( handleNative );
				notifyControlInitListener();
			}
			else {
				if (_logger.isLoggable(Level.FINEST)) {
					_logger.finest("The parent control is disposed");
				}
				_handleNative = handleNative;
				closeControl();
			}
		}
	}

	/**
	 * Stores the handle and returns for 0, which moveControl relies on to clear it. For a nonzero
	 * handle it either reparents the window under this control, or, if already reparented and
	 * styled SWT.NO_FOCUS, deactivates it and returns before resizing. Otherwise it fits the
	 * window to the client area, activates it when this control has focus, and marks it
	 * reparented.
	 */
	public void setHandleNative(int handleNative) {
		_handleNative = handleNative;
		if (_handleNative != 0) {
			if (!_reparentedAlready) {
				final long start = System.currentTimeMillis();
				NotesBootstrap.getNotesBootstrap().setParent( _handleNative, NotesBootstrap.getNotesBootstrap().getControlHandle( this ) );
				if (PerformanceDataLogger.getInstance().isEnabled()) {
					long end = System.currentTimeMillis();
					PerformanceDataLogger.getInstance().log("The reparenting of control :" + handleNative + " started at: " + start + "ms" + " took: " + (end - start) + " ms");
					PerformanceDataLogger.getInstance().logSeparator();
				}
			} else {
				if ( (getStyle() & SWT.NO_FOCUS) != 0) {
					// A control created with SWT.NO_FOCUS must not take the focus.
					if (_logger.isLoggable(Level.FINEST)) {
						_logger.finest("This NotesControl: " + _handleNative + " should not have focus");
					}
					deactivate();
					
					// No further processing is needed.
					return;
				}
			}
			resizeNative();
			if (isFocusControl()) {
				activate();
			}
			_reparentedAlready = true;
		}
	}

	public boolean setFocus() {
		// The isFocusOnControl data key works as an opt-in: it is only updated when something has
		// already set it.
		setFocusFlagOnNotesControl(true);
		// On linux with the key present, the native window is activated and SWT focus is still
		// taken through super.setFocus().
		if (Platform.getOS().equalsIgnoreCase("linux") && (getData("isFocusOnControl") != null)) {
			activate();
		} else if ( (getStyle() & SWT.NO_FOCUS) != 0) {
			// On macOS without the key during a hard close, this reports success without
			// activating anything.
			if(Platform.getOS().equalsIgnoreCase("macosx") && (getData("isFocusOnControl") == null) && ModalContextUtil.isBeingHardClosed()) {
				return true;
			}
			activate();
			return true;
		}
		return super.setFocus();
	}

	public boolean isFocusControl() {
		// On GTK before reparenting, the native side decides; any result other than 0 or 1 falls
		// back to SWT's answer.
		if (SWT.getPlatform().equals("gtk") && !_reparentedAlready && !isDisposed()){
			int isFocus = NotesNativeCalls.isFocusControl(_handleNative, NotesControl.class);
			if (isFocus == 0) {
				return false;
			}else if (isFocus == 1) {
				return true;
			}
		}
		return super.isFocusControl();
	}

	public int getHandleNative() {
		return _handleNative;
	}

	private void notifyControlInitListener(){
		// The event carries this control as its item and is sent after a handle is attached and on
		// every setTitle.
		Event event = new Event();
		event.doit = true;
		event.item = this;
		if( !isDisposed() )
			// 128 is the event type the control init listeners are registered for
			notifyListeners(128, event);
	}

	private void setFocusFlagOnNotesControl(boolean flag) {
		// Never creates the key, only overwrites it, so controls that never set it are unaffected.
		if(getData("isFocusOnControl") != null)
			setData("isFocusOnControl", flag);
	}

	private void addListeners(){

		disposeListenerOnThis = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				NotesControl.this.widgetDisposed(e);
			}
		};
		addDisposeListener(disposeListenerOnThis);

		controlAdapterOnThis = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				NotesControl.this.controlResized(e);
			}
		};
		addControlListener(controlAdapterOnThis);

		// Mouse and key presses count as focus only on linux; elsewhere the key listener does
		// nothing.
		if (Platform.getOS().equalsIgnoreCase("linux")) {
			mouseListenerOnThis = new MouseAdapter(){
				public void mouseDown(MouseEvent e) {
					setFocusFlagOnNotesControl(true);
				}
			};
			addMouseListener(mouseListenerOnThis);
			keyListenerOnThis = new KeyListener(){
				public void keyReleased(KeyEvent e) {	}
				public void keyPressed(KeyEvent e) {
					if(_logger.isLoggable(Level.FINE))
						_logger.fine("Got keypressed for Linux");
					setFocusFlagOnNotesControl(true);
				}
			};
			addKeyListener(keyListenerOnThis);
		}
		else {
			keyListenerOnThis = new KeyListener(){
				public void keyReleased(KeyEvent e) {	}
				public void keyPressed(KeyEvent e) {}
			};
			addKeyListener(keyListenerOnThis);
		}
		focusListenerOnThis = new FocusAdapter(){
			public void focusGained(FocusEvent e) {
				setFocusFlagOnNotesControl(true);
				if(Platform.getOS().equalsIgnoreCase("linux"))
					NotesBootstrap.getNotesBootstrap().setFocus(getHandleNative());
				if(Platform.getOS().equalsIgnoreCase("win32")) {
					Object isMIME = getData("isMimeMail");
					if(isMIME != null && ((Boolean)isMIME).booleanValue() ) {
						try {
							// For handle 42 this posts <request><mimeheaderfocus
							// hwnd="42"></mimeheaderfocus></request>; any failure is swallowed.
							StringBuffer xmlReq = new StringBuffer("<request><mimeheaderfocus");
							xmlReq.append(" hwnd=\""+getHandleNative() + "\"");
							xmlReq.append(">");
							xmlReq.append("</mimeheaderfocus>");
							xmlReq.append("</request>");
							NotesDispatcherService.getInstance().postMessage(xmlReq.toString());
						} catch( Throwable global ) {
							;
						}
					}
				}
			}
		};
		addFocusListener(focusListenerOnThis);

		addListener(SWT.Traverse,new Listener() {
			public void handleEvent(Event e) {
				// An exact CTRL mask is required, so Ctrl+Shift+Tab takes the else branch and is
				// sent out like a plain Tab.
				if(e.stateMask == SWT.CTRL) {
					if(e.character == SWT.TAB) {
						/*send traverse to notes, so that notes control can take focus
						 * on ctrl+tab */
						if(!_isEmbeddedInDialog) {
							// The shell's native handle is passed as the parent for the
							// activation.
							activate(NotesBootstrap.getNotesBootstrap().getControlHandle(getShell()));
						}
					}
				}
				else {
					/*send traverse out to the shell, 
					 * this is how we can cycle the traverse between multiple tabs*/
					if(e.character == SWT.TAB) {
						if(!_isEmbeddedInDialog) {
							e.doit = true;
						}
					}
				}
			}
		});
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		// Null or blank titles become the localized untitled string; for example, "  " trims to ""
		// and is replaced.
		if (title == null || title.trim().equals("")){ //$NON-NLS-1$
			_title = NoteswcPlugin.getResourceString("str.notesview.untitled"); //$NON-NLS-1$
		}else{
			_title = title;
		}
		// Fires the init event again so listeners can pick up the new title.
		notifyControlInitListener();
	}

	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}

	public void activate(int parentHwnd) {
		if(getHandleNative() != 0) {
			// The error code is only logged; nothing is retried or returned.
			final int errCode = NotesNativeCalls.activate(getHandleNative(), parentHwnd, true, NotesControl.class);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest("The activateEx() native call of NotesControl:" + getHandleNative() + " returned error code:" + errCode);
			}
		}
	}

	public void activate() {
		if(getHandleNative() != 0) {
			final int errCode = NotesNativeCalls.activate(getHandleNative(), NotesControl.class);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest("The activate() native call of NotesControl:" + getHandleNative() + " returned error code:" + errCode);
			}
		}
	}

	public void deactivate() {
		if(getHandleNative() != 0) {
			// The third argument is passed as true; the result is only logged.
			final int errCode = NotesNativeCalls.deactivate(getHandleNative(), true, NotesControl.class);
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest("The deactivate() native call of NotesControl:" + getHandleNative() + " returned error code:" + errCode);
			}
		}
	}


	private void widgetDisposed(DisposeEvent e) {
		// A control that never received a handle, or whose handle was already cleared, has nothing
		// to close.
		if(getHandleNative()== 0) {
			return;
		}
		final int errCode = closeControl();
		if (_logger.isLoggable(Level.FINEST)) {
			_logger.finest("The returnCode for the native close() call from widgetDisposed():" + errCode);
		}
	}

	private void controlResized(ControlEvent e) {
		resizeNative();
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if(getHandleNative() != 0 && !isDisposed()) {
			// The native size is used only if both dimensions are nonzero; for example, (800, 0)
			// falls back to SWT's computation.
			Point point = NotesBootstrap.getNotesBootstrap().getWindowSize( getHandleNative() );
			// only use the size from Notes if it is not 0.
			if ( ( point.x != 0 ) && ( point.y != 0 ) ) {
				return point;
			}
		}
		
		// Either we do not know our native size or its set at 0.  Use the size of this control
		return super.computeSize(wHint, hHint, changed);
	}

	public void resizeNative() {
		if(getHandleNative()== 0) {
			return;
		}
		if(! isDisposed()) {
			Rectangle rect = getClientArea();
			// Skipped only when both are 0; a 0x300 area is still passed to the native resize.
			if (rect.width == 0 && rect.height == 0){
				// nothing to resize to while the client area is empty
				return;
			}			
			long start = System.currentTimeMillis();
			final int errCode = NotesNativeCalls.resizeControl(getHandleNative(),rect.x, rect.y, rect.width, rect.height, NotesControl.class);
			long end = System.currentTimeMillis() - start;
			if (PerformanceDataLogger.getInstance().isEnabled()) {
				PerformanceDataLogger.getInstance().log("START: resizeNative() native call for: " + _handleNative + " at: " + start + " milliseconds");
				PerformanceDataLogger.getInstance().log("END: resizeNative() native call for: " + _handleNative + " took : " + end + " milliseconds");
				PerformanceDataLogger.getInstance().logSeparator();
			} 
			if (_logger.isLoggable(Level.FINEST)) {
				_logger.finest("The resizeNative() native call of NotesControl:" + getHandleNative() + " returned error code:" + errCode);
			}
		}
	}
	/**
	 * Shared result of closeControl, saveControl and moveControl. It starts at 1 and may be
	 * written by a runnable running on another thread.
	 */
	int retVal = 1;
	public int closeControl() {
		if(_isDisposed)
		{
			return 1;
		}
		
		long start = System.currentTimeMillis();
		// Snapshot of the handle, so the runnable closes the window attached at call time even if
		// the field changes later.
		final int handleNative = _handleNative;
		
		final IRunnableWithProgress runnable = 
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {	
					long start = System.currentTimeMillis();
					retVal = NotesNativeCalls.close(handleNative, NotesControl.class);
					long end = System.currentTimeMillis() - start;
					if(PerformanceDataLogger.getInstance().isEnabled()){
						PerformanceDataLogger.getInstance().log("START: close() native call for: " + _handleNative + " at: " + start + " milliseconds");
						PerformanceDataLogger.getInstance().log("END: close() native call for: " + _handleNative + " took : " + end + " milliseconds");
						PerformanceDataLogger.getInstance().logSeparator();
					}
					
					// A nonzero close result counts as closed: the handle leaves the NotesView
					// registry, the window is marked disposed and the handle is cleared. A 0
					// result leaves all of these as they were.
					if(retVal != 0)
					{
						start = System.currentTimeMillis();
						NotesView.removeNotesViewHandle(_handleNative);
						end = System.currentTimeMillis();
						_isDisposed = true;
						_handleNative = 0;
					}
			     	// The retry thread passes a null monitor, so this check is needed.
			     	if (monitor != null) {
						monitor.done();
					}
				}
			};
		_isDisposing = true;
		// On macOS, before closing, the dialog shell is hidden, and a NO_FOCUS window is shown
		// with code 23 and detached from its parent.
		if( !isDisposed() && Platform.getOS().equalsIgnoreCase("macosx")) {
			if(_isEmbeddedInDialog) {				
				getShell().setVisible(false);
			}
			if((getStyle() & SWT.NO_FOCUS) != 0) {
				NotesBootstrap.getNotesBootstrap().showWindow(_handleNative, 23);
				NotesBootstrap.getNotesBootstrap().setParent(_handleNative, 0);
			}
		}
		try {
			ModalContextUtil.run(runnable);
		} catch (Exception e1) {
			// Forced to 1 and returned even though the retry thread may later overwrite retVal and
			// clear the handle.
			retVal = 1;
			// The close call did not complete.  Start a separate thread to retry
			// closing the native window.
			Thread t = new Thread("HwndRefCleaner"){ //$NON-NLS-1$
				public void run(){
					try {
						runnable.run(null);
					} catch (Exception e) {
						if (_logger.isLoggable(Level.FINE)) {
							_logger.log(Level.FINE, "Exception in retry of closing the native window", e);  //$NON-NLS-1$
						}
					}
				}
			};

			t.start();
		}
		long end = System.currentTimeMillis();
		if( PerformanceDataLogger.getInstance().isEnabled()) {
			PerformanceDataLogger.getInstance().log("The outer closeControl() call of: " + _handleNative + " took: " + (end - start) + " milliseconds");
		}
		// Cleared on both the success and the retry path, since it comes after the catch.
		_isDisposing = false;
		return retVal;
	}

	/**
	 * Detaches the native window from this control without closing it.
	 * @return 1 if the control is already disposed, otherwise the last close result
	 */
	public int moveControl() {
		if(_isDisposed)
		{
			return 1;
		}
		// Detaches the window and removes it from the registry without a native close call, so the
		// window stays alive.
		NotesBootstrap.getNotesBootstrap().showWindow(_handleNative, 23);
		NotesBootstrap.getNotesBootstrap().setParent(_handleNative, 0);
		NotesView.removeNotesViewHandle(_handleNative);
		_isDisposed = true;
		setHandleNative(0);//this will set _handleNative
		// Returns whatever a previous close or save stored, or 1 if neither has run.
		return retVal;
	}
	
	public boolean isDisposing() {
		return _isDisposing;
	}

	public boolean isNotesControlDisposed() {
		return _isDisposed;
	}

	public int saveControl() {
		final IRunnableWithProgress runnable = 
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {	
					// Uses the same native close as closeControl, but neither clears the handle
					// nor sets _isDisposed, whatever the result.
					retVal = NotesNativeCalls.close(getHandleNative(), NotesControl.class);
				}
			};
		try {
			ModalContextUtil.run(runnable);
		} catch (Exception e1) {
			retVal = 1;
		}
		return retVal;
	}
	
	public void setIsEmbeddedInDialog(boolean isPreference) {
		_isEmbeddedInDialog = isPreference;
	}

	public boolean getIsEmbeddedInDialog() {
		return _isEmbeddedInDialog;
	}
	
	public void dispose() {
		// The dispose listener is removed before super.dispose() sends the Dispose event, so
		// widgetDisposed is not reached through this call.
		removeListeners();
		super.dispose();
	}
	/**
	 * Detaches only the five stored listeners; the anonymous Traverse listener stays. Null checks
	 * are needed because the mouse listener exists only on linux and the protected constructor
	 * adds none.
	 */
	public void removeListeners() {
		if (focusListenerOnThis != null)
			removeFocusListener(focusListenerOnThis);
		if (keyListenerOnThis != null)
			removeKeyListener(keyListenerOnThis);
		if (mouseListenerOnThis != null)
			removeMouseListener(mouseListenerOnThis);
		if (disposeListenerOnThis != null)
			removeDisposeListener(disposeListenerOnThis);
		if (controlAdapterOnThis != null)
			removeControlListener(controlAdapterOnThis);
	}
}
