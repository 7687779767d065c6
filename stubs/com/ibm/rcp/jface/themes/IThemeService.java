/*
 * Stand-in for the client platform's theme service interface (an OSGi service giving the current
 * theme); the client looks it up with a service tracker and works without one.
 */
package com.ibm.rcp.jface.themes;

public interface IThemeService {

	String getCurrentThemeId();

	/** Adds the style sheet to the current theme's styles. */
	void applyUserStyleSheet(java.net.URL styleSheet);
}
