/*
 * Parses a portlet deployment descriptor with SAX and builds an object model rooted in a
 * WebApplicationDefinitionImpl, which holds one PortletApplicationDefinitionImpl plus one servlet
 * definition and URL mapping for each portlet. parsePortletXml hands the stream to the parser with
 * this object as the handler. startElement creates or reuses the object for each recognised
 * element and records the enclosing context in currentElement, characters buffers the element
 * text, and endElement stores the trimmed text and attaches finished objects to their parents. The
 * current_* fields carry partly built objects between these callbacks: per-portlet fields are
 * cleared when a portlet ends, and application-level lists are attached when portlet-app ends. A
 * portlet-collection can only refer by name to portlets whose elements have already closed, and
 * getWebApplicationDefinition returns the result once parsing is done.
 */
package com.ibm.rcp.internal.portletcontainer.parser;

import com.ibm.rcp.internal.util.BundleManager;
import com.ibm.ws.portletcontainer.om.common.impl.DescriptionImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DescriptionSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameImpl;
import com.ibm.ws.portletcontainer.om.common.impl.DisplayNameSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.LanguageSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.ParameterSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.PreferenceImpl;
import com.ibm.ws.portletcontainer.om.common.impl.PreferenceSetImpl;
import com.ibm.ws.portletcontainer.om.common.impl.SecurityRoleRefImpl;
import com.ibm.ws.portletcontainer.om.common.impl.SecurityRoleRefSetImpl;
import com.ibm.ws.portletcontainer.om.portlet.TransportGuarantee;
import com.ibm.ws.portletcontainer.om.portlet.impl.ContentTypeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.ContentTypeSetImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.CustomPortletModeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.CustomWindowStateImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletApplicationDefinitionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletCollectionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletDefinitionImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.PortletDefinitionListImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.SecurityConstraintImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.UserAttributeImpl;
import com.ibm.ws.portletcontainer.om.portlet.impl.UserDataConstraintImpl;
import com.ibm.ws.portletcontainer.om.servlet.WebApplicationDefinition;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletDefinitionImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletDefinitionListImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.ServletMappingImpl;
import com.ibm.ws.portletcontainer.om.servlet.impl.WebApplicationDefinitionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.portlet.PortletMode;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;

import org.osgi.framework.BundleException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class is an XML parser for the portlet.xml DD file. The portlet.xml
 * is a part of the WS portlet application. The parsing of the portlet.xml is
 * similar to the web.xml parsing from the WS Servlet container.
 */
public class PortletXmlParser extends DefaultHandler {
   /**
    * Created once by the constructor and reused by every call to parsePortletXml.
    */
   protected SAXParser saxParser = null;
   /**
    * Version of the portlet.xml
    */
   private int versionID = -1;

   /**
    * Class loader passed to parsePortletXml; LanguageSetImpl.init uses it for the resource bundle
    * and PreferenceSetImpl uses it to load a preferences validator class, so it must be set before
    * the document is parsed.
    */
   private ClassLoader loader = null;

   /**
    * Public identifier that resolveEntity maps to the schema resource on this class's classpath.
    */
   public static final String PORTLET_DTD_PUBLIC_ID = "-//Sun Microsystems, Inc.//DTD PortletApplication 1.0//EN";

   /* portlet application definition */
   public static final String PORTLETAPP_DTD_RESOURCE_PATH = "/com/ibm/ws/portletcontainer/xml/portlet-app_1_0.xsd";

   /* values for current element */
   private static final byte CURR_ELEM_PORTLETAPP               =  0;
   /**
    * Context codes kept in currentElement so that shared child elements such as description,
    * display-name, name and value can be routed to the right pending object.
    */
   private static final byte CURR_ELEM_PORTLET                  =  1;
   private static final byte CURR_ELEM_PORTLET_SUPPORTS         =  2;
   private static final byte CURR_ELEM_PORTLET_INFO             =  3;
   private static final byte CURR_ELEM_PORTLET_INIT_PARM        =  4;
   private static final byte CURR_ELEM_PORTLET_PREFS            =  5;
   private static final byte CURR_ELEM_PORTLETAPP_USERATTRS     =  6;
   private static final byte CURR_ELEM_PORTLETAPP_CUSTOMMODE    =  7;   
   private static final byte CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE  =  8;   
   private static final byte CURR_ELEM_SEC_CONSTRAINTS          =  9;   
   private static final byte CURR_ELEM_DATA_CONSTRAINTS         =  10;   
   private static final byte CURR_ELEM_SEC_ROLE_REF             =  11;
   private static final byte CURR_ELEM_PORTLET_COLLECTION       =  12;   

   /**
    * Holds a single value, not a stack. Only the ends of portlet-info, supports and portlet
    * restore an outer context, so after an init-param, preference or similar element closes, the
    * code keeps that element's code until another tracked element opens.
    */
   private byte currentElement = -1;

