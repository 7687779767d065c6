/*
 * Base for the editors the chooser hosts: it sets a control id, using a default for an empty
 * suffix, and gives no-op lifecycle hooks. Subclasses must name their selector engine.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.SWTUtils;
import com.ibm.commons.util.StringUtil;

import org.eclipse.swt.widgets.Composite;

public abstract class EventsComposite extends Composite {

	public EventsComposite(Composite parent, int style, String idSuffix) {
		
		super(parent, style);
		
		if (StringUtil.isEmpty(idSuffix)){
			idSuffix = "default.eventscomposite.id";
		}
		SWTUtils.setControlId(this, idSuffix);
	}

	public void beingShown(){}

	public void newElement(){}
	
	public void newEvent(){}

	public abstract String getSelectorEngineId();

	public void updateValue(){}

}
