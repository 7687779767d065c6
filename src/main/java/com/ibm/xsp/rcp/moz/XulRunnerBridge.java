/*
 * Tracks whether the form shown in a DOM browser inside a view has been edited: the view is marked
 * clean when a document finishes loading and dirty when an input element fires an event.
 * installHandlers must be called first, since it stores the browser and registers this object for
 * document-complete notifications. On each completed load, changed clears the flag and walks the
 * DOM tree depth first, attaching this object as the event listener of every input element
 * reached, so that handleEvent later sets the flag back to dirty. The flag itself lives in the
 * view part and is only forwarded when the view implements ISetDirty.
 */
package com.ibm.xsp.rcp.moz;

import com.ibm.commons.xml.DOMUtil;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteEvent;
import com.ibm.rcp.dombrowser.browser.DocumentCompleteListener;
import com.ibm.xsp.rcp.RcpLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

public class XulRunnerBridge implements DocumentCompleteListener, EventListener {

	private IViewPart _viewPart;
	private DOMBrowser _xulRunner;
	private boolean _bSavingDocumentDone = false;
	
	public XulRunnerBridge(IViewPart viewPart) {
		_viewPart = viewPart;
	}
	
	protected DOMBrowser getWebBrowser() {
		return _xulRunner;
	}
	
	/**
	 * Any event from an attached element marks the view dirty; the event type is not checked,
	 * because only click or keypress listeners are ever attached.
	 */
	public void handleEvent(Event event) {
		setDirty(true);
	}
	
	/**
	 * Does nothing when the view part does not implement ISetDirty.
	 */
	private void setDirty(boolean value) {
		if(_viewPart instanceof ISetDirty) {
			((ISetDirty)_viewPart).setDirty(value);
		}
	}
	
	/**
	 * Clears the flag before listeners are attached, so a freshly loaded page starts unmodified.
	 */
	public void changed(DocumentCompleteEvent event) {
		setDirty(false);
		visitNode(event.getDocument().getDocumentElement());
	}
	
	/**
	 * The walk stops at an input element and does not visit its children, while every other node
	 * descends into all of its children.
	 */
	private void visitNode(Node node) {
		String dirtyEvent = isDirtiable(node);
		if(dirtyEvent==null) {
	    	NodeList nl = node.getChildNodes();
	    	for(int i=0; i<nl.getLength(); i++){
	    	    Node n = nl.item(i);
	    	    visitNode(n);
	    	}
		} else {
			// Any reflection failure is swallowed and only traced when debug tracing is on, so
			// that element never marks the view dirty and the walk goes on.
			try {
				// The DOM node implementation is only known at runtime, so the listener is attached reflectively
				Method m = node.getClass().getMethod("addEventListener", new Class[]{String.class, EventListener.class, boolean.class});
				m.invoke(node, new Object[]{dirtyEvent, this, new Boolean(false)});
			} catch(SecurityException ex) {
    	        if(RcpLogger.RCP.isTraceDebugEnabled()) {
    		        RcpLogger.RCP.traceDebugp(this, "visitNode", ex, "");
        		}
			} catch(NoSuchMethodException ex) {
    	        if(RcpLogger.RCP.isTraceDebugEnabled()) {
    		        RcpLogger.RCP.traceDebugp(this, "visitNode", ex, "");
        		}
			} catch(IllegalArgumentException ex) {
    	        if(RcpLogger.RCP.isTraceDebugEnabled()) {
    		        RcpLogger.RCP.traceDebugp(this, "visitNode", ex, "");
        		}
			} catch(IllegalAccessException ex) {
    	        if(RcpLogger.RCP.isTraceDebugEnabled()) {
    		        RcpLogger.RCP.traceDebugp(this, "visitNode", ex, "");
        		}
			} catch(InvocationTargetException ex) {
    	        if(RcpLogger.RCP.isTraceDebugEnabled()) {
    		        RcpLogger.RCP.traceDebugp(this, "visitNode", ex, "");
        		}
			}            		
		}
    }
	
	/**
	 * Returns the event name to listen for, or null for a node that is not an input. An input
	 * whose type is button maps to click, and any other input, including one with no type
	 * attribute, maps to keypress; for example, type "BUTTON" gives click because the comparison
	 * ignores case.
	 */
	private String isDirtiable(Node node) {
		if("input".equalsIgnoreCase(node.getLocalName())) {
			String str = getAttribute(node, "type");
			if("button".equalsIgnoreCase(str)) {
				return "click";
			}
			return "keypress";
		}
		return null;
	}
	
	/**
	 * Returns null when the attribute is absent.
	 */
	private String getAttribute(Node node, String attrName) {
		Node attr = node.getAttributes().getNamedItem(attrName);
		if(attr==null) {
			return null;
		}
		return DOMUtil.getTextValue(attr);
	}
	
	
	/**
	 * Must run before a document loads, because the completion listener is registered here and the
	 * browser is kept for getWebBrowser.
	 */
	public void installHandlers(DOMBrowser xulRunner) {
		_xulRunner = xulRunner;
		_xulRunner.addDocumentCompleteListener(this);
	}
	
    private Shell getShell() {
    	return _viewPart.getSite().getShell();
    }
    
    private String getSaveDocumentJSCode() {
    	String sJsCode = "document.forms[0].submit();";
    	return sJsCode;
    }
}
