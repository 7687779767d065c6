/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.selection.handlers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.draw2d.geometry.Point;

import com.ibm.etools.xve.selection.EditPartLocation;

/** One caret move: its unit (character, word, line ...), direction and where it starts. */
public class CaretSearch implements IAdaptable {

	private final int unit;
	private final boolean forward;
	private final boolean fromDrag;
	private EditPartLocation location;
	private boolean into;
	private Point caretLocation;

	public CaretSearch(int unit, boolean forward, boolean fromDrag) {
		this.unit = unit;
		this.forward = forward;
		this.fromDrag = fromDrag;
	}

	public int getUnit() {
		return unit;
	}

	public boolean isForward() {
		return forward;
	}

	public boolean isFromDrag() {
		return fromDrag;
	}

	public EditPartLocation getLocation() {
		return location;
	}

	public void setLocation(EditPartLocation location) {
		this.location = location;
	}

	public boolean isInto() {
		return into;
	}

	public void setInto(boolean into) {
		this.into = into;
	}

	public Point getCaretLocation() {
		return caretLocation;
	}

	public void setCaretLocation(Point caretLocation) {
		this.caretLocation = caretLocation;
	}

	public Object getAdapter(Class adapter) {
		return adapter.isInstance(this) ? this : null;
	}
}
