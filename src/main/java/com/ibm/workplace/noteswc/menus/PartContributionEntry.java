/*
 * Holds mutable per-instance state for a view part: the part itself and whether it should
 * contribute, which defaults to true. It also keeps a control id starting at 0, a preview
 * composite with its own id, and a perspective descriptor. The setters do no validation, and any
 * of the values may be replaced at any time.
 */
package com.ibm.workplace.noteswc.menus;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;

/**
 * This class just holds a few attributes related to each instance of a part.
 * 
 */
class PartContributionEntry {

	private IViewPart _part;
	private boolean _bContribute;
	private int _controlId;
	private Composite _preview;
	private int _previewId;
	private IPerspectiveDescriptor _perspDescriptor;
	
	/**
	 * The preview, preview id and perspective descriptor stay null or 0 until their setters are
	 * called.
	 */
	public PartContributionEntry(IViewPart part) {
		_part = part;
		_bContribute = true;
		_controlId = 0;
	}

	public void setPart( IViewPart part ) {
		_part = part;
	}
	public IViewPart getPart() { return _part; }

	public void setContribute( boolean bContribute ) {
		_bContribute = bContribute;
	}
	public boolean getContribute() {
		return _bContribute;
	}
	
	public void setControlId( int controlId ) {
		_controlId = controlId;
	}
	public int getControlId( ) {
		return _controlId;
	}

	public void setPreview( Composite preview ) {
		_preview = preview;
	}
	public Composite getPreview( ) {
		return _preview;
	}
	
	public void setPreviewId( int previewId ) {
		_previewId = previewId;
	}
	public int getPreviewId( ) {
		return _previewId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PartContributionEntry other = (PartContributionEntry) obj;
		if (_part == null) {
			if (other._part != null)
				return false;
		} else if (!_part.equals(other._part))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Mixes the part's hash into the inherited hash with multiplier 31; a null part adds 0.
		result = prime * result + ((_part == null) ? 0 : _part.hashCode());
		return result;
	}

	
	public IPerspectiveDescriptor getPerspDescriptor() {
		return _perspDescriptor;
	}

	public void setPerspDescriptor(IPerspectiveDescriptor perspDescriptor) {
		_perspDescriptor = perspDescriptor;
	}
	
	
}
