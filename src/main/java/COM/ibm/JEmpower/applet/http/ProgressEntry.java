/*
 * Entry whose constructor accepts a URL string and method but keeps neither.
 */
package COM.ibm.JEmpower.applet.http;

public class ProgressEntry {

	ProgressEntry(String url, String method) {		
	}
}
