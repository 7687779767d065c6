/*
 * Orders viewer rows by display name, using the default locale's collator on lower-cased names; a
 * null element or a pair that is not both SettingsListable compares as equal (0).
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.util.SettingsListable;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

public class ChooseListableViewerComparator extends ViewerComparator {
	private Collator collator;

	public ChooseListableViewerComparator() {
		collator = Collator.getInstance();
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		int result = 0;

		if (e1 == null || e2 == null)
			return result;
		else {
			if (e1 instanceof SettingsListable && e2 instanceof SettingsListable) {
				// Compare by display name
				SettingsListable li1 = null;
				SettingsListable li2 = null;

				li1 = (SettingsListable) e1;
				li2 = (SettingsListable) e2;

				// Lower-casing first means "Beta" and "beta" reach the collator as the same string
				// and compare as 0.
				String s1 = li1.getDisplayName().toLowerCase(Locale.getDefault());
				String s2 = li2.getDisplayName().toLowerCase(Locale.getDefault());

				result = collator.compare(s1, s2);
			}
		}

		return result;
	}
}
