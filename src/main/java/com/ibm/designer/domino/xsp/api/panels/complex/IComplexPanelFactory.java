/*
 * Builds the panel for a tag key and context under parent; a null return leaves
 * ComplexPanelComposite showing a message instead.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.designer.domino.xsp.api.util.XPagesKey;

import org.eclipse.swt.widgets.Composite;

public interface IComplexPanelFactory {
	public IComplexPanel createPanel(String designerContext, XPagesKey key, String className, Composite parent);
}
