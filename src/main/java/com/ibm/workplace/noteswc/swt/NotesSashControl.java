/*
 * Puts a NotesControl in the top pane of a vertical SashForm and, when the native window has an
 * email-browser URL, an EmailBrowser in the bottom pane. Event 128 on the inner control starts
 * updateSashContents, which looks up the URL for the native handle. handleUrl then defers
 * handleUrlInternal to the UI thread, which stores sizing preferences and calls browse to build,
 * replace or dispose the browser. resizeSash splits the sash height between the two panes.
 * resizePane caps the sash width at maxSashWidth and fills any extra width with a coloured
 * composite. docNum and browseNum are shared counters that let updateSashContents skip requests
 * already overtaken by a browse call.
 */
package com.ibm.workplace.noteswc.swt;

import com.ibm.notes.java.ui.documents.NotesBEDocument;
import com.ibm.notes.java.ui.documents.NotesUIDocument;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.browser.EmailBrowser;
import com.ibm.workplace.noteswc.browser.NotesEmailBrowser;
import com.ibm.workplace.noteswc.browser.NotesEmailBrowserFactory;
import com.ibm.workplace.noteswc.browser.NotesEmailBrowserHandler;
import com.ibm.workplace.noteswc.browser.NotesEmailBrowserURL;
import com.ibm.workplace.noteswc.selection.NotesOpenDocumentSummary;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class NotesSashControl extends AbstractNotesControl {

	private SashForm sash;
	private NotesControl control;
	private EmailBrowser browser;
	private Composite extraWidthSpaceControl = null;
	/**
	 * Fixed header height in pixels; a value of 0 or less means resizeSash uses a quarter of the
	 * sash height instead.
	 */
	private int sashHeight = -1;
	private int  sashBorder = -1;
	private int maxSashWidth = Integer.MAX_VALUE;
	private Color bkColor = null;
    private boolean tabRO = false;
    private boolean rightDblClk = false;
    /**
     * Set only while buildBrowser constructs a browser, so a resize during construction does not
     * collapse the sash to a single weight.
     */
    private boolean isCreating = false;
	/**
	 * docNum counts updateSashContents calls and browseNum counts browse calls; an update only
	 * proceeds while docNum exceeds browseNum.
	 */
	private int docNum = 0;
	private int browseNum = 0;
	private static final int MINI_FOOTER_HEIGHT = 16;

	private static final String DELAYED_IMAGES_ITEM = "$DelayedImages"; //$NON-NLS-1$
	private static final String DELAYED_IMAGES_OK_ITEM = "$DelayedImagesOK"; //$NON-NLS-1$
	private static final String DELAYED_IMAGES_OK_VALUE = "ok"; //$NON-NLS-1$

	public NotesSashControl(Composite parent, int style, String url, int notesInternal, Hashtable preferences) {
		super(parent, style);
		sash = initSash();
		control = new NotesControl(sash, style, url, notesInternal, preferences);
		addListeners();
	}

	public NotesSashControl(Composite parent, int style, int hwndNative) {
		super(parent, style);
		sash = initSash();
		control = new NotesControl(sash, style, hwndNative);
		addListeners();
	}

	public NotesSashControl(Composite parent, int style, String url, int notesInternal) {
		super(parent, style);
		sash = initSash();
		control = new NotesControl(sash, style, url, notesInternal);
		addListeners();
	}

	public NotesSashControl(Composite parent, int style, String url) {
		super(parent, style);
		sash = initSash();
		control = new NotesControl(sash, style, url);
		addListeners();
	}
	
	private boolean isShutDown() {
		
		if (control == null || control.isDisposed()) {
			return true;
		}
		
		if(isDisposed() || isDisposing()) {
			return true;
		}
		
		if(sash==null || sash.isDisposed()) {
			return true;
		}
		return false;
	}

	public void activate() {
		control.activate();
	}

	public void activate(int parentHwnd) {
		control.activate(parentHwnd);
	}
	
	/**
	 * browse(null) runs first so the preview browser is disposed before the native control is
	 * closed.
	 */
	public int closeControl() {
		browse(null);
		return control.closeControl();
	}

	public void deactivate() {
		control.deactivate();
	}

	public int getHandleNative() {
		return control.getHandleNative();
	}

	public String getTitle() {
		return control.getTitle();
	}

	public String getUrl() {
		return control.getUrl();
	}

	public void resizeNative() {
		control.resizeNative();
	}

	public void setHandleNative(int handleNative) {
		control.setHandleNative(handleNative);
	}

	public void setTitle(String title) {
		control.setTitle(title);
	}

	public void setUrl(String url) {
		updateSashContents();
		control.setUrl(url);
	}
	
	/**
    * Sets the URL on the control. The sash contents are only updated
    * if update is true.
    * @param url
    * @param update
    */

	public void setUrl(String url, boolean update) {

	    if(update){
            setUrl(url);
        }else{
            control.setUrl(url);
        }
  }
	
	
	public boolean isDisposing() {
		return control.isDisposing();
	}

	public EmailBrowser getBrowser() {
		if(browser != null) {
		   if( browser.isDisposed()) {
			   browser = null;
		   }
		}
		return browser;
	}

	/**
	 * Keeps an existing live browser unless its kind no longer fits the URL; for example, a
	 * NotesEmailBrowser with a URL that wants EE rendering is disposed and rebuilt.
	 */
	private EmailBrowser createBrowser(NotesEmailBrowserURL url) {
		
		if(browser != null && !browser.isDisposed() ) {
			if (url.shouldRenderEE() && (browser instanceof NotesEmailBrowser) || 
				!url.shouldRenderEE() && !(browser instanceof NotesEmailBrowser)) {
				disposeBrowser();
				browser = buildBrowser(url);
			}
		} else {
			browser = null;
			browser = buildBrowser(url);
		}
		
		return browser;
	}

	/**
	 * EE rendering gets a browser from NotesEmailBrowserFactory; otherwise a NotesEmailBrowser is
	 * built with the tab and right-double-click settings from the last URL.
	 */
	private EmailBrowser buildBrowser(NotesEmailBrowserURL url) {
		EmailBrowser b = null;
		
		isCreating = true;
		if( url.shouldRenderEE() ) {
	        b = NotesEmailBrowserFactory.getInstance().getBrowser(url, sash, control);
		} else {
			b = new NotesEmailBrowser(sash, control, tabRO, rightDblClk);
		}		
		isCreating = false;
		
		// These listeners are added on every build; the pane one is removed first so it is
		// registered once, and the dispose hook removes the sash one.
		this.removeControlListener(paneResizeListener);
		this.addControlListener(paneResizeListener);
		sash.addControlListener(resizeListener) ;
		
		b.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (sash!=null && !sash.isDisposed()) {
					sash.removeControlListener(resizeListener);
				}
			}
		});
				
		return b;
	}
	 
	/**
	 * Returns true only when a live browser was actually disposed, which lets browse skip the
	 * refresh when nothing changed.
	 */
	private boolean disposeBrowser() {
		if (browser != null && !browser.isDisposed()) {
			browser.dispose();
			browser = null;
			//Sash form shouldn't retain this info if it is loading other email types
			control.setData("isMimeMail", false); //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
	public void addListener(int eventType, Listener listener) {
		// Listeners for event 128 go straight to the inner control, so outside callers hear the
		// same event that addListeners hooks.
		if(eventType == 128 ) {
			control.addListener(eventType, listener);
		} else {
		    super.addListener(eventType, listener);
		}
	}

	private void addListeners() {
		control.addListener(128, new Listener() {
			public void handleEvent(Event e) {
				// A listener that set doit to false stops the sash update.
				if (!e.doit) {
					return;
				}
				updateSashContents();
			}
		});
	}

	
	/**
	 * The sash is attached to all four edges of this composite; resizePane later detaches the
	 * right edge to cap the width.
	 */
	private SashForm initSash() {
		FormLayout fl = new FormLayout();
		this.setLayout(fl);

		SashForm sash = new SashForm(this, SWT.VERTICAL);

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		sash.setLayoutData(fd);
	
		return sash;
	}
	
	private ControlListener resizeListener = new ControlListener() {
		public void controlResized(ControlEvent e) {
			resizeSash();
		}

		public void controlMoved(ControlEvent e) {
		}
	};
	
	private ControlListener paneResizeListener = new ControlListener() {
		public void controlResized(ControlEvent e) {
			resizePane();
			refresh();
		}
		public void controlMoved(ControlEvent e) {
		}
	};

	public void handleUrl(final NotesEmailBrowserURL url) {
		// Defers the work to the display's UI thread; updates are applied later, in the order they
		// were queued.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
			   handleUrlInternal(url);
			}
		});
		return;
	}
	private synchronized void handleUrlInternal(NotesEmailBrowserURL url) {
		if (url == null) {
			browse(null);
		} else if (url.getURL() != null) {
			// The height is taken from a URL only while none has been set, so a height set earlier
			// by a "height" action or setHeaderHeight is kept.
			if (sashHeight < 0) {
				sashHeight = url.getHeight();
			}
			sashBorder = url.getBorder(); //May be -1
            tabRO = url.isTabMove();
            rightDblClk = url.isRightDoubleClickEnabled();
            maxSashWidth = url.getMaxWinWidth();
			bkColor = url.getBackgroundColor();
			browse(url);
		} else if (url.getAction() != null) {
			String val = url.getAction();
			if (val != null && val.equalsIgnoreCase("height")) { //$NON-NLS-1$
				setHeaderHeight(url.getHeight());
			} else {
				browserAction(val);
			}
		}
		if (url!=null && url.setFocus()) {
			//move the focus into the preview pane when requested
			EmailBrowser browser = this.getBrowser();
			if (browser!=null) {
				browser.setFocus();
				if (!browser.hasDocFocus()) {
					//setFocus did not move the focus into the document,
					//so force it.
					browser.forceFocus();
				}
			}
		}
	}

	private void updateSashContents() {
		//If there is a handle, make sure there is a browse for the document.
		//If there isn't a handle, remove any existing browse.
		int hwnd = control.getHandleNative();

		++docNum;
		// For example, docNum 1 and browseNum 1 after a normal load; closeControl then raises
		// browseNum to 2, so the next update makes docNum 2 and is skipped.
		if(docNum <= browseNum) {
		   return;
		}
		
		NotesEmailBrowserURL url = 
			hwnd == 0 ? null : NotesEmailBrowserHandler.getURL(hwnd);

		handleUrl(url);
	}

	public void setHeaderHeight(int h) {
		// Unchanged heights return early; otherwise the resize is queued for the UI thread.
		if(h == sashHeight) return;
		
		sashHeight = h;

		getDisplay().asyncExec(new Runnable() {
			public void run() {
			   resizeSash();
	        }
		});
	}
	
	public void browserAction(String browserAction) {
		
		if(isShutDown()) {
			return;
		}
		
		EmailBrowser b = getBrowser();
		if (b != null) {
			b.executeCommand(browserAction);
		}
	}

	/**
	 * Make the show images link visible on the document.
	 * @param doc
	 */
	private void makeShowImagesLinkVisible(NotesUIDocument doc, int delayedImages) {
		if (doc != null) {
			NotesBEDocument beDoc = doc.getBEDocument();
			//don't set it if it's already there or if the DelayedImagesOK item is already set
			if ((!(beDoc.hasItem(DELAYED_IMAGES_ITEM)) ||
				(beDoc.getItemInteger(DELAYED_IMAGES_ITEM) <= 0 )) &&
			   !(beDoc.hasItem(DELAYED_IMAGES_OK_ITEM) 
			     && DELAYED_IMAGES_OK_VALUE.equals(beDoc.getItemString(DELAYED_IMAGES_OK_ITEM)))) {
				beDoc.setItemValue(DELAYED_IMAGES_ITEM, delayedImages);
				doc.refreshHideFormulas();

			}
		}
	}
	private void browse(NotesEmailBrowserURL url) {
		// The counter goes up on every call, including early returns, so pending
		// updateSashContents requests see that a browse happened.
		++browseNum;
		if (url ==null || url.getURL() == null ) {
			if (disposeBrowser()) {
				refresh();
			}
            return;
		}
		else {
			if( isShutDown() ) {
				return;
			}
			
			try {
				createBrowser(url);
				if( browser!=null) {
					// For EE rendering the browser loads the data-model file path and is also
					// given the MIME content and that path as its temp file.
					if( url.shouldRenderEE() ) {
						browser.setUrl(url.getEEDataModelFilePath());
						browser.setMimeContent(url.getEEDataModel());
						browser.setTempFilePath(url.getEEDataModelFilePath());
					} else {
						browser.setUrl(url.getURL());
						
						//show delayed images link
						if (url.getDelayedImages() > 0 &&
							url.getNoteHandle() > 0 &&
							url.getUNID() != null &&
							url.getWinHandle() > 0) {
							NotesOpenDocumentSummary doc = new NotesOpenDocumentSummary();
							doc.setUnid(url.getUNID());
							doc.setNoteHandle(url.getNoteHandle());
							doc.setHandle(url.getWinHandle());
							makeShowImagesLinkVisible(doc, url.getDelayedImages()); 
						}
                    }
				}
				resizePane();
				resizeSash();
			}catch(Exception e) {
				Logger log = NotesWcLogger.get();
				if (log.isLoggable(Level.WARNING)) {
				    log.log(Level.WARNING, NotesWcLogger.getResourceString("warn.notes.browser.browse.exception") + " :", e);
				}
				//Dispose in case there was a partially loaded object.
				disposeBrowser();
			}
		}        
	}
	private void resizePane(){
		Rectangle rectPane = this.getBounds();
		Rectangle rectSashForm = sash.getBounds();

	    // The sash has been capped but the pane is now narrower than the cap: the right edge is
	    // reattached and the filler is hidden. With the default maxSashWidth of Integer.MAX_VALUE,
	    // neither branch runs.
	    if(rectPane.width < maxSashWidth && rectSashForm.width == maxSashWidth ) {
			FormData fd = (FormData) sash.getLayoutData();
	        fd.width = 0;
			fd.right = new FormAttachment(100, 0);
            sash.setSize(rectPane.width, rectSashForm.height);
            
            //make the extra control invisible
			if(extraWidthSpaceControl!=null){
                extraWidthSpaceControl.setVisible(false);
            }
		}
		else if(rectPane.width >= maxSashWidth){
            if(rectSashForm.width != maxSashWidth){
                FormData fd = (FormData) sash.getLayoutData();
                fd.width = maxSashWidth;
				fd.right = null;
                sash.setSize(maxSashWidth, rectSashForm.height);
            }
            
            //Create the extra control to paint the color in the extra space
            //when the width of the sash and the control is less than window width
			if(extraWidthSpaceControl == null){
                createExtraWidthSpaceControl();
            }
            if(extraWidthSpaceControl!=null){
                extraWidthSpaceControl.setVisible(true);
                Rectangle rect = extraWidthSpaceControl.getBounds();
                if(rect.width != rectPane.width - maxSashWidth){
                    FormData fd = (FormData) extraWidthSpaceControl.getLayoutData();
                    fd.width = rectPane.width - maxSashWidth;
                    fd.left = null;//width is provided
                    extraWidthSpaceControl.setSize(rectPane.width - maxSashWidth, rectSashForm.height);
                }
				refresh();
            }
		}
	}	
	private void resizeSash() {
	
		if(isShutDown()) {
			return;
		}

		if(sash == null ){
			return;
		}
		
		Rectangle rect = sash.getBounds();
		
		// For example, a sash 400 high with no fixed height gives a 100-pixel header and a
		// 300-pixel browser, so the weights are {100, 300}.
		int headerHeight = rect.height / 4;
		if (sashHeight > 0) {
			headerHeight = sashHeight;
		}
		Point updateSize = new Point(rect.width, headerHeight);
		control.setSize(rect.width, updateSize.y);
		control.resizeNative();		

		EmailBrowser b = getBrowser();
		// With no browser, and none being built, the sash gets a single weight, so only the header
		// pane is used.
		if(b==null && !isCreating) {
			sash.setWeights(new int[]{1});
		} else {
			if ( b != null) {
				b.setSize(rect.width, rect.height - updateSize.y);
			}
			
			int weight1 = updateSize.y;
			int weight2 = rect.height - updateSize.y;

			if ( (weight1 > 0 && weight2 > 0)) { 
				sash.setWeights(new int[]{weight1, weight2});
			} else if ( (weight2 > 0) || (rect.height <= MINI_FOOTER_HEIGHT) ) {
				sash.setWeights(new int[]{1,4});
			} else {
				weight1 = rect.height - MINI_FOOTER_HEIGHT;
				weight2 = MINI_FOOTER_HEIGHT;
				sash.setWeights(new int[]{weight1,weight2});
			}

			// A border of -1 from the URL leaves the SashForm's default sash width.
			if(sashBorder >= 0) {
			   sash.SASH_WIDTH = sashBorder;
			}
		
		}
		refresh();
	}

	private void refresh() {
		sash.layout();
		sash.update();
		sash.redraw();
		// The pane itself is only laid out again when the filler is showing, because only then do
		// two siblings share its width.
		if(extraWidthSpaceControl!=null && extraWidthSpaceControl.getVisible()) {
             extraWidthSpaceControl.layout();
             extraWidthSpaceControl.update();
             extraWidthSpaceControl.redraw();
             this.layout();
             this.update();
             this.redraw();
		}

	}
	/**
	 * Stores a copy of the current browser's URL, content and sizing under the given window handle
	 * through NotesEmailBrowserHandler.putURL. It does nothing when no browser exists.
	 */
	public void setupNewWindow(int winHandle) {
		EmailBrowser browser = getBrowser();
		if(browser == null) {
			return;
		}
		
		try{
			//Since we're setting the URL, we construct a NotesEmailBrowserURL later.
			//We need a minimum valid XML with a root element so the below line is valid.
			String dummyXML =  new String("<emailbrowser><frame /></emailbrowser>"); //$NON-NLS-1$

			ByteArrayInputStream br = new ByteArrayInputStream(dummyXML.getBytes());
			NotesEmailBrowserURL browserUrl =  new NotesEmailBrowserURL(br);

			browserUrl.setURL(browser.getUrl());  
			browserUrl.setWinHandle(winHandle);
			browserUrl.setEEDataModel(browser.getMimeContent());
			browserUrl.setEEDataModelFilePath(browser.getTempFilePath());
			Rectangle rect = sash.getBounds();
			
			// Uses the same header-height rule as resizeSash, so the stored height matches the
			// current split.
			int headerHeight = rect.height / 4;
			if (sashHeight > 0) {
				headerHeight = sashHeight;
			}
			browserUrl.setHeight(headerHeight);

			browserUrl.setMaxWinWidth(maxSashWidth);
			browserUrl.setBackgroundColor(bkColor);
			NotesEmailBrowserHandler.putURL(browserUrl);
		}catch(ParserException pe){
			Logger log = NotesWcLogger.get();
			   if (log.isLoggable(Level.WARNING)) {
				   log.log(Level.WARNING, NotesWcLogger.getResourceString("warn.notes.browser.browse.exception") + " :", pe);
			   }
			   //Dispose in case there was a partially loaded object.
			   disposeBrowser();
			   
			   return;
		}
	}

	public int getReturnCode() {
		return control.getReturnCode();
	}

	/**
	 * Data is written to both this composite and the inner control, but getData prefers the
	 * control's copy while the control is alive.
	 */
	public void setData(String key, Object value) {
		
	    if (!super.isDisposed())
	      super.setData(key, value); 
	    if (control != null && !control.isDisposed())
	      control.setData(key, value); 
	}
	
	public Object getData(String key) {
	    if (control != null && !control.isDisposed())
	      return control.getData(key); 
	    if (!super.isDisposed())
	      return super.getData(key); 
	    return null;
	}

	public void setReturnCode(int errorCode) {
		control.setReturnCode(errorCode);		
	}

	public int saveControl() {
		return control.saveControl();
	}

	public int moveControl() {
		return control.moveControl(); 
	}
	
	/**
	 * The filler starts hidden and attached on all sides; resizePane drops its left attachment and
	 * gives it a fixed width when it is needed.
	 */
	private void createExtraWidthSpaceControl(){
		 if(extraWidthSpaceControl == null){
		     extraWidthSpaceControl = new Composite(this, SWT.NO_TRIM | SWT.RESIZE | SWT.NO_FOCUS);
		     extraWidthSpaceControl.setBackground(bkColor);
		     extraWidthSpaceControl.setVisible(false);
			 FormData fd = new FormData();
			 fd.top = new FormAttachment(0,0);
			 fd.bottom = new FormAttachment(100, 0);
			 fd.left = new FormAttachment(0, 0);
			 fd.right = new FormAttachment(100, 0);
			 extraWidthSpaceControl.setLayoutData(fd);
		 }
	}
}
