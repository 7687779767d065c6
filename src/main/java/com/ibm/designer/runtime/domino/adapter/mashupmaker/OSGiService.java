/*
 * A FileService subclass that adds no behaviour and only passes the environment up.
 */
package com.ibm.designer.runtime.domino.adapter.mashupmaker;

import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;

public class OSGiService extends FileService { 
	
    public OSGiService( LCDEnvironment env ) {
    	super(env);
    }

}
