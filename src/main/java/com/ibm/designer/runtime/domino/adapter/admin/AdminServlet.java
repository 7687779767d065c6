/*
 * Renders a small HTML admin page. The page has a heading and three links back to the admin URL,
 * carrying showConfig, reset or listmodules as the query string. When a query is present, the
 * output of the matching command follows inside a paragraph. executeCommand compares the whole
 * query string case-insensitively, so a query such as reset&x falls through to the invalid-command
 * message. Each command writes an HTML fragment to the PrintWriter created in service, which
 * closes it whatever happens.
 */
package com.ibm.designer.runtime.domino.adapter.admin;

import com.ibm.commons.util.HtmlCommonsUtil;
import com.ibm.designer.runtime.domino.adapter.ComponentModule;
import com.ibm.designer.runtime.domino.adapter.LCDEnvironment;
import com.ibm.designer.runtime.domino.adapter.ResourceHandler;
import com.ibm.designer.runtime.domino.bootstrap.BootstrapEnvironment;
import com.ibm.designer.runtime.domino.bootstrap.LCDRequestHandler;
import com.ibm.designer.runtime.domino.bootstrap.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AdminServlet implements Servlet {

	private ServletConfig servletConfig;

	public AdminServlet() {
	}

	public void destroy() {
		
	}

	/**
	 * Stores the config so getServletConfig can return it; no other setup is done.
	 */
	public void init( ServletConfig servletConfig ) throws ServletException {
		this.servletConfig = servletConfig;
	}
	
	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	public String getServletInfo() {
		return null;
	}
	
	/**
	 * The casts run before the try block, so a request or response that is not HTTP fails here
	 * with ClassCastException.
	 */
	public void service( ServletRequest request, ServletResponse response ) throws ServletException, IOException {
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse res = (HttpServletResponse)response;
        // Specify html response type
		res.setContentType("text/html");
        res.setCharacterEncoding("UTF-8");
        PrintWriter out = new PrintWriter(res.getOutputStream());
        try {
	        out.println("<html>");
	        out.println("<body>");
	        	out.println(StringUtil.format(ResourceHandler.getString("AdminServlet.0DominoAdministrationServlet"), new Object[] {"<b>Domino XPages</b>"})+"<br/>");
	        	// The links are absolute and fixed at /servlet/xsp/.admin, whatever the context
	        	// path of the current request.
	        	String actionUrl = "/servlet/"+"xsp/"+".admin";
	        	out.println("<a href=\"" + actionUrl + "?showConfig\">"+ResourceHandler.getString("AdminServlet.ShowConfig")+"</a> "); 
	        	out.println("<a href=\"" + actionUrl + "?reset\">"+ResourceHandler.getString("AdminServlet.Reset")+"</a> "); 
	        	out.println("<a href=\"" + actionUrl + "?listmodules\">"+ResourceHandler.getString("AdminServlet.ListModules")+"</a> "); 
	        	
	        	String query = req.getQueryString();
	        	// An absent or empty query shows only the links. For example, ?reset gives the
	        	// query "reset", which is passed whole to executeCommand.
	        	if( query!=null && query.length()>0 ) {
	        		out.println("<p>");
	        		executeCommand( query, out );
	        		out.println("</p>");
	        	}
	        	
	        out.println("</body>");
	        out.println("</html>");
        } catch( Throwable t ) {
        	t.printStackTrace();
        } finally {
        	out.close();
        }
    }

	public void executeCommand( String command, PrintWriter out ) throws ServletException, IOException {
		if( command.equalsIgnoreCase("showConfig") ) {
			execShowConfig( command, out );
		} else if( command.equalsIgnoreCase("reset") ) {
			execReset( command, out );
		} else if( command.equalsIgnoreCase("listmodules") ) {
			execListModules( command, out );
		} else {
			// The unknown command is passed through toXhtml before it is echoed into the page.
			out.println( StringUtil.format( ResourceHandler.getString("AdminServlet.Invalidcommand0"), new Object[] {HtmlCommonsUtil.toXhtml(command)} ) );
		}
	}
	
	public void execShowConfig( String command, PrintWriter out ) throws ServletException, IOException {
        out.println("<pre>");
        	// Both directories are read from the BootstrapEnvironment singleton.
        	out.println("NotesProgram: "+BootstrapEnvironment.getInstance().getNotesProgramDir());
        	out.println("NotesData: "+BootstrapEnvironment.getInstance().getNotesDataDir());
        out.println("</pre>");
	}
	
	public void execReset( String command, PrintWriter out ) throws ServletException, IOException {
        out.println("<pre>");
        	out.println(ResourceHandler.getString("AdminServlet.XPagesEnvironmenthasbeenreset"));
        out.println("</pre>");
	}
	
	public void execListModules( String command, PrintWriter out ) throws ServletException, IOException {
        out.println("<br/>"+ResourceHandler.getString("AdminServlet.Listofavailablemodules")+"<br/>");
        LCDEnvironment env = LCDEnvironment.getInstance();
        out.println("<ul>");
        // Writes one li element per module returned by the LCDEnvironment singleton, in list
        // order; an empty list gives an empty ul.
        List<ComponentModule> cms = env.getActiveModules();
        for( Iterator<ComponentModule> it = cms.iterator(); it.hasNext(); ) {
        	ComponentModule module = it.next();
            out.println("<li>");
            	out.println(module.getModuleName());
            out.println("</li>");
        }
        out.println("</ul>");
	}
	
	/**
	 * Prints each loaded module name with its index from zero, for example "#0:name". When the
	 * bootstrap environment has no request handler, it prints the not-initialized message instead.
	 */
	public void execListLoadedModules( String command, PrintWriter out ) throws ServletException, IOException {
        out.println("<pre>");
        	LCDRequestHandler lcdHandler = BootstrapEnvironment.getInstance().getLCDRequestHandler();
            if( lcdHandler!=null ) {
            	out.println(ResourceHandler.getString("AdminServlet.Loadedmodules"));
            	String[] moduleNames = lcdHandler.getLoadedModuleNames();
            	for( int i=0; i<moduleNames.length; i++ ) {
                	out.println("    #"+i+":"+moduleNames[i]);
            	}
            } else {
            	out.println(ResourceHandler.getString("AdminServlet.Environmentisnotproperlyinitializ"));
            }
        out.println("</pre>");
	}
}
