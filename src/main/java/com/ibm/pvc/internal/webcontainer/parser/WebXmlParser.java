/*
 * Builds a WebAppConfiguration by reading a web deployment descriptor with a SAX parser.
 * startElement opens a fresh text buffer. For container elements it also creates the object to be
 * filled and records the open container in currentElement. characters fills the buffer, and
 * endElement sends the trimmed text to the current object for that container; closing a container
 * files the object in a map or list. Servlet mappings, filter mappings, run-as roles and the
 * security lists reach the configuration only when web-app closes, so they can name servlets and
 * filters declared anywhere in the document. resolveEntity serves known descriptor grammars from
 * bundled resources and records the version that the web-app start handler reads.
 */
package com.ibm.pvc.internal.webcontainer.parser;

import com.ibm.pvc.internal.webcontainer.security.RunAsConfig;
import com.ibm.pvc.internal.webcontainer.webapp.TagLibConfiguration;
import com.ibm.pvc.internal.webcontainer.webapp.WebAppConfiguration;
import com.ibm.pvc.webcontainer.security.util.AuthConstraint;
import com.ibm.pvc.webcontainer.security.util.DataConstraint;
import com.ibm.pvc.webcontainer.security.util.LoginConfig;
import com.ibm.pvc.webcontainer.security.util.SecurityConstraints;
import com.ibm.pvc.webcontainer.security.util.SecurityRole;
import com.ibm.pvc.webcontainer.security.util.SecurityRoleRef;
import com.ibm.pvc.webcontainer.security.util.WebResourceCollection;
import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.jsp.translator.utils.NameMangler;
import com.ibm.ws.webcontainer.filter.FilterConfig;
import com.ibm.ws.webcontainer.filter.FilterMapping;
import com.ibm.ws.webcontainer.servlet.ServletConfig;
import com.ibm.ws.webcontainer.servlet.ServletMapping;
import com.ibm.wsspi.webcontainer.servlet.IServletConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.osgi.framework.BundleException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Acts as its own SAX content handler and entity resolver, so every handler method shares the
 * instance fields below; their state belongs to the document being parsed.
 */
public class WebXmlParser extends DefaultHandler
{
  /**
   * Each public ID constant is paired with the resource path below it; resolveEntity compares the
   * incoming publicId with these IDs and loads the paired path from the classpath.
   */
  public static final String WEBAPP_DTD_PUBLIC_ID_22 =
    "-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN";
  public static final String WEBAPP_DTD_RESOURCE_PATH_22 =
    "/javax/servlet/resources/web-app_2_2.dtd";
  public static final String WEBAPP_DTD_PUBLIC_ID_23 =
    "-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN";
  public static final String WEBAPP_DTD_RESOURCE_PATH_23 =
    "/javax/servlet/resources/web-app_2_3.dtd";
  public static final String WEBAPP_DTD_PUBLIC_ID_24 =
    "http://java.sun.com/xml/ns/j2ee web-app_2_4.xsd";
  public static final String WEBAPP_DTD_RESOURCE_PATH_24 =
    "/javax/servlet/resources/web-app_2_4.xsd";
  public static final String WEBAPP_DTD_PUBLIC_ID_25 =
    "http://java.sun.com/xml/ns/j2ee web-app_2_5.xsd";
  public static final String WEBAPP_DTD_RESOURCE_PATH_25 =
    "/javax/servlet/resources/web-app_2_5.xsd";

  /**
   * Values for currentElement, naming the container element that text-bearing children such as
   * description or role-name belong to. Only the servlet, servlet-mapping, filter and
   * filter-mapping close handlers set it back to CURR_ELEM_WEBAPP; the other containers leave
   * their value in place until the next container opens.
   */
  public final static byte CURR_ELEM_WEBAPP = 0;
  public final static byte CURR_ELEM_SERVLET = 1;
  public final static byte CURR_ELEM_SERVLET_MAPPING = 2;
  public final static byte CURR_ELEM_FILTER = 3;
  public final static byte CURR_ELEM_FILTER_MAPPING = 4;
  public final static byte CURR_ELEM_SEC_CONSTRAINTS = 5;
  public final static byte CURR_ELEM_WEB_RES_COLL = 6;
  public final static byte CURR_ELEM_AUTH_CONSTRAINTS = 7;
  public final static byte CURR_ELEM_DATA_CONSTRAINTS = 8;
  public final static byte CURR_ELEM_SEC_ROLE = 9;
  public final static byte CURR_ELEM_SEC_ROLE_REF = 10;
  public final static byte CURR_ELEM_TAGLIB = 11;
  public final static byte CURR_ELEM_RUNAS = 12;

  /**
   * Holds -1 before web-app opens and again after it closes; no switch case matches -1, so routed
   * child elements are ignored then.
   */
  private byte currentElement = -1;
  protected SAXParser saxParser = null;
  /**
   * Set by resolveEntity to 23, 24 or 25 and left at -1 for the 2.2 grammar or when no known
   * entity is resolved; the web-app start handler uses it only if resolution happened before that
   * tag.
   */
  private int versionID = -1;

