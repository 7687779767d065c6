/*
 * Turns an NSF database's file path into one relative to the Notes data directory when running on
 * the Notes platform; on other platforms, or when the prefix does not match, the path is returned
 * as stored.
 */
package com.ibm.domino.xsp.module.nsf.platform;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.domino.xsp.module.nsf.NotesContext;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.Session;

/**
 * Utilities to handle platform prefixes
 *
 */
public class PlatformUtil {

	public static String getRelativeFilePath(Database database) throws NotesException {
		if(database==null) {
			return null;
		}
		if(Platform.getInstance().isPlatform(NotesPlatform.NOTES_PLATFORM)) {
			// getCurrent is used, so a current NotesContext is expected on this thread.
			NotesContext context = NotesContext.getCurrent();
			Session session = context.getCurrentSession();
			String prefix = session.getEnvironmentString("Directory", true); //$NON-NLS-1$
			String filePath = database.getFilePath();
			// The prefix comes from the Directory environment variable, and the +1 skips the
			// character after it: prefix "C:\data" with path "C:\data\mail\x.nsf" gives
			// "mail\x.nsf".
			if(StringUtil.isNotEmpty(prefix) && filePath.startsWith(prefix)) {
				return filePath.substring(prefix.length()+1);
			}
			return database.getFilePath();
		}
		return database.getFilePath();
	}
}
