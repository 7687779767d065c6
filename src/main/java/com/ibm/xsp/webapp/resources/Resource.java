/*
 * The one operation a served resource offers: write its content for the given request into the
 * servlet response.
 */
package com.ibm.xsp.webapp.resources;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Resource {
    public void write(HttpServletRequest request, HttpServletResponse response) throws IOException; 
}
