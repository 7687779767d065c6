/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.internal.selection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;

import com.ibm.etools.xve.selection.EditPartLocation;

public class EditPartSelectionUtil {

	/** True when b is at or after a in document order of the edit-part tree. */
	public static boolean isForward(EditPartLocation a, EditPartLocation b) {
		if (a.editPart == b.editPart) {
			return a.offset <= b.offset;
		}
		List<Integer> pa = path(a), pb = path(b);
		for (int i = 0; i < Math.min(pa.size(), pb.size()); i++) {
			int c = Integer.compare(pa.get(i), pb.get(i));
			if (c != 0) {
				return c < 0;
			}
		}
		return pa.size() <= pb.size();
	}

	private static List<Integer> path(EditPartLocation loc) {
		List<Integer> p = new ArrayList<Integer>();
		p.add(loc.offset);
		for (EditPart e = loc.editPart; e.getParent() != null; e = e.getParent()) {
			p.add(0, e.getParent().getChildren().indexOf(e));
		}
		return p;
	}
}
