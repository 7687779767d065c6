/*
 * A diagnostic servlet that writes an HTML page listing the incoming request and the Notes program
 * and data directories. Init and destroy only print a line to standard output. The request dump
 * comes from ServletUtil.dump, and the directories come from the BootstrapEnvironment singleton.
 */
package com.ibm.designer.runtime.domino.adapter.servlet;

import com.ibm.designer.runtime.domino.adapter.ResourceHandler;
import com.ibm.designer.runtime.domino.adapter.util.ServletUtil;
import com.ibm.designer.runtime.domino.bootstrap.BootstrapEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TestAdaptedServlet implements Servlet {

	@Override
	public void init(ServletConfig config) throws ServletException {
		System.out.println("Initializing the adapted servlet");
	}
	
	@Override
	public void destroy() {
		System.out.println("Destroying the adapted servlet");
	}
	
	/**
	 * No config is kept from init, so this always returns null.
	 */
	public ServletConfig getServletConfig() {
		return null;
	}
	
	// Get the servlet info metadata
	public String getServletInfo() {
		return null;
	}
	
	// Servlet output
	@Override
	public void service(ServletRequest req, ServletResponse end) throws ServletException, IOException {
		System.out.println("Servicing the adapted servlet");
		
		HttpServletResponse response = (HttpServletResponse) end;
		
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		// Wraps the raw output stream, so the content type and encoding must be set before this
		// point. The finally block closes the writer, which also closes the response stream even
		// if writing fails.
		PrintWriter out = new PrintWriter(response.getOutputStream());
		try {
			out.println("<html>");
			out.println("<body>");
			// The bold product name is filled into the localized message template.
			out.println(StringUtil.format(ResourceHandler.getString("TestAdaptedServlet.0Dominoadaptedservlet"), "<b>Domino XPages</b>") + "<br/>");
			out.println("<pre>");
			// Casts to HttpServletRequest, so a non-HTTP request fails here with
			// ClassCastException.
			ServletUtil.dump(out, (HttpServletRequest)req);
			out.println("");
			out.println("NotesProgram: " + BootstrapEnvironment.getInstance().getNotesProgramDir());
			out.println("NotesData: " + BootstrapEnvironment.getInstance().getNotesDataDir());
			out.println("</pre>");
			out.println("</body>");
			out.println("</html>");
		} finally {
			out.close();
		}
	}
}