  /**
   * Text of the element being read, replaced at every start tag and set to null at every end tag,
   * so text between an end tag and the next start tag is dropped.
   */
  protected StringBuffer chars = null;

  private WebAppConfiguration webxml;
  /**
   * Declared servlets keyed by servlet-name; a later servlet with the same name replaces the
   * earlier entry.
   */
  private HashMap servletInfos = new HashMap();
  /**
   * Declared filters keyed by filter-name, with the same replace-on-duplicate rule.
   */
  private HashMap filterInfos = new HashMap();

  /**
   * Objects filled while their servlet, servlet-mapping or filter element is open; the close
   * handlers file them and set them to null.
   */
  private ServletConfig currServletConfig;
  private ServletMapping currServletMapping;
  private FilterConfig currFilterConfig;

  /**
   * Held from param-name and param-value until init-param or context-param closes, which consumes
   * and clears both.
   */
  private String currParamName;
  private String currParamValue;
  private String currExtension;
  /**
   * Held until location closes; if error-code was read, a code error page is added, otherwise an
   * exception page, and both are then cleared.
   */
  private Integer currErrorCode;
  private String currExceptionType;
  private String currLocale;
  /**
   * Last servlet-name text read in any context, never cleared, so security-role-ref, jsp-file and
   * run-as take the name read most recently before them in document order.
   */
  private String currServletName;

  /*
   * <p>Holds the associated attributes for the <code>filter-mapping</code>
   * element: the filter name, dispatch mode list, url patterns and servlet
   * names. The collected mappings are added to the configuration when the
   * <code>web-app</code> closing tag is encountered.</p>
   */
  private FilterMappingData currFilterMapping;
  /**
   * FilterMappingData entries, one per filter-mapping element, resolved into FilterMapping objects
   * when web-app closes.
   */
  private List filterMappingList = new ArrayList();
  /** Servlet name and url pattern of each servlet mapping, added when web-app closes. */
  private List<String[]> servletMappingList = new ArrayList<String[]>();

  /**
   * Security objects under construction; currUrlPatterns is shared by servlet-mapping and
   * web-resource-collection and is replaced whenever either opens.
   */
  private SecurityConstraints currSecConstraint;
  private List secResCollection;
  private WebResourceCollection currWebResColl;
  private AuthConstraint currAuth;
  private DataConstraint currDataConst;
  private List authConstraintRoleList;
  /**
   * Created on the first security-role or security-role-ref and grown across the whole document;
   * they stay null when the element never appears and are passed on as null.
   */
  private List secRoleList;
  private List secRoleRefList;
  private List currUrlPatterns;
  private List secHttpMethods;
  /**
   * Receives every declared security-constraint and, at web-app close, the constraints built from
   * run-as roles.
   */
  private List secContraintsList = new ArrayList();
  private LoginConfig currLoginConfig;
  private SecurityRole currSecRole;
  private SecurityRoleRef currSecRoleRef;

  private TagLibConfiguration currTagLibConfig;
  private List tagLibsList;

  /**
   * Maps servlet name to jsp-file path; at web-app close, matching servlets get a generated class
   * name and the file name.
   */
  private HashMap jspFileInfos = new HashMap();
  private List runAsList = new ArrayList();
  private RunAsConfig currRunAsConfig;

  /*
   * <p>Constructor for WebxmlParser.  Simply relies on the factory to
   * instantiate the necessary objects.</p>
   */  
  public WebXmlParser(SAXParserFactory factory) throws Exception {
    // Element handlers compare raw qualified names such as "web-app", so prefixed elements would
    // not match.
    factory.setNamespaceAware(false);
    // do not expand external general entities; unsupported parsers keep their default
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    }
    catch (Exception e) {
    }

