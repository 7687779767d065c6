package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.FacesContextEx;

import javax.faces.context.FacesContext;

public class RepeatingUtil {
	
	/**
	 * @param context
	 * @return Whether or not the repeating component should allow setting rows per page to 0
	 */
	public static boolean isAllowZeroRowsPerPage( final FacesContext context ) {
		// Only FacesContextEx carries the property; any other context means zero rows is not
		// allowed.
		if( context instanceof FacesContextEx ) {
			final String allowZero = ((FacesContextEx)context).getProperty("xsp.repeat.allowZeroRowsPerPage"); //$NON-NLS-1$
			
			if(!StringUtil.isEmpty(allowZero)) {
				// Any value other than "true", ignoring case, parses as false.
				return Boolean.parseBoolean(allowZero);
			}
		}
		
		return false;
	}
}