   /**
    * Text buffer for the element being read. startElement replaces it and endElement sets it to
    * null, so only elements without child elements have their text available when they end; text
    * between child elements is dropped.
    */
   private StringBuffer chars = null;

   /**
    * Root of the built model, created when portlet-app starts; it stays null until then.
    */
   private WebApplicationDefinitionImpl root;
   /* the current portletapp definition */
   private PortletApplicationDefinitionImpl current_portletapp;
   /* the current portlet servlet definition */
   private ServletDefinitionImpl current_portletservlet;

   /* the current portlet definition */
   private PortletDefinitionImpl current_portlet;
   /* the current supported content type */
   private ContentTypeImpl current_contenttype;
   /* the current portlet preferences */
   private PreferenceSetImpl current_portletprefs;
   /* the current portlet init parameters */
   private ParameterSetImpl  current_portletinitparamset;
   /* the current localized display names */
   private DisplayNameSetImpl current_displayNameSet;
   /* the current localized descriptions */
   private DescriptionSetImpl current_descriptionSet;
   /* the current user attributes */    
   private UserAttributeImpl current_userAttribute;
   /* the current custom portlet mode */
   private CustomPortletModeImpl current_customPortletMode;
   /* the current custom window state */
   private CustomWindowStateImpl current_customWindowState;   
   /* the current security constraint */
   private SecurityConstraintImpl current_securityConstraint;
   /* the current user data constraint */
   private UserDataConstraintImpl current_userDataConstraint;
   /* the current security role reference */
   private SecurityRoleRefImpl current_securityRoleRef;
   /* the current security role references */
   private SecurityRoleRefSetImpl current_securityRoleRefSet;
   /* the current portlet collection */
   private PortletCollectionImpl current_portletCollection;

   /* the current list of supported locales */
   private ArrayList  current_supportedLocales;
   /* the current preferences */    
   private ArrayList  current_preferenceValues;    
   /* the current user attributes */    
   private ArrayList  current_userAttributes;
   /* the current custom portlet mode */
   private ArrayList  current_customPortletModes;    
   /* the current custom window state */
   private ArrayList  current_customWindowStates;   
   /* the current security constraint */
   private ArrayList  current_securityConstraints;
   /* The portlets to be secured */
   private ArrayList  current_securePortlets;

   /* current portlet title */
   private String current_language_title;
   /* current portlet short title */
   private String current_language_shorttitle;
   /* current portlet keywords */
   private String current_language_keywords;

   /* current portlet resource bundle name */
   private String resource_bundle_name;

   /* current parameter name */
   private String current_param_name;
   /* current parameter value */
   private String current_param_value;

   /* current locale */
   private String current_locale;

   /* current expiration cache */
   private Integer current_expirationCache;

   /* current readOnly for portlet preferences */
   private boolean current_portletpref_readOnly = false;

   /**
    * Builds the SAX parser up front and wraps configuration or SAX failures in a plain Exception,
    * so a handler that cannot parse is never constructed.
    */
   public PortletXmlParser() throws Exception {

      try {
         saxParser = ParserFactory.newSAXParser(false, true);
      } catch (ParserConfigurationException e) {
         throw new Exception(e);
      } catch (SAXException e) {
         throw new Exception(e);
      }

   }

   /**
    * Parse the portlet.xml in the WAB
    * @param in portlet.xml input stream
    */
   public void parsePortletXml(InputStream in, ClassLoader loader) throws Exception {
      // Stored before parsing because the callbacks read it during the parse.
      this.loader = loader;
      try {
         // The parser calls back into startElement, characters, endElement and resolveEntity on
         // this object while it reads the stream.
         ParserFactory.parseDocument(saxParser, in, this);
      } catch (SAXException e1) {
         // Rethrows the wrapped cause when there is one, so callers see the underlying failure
         // rather than the SAX wrapper.
         if(e1.getCause() != null) {
            throw new Exception(e1.getCause());
         }
         throw new Exception(e1);
      } catch (IOException e2) {
         throw new Exception(e2);
      } finally {
         // Closes the stream whether parsing succeeded or failed; a failure to close is swallowed
         // so it cannot hide the parse result.
         try {
            in.close();
         } catch (IOException e3) {
            // ignore
         }
      }
   }

