/*
 * Writes an HTML error page to a PrintWriter. The expected order is writeErrorPageHeader, then
 * writeExceptionMessage and/or writeExceptionTrace, then writeErrorPageFooter. The header leaves
 * body open and defines the toggleElement script that the trace markup calls, and the footer
 * closes the page. Both the message and trace writers walk the cause chain through getCause, which
 * prefers a ServletException's root cause or an SQLException's next exception over the standard
 * cause. getPrintWriterForError supplies the writer even when the response's writer cannot be
 * obtained.
 */
package com.ibm.xsp.webapp;

import com.ibm.commons.util.HtmlCommonsUtil;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

public class XSPErrorPage {
  
	/**
	 * If getWriter throws, for example because the output stream was already taken, the output
	 * stream is wrapped in a writer using the platform default charset. Only when both fail is a
	 * ServletException raised.
	 */
	public static PrintWriter getPrintWriterForError(ServletResponse response) throws ServletException {
        try {
            return response.getWriter();
        } catch(Exception ex) {
            try {
                ServletOutputStream os = response.getOutputStream();
                return new PrintWriter(new OutputStreamWriter(os));
            } catch(Exception io) {
                throw new ServletException(io);
            }
        }
	}
    
    public static void writeExceptionMessage(PrintWriter w, Throwable t) {
        w.println("<br/><h2>"+ResourceHandler.getString("XSPErrorPage.Exception")+"</h2>");
        String previousMessage = null;
        // Empty messages are skipped, and so is a message equal to the last one printed. For
        // example, a wrapper whose message repeats its cause's message appears once. Each message
        // is escaped with toXhtml.
        for( Throwable tt = t; tt != null; tt = getCause(tt)) {
            String msg = tt.getLocalizedMessage();
            if( StringUtil.isNotEmpty(msg) && !StringUtil.equals(previousMessage, msg)) {
                w.print("<span class=\"row\">"+HtmlCommonsUtil.toXhtml(msg)+"</span>");
                w.println("<br/>");
                previousMessage = msg;
            }
        }
	}

    public static void writeExceptionTrace(PrintWriter w, Throwable t, boolean rightToLeft) {

        // Surround the stack trace with a clickable element.
        String marginSide = "left";  // Left or right margin?
        // The marker shows while the trace is collapsed, and it changes with the text direction.
        String marker     = "&#x25BA;";              // A marker indicating that this is clickable
        
        if(rightToLeft) {
            marginSide = "right";
            marker     = "&#x25C4;";
        }
        
        w.println("<p style=\"margin-"+marginSide+": 2em;\">");
        // These ids must stay in step with the pre id, because toggleElement looks up id+"_expand"
        // and id+"_collapse" and returns early if either is missing.
        w.println("<a id=\"stacktrace_expand\" onclick=\"toggleElement('stacktrace')\" style=\"cursor:pointer\">"+marker+"</a>");
        w.println("<a id=\"stacktrace_collapse\" onclick=\"toggleElement('stacktrace')\" style=\"display:none;cursor:pointer\">&#x25BC; </a>");
        w.println("<b>"+ResourceHandler.getString("XSPErrorPage.StackTrace")+"</b><br/>");
        // The trace starts hidden, and the clickable anchors show it.
        w.println("<pre id=\"stacktrace\" style=\"display:none\">");            
        // Write out the stack trace for the exception
        writeExceptionTrace2(w,t,0);
        w.println("</pre>");
        w.println("</p>");
    }
    
    
	/**
	 * Recursive over the cause chain, where count holds the frame lines printed so far across all
	 * causes. After the 201st frame it returns without printing further causes. For example, 150
	 * frames plus a cause with 100 frames prints 150 lines, then 51, and stops. The exception's
	 * own toString line is not counted.
	 */
	private static void writeExceptionTrace2(PrintWriter w, Throwable t, int count) {
        if( t != null ) {
            StackTraceElement[] els = t.getStackTrace();
            w.println(HtmlCommonsUtil.toXhtml(t.toString()));
            for( int i=0; i < els.length; i++ ) {
                w.println("    "+HtmlCommonsUtil.toXhtml(els[i].toString()));
                count++;
                if( count > 200 ) {
                    return;
                }
            }
            t = getCause(t);
            writeExceptionTrace2( w, t, count);
        }
	}
    /**
     * The page direction sets both the dir attribute and which side the margins go on. The body is
     * left open for the content and the footer.
     */
    public static void writeErrorPageHeader(PrintWriter w, String title, String lang, boolean rightToLeft) throws IOException {

        // Directions for the page:
        String marginSide = "left";  // Left or right margin?
        String orientation = "ltr";  // Left-to-right or Right-to-left?
        
        if(rightToLeft) {
            marginSide = "right";
            orientation = "rtl";
        }
        
        if(lang != null) {
            w.println("<html lang=\""+lang+"\" dir=\""+orientation+"\">");
        } else {
            w.println("<html dir=\""+orientation+"\">");
        }
        w.println("<head>");
        // The title is written as given, without escaping.
        w.println("<title>"+title+"</title>");
        // Write some style information for the page
        w.println("<style type=\"text/css\">");
        w.println("body {margin-"+marginSide+": 2em;font-family: 'Verdana', 'Arial', 'Helvetica', 'sans-serif';font-size: 9pt}");
        w.println("h1 {color: #352BFF; font-size : 1.5em; background: #ddd; line-height:2.0em;}");
        w.println("h2 {color: #352BFF; font-size : 1.2em;}");
        w.println("pre { font-family: 'Courier new', 'Courier', 'monospace'; font-size : 10pt; line-height:1.2em;}");
        w.println("pre { border : 1px solid #ddd; margin-"+marginSide+": 2em; }");
        w.println(".row { margin-"+marginSide+": 2em; }");
        w.println("</style>");
        w.println("</head>");
        w.println("<body>");
        w.println("<script>");
        w.println("function toggleElement(id){");
        w.println("  var e=document.getElementById(id);");
        w.println("  var e1=document.getElementById(id+'_collapse');");
        w.println("  var e2=document.getElementById(id+'_expand');");
        // Returning true when an element is missing keeps the click harmless.
        w.println("  if(!e || !e1 || !e2)return true;");
        w.println("  if(e.style.display==\"none\"){");
        w.println("    e.style.display=\"block\"");
        w.println("    e1.style.display=\"inline\"");
        w.println("    e2.style.display=\"none\"");
        w.println("  } else {");
        w.println("    e.style.display=\"none\"");
        w.println("    e1.style.display=\"none\"");
        w.println("    e2.style.display=\"inline\"");
        w.println("  }");
        w.println("  return true;");
        w.println("}");
        w.println("</script>");

    }
    
    
    /**
     * Closes the body and html elements that the header opened.
     */
    public static void writeErrorPageFooter(PrintWriter w) throws IOException {
        w.println("</body>");
        w.println("</html>");
    }

    private static Throwable getCause(Throwable t) {
        // A ServletException whose root cause is null falls through to the later checks.
        if(t instanceof ServletException) {
            ServletException se = (ServletException)t;
            Throwable tt = se.getRootCause();
            if(tt!=null) {
                return tt;
            }
        }
        if(t instanceof SQLException) {
            SQLException se = (SQLException)t;
            Throwable tt = se.getNextException();
            if(tt!=null) {
                return tt;
            }
        }
        // This is the fallback when neither special link is present, and it returns null at the
        // end of the chain.
        return t.getCause();
    }
}
