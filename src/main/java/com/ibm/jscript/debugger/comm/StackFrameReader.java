package com.ibm.jscript.debugger.comm;

import com.ibm.jscript.debugger.JSDebuggerPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Assert;

/**
 * Parses a flat list with PARTS entries per frame, in the order name, sourceID, sourceContainer,
 * sourcePath, line, uid. For example, 12 entries give 2 frames.
 */
public class StackFrameReader {
	Logger logger = JSDebuggerPlugin.getLogger(StackFrameReader.class);
	
	// number of fields in the frame list for each frame in the stack
	static final int PARTS = 6;
	
	private final java.util.List<StackFrameData> data = new ArrayList<StackFrameData>();
	
	public StackFrameReader(java.util.ArrayList<String> frameList) {
		init(frameList);
	}
	
	private void init(java.util.ArrayList<String> frameList) {
		// A count that is not a multiple of PARTS is only logged. The final partial group is still
		// read, with missing entries treated as "", and is skipped if its numbers cannot be parsed.
		if(frameList.size()%PARTS!=0) {
			logger.warning("stack frame info data contains inproper count:" + PARTS + " != " + frameList.size());
		}
		data.clear();
		for (int i=0;i<frameList.size();i+=PARTS) {
			int k = i;
			String name = getSafe(frameList,k++);
			String sourceID = getSafe(frameList,k++);
			String sourceContainer = getSafe(frameList,k++);
			String sourcePath = getSafe(frameList,k++);
			// Integer.parseInt throws NumberFormatException on the "" that getSafe returns for a
			// missing or null entry, so such a group is logged and skipped.
			int line;
			int uid;
			try {
				line =  Integer.parseInt(getSafe(frameList,k++));
				uid =  Integer.parseInt(getSafe(frameList,k++));
			} catch (NumberFormatException e) {
				logger.warning("stack frame info data contains unparsable line or uid at index " + i);
				continue;
			}
			Assert.isTrue( (k-i)<=PARTS );
			
			StackFrameData d = new StackFrameData(
					name, 
					sourceID, 
					sourceContainer, 
					sourcePath, 
					line, 
					uid );
			data.add(d);
		}
	}
	
	/**
	 * Maps out-of-range indexes and null entries to "".
	 */
	private String getSafe(java.util.ArrayList<String> frameList, int index) {
		if (index >= frameList.size()) {
			return "";
		}
		String s = frameList.get(index);
		if (s==null) {
			s = "";
		}
		return s;
	}
	
	public StackFrameData get(int frame) {
		return data.get(frame);
	}
	
	public int size() {
		return data.size();
	}
	
	/**
	 * Returns the first path segment. For example, "db.nsf/dir/page.xsp" gives "db.nsf". An empty
	 * container gives "".
	 */
	public static String getNSFFromContainer(String container) {
		String nsf = null;
		String[] cparts = container.split("/");
		if(cparts.length>0) {
			nsf = cparts[0];
			if(nsf.startsWith("/")) {
				nsf = nsf.substring(1);
			}
		}
		return nsf;
	}
	
	/**
	 * Returns everything after the first segment with one trailing slash removed. For example,
	 * "db.nsf/dir/page.xsp" gives "dir/page.xsp" and "db.nsf/dir/" gives "dir". A single segment
	 * gives null.
	 */
	public static String getFileFromContainer(String container) {
		String file = null;
		String[] cparts = container.split("/");
		if(cparts.length>1 && container.length()>cparts[0].length()+1) {
			file = container.substring(cparts[0].length()+1);
			if(file.endsWith("/")) {
				file = file.substring(0, file.length()-1);
			}
		}
		return file;
	}
}