    // Created once; each parseWebXml call reuses this parser with the features set above.
    this.saxParser = factory.newSAXParser();
  }

  /*
   * Parse the web.xml file.
   */
  public void parseWebXml (InputStream is) throws Exception {
    try {
      // This handler receives every callback, and resolveEntity is used for DOCTYPE resolution.
      saxParser.parse(is, this);
    }
    finally {
      try {
        // Closed in finally so the stream is released on parse failure too; a close failure is
        // ignored and does not hide the parse outcome.
        is.close();
      } 
      catch (IOException e) {
      }

    }
  }

  public void startElement (String uri, String teName, String rawName, Attributes attrib) throws SAXException
  {
    // A new buffer per start tag keeps text of the previous element out of this one.
    chars = new StringBuffer();

    if (rawName.equals("web-app")) {
      currentElement = CURR_ELEM_WEBAPP;
      // Without an id attribute, the id is "WebApp" followed by the current millisecond clock
      // value; every id fallback below follows the same pattern, so objects made in the same
      // millisecond share an id.
      webxml = new WebAppConfiguration(attrib.getValue("id") == null ? "WebApp"+System.currentTimeMillis() : attrib.getValue("id"));
      // Integer.MIN_VALUE marks the timeout as unset; a non-empty session-timeout element replaces
      // it.
      webxml.setSessionTimeout(Integer.MIN_VALUE);
     // Starts as complete, meaning no annotation scan; only the branches below can clear it.
     webxml.setMetadataComplete(true);

      /*
       * <p>Figure out if the deployment descriptor is complete (this will
        * determine whether or not we scan for annotations). This is provided
        * by an attribute on the web-app element and is only honoured if the
        * version of the descriptor is 2.5 or later.</p>
        */
      int complete = attrib.getIndex("metadata-complete");
      int version = attrib.getIndex("version");

      // Both attributes present: the flag is honoured only from 2.5, so version="2.5"
      // metadata-complete="false" gives false, while version="2.4" keeps true whatever the flag
      // says.
      if((complete != -1) && (version != -1))
      {
        boolean metadataComplete =
          Boolean.parseBoolean(attrib.getValue("metadata-complete"));
        // A non-numeric version makes Double.parseDouble throw NumberFormatException, which is not
        // caught here and ends the parse.
        double ver = Double.parseDouble(attrib.getValue("version"));
        if(ver >= 2.5)
        {
          this.webxml.setMetadataComplete(metadataComplete);
        }
      }
      else if((complete == -1) && (version == -1))
      {
        // Neither attribute: the version comes from resolveEntity, so a 2.5 grammar gives false
        // and anything else, including -1, keeps true.
        if(versionID >= 25)
        {
          this.webxml.setMetadataComplete(false);
        }
      }
      else if((complete == -1) && (version != -1))
      {
        // Version only: 2.5 or later defaults to not complete, e.g. version="3.0" gives false.
        double ver = Double.parseDouble(attrib.getValue("version"));
        if(ver >= 2.5)
        {
          this.webxml.setMetadataComplete(false);
        }
      }
      else if((complete != -1) && (version == -1))
      {
        boolean metadataComplete =
          Boolean.parseBoolean(attrib.getValue("metadata-complete"));
        // Flag only: the outcome depends on versionID, with 25 giving false and other values
        // keeping true.
        if(versionID >= 25)
        {
          this.webxml.setMetadataComplete(false);
        }
      }
    }
    else if (rawName.equals("distributable")) {
      // Reached only after web-app has opened, since webxml is created there.
      webxml.setDistributable(true);
    }
    else if (rawName.equals("servlet")) {
      currentElement = CURR_ELEM_SERVLET;
      currServletConfig = new ServletConfig(attrib.getValue("id") == null ? "Servlet"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("servlet-mapping")) {
      // The servlet map is handed to the configuration only here, so a document with no
      // servlet-mapping never sets it through this call.
      webxml.setServletInfos(servletInfos);
      currentElement = CURR_ELEM_SERVLET_MAPPING;
      currServletMapping = new ServletMapping();
      // Fresh list so patterns of one mapping do not carry into the next.
      this.currUrlPatterns = new ArrayList();
    }
    else if (rawName.equals("filter")) {
      currentElement = CURR_ELEM_FILTER;
      currFilterConfig = new FilterConfig(attrib.getValue("id") == null ? "Filter"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("filter-mapping")) {
      // Like setServletInfos above, the filter map is passed only when a filter-mapping appears.
      webxml.setFilterInfos(filterInfos);
      currentElement = CURR_ELEM_FILTER_MAPPING;
      currFilterMapping = new FilterMappingData();
    }
    else if (rawName.equals("security-constraint")) {
      currentElement = CURR_ELEM_SEC_CONSTRAINTS;
      // A fresh resource collection list per constraint; each web-resource-collection close adds
      // to it.
      secResCollection = new ArrayList();
      currSecConstraint = new SecurityConstraints(attrib.getValue("id") == null ? "SecurityConstraint"+System.currentTimeMillis() : attrib.getValue("id"));
      /*
       * Start the org.eclipse.equinox.useradmin bundle when a
       * <security-constraint> is found in the web.xml
       */
      try{
        // A BundleException is ignored, so parsing continues even if the bundle does not start.
        BundleManager.start("org.eclipse.equinox.useradmin");
      }
      catch(BundleException e){
      }
    }
    else if (rawName.equals("web-resource-collection")) {
      currentElement = CURR_ELEM_WEB_RES_COLL;
      // Methods and patterns start empty for each collection, so they are not shared with an
      // earlier collection or servlet-mapping.
      secHttpMethods = new ArrayList();
      currUrlPatterns = new ArrayList();
      currWebResColl = new WebResourceCollection(attrib.getValue("id") == null ? "WebResourceCollection"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("auth-constraint")) {
      currentElement = CURR_ELEM_AUTH_CONSTRAINTS;
      // Role names for this auth-constraint, attached when it closes.
      authConstraintRoleList = new ArrayList();
      currAuth = new AuthConstraint(attrib.getValue("id") == null ? "AuthConstraint"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("user-data-constraint")) {
      currentElement = CURR_ELEM_DATA_CONSTRAINTS;
      currDataConst = new DataConstraint(attrib.getValue("id") == null ? "UserDataConstraint"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("login-config")) {
      // currentElement is left unchanged; the login-config children are handled by element name
      // alone, and a second login-config replaces the first.
      currLoginConfig = new LoginConfig(attrib.getValue("id") == null ? "LoginConfig"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("security-role")) {
      currentElement = CURR_ELEM_SEC_ROLE;
      if (secRoleList == null)
      {
        secRoleList = new ArrayList();
      }
      // Filed into secRoleList when security-role closes.
      currSecRole = new SecurityRole(attrib.getValue("id") == null ? "SecurityRole"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("security-role-ref")) {
      currentElement = CURR_ELEM_SEC_ROLE_REF;
      if (secRoleRefList == null)
      {
        secRoleRefList = new ArrayList();
      }
      currSecRoleRef = new SecurityRoleRef(attrib.getValue("id") == null ? "SecurityRoleRef"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if (rawName.equals("taglib")) {
      currentElement = CURR_ELEM_TAGLIB;
      if (tagLibsList == null)
      {
        tagLibsList = new ArrayList();
      }
      currTagLibConfig = new TagLibConfiguration(attrib.getValue("id") == null ? "TagLib"+System.currentTimeMillis() : attrib.getValue("id"));
    }
    else if(rawName.equals("run-as")) {
      currentElement = CURR_ELEM_RUNAS;
      if(runAsList == null) {
        runAsList = new ArrayList();
      }
      // Filled by role-name and completed with the servlet name when run-as closes.
      currRunAsConfig = new RunAsConfig(attrib.getValue("id") == null ? "RunAs"+System.currentTimeMillis() : attrib.getValue("id"));
    }
  }

  /**
   * The parser may deliver one element's text in several chunks; each is appended, and chunks
   * arriving while chars is null are dropped.
   */
  public void characters (char buf [], int offset, int len)
    throws SAXException
  {
    for (int i = 0; i < len; i++) {
      if (chars != null) {
        chars.append(buf[offset+i]);
      }
    }
  }

  /**
   * Dispatches on the element name; text-bearing elements read the trimmed buffer, and container
   * closes file their object.
   */
  public void endElement (String uri, String teName, String rawName)
    throws SAXException
  {
    // display-name is stored only for web-app, servlet, security-constraint and filter; in other
    // contexts it is ignored.
    if (rawName.equals("display-name")) {
      switch (currentElement) {
        case CURR_ELEM_WEBAPP: webxml.setDisplayName(chars.toString().trim()); break;
        case CURR_ELEM_SERVLET: currServletConfig.setDisplayName(chars.toString().trim()); break;
        case CURR_ELEM_SEC_CONSTRAINTS: currSecConstraint.setDisplayName(chars.toString().trim()); break;
        case CURR_ELEM_FILTER: currFilterConfig.setDisplayName(chars.toString().trim()); break;
      }
    }

    else if (rawName.equals("description")) {
      switch (currentElement) {
        case CURR_ELEM_WEBAPP: webxml.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_SERVLET: currServletConfig.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_WEB_RES_COLL: currWebResColl.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_AUTH_CONSTRAINTS: currAuth.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_DATA_CONSTRAINTS: currDataConst.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_SEC_ROLE: currSecRole.setDescription(chars.toString().trim()); break;
        case CURR_ELEM_SEC_ROLE_REF : currSecRoleRef.setDescription(chars.toString().trim()); break;
      }
    }

    else if (rawName.equals("servlet-name")) {
      // Recorded before the switch so later elements such as jsp-file, run-as and servlet-mapping
      // close can use it.
      currServletName = chars.toString().trim();
      switch (currentElement) {
      case CURR_ELEM_SERVLET:
        currServletConfig.setServletName(currServletName);
        break;
      case CURR_ELEM_SERVLET_MAPPING:
        // Returns null when the servlet is declared later in the document; the registration that
        // matters happens at web-app close from servletMappingList.
        ServletConfig servletConfig = (ServletConfig)servletInfos.get(currServletName);
        currServletMapping.setServletConfig(servletConfig);
        break;
      case CURR_ELEM_FILTER_MAPPING:
        // A filter-mapping may target servlets by name; "*" is expanded at web-app close.
        currFilterMapping.servletNames.add(currServletName);
        break;
      }
    }

    else if (rawName.equals("filter-name")) {
      switch (currentElement) {
      case CURR_ELEM_FILTER_MAPPING:
        currFilterMapping.filterName = chars.toString().trim();
        break;
      case CURR_ELEM_FILTER:
        currFilterConfig.setName(chars.toString().trim());
        break;
      }
    }

    else if (rawName.equals("filter-class")) {
      // Expects to be inside a filter, since currFilterConfig is null outside one.
      currFilterConfig.setFilterClassName(chars.toString().trim());
    }
    else if (rawName.equals("url-pattern")) {
      // The same element feeds three different collections depending on the open container; other
      // contexts ignore it.
      if(currentElement == CURR_ELEM_SERVLET_MAPPING){
        this.currUrlPatterns.add(chars.toString().trim());
      } else if (currentElement == CURR_ELEM_FILTER_MAPPING) {
        currFilterMapping.uriPatterns.add(chars.toString().trim());
      } else if(currentElement == CURR_ELEM_WEB_RES_COLL){
        this.currUrlPatterns.add(chars.toString().trim());
      }
    }
    else if (rawName.equals("dispatcher")) {
      // Matching is case-sensitive, and each recognised mode writes a fixed slot; e.g. FORWARD
      // then ERROR leaves the array as {1,0,0,3}. Unrecognised text leaves it unchanged.
      String mode = chars.toString().trim();
      if (mode.equals("FORWARD")) {
        currFilterMapping.dispatchMode[0] = 1;
      }
      else if (mode.equals("INCLUDE")) {
        currFilterMapping.dispatchMode[1] = 2;
      }
      else if (mode.equals("REQUEST")) {
        currFilterMapping.dispatchMode[2] = 0;
      }
      else if (mode.equals("ERROR")) {
        currFilterMapping.dispatchMode[3] = 3;
      }
    }
    else if (rawName.equals("servlet-class")) {
      currServletConfig.setClassName(chars.toString().trim());
    }
    else if (rawName.equals("servlet")) {
      // Keyed by servlet-name, so a servlet without a servlet-name is stored under null.
      servletInfos.put(currServletConfig.getServletName(), currServletConfig);
      currServletConfig = null;
      currentElement = CURR_ELEM_WEBAPP;
    }
    else if (rawName.equals("servlet-mapping")) {
      // Each pattern is paired with currServletName, which is this mapping's own servlet-name;
      // e.g. patterns /a and /b for servlet S record {S,/a} and {S,/b}. currServletMapping keeps
      // only the last pattern set.
      for(String uriPattern : (List<String>) currUrlPatterns) {
        currServletMapping.setUrlPattern(uriPattern);
        servletMappingList.add(new String[] { currServletName, uriPattern });
      }
      currServletMapping = null;
      currentElement = CURR_ELEM_WEBAPP;
    }
    else if (rawName.equals("filter")) {
      filterInfos.put(currFilterConfig.getName(), currFilterConfig);
      currFilterConfig = null;
      currentElement = CURR_ELEM_WEBAPP;
    }
    else if (rawName.equals("filter-mapping")) {
      this.filterMappingList.add(this.currFilterMapping);
      this.currFilterMapping = null;
      this.currentElement = CURR_ELEM_WEBAPP;
    }
    else if (rawName.equals("session-timeout")) {
      // An empty element keeps Integer.MIN_VALUE; the length test is on untrimmed text, so
      // whitespace-only or non-numeric text throws NumberFormatException.
      if (chars.length() != 0)
      {
        webxml.setSessionTimeout(Integer.parseInt(chars.toString().trim()));
      }
    }
    else if (rawName.equals("web-app")) {
      // For each jsp-file entry, every servlet whose name matches ignoring case gets a generated
      // class name, package plus "." plus mangled class, and the JSP path as its file name.
      Set jstpKeys = jspFileInfos.keySet();
      Iterator jstpIterator = jstpKeys.iterator();
      while (jstpIterator.hasNext()) {
        String jspName = (String)jstpIterator.next();
        String jspFileName = (String)jspFileInfos.get(jspName);
        Set servletKeys = servletInfos.keySet();
        Iterator servletIterator = servletKeys.iterator();
        while (servletIterator.hasNext()) {
          String servletName = (String)servletIterator.next();
          if (jspName.equalsIgnoreCase(servletName)) {
            ServletConfig servletConfig = (ServletConfig)servletInfos.get(jspName);
            servletConfig.setClassName(getPackageName(jspFileName) + "." + getClassName(jspFileName));
            servletConfig.setFileName(jspFileName);
          }
        }
      }

      // Servlet mappings are added here, after all servlets are known, as a servlet-mapping may
      // come before its servlet in the document.
      for (String[] mapping : servletMappingList) {
        // Deferred to here so servlets declared after their mapping are already in servletInfos.
        webxml.addServletMapping(mapping[0], mapping[1]);
      }
      // Cleared so a later web-app close in the same instance does not add these mappings again.
      servletMappingList.clear();

      // adds the filter mappings to the WebAppConfiguration object
      Iterator fmdIter = this.filterMappingList.iterator();
      while (fmdIter.hasNext()) {
        // get the filter out of the filter info map
        FilterMappingData fmdIterObject = (FilterMappingData)fmdIter.next();
        // An unknown filter name yields null, which is passed to the FilterMapping constructors as
        // is.
        FilterConfig fc = (FilterConfig)this.filterInfos.get(fmdIterObject.filterName);

        Iterator urlPatternIter = fmdIterObject.uriPatterns.iterator();
        while (urlPatternIter.hasNext()) {
          // One FilterMapping per url pattern, with no servlet and this entry's dispatch modes.
          FilterMapping fm = new FilterMapping((String)urlPatternIter.next(), fc, null);
          fm.setDispatchMode(fmdIterObject.dispatchMode);
          webxml.getFilterMappings().add(fm);
        }

        Iterator servletNameIter = fmdIterObject.servletNames.iterator();
        while (servletNameIter.hasNext()) {
          String servletName = (String)servletNameIter.next();

          // handle "*" servlet name in a filter mapping
          if (servletName.equals("*")) {
            // "*" gives one mapping per declared servlet, in the map's iteration order.
            Iterator filterMappingIterator = servletInfos.keySet().iterator();
            while (filterMappingIterator.hasNext()) {
              ServletConfig sc = (ServletConfig)servletInfos.get(filterMappingIterator.next());
              FilterMapping fm = new FilterMapping(null, fc, sc);
              fm.setDispatchMode(fmdIterObject.dispatchMode);
              webxml.getFilterMappings().add(fm);
            }
          } else {
            // An unknown servlet name yields null, which is passed on as the servlet.
            ServletConfig sc = (ServletConfig)servletInfos.get(servletName);
            FilterMapping fm = new FilterMapping(null, fc, sc);
            fm.setDispatchMode(fmdIterObject.dispatchMode);
            webxml.getFilterMappings().add(fm);
          }
        }
        // clear the lists so objects don't get retained unnecessarily
        fmdIterObject.uriPatterns.clear();
        fmdIterObject.servletNames.clear();
      }

      // turn each run-as role into a security constraint on the servlet's url patterns
      Iterator itr = runAsList.iterator();
      // For each run-as, every servlet whose name matches ignoring case gets, for each of its
      // mappings, a constraint with one collection holding that url pattern and an auth constraint
      // holding the role; e.g. role R on servlet S mapped at /s gives collection [/s] and roles
      // [R]. This runs after the servlet mappings were added to webxml above.
      while (itr.hasNext()) {
        RunAsConfig runAsConfig = (RunAsConfig)itr.next();
        String roleName = runAsConfig.getRoleName();
        String servletNameRunAs = runAsConfig.getServletName();
        Iterator servletInfoItr = webxml.getServletInfos();
        while (servletInfoItr.hasNext()) {
          IServletConfig servletConfig = (IServletConfig) servletInfoItr.next();
          if (servletConfig.getServletName().equalsIgnoreCase(servletNameRunAs)) {
            Iterator mappingItr = servletConfig.getMappings().iterator();
            while (mappingItr.hasNext()) {
              try {
                ServletMapping sm = (ServletMapping)mappingItr.next();
                String urlPattern = sm.getUrlPattern();
                // A constraint already registered for the pattern is reused; its resource
                // collection and auth constraint are then replaced, not merged.
                SecurityConstraints securityConst = webxml.getSecurityConstraints(urlPattern);
                // If already is created, then will be updated
                if (securityConst == null) {
                  securityConst = new SecurityConstraints("SecurityConstraints"+System.currentTimeMillis());                  
                }
                List roleNamesList = new ArrayList();
                roleNamesList.add(roleName);
                // AuthConstraint
                AuthConstraint authConst = new AuthConstraint("AuthConstraint"+System.currentTimeMillis());
                authConst.setRoleNames(roleNamesList);
                // ResourceCollection
                List resourceCollectionList = new ArrayList();
                WebResourceCollection wrc = new WebResourceCollection("WebResourceCollection"+System.currentTimeMillis());                               
                List urlPatternList = new ArrayList();
                urlPatternList.add(urlPattern);
                wrc.setUrlPatterns(urlPatternList);
                resourceCollectionList.add(wrc);
                securityConst.setResourceCollection(resourceCollectionList);
                securityConst.setAuthConstraint(authConst);
                secContraintsList.add(securityConst);              
              } catch (Exception e) {
                // Any failure while building the constraint is wrapped and ends the parse.
                throw new SAXException(e);
              }
            }
          }
        }
      }
      // clear the filter mapping list
      this.filterMappingList.clear();  

      // Reset so child elements after web-app closes match no container.
      currentElement = -1;
      try {
        // Lists for sections that never appeared are still null here and are passed as null.
        webxml.setSecurityConstraint(secContraintsList, false);      
        webxml.setSecurityRoles(secRoleList);
        webxml.setSecurityRoleRefList(secRoleRefList);
        webxml.setLoginConfig(currLoginConfig);
        webxml.setTagLibs(tagLibsList);
      } catch (Exception e) {
        throw new SAXException(e);
      }
    }
    else if (rawName.equals("listener-class")) {
      webxml.addListener(chars.toString().trim());
    }
    else if (rawName.equals("init-param")) {
      switch (currentElement) {
        // init-param in any other context is dropped, and the held name and value are always
        // cleared.
        case CURR_ELEM_SERVLET: currServletConfig.addInitParameter(currParamName, currParamValue); break;
        case CURR_ELEM_FILTER: currFilterConfig.addInitParameter(currParamName, currParamValue); break;
      }
      currParamName = null;
      currParamValue = null;
    }
    else if (rawName.equals("load-on-startup")) {
      if (chars.length() != 0)
      {
        // Empty text leaves the weight unset; non-numeric text throws NumberFormatException.
        currServletConfig.setStartUpWeight(new Integer(chars.toString().trim()));
      }
    }
    else if (rawName.equals("context-param")) {
      // Stored whatever its name; a transportSecurityEnabled value of "false", in any letter case,
      // also turns security off for the configuration.
      webxml.getContextParams().put(currParamName, currParamValue);
      if (currParamName.equals("transportSecurityEnabled") && "false".equalsIgnoreCase(currParamValue)) {
        webxml.setSecurityEnabled(false);
      }
      currParamName = null;
      currParamValue = null;
    }
    else if (rawName.equals("param-name")) {
      currParamName = chars.toString().trim();
    }
    else if (rawName.equals("param-value")) {
      currParamValue = chars.toString().trim();
    }
    else if (rawName.equals("extension")) {
      currExtension = chars.toString().trim();
    }
    else if (rawName.equals("mime-type")) {
      // Pairs with the extension read just before; the held extension is cleared after each
      // mime-mapping.
      webxml.getMimeMappings().put(currExtension, chars.toString().trim());
      currExtension = null;
    }
    else if (rawName.equals("welcome-file")) {
      webxml.getWelcomeFileList().add(chars.toString().trim());
    }
    else if (rawName.equals("error-code")) {
      // Non-numeric text throws NumberFormatException, which ends the parse.
      currErrorCode  = new Integer(chars.toString().trim());
    }
    else if (rawName.equals("exception-type")) {
      currExceptionType  = chars.toString().trim();
    }
    else if (rawName.equals("location")) {
      // If both error-code and exception-type were read, the code page wins.
      if (currErrorCode != null) {
        webxml.addCodeErrorPage(currErrorCode, chars.toString().trim());
      } 
      else if (currExceptionType != null) {
        webxml.addExceptionErrorPage(currExceptionType, chars.toString().trim());
      }
      currErrorCode = null;
      currExceptionType = null;
    }
    else if (rawName.equals("locale")) {
      currLocale = chars.toString().trim();
    }
    else if (rawName.equals("encoding")) {
      // Pairs with the locale read just before, then clears it.
      webxml.addLocaleEncodingMap(currLocale, chars.toString().trim());
      currLocale = null;
    }
    else if (rawName.equals("transport-guarantee")) {
      currDataConst.setTransportGuarantee(chars.toString().trim());
    }
    else if (rawName.equals("role-name")) {
      // The same element name feeds four owners, chosen by the open container; a role-name
      // elsewhere is ignored.
      if(currentElement == CURR_ELEM_AUTH_CONSTRAINTS) {
        authConstraintRoleList.add(chars.toString().trim());
      }
      else if(currentElement == CURR_ELEM_SEC_ROLE) {
        currSecRole.setRoleName(chars.toString().trim());
      }
      else if(currentElement == CURR_ELEM_SEC_ROLE_REF) {
        currSecRoleRef.setRoleName(chars.toString().trim());
      }
      else if(currentElement == CURR_ELEM_RUNAS) {
        currRunAsConfig.setRoleName(chars.toString().trim());
      }
    }
    else if (rawName.equals("role-link")) {
      if(currentElement == CURR_ELEM_SEC_ROLE_REF) {
        currSecRoleRef.setRoleLink(chars.toString().trim());
      }
    }
    else if (rawName.equals("web-resource-name")) {
      currWebResColl.setResourceName(chars.toString().trim());
    }
    else if (rawName.equals("url-pattern")) {
      this.currUrlPatterns.add(chars.toString().trim());
    }
    else if (rawName.equals("http-method")) {
      secHttpMethods.add(chars.toString().trim());
    }
    else if (rawName.equals("web-resource-collection")) {
      try {
        // The shared lists are attached to this collection and the constraint's collection list is
        // set again, so it holds every collection closed so far.
        currWebResColl.setHttpMethods(secHttpMethods);
        currWebResColl.setUrlPatterns(this.currUrlPatterns);
        secResCollection.add(currWebResColl);
        currSecConstraint.setResourceCollection(secResCollection);
      } catch (Exception e) {
        throw new SAXException(e);
      }
    }    
    else if (rawName.equals("security-constraint")) {
      // Attached pieces (collections, auth and data constraints) are already on the object, so
      // only the finished constraint is filed.
      secContraintsList.add(currSecConstraint);
      currSecConstraint = null;
    }
    else if (rawName.equals("auth-method")) {
      currLoginConfig.setAuthMethod(chars.toString().trim());
    }
    else if (rawName.equals("realm-name")) {
      currLoginConfig.setRealmName(chars.toString().trim());
    }
    else if (rawName.equals("user-data-constraint")) {
      // The data constraint is attached to whichever constraint is currently open.
      currSecConstraint.setDataConstraint(currDataConst);
    }
    else if (rawName.equals("form-login-page")) {
      currLoginConfig.setFormLoginPage(chars.toString().trim());
    }
    else if (rawName.equals("form-error-page")) {
      currLoginConfig.setFormErrorPage(chars.toString().trim());
    }
    else if (rawName.equals("auth-constraint")) {
      // Role names gathered since auth-constraint opened become this constraint's roles.
      currAuth.setRoleNames(authConstraintRoleList);
      currSecConstraint.setAuthConstraint(currAuth);
    }
    else if (rawName.equals("security-role")) {
      secRoleList.add(currSecRole);
    }
    else if (rawName.equals("security-role-ref")) {
      // Takes the servlet-name read most recently, which is the enclosing servlet's when
      // servlet-name comes first in it.
      if(currServletName != null){
        currSecRoleRef.setServletName(currServletName);
      }
      secRoleRefList.add(currSecRoleRef);
    }
    else if (rawName.equals("taglib-location")) {
      currTagLibConfig.setTaglibLocation(chars.toString().trim());
    }
    else if (rawName.equals("taglib-uri")) {
      currTagLibConfig.setTaglibURI(chars.toString().trim());
    }
    else if (rawName.equals("taglib")) {
      // Filed into the lazily created list, handed to the configuration at web-app close.
      tagLibsList.add(currTagLibConfig);
    }
    else if (rawName.equals("jsp-file")) {
      // Only honoured inside a servlet, keyed by the servlet-name read before it; with no name yet
      // read, the entry is skipped.
      switch (currentElement) {
      case CURR_ELEM_SERVLET:
        if (currServletName != null) {
          jspFileInfos.put(currServletName, chars.toString().trim());
        }
        break;
      }      
    }
    else if (rawName.equals("run-as")) {
      // Links the run-as to the servlet-name read most recently; the link is resolved into
      // constraints at web-app close.
      if(currServletName != null) {
        currRunAsConfig.setServletName(currServletName);        
      }
      runAsList.add(currRunAsConfig);      
    }

    // Cleared so stray text after this end tag is not collected.
    chars = null;
  }

  /*
   * (non-Javadoc)
   * @see org.xml.sax.helpers.DefaultHandler#resolveEntity(java.lang.String,
   * java.lang.String)
   */
  public InputSource resolveEntity (String publicId, String systemId) throws SAXException {
    // Check for an internally cached DTD
    InputSource iSource = null;
    // Stays null unless the public ID matches one of the known grammars.
    String resPath = null;

    // Checks for the application's internal DTD for servlet 2.2 apps
    // If it matches one of the known types, then resource path is the path
    // in the bundle to access it.
    if (WEBAPP_DTD_PUBLIC_ID_22.equals(publicId)) {
      // The 2.2 grammar is served but does not change versionID.
      resPath = WEBAPP_DTD_RESOURCE_PATH_22;
    } 
    // Checks for the application's internal DTD for servlet 2.3 apps
    else if (WEBAPP_DTD_PUBLIC_ID_23.equals(publicId)) {
      resPath = WEBAPP_DTD_RESOURCE_PATH_23;
      this.versionID = 23;
    } 
    // Checks for the application's internal DTD for servlet 2.4 apps
    else if (WEBAPP_DTD_PUBLIC_ID_24.equals(publicId)) {
      resPath = WEBAPP_DTD_RESOURCE_PATH_24;
      this.versionID = 24;
    } 
    else if (WEBAPP_DTD_PUBLIC_ID_25.equals(publicId)) {
      resPath = WEBAPP_DTD_RESOURCE_PATH_25;
      this.versionID = 25;
    }
    // If the resource path is set by one of the previous conditions, then
    // this attempts to access the jar file through the get resource as stream
    // call. If no resource path is set, then it returns null and the entity
    // will be handled by the SAXParser normally.
    if (resPath != null) {
      // Loaded relative to this class's loader; a known grammar whose resource is absent fails the
      // parse rather than falling back to network lookup.
      InputStream stream = getClass().getResourceAsStream(resPath);
      if (stream != null) {
        iSource = new InputSource(stream);
      }
      else {
        throw new SAXException ("JSP error - internal dtd not found");
      }
    }
    return iSource;
  }

  public WebAppConfiguration getWebAppConfig() {
    // Null until a web-app start tag has been parsed.
    return webxml;
  }

  /*
   * Return the servlet API version ID encountered during this
   * parsing i.e. if 23, servlet API 2.3, if 24, servlet API 2.4,
   * if 25, servlet API 2.5.
   */
  public int getVersionID() {
    // Stays -1 when no recognised grammar was resolved, including 2.2 documents.
    return this.versionID;
  }	

  /**
   * Builds the package from the directory part up to and including the last slash; "/index.jsp"
   * gives just the fixed prefix, while a path such as "/a/b.jsp" mangles "/a/", drops the last
   * character of the result and joins it to the prefix with a dot.
   */
  private String getPackageName (String name) {
    String result;
    String dirName = name.substring(0, name.lastIndexOf("/") + 1);
    if (!dirName.equals("/")) {
      result = NameMangler.handlePackageName(dirName);
      result = "_ibmjsp." + result.substring(0, result.length() - 1);
    }
    else {
      result = "_ibmjsp";
    }
    return result;
  }

  private String getClassName (String file) {
    String temp = file;
    // Adds a leading slash so "index.jsp" and "/index.jsp" mangle alike; an empty name makes
    // charAt throw.
    if (temp.charAt(0) != '/') {
      temp = "/"+temp;
    }
    temp = NameMangler.mangleClassName(temp);
    return temp;
  }
  
  /**
   * Collects one filter-mapping between its start and end tags. dispatchMode slots are indexed
   * FORWARD, INCLUDE, REQUEST, ERROR, and the web-app close handler clears the lists after use.
   */
  public static class FilterMappingData {
    String filterName = null;
    List uriPatterns = new ArrayList();
    List servletNames = new ArrayList();
    int []dispatchMode = new int[4];
  }
}
