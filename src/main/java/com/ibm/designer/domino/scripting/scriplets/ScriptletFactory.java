package com.ibm.designer.domino.scripting.scriplets;

import com.ibm.commons.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Collects the scriplets contributed through the extension point.
 *
 */
public class ScriptletFactory {
	private static ScriptletFactory instance = new ScriptletFactory();
	
	/**
	 * Singleton method
	 */
	public static ScriptletFactory get() {
		return instance;
	}

	private ScriptletFactory() {
	}
	
	/**
	 * Compute and return the list of available scriplets
	 * @param language language to search for
	 * @param context context to search for
	 * @return a list of {@link Scriptlet}
	 */
	public List getScriplets(String language, String context) {
		List scriplets = new ArrayList();
		
		// Fetch the scriplets from the extension point
		try {
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			if (reg!=null){
				// Only elements named "scriptlet" whose language attribute equals the requested
				// language are used; a null language matches only elements without the attribute.
				IConfigurationElement[] cel = reg.getConfigurationElementsFor("com.ibm.designer.lcd.scripting.scriptlets");
				for( int i=0; i<cel.length; i++ ) {
					if ( "scriptlet".equalsIgnoreCase(cel[i].getName()) ) {
						if ( StringUtil.equals(cel[i].getAttribute("language"),language) ) {
							try {
								// Failures are caught per provider, so one broken contribution or
								// a non-Scriptlet item skips the rest of that provider but not the
								// others.
								IScriptletProvider provider = (IScriptletProvider)cel[i].createExecutableExtension("class");
								
								// Load all scriplets
								Iterator ite = provider.getScriplets();
								while ( ite.hasNext() ) {
									Scriptlet scriptlet = (Scriptlet) ite.next();
									if ( scriptlet.matchContext(context) ) {
										scriplets.add(scriptlet);
									}
								}
							}
							catch( Throwable t ) {
								t.printStackTrace();
							}
						}
					}
				}
			}
		} catch( Throwable t) {
			// On any registry failure the scriplets gathered so far are still returned, never
			// null.
			t.printStackTrace();
		}
		return scriplets;
	}
}