   /**
    * Start the element
    */
   public void startElement (String uri, String name, String qName, Attributes attrs) throws SAXException {
      // A fresh buffer for every start tag means characters collects only the text that follows
      // the most recent start tag.
      chars = new StringBuffer();

      if (qName.equals("portlet-app")) {
         // Each portlet-app start creates a new root and application, so the model always reflects
         // the latest portlet-app element.
         currentElement = CURR_ELEM_PORTLETAPP;

         root = new WebApplicationDefinitionImpl();         
         current_portletapp = new PortletApplicationDefinitionImpl();
         // The application and root are linked both ways here and at the
         // setPortletApplicationDefinition call below.
         current_portletapp.setWebApplicationDefinition(root);

         if(attrs != null) {
            // Attribute names id and version are matched case-insensitively; other attributes are
            // ignored.
            for (int i = 0; i < attrs.getLength(); i++) {
               if(attrs.getQName(i).equalsIgnoreCase("id")) {
                  current_portletapp.setAppId(attrs.getValue(i));
               }
               if(attrs.getQName(i).equalsIgnoreCase("version")) {
                  current_portletapp.setVersion(attrs.getValue(i));
               }
            }
         }
         root.setPortletApplicationDefinition(current_portletapp);

      } else if (qName.equals("portlet")) {
         // Per-portlet state begins here: a new supported-locale list, a new portlet and a new
         // servlet definition, which together make one entry in each of the two definition lists
         // when the portlet ends.
         currentElement = CURR_ELEM_PORTLET;
         current_supportedLocales = new ArrayList();
         current_portlet = new PortletDefinitionImpl();
         current_portletservlet = new ServletDefinitionImpl();
         // Cleared per portlet so a bundle name from an earlier portlet is not reused; the title,
         // short title and keywords are cleared at the end of the portlet instead.
         resource_bundle_name = null;
         current_portlet.setPortletApplicationDefinition(current_portletapp);
         current_portlet.setServletDefinition(current_portletservlet);
         if(attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
               if(attrs.getQName(i).equalsIgnoreCase("id")) {
                  current_portlet.setId(attrs.getValue(i));
               }
            }
         }
         // The servlet definition is linked to the root here, but it is only added to the root's
         // servlet list when the portlet element ends.
         current_portletservlet.setWebApplicationDefinition(root);

      } else if (qName.equals("supports")) {
         currentElement = CURR_ELEM_PORTLET_SUPPORTS;
         // The content type is added to the portlet's set right away, so mime-type and
         // portlet-mode children update an object the portlet already holds.
         current_contenttype = new ContentTypeImpl();
         // VIEW is always present; endElement skips an explicit view entry so it is not added
         // twice.
         current_contenttype.addPortletMode(PortletMode.VIEW);
         ((ContentTypeSetImpl)current_portlet.getContentTypeSet()).add(current_contenttype);

      } else if (qName.equals("portlet-info")) {
         currentElement = CURR_ELEM_PORTLET_INFO;

      } else if (qName.equals("init-param")) {
         // The parameter set is shared by every init-param of the current portlet: it is created
         // on the first one and handed to the portlet and cleared when the portlet ends.
         currentElement = CURR_ELEM_PORTLET_INIT_PARM;

         if (current_portletinitparamset == null) {
            current_portletinitparamset = new ParameterSetImpl();
         }

         // Name and value are cleared so an init-param that omits one of them stores null for it
         // instead of a value from the previous parameter.
         current_param_name = null;
         current_param_value = null;

      } else if (qName.equals("preference")) {
         currentElement = CURR_ELEM_PORTLET_PREFS;

         // Like the init parameters, one preference set collects every preference of the portlet
         // until the portlet ends.
         if (current_portletprefs == null) {
            current_portletprefs = new PreferenceSetImpl();
         }

         current_param_name = null;
         current_param_value = null;
         // Each preference gets its own value list; endElement for preference checks whether it is
         // empty to choose between the two add forms.
         current_preferenceValues = new ArrayList();

      } else if (qName.equals("user-attribute")) {
         currentElement = CURR_ELEM_PORTLETAPP_USERATTRS;
         if (current_userAttributes == null) {
            // The list collects user attributes for the whole application and is attached when
            // portlet-app ends.
            current_userAttributes = new ArrayList();
         }
         // Reuses a pending attribute object if one exists; endElement for user-attribute sets it
         // back to null, so each attribute normally starts fresh.
         if (current_userAttribute == null) {
            current_userAttribute = new UserAttributeImpl();
         }
         current_param_name = null;

      } else if (qName.equals("display-name")) {
         // The display name set is created lazily and shared by whatever owns the current context:
         // a portlet or a security constraint. Each of those clears it when it ends.
         if (current_displayNameSet == null) {
            current_displayNameSet = new DisplayNameSetImpl();
         }

         if( attrs != null && attrs.getLength() > 0 ) {
            // Looks up xml:lang by qualified name. The locale is kept until the matching
            // endElement uses it and clears it; without the attribute no locale is set.
            int idx = attrs.getIndex("xml:lang");
            if( idx != -1 ) {
               current_locale = attrs.getValue(idx);
            }
         }

      } else if (qName.equals("description")) {
         // One description set is shared by the descriptions read in several contexts and is
         // consumed and cleared when a portlet, user-attribute or security-role-ref ends.
         if (current_descriptionSet == null) {
            current_descriptionSet = new DescriptionSetImpl();
         }

         if( attrs != null && attrs.getLength() > 0 ) {
            int idx = attrs.getIndex("xml:lang");
            if( idx != -1 ) {
               current_locale = attrs.getValue(idx);
            }
         }

      } else if (qName.equals("custom-portlet-mode")) {
         currentElement = CURR_ELEM_PORTLETAPP_CUSTOMMODE;
         // Custom portlet modes are gathered into an application-level list that is attached when
         // portlet-app ends.
         if (current_customPortletModes == null) {
            current_customPortletModes = new ArrayList();
         }
         if (current_customPortletMode == null) {
            current_customPortletMode = new CustomPortletModeImpl();
         }
         
      } else if (qName.equals("custom-window-state")) {
         currentElement = CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE;
         // Custom window states follow the same pattern as custom portlet modes.
         if (current_customWindowStates == null) {
            current_customWindowStates = new ArrayList();
         }
         if (current_customWindowState == null) {
            current_customWindowState = new CustomWindowStateImpl();
         }

      } else if (qName.equals("security-constraint")) {
         currentElement = CURR_ELEM_SEC_CONSTRAINTS;
         // The constraint list is application-wide, while the single constraint object is filled
         // by display-name, portlet-collection and user-data-constraint children and then appended
         // when security-constraint ends.
         if (current_securityConstraints == null) {
            current_securityConstraints = new ArrayList();
         }
         if (current_securityConstraint == null) {
            current_securityConstraint = new SecurityConstraintImpl();
         }

      } else if (qName.equals("user-data-constraint")) {
         currentElement = CURR_ELEM_DATA_CONSTRAINTS;         
         // The user data constraint receives its transport guarantee and descriptions and is
         // attached to the enclosing security constraint when that ends.
         if (current_userDataConstraint == null) {
            current_userDataConstraint = new UserDataConstraintImpl();
         }

      } else if (qName.equals("security-role-ref")) {
         currentElement = CURR_ELEM_SEC_ROLE_REF;
         // Role references are gathered into a set that is attached to the current portlet when
         // the portlet ends.
         if (current_securityRoleRefSet == null) {
            current_securityRoleRefSet = new SecurityRoleRefSetImpl();
         }
         if (current_securityRoleRef == null) {
            current_securityRoleRef = new SecurityRoleRefImpl();
         }

      } else if (qName.equals("portlet-collection")) {
         currentElement = CURR_ELEM_PORTLET_COLLECTION;
         // The collection object and the name list are filled by portlet-name children; names are
         // resolved to portlet definitions when portlet-collection ends.
         if (current_portletCollection == null) {
            current_portletCollection = new PortletCollectionImpl();
         }
         if (current_securePortlets == null) {
            current_securePortlets = new ArrayList();
         }

      }
   }

   /**
    * Characters
    */
   public void characters (char ch[], int start, int length) throws SAXException {
      // SAX may deliver one element's text in several chunks, so each chunk is appended. The null
      // check drops text that arrives after an end tag and before the next start tag.
      for (int i=0; i<length; i++) {
         if (chars != null) {
            chars.append(ch[start+i]);
         }
      }
   }

   /**
    * End the element
    */
   public void endElement (String uri, String name, String qName) throws SAXException {

      if (qName.equals("display-name")) {
         // Display names are kept only inside a portlet or a security constraint; in other
         // contexts the text is discarded.
         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               {
                  DisplayNameImpl displayName = new DisplayNameImpl();
                  displayName.setDisplayName(chars.toString().trim());
                  if( current_locale != null ) {
                     // The whole xml:lang value is passed as the language argument, and
                     // current_locale is cleared so it does not apply to the next entry.
                     displayName.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_displayNameSet.add(displayName);
               }
               break;
            // Security Constraints            
            case CURR_ELEM_SEC_CONSTRAINTS:
               {
                  DisplayNameImpl displayName = new DisplayNameImpl();
                  displayName.setDisplayName(chars.toString().trim());
                  if( current_locale != null ) {
                     displayName.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_displayNameSet.add(displayName);
               }
               break;
            default:
               break;
         }
      } else if (qName.equals("description")) {

         // Descriptions read in any of the listed contexts are added to the one shared description
         // set; other contexts discard them.
         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               {
                  DescriptionImpl description = new DescriptionImpl();
                  description.setDescription(chars.toString().trim());
                  if( current_locale != null ) {
                     description.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_descriptionSet.add(description);
               }
               break;
            // Init Parms
            case CURR_ELEM_PORTLET_INIT_PARM:
               {
                  DescriptionImpl description = new DescriptionImpl();
                  description.setDescription(chars.toString().trim());
                  if( current_locale != null ) {
                     description.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_descriptionSet.add(description);
               }
               break;       
            // User Attributes
            case CURR_ELEM_PORTLETAPP_USERATTRS:
               {
                 DescriptionImpl description = new DescriptionImpl();
                 description.setDescription(chars.toString().trim());
                 if( current_locale != null ) {
                    description.setLocale(new Locale(current_locale));
                    current_locale = null;
                 }
                 current_descriptionSet.add(description);
               }
               break;
            // Custom Portlet Mode
            case CURR_ELEM_PORTLETAPP_CUSTOMMODE:
               {
                  DescriptionImpl description = new DescriptionImpl();
                  description.setDescription(chars.toString().trim());
                  if( current_locale != null ) {
                     description.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_descriptionSet.add(description);
               }
               break;          
            // Custom Window State
            case CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE:
               {
                  DescriptionImpl description = new DescriptionImpl();
                  description.setDescription(chars.toString().trim());
                  if( current_locale != null ) {
                     description.setLocale(new Locale(current_locale));
                     current_locale = null;
                  }
                  current_descriptionSet.add(description);
               }
               break;
             // Data Constraint
             case CURR_ELEM_DATA_CONSTRAINTS:
                {
                   DescriptionImpl description = new DescriptionImpl();
                   description.setDescription(chars.toString().trim());
                   if( current_locale != null ) {
                      description.setLocale(new Locale(current_locale));
                      current_locale = null;
                   }
                   current_descriptionSet.add(description);
                }
                break;

            default:
               break;
         }

      } else if (qName.equals("portlet-name")) {

         // portlet-name means two things: inside a portlet it names the portlet, and inside a
         // portlet-collection it lists a portlet to secure.
         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               current_portlet.setName(chars.toString().trim());

               // corresponding ServletMapping
               ServletMappingImpl servletMapping = new ServletMappingImpl();
               // Each portlet is mapped under its own name; a portlet named MyPortlet gets the URL
               // pattern /MyPortlet.
               servletMapping.setUrlPattern( "/" + chars.toString().trim() );
               current_portletservlet.setServletMapping(servletMapping);
            break;
            case CURR_ELEM_PORTLET_COLLECTION:
               // The name is kept as text and resolved against the portlet list only when
               // portlet-collection ends.
               if (current_securePortlets != null) {
                  current_securePortlets.add(chars.toString().trim());
               }
            break;
            default:
               break;
         }

      } else if (qName.equals("portlet-class")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               // Stores the class name as written; it is compared case-insensitively with the
               // Faces portlet class just below.
               current_portlet.setClassName(chars.toString().trim());
               
               //the JSF specific jar may not have been started yet
               if (current_portlet.getClassName().equalsIgnoreCase("com.ibm.faces.portlet.FacesPortlet")) {
                  try {
                     // A BundleException is ignored, so a failure to start the bundle does not
                     // stop the parse.
                     BundleManager.start("com.ibm.pvc.servlet.jsf");
                  } catch (BundleException e) {
                     // ignore
                  }                  
               }
               break;

            default:
               break;
         }

      } else if (qName.equals("mime-type")) {

         switch (currentElement) {
            // Portlet Supports
            case CURR_ELEM_PORTLET_SUPPORTS:
                  // Sets the MIME type on the content type already added to the portlet's set in
                  // startElement.
                  current_contenttype.setContentType(chars.toString().trim());
               break;

            default:
               break;
         }

      } else if (qName.equals("portlet-mode")) {

         switch (currentElement) {
            // Portlet Supports
            case CURR_ELEM_PORTLET_SUPPORTS:
               //view mode is added to the default
               if (!chars.toString().trim().equalsIgnoreCase(PortletMode.VIEW.toString())) {
                  // Example: with the supports element starting as {VIEW}, a portlet-mode of edit
                  // adds a new PortletMode("edit"), while View or VIEW is skipped because of the
                  // case-insensitive comparison.
                  current_contenttype.addPortletMode(new PortletMode(chars.toString().trim()));
               }
               break;
            case CURR_ELEM_PORTLETAPP_CUSTOMMODE:
               if (current_customPortletMode != null) {
                  // Inside custom-portlet-mode the same element name gives the custom mode's name.
                  current_customPortletMode.setModeName(chars.toString().trim());
               }
               break;  
            default:
               break;
         }

      } else if (qName.equals("supported-locale")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               // Example: en_US splits into en and US and gives Locale("en","US"); de gives
               // Locale("de"). a_b_c yields three tokens and en_ yields one, so neither is added.
               String language = chars.toString().trim();
               if(language.indexOf('_') != -1) {
                  StringTokenizer language_country = new StringTokenizer( language, "_" );
                  if(language_country.countTokens() == 2) {
                     String language_lang = language_country.nextToken();
                     String language_cntry = language_country.nextToken();
                     current_supportedLocales.add(new Locale(language_lang, language_cntry));
                  }
               } else {
                  current_supportedLocales.add(new Locale(language));
               }
               break;
            default:
               break;
         }

      } else if (qName.equals("resource-bundle")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET:
               // The name is only stored here; it is passed to LanguageSetImpl.init when the
               // portlet ends.
               resource_bundle_name = chars.toString().trim();
               break;
            default:
               break;
         }

      } else if (qName.equals("portlet-info")) {

         // Returning to the portlet context lets later portlet-level children such as display-name
         // be routed to the portlet again.
         currentElement = CURR_ELEM_PORTLET;

      } else if (qName.equals("title")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET_INFO:
               // title, short-title and keywords are read only inside portlet-info and are
               // combined into the language set at the end of the portlet.
               current_language_title = chars.toString().trim();
               break;
            default:
               break;
         }

      } else if (qName.equals("short-title")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET_INFO:
               current_language_shorttitle = chars.toString().trim();
               break;
            default:
               break;
         }

      } else if (qName.equals("keywords")) {

         switch (currentElement) {
            // Portlet
            case CURR_ELEM_PORTLET_INFO:
               current_language_keywords = chars.toString().trim();
               break;
            default:
               break;
         }

      } else if (qName.equals("supports")) {

         // The content type is already in the portlet's set, so the reference is dropped and the
         // context returns to the portlet.
         current_contenttype = null;
         currentElement = CURR_ELEM_PORTLET;

      } else if (qName.equals("portlet")) {
         // end of portlet
         // LanguageSet
         LanguageSetImpl languageSet = new LanguageSetImpl();
         // The language set is built from the values gathered across the portlet's children; any
         // of them may still be null if the element was absent.
         languageSet.init(current_supportedLocales,
                          current_language_title,
                          current_language_shorttitle,
                          current_language_keywords,
                          resource_bundle_name,
                          loader);
         //supported locales may not be included!
         current_portlet.setLanguageSet(languageSet);
         
         //localized display names 
         if (current_displayNameSet != null) {
            // The per-portlet collections are attached only when at least one matching child
            // element created them; otherwise the portlet keeps whatever it holds by default.
            current_portlet.setDisplayNames(current_displayNameSet);            
         }
         
         //localized descriptions
         if (current_descriptionSet != null) {
            current_portlet.setDescriptions(current_descriptionSet);         
         }

         if (current_portletprefs != null) {
            current_portlet.setPreferenceSet(current_portletprefs);
         }

         if (current_portletinitparamset != null) {
            current_portlet.setInitParameterSet(current_portletinitparamset);
         }

         if (current_securityRoleRefSet != null) {
            current_portlet.setSecurityRoleRefs(current_securityRoleRefSet);
         }

         if (current_expirationCache != null) {
            current_portlet.setExpirationCache(current_expirationCache);
         }

         ((ServletDefinitionListImpl)root.getServletDefinitionList()).add(current_portletservlet);
         ((PortletDefinitionListImpl)current_portletapp.getPortletDefinitionList()).add(current_portlet);

         // Clearing per-portlet state makes the next portlet start empty; without this, sets
         // created lazily in startElement would be shared by two portlets.
         current_portletprefs = null;
         current_portlet = null;
         current_portletinitparamset = null;
         current_portletservlet = null;
         current_displayNameSet = null;
         current_descriptionSet = null;
         current_securityRoleRefSet = null;
         current_expirationCache = null;
         current_supportedLocales = null;
         current_language_title = null;
         current_language_shorttitle = null;
         current_language_keywords = null;
         // Back at application level, so display-name and description outside a portlet fall
         // through to the default cases.
         currentElement = CURR_ELEM_PORTLETAPP;         
        
      } else if (qName.equals("portlet-app")) {
         //end of portlet application 
         //user attributes
         if (current_userAttributes != null && current_userAttributes.size() > 0) {         
            // Application-level lists are attached only when they hold at least one entry.
            current_portletapp.setUserAttributes(current_userAttributes);
         }

         //custom portlet modes
         if (current_customPortletModes != null && current_customPortletModes.size() > 0) {
            current_portletapp.setCustomPortletModes(current_customPortletModes);
         }
         
         //custom window states
         if (current_customWindowStates != null && current_customWindowStates.size() > 0) {
            current_portletapp.setCustomWindowStates(current_customWindowStates);
         }
         
         //security constraints
         if (current_securityConstraints != null && current_securityConstraints.size() > 0) {
            current_portletapp.setSecurityConstraints(current_securityConstraints);
         }
          
         // The security constraint list is not cleared here, unlike the other three lists.
         current_userAttributes = null;
         current_customPortletModes = null;
         current_customWindowStates = null;
      } else if (qName.equals("name")) {

         // name is read in every context and shared by init-param, preference and user-attribute,
         // which take it when they end.
         current_param_name = chars.toString().trim();

      } else if (qName.equals("value")) {

         switch (currentElement) {
            // Portlet INIT Parms
            case CURR_ELEM_PORTLET_INIT_PARM:
               // Only one value is kept for an init parameter; a later value element replaces an
               // earlier one.
               current_param_value = chars.toString().trim();
               break;
            case CURR_ELEM_PORTLET_PREFS:            
               current_param_value = chars.toString().trim();
               // A preference may hold several values; each value element appends one to the list
               // created when the preference started.
               current_preferenceValues.add(current_param_value);
               break;
            default:
               break;
         }

      } else if (qName.equals("init-param")) {
         // end of init-param
         current_portletinitparamset.add(current_param_name, current_param_value);

      } else if (qName.equals("preference")) {
         // end of Preference
         if( current_preferenceValues.size() > 0 ) {
            // A preference with no value elements is added by name alone instead of with an empty
            // list.
            current_portletprefs.add(current_param_name, current_preferenceValues);
         } else {
            current_portletprefs.add(current_param_name);            
         }
          
         // read-only is applied after the add, to every preference in the set whose name matches
         // case-insensitively, including earlier entries with the same name.
         if( current_portletpref_readOnly ) {
            // set the readOnly attribute for the preferences with this name
            for( Iterator i = current_portletprefs.iterator(); i.hasNext(); ) {
               PreferenceImpl pref = (PreferenceImpl)i.next();
               if( pref.getName().equalsIgnoreCase(current_param_name) ) {  
                  pref.setReadOnly(current_portletpref_readOnly);
               }
            }
         }
         // Reset per preference so the read-only flag of one preference does not carry over to the
         // next.
         current_preferenceValues = null;   
         current_portletpref_readOnly = false;
      } else if (qName.equals("user-attribute")) {
         // end of User-Attribute
         if (current_param_name != null && current_userAttribute != null) {
            // The attribute name comes from the most recent name element.
            current_userAttribute.setName(current_param_name);    
         }
         
         if (current_descriptionSet != null) {
            current_userAttribute.setDescriptions(current_descriptionSet); 
         }
         
         // The attribute is appended and both the attribute and the description set are cleared so
         // the next user-attribute starts empty.
         current_userAttributes.add(current_userAttribute);
         current_userAttribute = null;
         current_descriptionSet = null;
      } else if (qName.equals("read-only")) {

         switch (currentElement) {
            // Portlet Prefs
            case CURR_ELEM_PORTLET_PREFS:
               // Boolean's String constructor gives true only for true in any letter case; any
               // other text, including an empty element, gives false.
               current_portletpref_readOnly = new Boolean(chars.toString().trim()).booleanValue();
               break;
            default:
               break;
         }

      } else if (qName.equals("preferences-validator")) {

         switch (currentElement) {
            // Portlet Prefs
            case CURR_ELEM_PORTLET_PREFS:
               if( current_portletprefs != null ) {
                  // The validator class named in the text is loaded through the stored class
                  // loader; nothing happens if no preference set exists yet.
                  current_portletprefs.loadPreferenceValidator(chars.toString().trim(), loader);
               }
               break;
           default:
               break;
         }
      } else if (qName.equals("window-state")) {
         switch (currentElement) {
           // Custom Window State
           case CURR_ELEM_PORTLETAPP_CUSTOMWINDOWSTATE:
              if (current_customWindowState != null) {
                 // Inside custom-window-state the window-state text gives the custom state's name.
                 current_customWindowState.setStateName(chars.toString().trim()); 
              }
              break;
          default:
              break;
        }        
      } else if (qName.equals("custom-window-state")) {
         //end of custom window state
         current_customWindowStates.add(current_customWindowState);
         // The completed state is appended to the application list and the pending object cleared,
         // so startElement creates a new one for the next custom-window-state.
         current_customWindowState = null;
      } else if (qName.equals("custom-portlet-mode")) {
         //end of custom portlet mode
         current_customPortletModes.add(current_customPortletMode);
         // Same pattern for custom portlet modes: append, then clear so the next one starts fresh.
         current_customPortletMode = null;         
      } else if (qName.equals("security-constraint")) {
         //end of secuity-constraint
         if (current_displayNameSet != null) {
            // Display names, collection and data constraint are attached only if present, then all
            // four pending objects are cleared so the next constraint starts empty.
            current_securityConstraint.setDisplayNames(current_displayNameSet);
         }
         if (current_portletCollection != null) {
            current_securityConstraint.setPortletCollection(current_portletCollection);
         }
         if (current_userDataConstraint != null) {
            current_securityConstraint.setUserDataConstraint(current_userDataConstraint);
         }
         current_securityConstraints.add(current_securityConstraint);
         current_displayNameSet = null;
         current_portletCollection = null;
         current_userDataConstraint = null;
         current_securityConstraint = null;     
      } else if (qName.equals("portlet-collection")) {
         //end of portlet-collection
         PortletDefinitionListImpl portletList 
                    = (PortletDefinitionListImpl)current_portletapp.getPortletDefinitionList();
         // Names are resolved through getByName against portlets already added to the application
         // list; a name with no match is skipped, so only portlets that ended earlier in the
         // document can be secured.
         if (current_securePortlets != null && current_securePortlets.size() > 0) {
            PortletDefinitionListImpl securePortletDefs = new PortletDefinitionListImpl();
            Iterator securePortletNameIter = current_securePortlets.iterator();
            while (securePortletNameIter.hasNext()) {
               String secPortletName = (String) securePortletNameIter.next();
               PortletDefinitionImpl securePortletDefImpl
                           = (PortletDefinitionImpl)portletList.getByName(secPortletName);
               if (securePortletDefImpl != null) {
                  securePortletDefs.add(securePortletDefImpl);
               }
            }
            //portlet list set in the portlet collection
            if (current_portletCollection != null) {
               // The collection receives a new list holding only the resolved portlets; if no
               // names were read, its list is not set.
               current_portletCollection.setPortletDefinitionList(securePortletDefs);
            }
          }
          // Cleared so the next portlet-collection starts with an empty name list.
          current_securePortlets = null; 
      } else if (qName.equals("transport-guarantee")) {
          // The text is compared case-insensitively with each constant's toString value; text that
          // matches none leaves the constraint's guarantee unchanged.
          String transportGuarantee = chars.toString().trim();
          //end of transport-guarantee
          if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.NONE.toString())) {
             current_userDataConstraint.setTransportGuarantee(TransportGuarantee.NONE); 
          }
          if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.CONFIDENTIAL.toString())) {
             current_userDataConstraint.setTransportGuarantee(TransportGuarantee.CONFIDENTIAL); 

          }
          if (transportGuarantee.equalsIgnoreCase(TransportGuarantee.INTEGRAL.toString())) {
             current_userDataConstraint.setTransportGuarantee(TransportGuarantee.INTEGRAL); 
          }
       } else if (qName.equals("user-data-constraint")) {
          //end of user-data-constraint.
          if (current_descriptionSet != null) {
             // The data constraint takes the shared description set but does not clear it.
             current_userDataConstraint.setDescriptions(current_descriptionSet);
          }
       } else if (qName.equals("role-name")) {
          //end of role-name
          if (current_securityRoleRef != null) {
             // role-name and role-link are applied only while a security-role-ref is pending.
             current_securityRoleRef.setRoleName(chars.toString().trim());
          } 
       } else if (qName.equals("role-link")) {
          //end of role-link
          if (current_securityRoleRef != null) {
             current_securityRoleRef.setRoleLink(chars.toString().trim());
          } 
       } else if (qName.equals("security-role-ref")) {
          //end of security-role-ref
          if (current_descriptionSet != null) {
             // Descriptions are attached when present. The role reference is then added to the
             // portlet's set and cleared; the description set is not cleared here.
             current_securityRoleRef.setDescriptions(current_descriptionSet);
          }
          current_securityRoleRefSet.add(current_securityRoleRef);
          current_securityRoleRef = null;                             
      } else if (qName.equals("expiration-cache")) {
         //end of the expiration cache
         current_expirationCache = new Integer(chars.toString().trim());           
      }
      // Clearing the buffer after every end tag is what makes characters ignore text outside leaf
      // elements.
      chars = null;
   }

   /**
    * Implementation of EntityResolver's resolveEntity
    */
   public InputSource resolveEntity (String publicId, String systemId)
         throws SAXException {
      // Only the portlet application public identifier is handled; any other identifier returns
      // null, which tells the SAX parser to resolve the entity by its system identifier.
      InputSource is = null;
      InputStream istream = null;

      if (publicId.equals(PORTLET_DTD_PUBLIC_ID)) {

         String resourcePath = null;
         /*
          * there is only one (portlet-app) DTD in PVC
          */
         if (publicId.equals(PORTLET_DTD_PUBLIC_ID)) {
            resourcePath = PORTLETAPP_DTD_RESOURCE_PATH;
         }

         if (resourcePath != null) {
            // The schema is loaded relative to this class's classpath; if it is missing, parsing
            // fails with a SAXException instead of fetching from the network.
            istream = this.getClass().getResourceAsStream(resourcePath);
            if (istream == null) {
               throw new SAXException("jsp error internal dtd not found");
            }
            is = new InputSource(istream);
         }
         return is;

      }

      return (null);
   }

   /**
    * Returns the root.
    * @return WebApplicationDefinition
    */
   public WebApplicationDefinition getWebApplicationDefinition() {
      // Null until a portlet-app start element has been parsed; after a parse it holds the
      // complete model.
      return root;
   }

   /**
    * Returns the versionID.
    * @return int
    */
   public int getVersionID() {
      // Returns the field's current value, which starts at -1.
      return versionID;
   }

}
