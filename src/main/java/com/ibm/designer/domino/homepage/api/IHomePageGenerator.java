/*
 * Supplies home page content, either as a URL or as generated markup.
 */
package com.ibm.designer.domino.homepage.api;

public abstract interface IHomePageGenerator
{
	public abstract String getUrl();
	public abstract String getBrowserContent();
	public abstract boolean hasOtherWorkingSet();
}
