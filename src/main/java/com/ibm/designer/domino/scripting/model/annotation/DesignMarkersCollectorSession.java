/*
 * Gathers the marker models produced by one syntax-check pass over design parts. processPart looks
 * up an IScriptSyntaxChecker for a part and runs it against this session. The checker reports
 * models through reportMarker and can push and pop decorators, with peek giving the innermost one.
 * When the pass is done, callers read the results from getMarkerModels.
 */
package com.ibm.designer.domino.scripting.model.annotation;

import com.ibm.designer.domino.scripting.IScriptSyntaxChecker;
import com.ibm.designer.domino.scripting.model.annotation.IDesignMarkersCollector.IDesignMarkerModel;
import com.ibm.designer.domino.scripting.model.annotation.IDesignMarkersCollector.IDesignMarkerModelDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class DesignMarkersCollectorSession {
	private List markers;
	private Stack markersDecoratorStack;
	
	public DesignMarkersCollectorSession() {
		markers = new ArrayList();
		markersDecoratorStack = new Stack();
	}
	
	public void reportMarker(IDesignMarkerModel marker) {
		// Null models are dropped, so the list never holds null.
		if(marker!=null) {
			markers.add(marker);
		}
	}
	
	public List getMarkerModels() {
		// Returns the live list, not a copy.
		return markers;
	}
	
	public void pushMarkerDecorator(IDesignMarkerModelDecorator decorator) {
		markersDecoratorStack.push(decorator);
	}
	
	public void popMarkerDecorator() {
		// An unbalanced pop only logs to stderr and does not throw.
		if (markersDecoratorStack.isEmpty())
			System.err.println("DesignMarkersCollectorSession.pop: empty stack"); //$NON-NLS-1$
		else
			markersDecoratorStack.pop();
	}
	
	public IDesignMarkerModelDecorator peekMarkerDecorator() {
		// Returns null rather than throwing when no decorator is active.
		if (markersDecoratorStack.isEmpty())
			return null;
		else
			return (IDesignMarkerModelDecorator)markersDecoratorStack.peek();
	}
	
	public IScriptSyntaxChecker  getScritpSyntaxCheckerForPart(Object part) {
		if(part!=null) {
			// The platform adapter manager is tried first; the part's own getAdapter is used only
			// when that yields nothing.
			IScriptSyntaxChecker result = (IScriptSyntaxChecker) Platform.getAdapterManager().getAdapter(part, IScriptSyntaxChecker.class);
			if (result == null && part instanceof IAdaptable) {
				result=(IScriptSyntaxChecker)((IAdaptable)part).getAdapter(IScriptSyntaxChecker.class);
			}
			return result;
		} 
		return null;
	}
	
	/**
	 * Returns false for a null part or when no checker is found. True means only that a checker
	 * ran, not that it found no problems.
	 */
	public boolean processPart(Object part) {
		IScriptSyntaxChecker checker = getScritpSyntaxCheckerForPart(part);
		if(checker!=null) {
			checker.doScriptSyntaxCheck(this,part);
			return true;
		}
		return false;
	}
	
	
}
