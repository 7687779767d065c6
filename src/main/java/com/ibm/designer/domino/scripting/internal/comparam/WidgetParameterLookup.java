/*
 * Collects the distinct, non-empty parameter names declared by every "metamodel.iwidgets" design
 * element of a project, loading each element's file into a Widget model with MumXStream. Names
 * keep the order in which they are first seen across files. A file that fails to read or parse is
 * reported with printStackTrace and skipped, so one bad file yields a partial list rather than an
 * exception.
 */
package com.ibm.designer.domino.scripting.internal.comparam;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.DesignElementLookup;
import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.mum.WidgetParameter;
import com.ibm.xsp.mum.io.MumXStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;

public class WidgetParameterLookup {
		
	/**
	 * Overwritten with the model of each file as it is parsed; the method's result is the returned
	 * list, not this field.
	 */
	private Widget ourWidget = null;
	
	
	public List<String> addParameterstoList(IDominoDesignerProject ddProject){
		
		List<String> paramList = new ArrayList<String>();
        IFile file = null;
		
		// Enumerates the project's design elements of type "metamodel.iwidgets"; the remaining
		// arguments are passed as they stand.
		DesignElementLookup mumLookup = new DesignElementLookup(ddProject ,"metamodel.iwidgets", null,  true ,  null);
		int mumCount = mumLookup.size();
		
		for (int i=0; i< mumCount; i++){
            file = mumLookup.getDesignElement(i).getFile();
            
            if (file!=null) {
            	try {

            		InputStream is = file.getContents();
	        		try {
		        		// A stream that reports no available bytes, such as an empty file, is
		        		// skipped without being parsed.
		        		if( is.available() > 0 ) {
		        			ourWidget= MumXStream.get().load(is);
		        			List<WidgetParameter>params = ourWidget.getParameter();
		        			    	    			
		        			for (int j=0; j < params.size(); j++){
		        		    	WidgetParameter p = params.get(j);
		        		    	if (!StringUtil.isEmpty( p.getName())){
		        		    		// A linear contains check keeps the first occurrence only; two
		        		    		// widgets that both declare "title" yield a single "title"
		        		    		// entry.
		        		    		if (!paramList.contains(p.getName())){
		        		    			paramList.add(p.getName());
		        		    		}
		        		    	}	
		        		    }
		        		}
	        			
	        		}catch(IOException e) {
	        			e.printStackTrace();
	        		}finally {
	        			// Runs in finally, so the stream is closed whether or not parsing
	        			// succeeded.
	        			try {
	        				is.close();
	        			}catch(IOException e) {
	        				e.printStackTrace();
	        			}
	        		}	
                    
            	}catch(Exception e) {
            		// Any other failure, for example from getContents or from parsing, is printed,
            		// and the loop continues with the next element.
            		e.printStackTrace();
            	}
            }
		}
		
		return paramList;		
	}
		
}
