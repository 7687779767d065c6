/*
 * Logs at INFO level: the contains check keeps a second "test" out of the Vector, so the loop logs
 * one entry.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.test;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSTest {
	private final static Logger logger = Logger.getLogger(GIPSTest.class.getPackage().getName());
	
	public static void main(String[] args) {
			Vector vector= new Vector();
			vector.add("test");
			if(!vector.contains("test"))
				vector.add("test");
			for(int i=0; i<vector.size(); i++){
				if (logger.isLoggable(Level.INFO))
					logger.log(Level.INFO,vector.elementAt(i).toString());
			}
			// String.compareTo returns the length difference when one string extends the other: 15
			// minus 5 logs 10.
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO,Integer.toString("1.2.1.qualifier".compareTo("1.2.1")));
	}

}
