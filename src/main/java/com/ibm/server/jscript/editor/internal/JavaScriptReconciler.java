/*
 * Passes the given strategy and incremental flag unchanged to MonoReconciler, which runs that
 * single strategy on the document.
 */
package com.ibm.server.jscript.editor.internal;

import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.reconciler.MonoReconciler;

/**
 * Reconciler
 *
 */
public class JavaScriptReconciler extends MonoReconciler
{

	/**
	 * @param strategy
	 * @param isIncremental
	 */
	public JavaScriptReconciler(IReconcilingStrategy strategy, boolean isIncremental)
	{
		super(strategy, isIncremental);
	}

}
