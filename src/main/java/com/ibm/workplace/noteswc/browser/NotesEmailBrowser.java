/*
 * Hosts an email body in a rich text editor and turns the editor's DOM and navigation events into
 * browser behaviour: it shows link text in the status bar on hover, loads same-file links in
 * place, and hands other non-mailto links to Notes as an execute-command message. The constructor
 * creates the editor, registers the listeners through addListeners and opens a NotesEmailRegistry.
 * Disposal removes the same listeners and closes that registry. Most command methods pass straight
 * through to the editor.
 */
package com.ibm.workplace.noteswc.browser;

import com.ibm.rcp.rte.NavigationEvent;
import com.ibm.rcp.rte.NavigationEventListener;
import com.ibm.rcp.rte.RichTextEditor;
import com.ibm.rcp.rte.RichTextEditorFactory;
import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.swt.AbstractNotesControl;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MouseEvent;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLBodyElement;
import org.w3c.dom.html.HTMLDivElement;
import org.w3c.dom.html.HTMLElement;
import org.w3c.dom.html.HTMLTableCellElement;
import org.w3c.dom.html.HTMLTableElement;

public class NotesEmailBrowser extends EmailBrowser {

	private RichTextEditor editor;
	private NotesEmailRegistry registry;
	
	public NotesEmailBrowser(Composite p, AbstractNotesControl con, boolean tabRO, boolean rightdblclk) {
		super(p, con, tabRO, rightdblclk);
		
		setLayout(new FillLayout());
		// Initialize the editor.
		editor = RichTextEditorFactory.createRichTextEditorInstance(this, 33554432, 0, 1);
		if (editor instanceof Control) {
			((Control)editor).setLayoutData(null);
		}
		
		// Listen for document events containing mouse coordinates; these are to support right-mouse-clicks
		// and double-clicks.
		addListeners();
		
                // Cleanup listeners
		addDisposeListener(new DisposeListener() {
			// This runs only at disposal, after the constructor has assigned registry below, so
			// the close call sees the opened registry. Listeners are removed with the same
			// platform branches used to add them.
			public void widgetDisposed(DisposeEvent e) {
				removeListeners();	
                registry.close();
			}
			
		});
		
		// Set a registry based on what type of browser we have
		registry = new NotesEmailRegistry(this);
		// The registry is opened last, and the dispose listener above closes it.
		registry.open();
	}


	/**
	 * Shows the link under the pointer as status text. Field initializers run before the
	 * constructor body, so this and the other listener fields are already set when addListeners
	 * registers them. Example: pointing at bold text inside an anchor gives a b element whose
	 * parent is the anchor, so that anchor's href is shown. Text in a table cell outside any
	 * anchor stops the walk at the cell, and nothing is shown.
	 */
	private EventListener lMouseOver = new EventListener() {
		public void handleEvent(Event e) {
			if(e instanceof MouseEvent) {		
				EventTarget target = ((MouseEvent)e).getTarget();	
				String href = null;
				if (target != null && target instanceof Node) {
					Node elem = (Node)target;
					// Walk up to the enclosing anchor, stopping at block-level containers
					while (elem != null && elem instanceof HTMLElement) {
						if (elem instanceof HTMLAnchorElement) {
							href = ((HTMLAnchorElement)elem).getHref();
							break;    	
						} else if (elem instanceof HTMLDivElement || elem instanceof HTMLTableCellElement
								|| elem instanceof HTMLTableElement || elem instanceof HTMLBodyElement) {
							break;						
						}	
						elem = elem.getParentNode();
					}
				} 
			
				// Links starting with file:/, in any letter case, are never shown. The status text
				// then keeps its previous value until a mouseout clears it.
				if (href != null && !href.toLowerCase().startsWith("file:/")) {
					setStatusText(href);
				}
			}
		}
	};
	
	private EventListener lMouseOut = new EventListener() {
		public void handleEvent(Event e) {
			// The status text is cleared on any mouseout, whichever element is left.
			setStatusText(null);
		}
	};
	
	
	/**
	 * Decides where a clicked link opens. The editor handles mailto links itself. Every other
	 * non-null URL is cancelled in the editor after it is handled: it is loaded in place when
	 * isSameFile matches it to the current document, and otherwise it is posted to Notes as an
	 * execute-command request with an address parameter.
	 */
	private NavigationEventListener lNavigation = new NavigationEventListener() {
		public void navigate(NavigationEvent e) {
			// A null URL returns without setting doit.
			if (e.url == null) {
				return;
			} 
		
			String tempUrl = e.url.toLowerCase();
			if (tempUrl.startsWith("mailto:")) {
				e.doit = true;
				return;
			}
				String current = editor.getHtmlDocument().getURL();
				
				if (isSameFile(current, e.url)) {
					editor.setUrl(e.url);
				} else {	
					String launch = e.url;
				    // The literal is two backslashes, so a UNC path such as \\host\share\a.htm is
				    // sent as file:\\host\share\a.htm.
				    if (launch != null && launch.startsWith("\\\\")) {
				        launch = "file:" + launch;
				    }
					// A non-null result from getRelativeLink replaces both the raw address and the
					// file:-prefixed one.
					String relative = getRelativeLink(current, e.url);
					if (relative != null) {
						launch = relative;
					}
				
					ExecuteCommandRequest exCmd = new ExecuteCommandRequest(0);
					exCmd.addParameter("address", launch);			
					NotesDispatcherService.getInstance().postMessage(exCmd.toXmlString());
				}
		
			// Cancel the link request in the editor itself.
			e.doit = false;
		}
	};
	
	
	
