/*
 * Runs a web.xml held in a string through WebXmlParser, built on a JAXP SAXParserFactory, then
 * reads back the WebAppConfiguration it fills. parseWebXml must run before getWebAppConfig. The
 * checks cover context values, servlets with their init parameters and URL mappings, the class
 * name given to a JSP servlet, a filter mapping bound to a servlet, and the security constraint
 * that run-as produces.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;

import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.ws.webcontainer.filter.FilterMapping;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletMapping;

/** A bundle's web.xml read into the web application's configuration. */
public class WebXmlParserTest {

    /**
     * One string with no XML declaration, read as UTF-8 bytes. The faces servlet has one
     * servlet-mapping holding two url-patterns plus run-as admin. The help servlet has only a
     * jsp-file, whose path contains a space. The filter-mapping names a servlet instead of a
     * url-pattern, with dispatcher FORWARD.
     */
    private static final String WEB_XML = "<web-app version=\"2.5\">"
            + "<display-name>Pages</display-name>"
            + "<context-param><param-name>mode</param-name><param-value>test</param-value></context-param>"
            + "<filter><filter-name>gzip</filter-name><filter-class>a.GzipFilter</filter-class></filter>"
            + "<filter-mapping><filter-name>gzip</filter-name><servlet-name>faces</servlet-name><dispatcher>FORWARD</dispatcher></filter-mapping>"
            + "<servlet><servlet-name>faces</servlet-name><servlet-class>com.ibm.xsp.webapp.FacesServletEx</servlet-class>"
            + "<init-param><param-name>limit</param-name><param-value>2</param-value></init-param><load-on-startup>1</load-on-startup>"
            + "<run-as><role-name>admin</role-name></run-as></servlet>"
            + "<servlet><servlet-name>help</servlet-name><jsp-file>/docs/my help.jsp</jsp-file></servlet>"
            + "<servlet-mapping><servlet-name>faces</servlet-name><url-pattern>*.xsp</url-pattern><url-pattern>/xsp/*</url-pattern></servlet-mapping>"
            + "<session-config><session-timeout>20</session-timeout></session-config>"
            + "<welcome-file-list><welcome-file>home.xsp</welcome-file></welcome-file-list>"
            + "<error-page><error-code>404</error-code><location>/missing.xsp</location></error-page>"
            + "<login-config><auth-method>FORM</auth-method><form-login-config><form-login-page>/login.xsp</form-login-page>"
            + "<form-error-page>/denied.xsp</form-error-page></form-login-config></login-config>"
            + "</web-app>";

    @Test
    public void webXmlIsReadIntoTheConfiguration() throws Exception {
        // Each test builds its own parser, so no configuration carries over between tests.
        WebXmlParser parser = new WebXmlParser(SAXParserFactory.newInstance());
        parser.parseWebXml(new ByteArrayInputStream(WEB_XML.getBytes("UTF-8")));
        WebAppConfiguration web = parser.getWebAppConfig();

        assertEquals("Pages", web.getDisplayName());
        assertEquals("test", web.getContextParams().get("mode"));
        // session-timeout is read from its text into an int.
        assertEquals(20, web.getSessionTimeout());
        assertEquals(Arrays.asList("home.xsp"), web.getWelcomeFileList());
        // The error page is looked up by the numeric code 404, not by a string.
        assertEquals("/missing.xsp", web.getCodeErrorPage(404));
        assertEquals("/login.xsp", web.getLoginConfig().getFormLoginPage());

        ServletConfig faces = web.getServletInfo("faces");
        assertEquals("com.ibm.xsp.webapp.FacesServletEx", faces.getClassName());
        assertEquals("2", faces.getInitParameter("limit"));
        assertEquals(2, faces.getMappings().size());
        assertEquals("/xsp/*", ((ServletMapping) faces.getMappings().get(1)).getUrlPattern());
        // a JSP servlet gets the class its file is compiled to
        assertEquals("_ibmjsp.docs._my_0020help", web.getServletInfo("help").getClassName());

        // The only filter-mapping comes first in the list.
        FilterMapping fm = (FilterMapping) web.getFilterMappings().get(0);
        // The mapping resolves its servlet-name to a ServletConfig equal to the one getServletInfo
        // returns.
        assertEquals(faces, fm.getServletConfig());
        // With a servlet-name and no url-pattern, the mapping's pattern stays null.
        assertNull(fm.getUrlPattern());
        // Dispatcher FORWARD alone gives a four-slot array with only its first slot set to 1.
        assertArrayEquals(new int[] { 1, 0, 0, 0 }, fm.getDispatchMode());

        // the run-as role guards each url pattern of the servlet
        SecurityConstraints sc = web.getSecurityConstraints("*.xsp");
        // The constraint for the faces servlet's pattern *.xsp lists exactly the run-as role
        // admin.
        assertEquals(Arrays.asList("admin"), sc.getAuthConstraint().getRoleNames());
    }

    /** A servlet-mapping may come before its servlet (web.xml 2.4 and later). */
    @Test
    public void aMappingBeforeItsServletMapsIt() throws Exception {
        // Here the servlet-mapping comes first and names faces before any servlet of that name has
        // been read.
        WebXmlParser parser = new WebXmlParser(SAXParserFactory.newInstance());
        parser.parseWebXml(new ByteArrayInputStream(("<web-app version=\"2.5\">"
                + "<servlet-mapping><servlet-name>faces</servlet-name><url-pattern>*.xsp</url-pattern></servlet-mapping>"
                + "<servlet><servlet-name>faces</servlet-name><servlet-class>com.ibm.xsp.webapp.FacesServletEx</servlet-class></servlet>"
                + "</web-app>").getBytes("UTF-8")));
        ServletConfig faces = parser.getWebAppConfig().getServletInfo("faces");
        // One mapping per url-pattern, attached once the servlet is read.
        assertEquals(1, faces.getMappings().size());
        assertEquals("*.xsp", ((ServletMapping) faces.getMappings().get(0)).getUrlPattern());
    }
}
