/*
 * Hands out a provider whose getPhotoUrl returns a person's photo path at once when the directory
 * entry has one. When the entry is not loaded yet, it leaves a property listener on the person.
 * The listener removes itself as soon as a path appears or the entry arrives, and it calls the
 * caller's listener only in the first case.
 */
package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The user-data provider over the people service: a person's photo is the image path of the
 * person's directory entry; when the entry is not loaded yet, the listener is told once the
 * person's data changes and a path is there.
 */
public class UserDataProviderServiceImpl {

	public UserDataProviderExt getUserDataProvider() {
		return new UserDataProviderExt() {
			public String getPhotoUrl(final Person person, final UserDataListener listener) {
				String path = photoOf(person);
				// When the entry is already loaded but has no image, no listener is added, so null
				// is the final answer.
				if (path == null && listener != null && person != null && person.getDirectoryInfo() == null) {
					person.addPropertyChangeListener(new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent evt) {
							String p = photoOf(person);
							if (p != null || person.getDirectoryInfo() != null) {
								person.removePropertyChangeListener(this);
								if (p != null) {
									listener.photoLoaded(person, p);
								}
							}
						}
					});
				}
				return path;
			}
		};
	}

	static String photoOf(Person person) {
		DirectoryInfo info = person == null ? null : person.getDirectoryInfo();
		Object path = info == null ? null : info.get(DirectoryInfo.IMAGE_PATH);
		// An empty path counts as no photo.
		return path == null || path.toString().length() == 0 ? null : path.toString();
	}
}
