/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.editpart;

import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.wst.sse.core.internal.provisional.INodeAdapter;
import org.eclipse.wst.sse.core.internal.provisional.INodeNotifier;

import com.ibm.etools.xve.renderer.figures.TextFigure;

/** The edit part of a text node; it listens to its node (a notifier of the structured model) and shows each change of its text. */
public class TextEditPart extends XVENodeEditPart implements INodeAdapter {

	@Override
	protected List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	@Override
	protected void refreshVisuals() {
		IFigure f = getFigure();
		if (f instanceof TextFigure) {
			((TextFigure) f).setText(getNode().getNodeValue());
		}
	}

	public boolean isAdapterForType(Object type) {
		return type == TextEditPart.class;
	}

	public void notifyChanged(INodeNotifier notifier, int eventType, Object changedFeature, Object oldValue, Object newValue, int pos) {
		if (isActive()) {
			refreshVisuals();
		}
	}
}
