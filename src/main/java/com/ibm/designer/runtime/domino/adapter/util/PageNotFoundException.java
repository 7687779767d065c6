package com.ibm.designer.runtime.domino.adapter.util;

import javax.servlet.ServletException;

/**
 * The request names a page or an application (database) that does not exist; answered with 404.
 */
public class PageNotFoundException extends ServletException {
	/**
	 * A fixed value keeps serialized forms stable across builds.
	 */
	private static final long serialVersionUID = 1L;

	public PageNotFoundException(String message) {
		super(message);
	}
}
