package com.ibm.collaboration.realtime.core;

import com.ibm.rcp.internal.isa.util.ISAComponentSummary;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Base class for all ISAComponentSummary implementations
 * 
 */
public abstract class BaseISAComponentSummary implements ISAComponentSummary 
{
	private Logger logger = Logger.getLogger(BaseISAComponentSummary.class.getName());
	
	public BaseISAComponentSummary() {
	}

	/**
	 * Any Exception from doWrite is logged instead of thrown; Errors still propagate.
	 */
	@Override
	public void write(PrintWriter pw) {
		try {
			doWrite(pw);
		} 
		catch(Exception e) {
			logger.log(Level.WARNING, NLS.bind("Unexpected exception generating ISA summary for [{0}]", getTitle()), e);
		}
	}
	
	/*
	 * To avoid losing all of your diagnostic data, it's strongly recommended that you don't
	 * allow exceptions to escape from your summary component. At the end of each 'do' method
	 * it's recommended you close any open arrays, maps or structures. This helps ensure
	 * the ISA summary file contains useful data even when something goes wrong.
	 */
	abstract public void doWrite(PrintWriter pw) throws Exception;
	
	abstract public String getTitle();

	/**
	 * Formats a field for writing. Truncates the output if necessary and pads it
	 * with spaces so that the separators line up.
	 * @param stringBuf
	 * @param item
	 * @param columnWidth
	 */
	static public void fillBuffer( StringBuffer stringBuf, Object item, int columnWidth)
	{
		// Null, blank, or whitespace-only items (after CR and LF become spaces) are written as
		// "Missing".
		if(item == null) item = ""; //$NON-NLS-1$
		String itemStr = item.toString().replace('\r', ' ').replace('\n', ' ');
		
		//  If it equals blank string then write a missing keyword
		if ("".equals(itemStr.trim())) //$NON-NLS-1$
		{
			itemStr = "Missing"; //$NON-NLS-1$
		}

		char[] ca = itemStr.toCharArray(); 
		// Copies at most columnWidth - 1 characters, leaving room for at least one separating
		// space. With columnWidth 10 and a 15-character item, 9 characters are written plus one
		// space. A columnWidth of 1 or less copies the whole string.
		for(int i = 0; i < ca.length; i++) {
			stringBuf.append(ca[i]);
			if (i+2 == columnWidth) {
				break;
			}
		}

		// Uses the full length. Truncation only happens when this is zero or negative, and then
		// one space keeps the column width.
		int numSpaces = columnWidth - itemStr.length();
		
		if(numSpaces <= 0) {
			stringBuf.append( ' ' );  
		}
		else 
		{
			for( int i = 0; i < numSpaces; i++ )
			{
				stringBuf.append( ' ' );
			}
		}
	}
}