	/**
	 * Registers document listeners for the current platform. Windows uses focusin, focusout and
	 * selectionchange, Mac OS X uses focus and blur, and any other OS uses
	 * installFocusEventListener. removeListeners must mirror each branch here, or a listener stays
	 * attached after disposal.
	 */
	private void addListeners() {
		if (editor == null) {
			return;
		}
		editor.addDocumentEventListener("contextmenu", lContextMenu);
		if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
			editor.addDocumentEventListener("focusin", lFocusIn);
			editor.addDocumentEventListener("focusout", lFocusOut);
			editor.addDocumentEventListener("selectionchange", lSelection);
		} else if(Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX)) {
			editor.addDocumentEventListener("focus", lFocusIn);
			editor.addDocumentEventListener("blur", lFocusOut);
		} else {   // LINUX
			installFocusEventListener();
		}
		if(!(Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32))){
			// On any OS other than Windows, macAndLinuxRunnable is scheduled to run once on the
			// display, 200 ms later.
			getDisplay().timerExec(200, macAndLinuxRunnable);
		}
		editor.addDocumentEventListener("dblclick", lDblClick);
		editor.addDocumentEventListener("mouseover", lMouseOver);
		editor.addDocumentEventListener("mouseout", lMouseOut);
		editor.addNavigationListener(lNavigation);
		editor.addKeyListener(lKeys);
		hasStatusText(false);		
	}
	
	private void removeListeners() {
		if (editor == null) {
			return;
		}
		editor.removeDocumentEventListener("contextmenu", lContextMenu);
		if (Platform.getOS().equalsIgnoreCase(Platform.OS_WIN32)) {
			editor.removeDocumentEventListener("focusin", lFocusIn);
			editor.removeDocumentEventListener("focusout", lFocusOut);
			editor.removeDocumentEventListener("selectionchange", lSelection);
		} else if(Platform.getOS().equalsIgnoreCase(Platform.OS_MACOSX)) {
			editor.removeDocumentEventListener("focus", lFocusIn);
			editor.removeDocumentEventListener("blur", lFocusOut);
		} else { //LINUX
			removeFocusEventListener();			
		}
		editor.removeDocumentEventListener("dblclick", lDblClick);
		editor.removeDocumentEventListener("mouseover", lMouseOver);
		editor.removeDocumentEventListener("mouseout", lMouseOut);
		editor.removeNavigationListener(lNavigation);
		editor.removeKeyListener(lKeys);
		hasStatusText(false);		
	}


	/**
	 * Gets selected text.
	 * @return the selected text, or an empty string if there is none
	 */
	
	public String getSelectedText() {
		// Returns an empty string rather than null when there is no editor, when the widget is
		// disposed, or when nothing is selected.
		if (editor == null || isDisposed()) {
			return "";
		}
		
		if (editor.doesSelectionExists()) {
			return editor.getSelectedText();
		}
		return "";
	}
	
	/*
	 * Return the implementation for editor
	 */
	public RichTextEditor getEditor() {
		return editor;
	}

	/**
	 * These pass-through methods call the editor directly and need it to be non-null.
	 */
	protected void executeDeselect() {
		editor.unselect();
	}

	protected void executeFind() {
		editor.find();
	}

	protected void executePrint() {
		editor.print();
	}

	protected void executePrintPreview() {
		editor.printPreview();
	}

	protected void executeRefresh() {
		editor.refresh();
	}

	protected void executeSelectAll() {
		editor.selectAll();
	}

	protected boolean executeCommand(String strCommandName, boolean showUI, String strValue) {
		return editor.executeCommand(strCommandName, showUI, strValue);
	}

	protected void copy() {
		editor.copy();
	}

	protected boolean doesSelectionExists() {
		return editor.doesSelectionExists();
	}

	protected void setBrowserUrl(String url) {
		editor.setUrl(url);
	}

	protected void setBrowserMimeContent(String mimeContent) {
	}

	public Composite getComposite() {
		// Returns null when the editor implementation is not an SWT Composite.
		if (editor instanceof Composite) {
			return (Composite) editor;
		}
		return null;
	}	
}
