package com.ibm.designer.domino.xsp.internal.css;

import com.ibm.designer.domino.xsp.util.StyleClass;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Filters out style classes that are not to be included.
 *
 *
 */
public class StyleClassFilter extends ViewerFilter {
	
	

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		
		// Non-style-class rows such as the root labels and style sheets must pass so their
		// children stay reachable.
		if(element instanceof StyleClass){
			return ((StyleClass)element).include();
		}
		
		// anything that is not a style class is always shown
		
		return true;
	}

	

}
