package com.ibm.domino.xsp.module.nsf.runtime;

import com.ibm.commons.Platform;
import com.ibm.designer.runtime.directory.DirectoryException;
import com.ibm.designer.runtime.directory.DirectoryUser;
import com.ibm.designer.runtime.directory.EmfDirectoryFactory;
import com.ibm.designer.runtime.directory.empty.EmptyDirectoryServer;
import com.ibm.domino.xsp.module.nsf.NotesContext;
import com.ibm.xsp.domino.DominoLogger;

import java.util.List;
import java.util.Map;

import lotus.domino.NotesException;

/**
 * Directory server that builds the authenticated user from the current Notes context.
 */
public class NotesDirectory extends EmptyDirectoryServer {

	public final static String DRIVER_NAME = "Notes"; //$NON-NLS-1$

	public NotesDirectory(Map props) {
		super(props);
	}

	@SuppressWarnings("unchecked")
	@Override
	public DirectoryUser _getAuthenticatedUser(String sUserName) throws DirectoryException {
		DirectoryUser directoryUser = EmfDirectoryFactory.eINSTANCE.createDirectoryUser();
		
		directoryUser.setName(sUserName);
		// The full name is the common part of the Notes name, or the name unchanged when it cannot
		// be parsed.
		directoryUser.setFullName(extractCommonName(sUserName));

		NotesContext notesContext = NotesContext.getCurrent();

		// Add the user's flat group list to the user object
		String[] groups = notesContext.getGroupList();
		if (groups != null) {
			List userGroups = directoryUser.getGroups();
			// Add user groups but not name of user (in first element)
			for (int i = 1; i < groups.length; i++) {
				userGroups.add(groups[i]);
			}
		}

		try {
			notesContext.getRoles(directoryUser.getRoles());			
			// The mail address is only set for users other than Anonymous.
			if (!sUserName.equalsIgnoreCase("Anonymous")) { //$NON-NLS-1$
				directoryUser.setMail(notesContext.getInetMail());
			}
			
			return directoryUser;
		}
		catch(NotesException ne) {
			if (DominoLogger.CORE.isTraceDebugEnabled()) {
				DominoLogger.CORE.traceDebugp(this, "_getAuthenticatedUser", ne, "");
			}
			// A NotesException is traced and then rethrown wrapped in a DirectoryException.
			throw new DirectoryException(ne,"Notes Directory Exception Occured"); //$NON-NLS-1$
		}
	}
    /**
     * Falls back to the given name when there is no NotesContext or the name cannot be parsed;
     * parse failures are logged.
     */
    private String extractCommonName(String sUserName) {
    	NotesContext context = NotesContext.getCurrentUnchecked();
    	if(context!=null) {
    		try {
    			return context.getCurrentSession().createName(sUserName).getCommon();
    		}catch(Throwable t) {
    			Platform.getInstance().log(t);
    		}
    	}
    	return sUserName;
	}

	@Override
	public String getDirectoryAdministrator() {
		return ""; //$NON-NLS-1$
	}
    public String getDirectoryManufacturer() {
        return "IBM"; //$NON-NLS-1$
    }
	@Override
	public String getDirectoryType() {
		return "NotesDirectory"; //$NON-NLS-1$
	}
}
