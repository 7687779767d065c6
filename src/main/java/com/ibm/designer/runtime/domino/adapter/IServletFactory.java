/*
 * Binds to a component module through init, then resolves URL and path info to a servlet match.
 */
package com.ibm.designer.runtime.domino.adapter;

import javax.servlet.ServletException;

public interface IServletFactory {
	public void init(ComponentModule module);
	public ServletMatch getServletMatch(String urlPath, String pathInfo) throws ServletException;
}
