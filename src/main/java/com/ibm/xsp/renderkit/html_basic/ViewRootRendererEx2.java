package com.ibm.xsp.renderkit.html_basic;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.profiler.Profiler;
import com.ibm.commons.util.profiler.ProfilerAggregator;
import com.ibm.commons.util.profiler.ProfilerType;
import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.component.UIViewRootEx;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.minifier.CSSDependencyList;
import com.ibm.xsp.minifier.CSSResource;
import com.ibm.xsp.minifier.DojoDependencyList;
import com.ibm.xsp.minifier.DojoResource;
import com.ibm.xsp.minifier.ResourceFactory;
import com.ibm.xsp.resource.DojoModulePathLoader;
import com.ibm.xsp.resource.DojoModulePathResource;
import com.ibm.xsp.resource.DojoModuleResource;
import com.ibm.xsp.resource.Resource;
import com.ibm.xsp.resource.ScriptResource;
import com.ibm.xsp.resource.StyleSheetResource;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.webapp.FacesModuleResourceServlet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * This ViewRootRenderer adds the Dojo or lite client script resources
 * to the page and, when enabled, aggregates the page resources into
 * combined CSS and JavaScript URLs.
 */
public class ViewRootRendererEx2 extends ViewRootRenderer {
    
    /**
     * The key in the encodePropertyMap in which we store a
     * flag to indicate whether the Dojo configuration is
     * specified on the dojo script tag as a djConfig attribute.
     */
    public static final String DOJOCONFIGATTR_KEY = "xsp.dojoconfigattr";
    
    /**
     * The key in the encodePropertyMap in which we store a
     * flag to indicate whether dojo parsing of the html is
     * required.
     */
    public static final String DOJOPARSEONLOAD_KEY = "xsp.dojoparseonload";
    
    /**
     * The key in the encodePropertyMap in which we store the 
     * dojo locale specific tag.
     */
    public static final String DOJOLOCALE_KEY = "xsp.dojolocale";

    private static final String PREFIX = "/.ibmxspres/.mini/"; //$NON-NLS-1$
    private static final String URL_DOJO = "/.ibmxspres/.mini/dojo"; //$NON-NLS-1$
    private static final String URL_CSS = "/.ibmxspres/.mini/css"; //$NON-NLS-1$
    private static final String URL_JS = "/.ibmxspres/.mini/js"; //$NON-NLS-1$

    protected static class DojoConfigurationResource extends ScriptResource {

        public DojoConfigurationResource() {
            super(null, true);
        }
        
    }

    private static final ProfilerType profilerMinifier = new ProfilerType("XSP: Compose optimized list of resources"); //$NON-NLS-1$
    
    protected static List<Resource> jsLiteResources;
    protected static ScriptResource PARSE_ON_LOAD_SCRIPT;

    protected void addJsLiteResources( List<Resource> r ) {
        r.add(XSP_SCRIPT_RESOURCE_LITE);
    }

    protected static final ScriptResource XSP_SCRIPT_RESOURCE_LITE =
        new ScriptResource("/.ibmxspres/dojoroot/ibm/xsp/widget/layout/xspClientLite.js", true);
    protected static final ScriptResource XSP_SCRIPT_RESOURCE_DOJO =
        new ScriptResource("/.ibmxspres/dojoroot/ibm/xsp/widget/layout/xspClientDojo.js", true);
    protected static final ScriptResource XSP_SCRIPT_CLIENT_DOJO_LAYER =
        new ScriptResource("/.ibmxspres/dojoroot/ibm/xsp/widget/layout/layers/xspClientDojo.js", true);
    protected static final ScriptResource XSP_SCRIPT_CLIENTUI_DOJO_LAYER =
        new ScriptResource("/.ibmxspres/dojoroot/ibm/xsp/widget/layout/layers/xspClientDojoUI.js", true);
    protected static final DojoModuleResource XSP_SCRIPT_MODULE_DOJO =
        new DojoModuleResource("ibm.xsp.widget.layout.xspClientDojo");

    /**
     * Returns the dojo configuration resource for this page.
     * @return a script resource declaring the global dojoConfig variable
     */
    protected ScriptResource getDojoConfigResource( FacesContext facesContext , UIViewRootEx viewRoot ) {
        ScriptResource djConfig = new DojoConfigurationResource();
        String script = StringUtil.format("var dojoConfig = {{0}};", getDojoConfigString(facesContext, viewRoot)); //$NON-NLS-1$
        djConfig.setContents( script );
        return djConfig;
    }
    
    /**
     * Computes the Dojo configuration script
     */
    protected String getDojoConfigString( FacesContext facesContext , UIViewRootEx viewRoot ) {
        return buildDojoConfig(facesContext, viewRoot);
    }
    
    /**
     * Compute the javascript for the dojo configuration.
     *
     * @return the dojo configuration properties, without the enclosing braces
     */
    private String buildDojoConfig(FacesContext context, UIViewRootEx viewRoot) {
        StringBuilder dojoConfigSb = new StringBuilder("");  //$NON-NLS-1$

        // The locale property is always present
        String l = (String) viewRoot.getEncodeProperty(DOJOLOCALE_KEY);

        // The locale is always the first property, so extra properties can be appended with a
        // leading comma. The string has no enclosing braces.
        dojoConfigSb.append(StringUtil.format("locale: '{0}'", JavaScriptUtil.toJavaScriptString(l)));  //$NON-NLS-1$
        
        // now set the parse on load property if it's defined.
        if( ((Boolean) viewRoot.getEncodeProperty(DOJOPARSEONLOAD_KEY)).booleanValue() ){
            dojoConfigSb.append(", parseOnLoad: true");  //$NON-NLS-1$
        }
        
        // append other elements if set on the application.
        String djConfig = ((ApplicationEx)context.getApplication()).getProperty( "xsp.client.script.dojo.djConfig", null ); //$NON-NLS-1$
        
        if( StringUtil.isNotEmpty( djConfig ) ){
            // The application property is appended as given, so it must be a valid list of
            // JavaScript object properties.
            dojoConfigSb.append(StringUtil.format(", {0}", djConfig));  //$NON-NLS-1$
        }
        return dojoConfigSb.toString();
    }

    /**
     * Adds the Dojo resources to the resource list.
     *
     * @param context
     * @param viewRoot
     * @param resources
     */
    protected void addDojoResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> resources) {
        DojoLibrary dojoLibrary = FacesUtil.getRequestParameters(context).getDojoLibrary();
        boolean resaggr = shouldAggregateResources( context );
    	ScriptResource dojoScriptResource = new ScriptResource("/.ibmxspres/dojoroot/dojo/dojo.js", true); //$NON-NLS-1$
        
        // We need to change portugese lang properties.
    	Locale locale = viewRoot.getLocale();
        
        // pt (no country) -> pt_PT for Portugal Portuguese
        // pt_BR -> pt, as Brazilian Portuguese is the standard pt locale.
        if( StringUtil.equals( locale.getLanguage() , "pt" ) ){ //$NON-NLS-N$
            String country = locale.getCountry();
            if( StringUtil.isEmpty( country) ){
                locale = new Locale( "pt", "PT" );    
            }else if( StringUtil.equals( country, "BR" ) ){
                locale = new Locale( "pt" ); //$NON-NLS-1$
            }
        }
        // The encode properties set here are read later by buildDojoConfig and by
        // encodeOptimizedResources. Those methods cast them without null checks, so this method
        // must run first.
        viewRoot.putEncodeProperty(DOJOLOCALE_KEY, convertJavaLocaleToDojoLocale(locale.toString(), false) );
        
        boolean dojoParseOnLoad = viewRoot.isDojoParseOnLoad();
        viewRoot.putEncodeProperty(DOJOPARSEONLOAD_KEY, dojoParseOnLoad ? Boolean.TRUE : Boolean.FALSE );

        // do we need to write out the properties as attributes?
        boolean djConfigAttr = 
            StringUtil.equals( 
                    ((ApplicationEx)context.getApplication()).getProperty("xsp.client.script.dojo.djConfig.attr", null), "true" ); //$NON-NLS-1$ //$NON-NLS-2$
        viewRoot.putEncodeProperty(DOJOCONFIGATTR_KEY, djConfigAttr ? Boolean.TRUE : Boolean.FALSE );

        // add djConfig if it is a single file resource
        if( djConfigAttr ){
            // The configuration is computed after the locale and parse on load properties have
            // been stored, because buildDojoConfig reads both.
            dojoScriptResource.setAttribute("djConfig",  getDojoConfigString(context, viewRoot)); //$NON-NLS-1$
            // NB We do not add the djConfig script resource as it is set as an attribute.
        }else{
            // add the dojo configuration resource to the list.
            // note that the order of the resources is important.  The dojoConfig
            // global var must be present before dojo.js is loaded.
            resources.add( getDojoConfigResource( context, viewRoot ) );
        }

        // add dojo script to the list.
        resources.add(dojoScriptResource);

        // The path of the ibm module is registered only when the Dojo library does not already
        // include those modules.
        if( !dojoLibrary.hasIbmModules() ){
            // Add a dojo.registerModulePath call for the ibm dojo modules
            String ibmPath = context.getExternalContext().encodeResourceURL("/.ibmxspres/dojoroot/ibm"); //$NON-NLS-1$
            ScriptResource regibm = new ScriptResource();
            regibm.setClientSide(true);
            regibm.setContents(StringUtil.format("dojo.registerModulePath('ibm','{0}')", JSUtil.toJavaScriptString(ibmPath))); //$NON-NLS-1$
        	resources.add(regibm);
        }
        
        // determine which script library module we need.
        // If we are aggregating, add the xspClientDojo module to the resources
        // to be aggregated, other wise add either the xspClientDojo layer or the
        // script file itself.
        if( resaggr || !dojoLibrary.useIbmLayers() ){
            resources.add(XSP_SCRIPT_MODULE_DOJO);
        } else {
            if (StringUtil.equals(((FacesContextEx) context).getProperty("xsp.client.script.xspClient.preventLayer"), "true")) { //$NON-NLS-1$ //$NON-NLS-2$
                resources.add(XSP_SCRIPT_RESOURCE_DOJO);
            } else {
                resources.add(XSP_SCRIPT_CLIENT_DOJO_LAYER);
                if (viewRoot.isLoadXspClientDojoUI()) {
                    resources.add(XSP_SCRIPT_CLIENTUI_DOJO_LAYER);
                }
            }
        }
        // Add in special modules if we are in Notes.
        if (((FacesContextEx) context).isRunningContext("Notes")) { //$NON-NLS-1$
            // if we are in composite application then let's add in that implementation
            if (((FacesContextEx) context).getComponentData() != null) {
                resources.add(new DojoModuleResource("ibm.xsp.widget.layout.xspClientCA")); //$NON-NLS-1$
            }
            // always add the Notes client implementation
            resources.add(new DojoModuleResource("ibm.xsp.widget.layout.xspClientRCP")); //$NON-NLS-1$
        }
        
        // Parsing onload request
        if( dojoParseOnLoad ){
            DojoModuleResource parserResource = getDojoParserModule(context);
            if(parserResource != null) {
                resources.add(parserResource);
            }
        }
    }
    
    /**
     * Gets the Dojo resource used for parsing on load. Can be null to skip this resource. This function
     * can be overridden by subclasses to return a different resource value.
     * @param context the Faces Context
     * @return the Dojo parser resource
     */
    protected DojoModuleResource getDojoParserModule(FacesContext context) {
        return DojoModuleResource.DOJO_PARSER;
    }

    /**
     * Returns the common resources needed after a partial refresh of the page.
     * @return the resources, or null when dojo parse on load is not enabled
     */
    public List<Resource> getCommonPartialUpdateResources( FacesContext context , UIViewRootEx viewRoot ) {
        // This returns null, not an empty list, when parse on load is off.
        List<Resource> r = null;
        
        // There are two resources that we use here: one adds a dojo module and one inlines 
        // a script which specifies that we do a parse on load of the DHTML partial refresh
        // fragment.
        // The inline script is built once and kept static.
        if( viewRoot.isDojoParseOnLoad() ){
            r = new ArrayList<Resource>(2);
            
            DojoModuleResource parserResource = getDojoParserModule(context);
            if(parserResource != null) {
                r.add(parserResource);
            }
            // This static script is built on first use and shared by all requests. A concurrent
            // first call may build it twice, with the same content.
            if( PARSE_ON_LOAD_SCRIPT == null ){
                // build a scriptResource so that we never regenerate it.
                String script = "dojo.config.parseOnLoad = true"; //$NON-NLS-1$
                ScriptResource sr = new ScriptResource();
                sr.setContents(script);
                sr.setClientSide(true);
                PARSE_ON_LOAD_SCRIPT = sr;
            }
            r.add(PARSE_ON_LOAD_SCRIPT);
        }
        return r;
    }

    /**
     * Converts a Java locale string into the locale which must be used to access Dojo.
     * @param l the Java locale string
     * @param forFile whether the locale is used for a file name
     * @return the Dojo locale
    */
    protected String convertJavaLocaleToDojoLocale( String l, boolean forFile ){
        String j2d ;
        
        // Dojo uses - rather than _ as the divider
        j2d = l.replace("_", "-").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
        // A replacement is only considered when the string has at least two characters. The
        // replacement swaps the first two characters and keeps the rest, so iw-il becomes he-il.
        if( j2d.length() > 1 ){
            String replacement = null;
            switch( j2d.charAt(0) ){
                case 'n':
                	if(forFile) {
	                    if(j2d.startsWith("no")) { //$NON-NLS-1$
	                        replacement = "nb"; //$NON-NLS-1$
	                    }
                	}else if(j2d.startsWith("nn")||j2d.startsWith("no")) { //$NON-NLS-1$ //$NON-NLS-2$
                        replacement = "nb"; //$NON-NLS-1$
                	}
                    break;
                case 'j':
                    if( j2d.startsWith("ji")){ //$NON-NLS-1$
                        replacement = "yi"; //$NON-NLS-1$
                    }
                    break;
                case 'i':
                    if( j2d.startsWith("iw")){ //$NON-NLS-1$
                        replacement = "he"; //$NON-NLS-1$
                    }else if( j2d.startsWith("in")){ //$NON-NLS-1$
                        replacement = "id"; //$NON-NLS-1$
                    }
                    break;
            }
            if( replacement != null ){
                j2d = replacement + j2d.substring(2);
            }
        }
        return j2d;
    }
        
    protected void addCommonResources(FacesContext context, UIViewRootEx viewRoot, List<Resource> resources)  throws IOException {
        super.addCommonResources(context, viewRoot, resources);
        // Handle programmatic changes to the dojo library
        int jsLibrary = FacesUtil.getRequestParameters(context).getJsLibrary();
        // A value of 1 selects the Dojo library and 2 selects the lite library. Any other value
        // adds no client library.
        if( jsLibrary == 1 ) {
            // Dojo library: add the Dojo resources to this list of resources
            addDojoResources(context, viewRoot, resources);
        } else if( jsLibrary == 2 ) {
            // lite library
            addJsLiteResources(resources);
        }
    }
    
    protected boolean shouldAggregateResources( FacesContext context ){
        // Resources are never aggregated during an AJAX partial refresh, even when the property is
        // true.
        return !AjaxUtil.isAjaxPartialRefresh(context) && 
            StringUtil.equals( ((FacesContextEx)context).getProperty("xsp.resources.aggregate"), "true" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected boolean shouldAggregateDojo( FacesContext context ){
        // Aggregation for each kind of resource is on unless its property is exactly "false".
        return !StringUtil.equals( ((FacesContextEx)context).getProperty("xsp.resources.aggregate.dojo"), "false" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected boolean shouldAggregateCss( FacesContext context ){
        return !StringUtil.equals( ((FacesContextEx)context).getProperty("xsp.resources.aggregate.css"), "false" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected boolean shouldAggregateAppCss( FacesContext context ){
        return !StringUtil.equals( ((FacesContextEx)context).getProperty("xsp.resources.aggregate.appcss"), "false" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected boolean shouldAggregateAppJs( FacesContext context ){
        return !StringUtil.equals( ((FacesContextEx)context).getProperty("xsp.resources.aggregate.appjs"), "false" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected void encodeResourcesList(FacesContext context, UIViewRootEx viewRoot, ResponseWriter w, List<Resource> resources) throws IOException {
        
        if( shouldAggregateResources( context ) ){
            // A null or empty list falls back to the default encoding.
            if( resources != null && !resources.isEmpty() ){
                _encodeOptimizedResources( context, viewRoot, w, resources );
                return;
            }
        }
        super.encodeResourcesList(context, viewRoot, w, resources);
    }
    
    protected void _encodeOptimizedResources( FacesContext context, UIViewRootEx viewRoot, ResponseWriter w, List<Resource> resources ) throws IOException {
        if (Profiler.isEnabled()) {
            ProfilerAggregator aggregator = Profiler.startProfileBlock(profilerMinifier, ""); //$NON-NLS-1$
            long startTime = Profiler.getCurrentTime();
            try{
                encodeOptimizedResources(context, viewRoot, w, resources);
            } finally {
                Profiler.endProfileBlock(aggregator , startTime );
            }
        }else{
            encodeOptimizedResources(context, viewRoot, w, resources);
        }
    }
    
    // Dojo and js must be kept in the list of resources in the order passed in as they
    // have dependencies on each other.
    protected void encodeOptimizedResources( FacesContext context, UIViewRootEx viewRoot, ResponseWriter w, List<Resource> resources ) throws IOException {
        ResourceFactory rf = ResourceFactory.get();
        
        // Fetch a couple of parameters that we'll use.
        String dojoLocale = (String) viewRoot.getEncodeProperty(DOJOLOCALE_KEY);
        ArrayList<StyleSheetResource> appcoreStyles = new ArrayList<StyleSheetResource>();
        ArrayList<ScriptResource> appcoreScripts = new ArrayList<ScriptResource>();
        
        DojoLibrary dojoLibrary = FacesUtil.getRequestParameters(context).getDojoLibrary();

        // We have to serialize these at the end of processing individual lists.
        // otherwise dependencies will be incorrect.
        
        // The dojoDependencyList contains all of the module resources
        // ordered in the right order.
        // The cssDependencyList contains all of the css files ordered in the
        // right order.
        DojoConfigurationResource dojoConfig = null;
        ScriptResource dojoScript = null;
        // A null list turns dojo aggregation off, so every module resource is deferred to the
        // special resources, in the order it comes in.
        DojoDependencyList dojoDependencyList = shouldAggregateDojo(context) ? new DojoDependencyList( rf, dojoLibrary, dojoLocale) : null ;
        CSSDependencyList cssDependencyList = shouldAggregateCss(context) ? new CSSDependencyList( rf, dojoLibrary ) : null;

        // These are the resources which cannot be packaged together
        // we put them in an array list so that we don't have to do
        // multiple passes.
        ArrayList<Resource> specialResources = null;
        ArrayList<DojoModulePathResource> dojoModulePaths = null;
        
        // Creates all of the dependency lists.
        for (Iterator<Resource> iterator = resources.iterator(); iterator.hasNext();) {
            final Resource r = iterator.next();
            if (!r.isRendered())
                continue;
            
            // handle dojo module resources
            if (r instanceof DojoModuleResource ){
                DojoModuleResource dmr = (DojoModuleResource) r;
                
                if( dojoDependencyList != null ){
                    // A module with a condition is never put into the aggregated list, but it is
                    // still deferred to the special resources below so that it is written after
                    // dojo.
                    if( !StringUtil.isNotEmpty(dmr.getCondition()) ){
                        // add the module to the dependency list.
                        String dojoModuleName = dmr.getName();
                        DojoResource dr = rf.getDojoResource( dojoModuleName, dojoLibrary );
                        if( dr != null ){
                            // If the current classloader provides a dojo module path for this module then include
                            // a module path directive to set this path as an aggregated resource.
                            DojoModulePathResource dmpr = DojoModulePathLoader.lookupExtensionModulePath(dr.getName());
                            if (dmpr != null && dmpr.isRendered()) {
                                if(dojoModulePaths==null)
                                    dojoModulePaths = new ArrayList<DojoModulePathResource>();
                                dojoModulePaths.add(dmpr);
                            }
                            
                            // Add this module to the dependency list
                            dojoDependencyList.addResource(dr);
                        }
                    }
                    // defer encoding of the module until after the aggregated css/js
                    // resources have been written
                    if( specialResources == null ){ specialResources = new ArrayList<Resource>(); }
                    // This is deferred whether or not the module joined the aggregated list; the
                    // module reference is still written after dojo has loaded.
                    specialResources.add( dmr );
                }else{
                    // Dojo aggregation is off, so write the module out after dojo has loaded.
                    if( specialResources == null ){ specialResources = new ArrayList<Resource>(); }
                    specialResources.add( dmr );
                }

            }else if( r instanceof StyleSheetResource ){

                StyleSheetResource sr = (StyleSheetResource)r;
                String css = sr.getHref();
                
                // Technically, aggregating resources with media and attrs attributes is ok,
                // just so long as they are not the same or conflicting, however that is a 
                // rather small case and will complicate the code so we will not handle that
                // at present.
                boolean hasSpecial = 
                    StringUtil.isNotEmpty(sr.getMedia()) ||
                    StringUtil.isNotEmpty(sr.getCharset()) ||
                    !isListEmpty(sr.getAttrs());
                    
                // See that we have a css path which is relative and which is not special resource
                // then if we can aggregate and it is on the the /.ibmxspres compact tree add it.
                // Otherwise we will want to write the items out as separate link elements.
                if( StringUtil.isNotEmpty(css) && !FacesUtil.isAbsoluteUrl(css) ){
                    if( !hasSpecial ){
                        // only put resources on the ibmxspres partition into the dependency list.
                        if( !css.startsWith("/.ibmxspres/") ){ //$NON-NLS-1$
                            appcoreStyles.add(sr);
                        }else{
                            CSSResource csr = null;
                            if( cssDependencyList != null ){
                                csr = rf.getCSSResource(css, dojoLibrary);
                            }
                            // This is null when CSS aggregation is off or the factory does not
                            // know the file. The style sheet is then written on its own, after the
                            // aggregated resources.
                            if( csr != null ){
                                // Add to dependency list
                                cssDependencyList.addResource(csr);
                            }else{
                                if( specialResources == null ){ specialResources = new ArrayList<Resource>(); }
                                specialResources.add( sr );
                            }
                        }
                    }else{
                        // not a candidate for aggregation
                        if( specialResources == null )
                            specialResources = new ArrayList<Resource>();
                        specialResources.add( sr );
                    }
                }else{
                    // not an acceptable path for the style sheet resource, just write it out now.
                    encodeResource( context, viewRoot, w, sr );
                }
                
            }else if( r instanceof ScriptResource ) {
                
                // We don't put this into the main list for all of the javascript resources.
                if( r instanceof DojoConfigurationResource ) {
                    dojoConfig = (DojoConfigurationResource) r;
                // We also need to detect that it is the dojo script which we are supporting and give
                // it special treatment, in particular that it comes before the resources directly
                // after it.
                }else{
                    ScriptResource sr = (ScriptResource)r;
                    // Relative scripts outside of the /.ibmxspres/ partition are application scripts.
                    if( sr.isClientSide() ){
                        String src = sr.getSrc();
                        // Relative scripts outside /.ibmxspres/ are application scripts and are
                        // collected for the application JS URL.
                        if( StringUtil.isNotEmpty(src) && !FacesUtil.isAbsoluteUrl(src) && !src.startsWith("/.ibmxspres/") ){ //$NON-NLS-1$
                            appcoreScripts.add(sr);
                        }else if( dojoScript == null && StringUtil.equals(sr.getSrc(), "/.ibmxspres/dojoroot/dojo/dojo.js") ){ //$NON-NLS-1$
                            // see if we can get hold of the dojo.js file directly.
                            dojoScript = sr;
                        }else{
                            if( specialResources == null ){ specialResources = new ArrayList<Resource>(); }
                            specialResources.add( sr );
                        }
                    }else{
                        // Server side scripts are written out now.
                        encodeResource( context, viewRoot, w, sr );
                    }
                }
            
            } else if (r instanceof DojoModulePathResource) {
                if(dojoModulePaths==null)
                    dojoModulePaths = new ArrayList<DojoModulePathResource>();
                dojoModulePaths.add((DojoModulePathResource)r);
            }  else {
                // All other resources are written out now.
                encodeResource( context, viewRoot, w, r );
            }
        }
        
        // Now write out the css dependency list.
        if( cssDependencyList != null && !cssDependencyList.isEmpty() ){
            String cssUrl = cssDependencyList.getUrlParameter();
            if( StringUtil.isNotEmpty(cssUrl) ){
                StringBuilder cssFullUrl = new StringBuilder();
                cssFullUrl.append("/.ibmxspres/.mini/css"); //$NON-NLS-1$
                cssFullUrl.append('-');
                cssFullUrl.append(dojoLibrary.getVersionTag());
                cssFullUrl.append('/');
                cssFullUrl.append(cssUrl);
                cssFullUrl.append(".css"); //$NON-NLS-1$
                
                w.startElement( "link" , null );
                w.writeAttribute( "rel", "stylesheet", null ); //$NON-NLS-1$ //$NON-NLS-2$
                w.writeAttribute( "type", "text/css", null ); //$NON-NLS-1$ //$NON-NLS-2$
                w.writeAttribute( "href", HtmlRendererUtil.getImageURL ( context, cssFullUrl.toString() ), null ); //$NON-NLS-1$ //$NON-NLS-2$
                w.endElement( "link" );
                JSUtil.writeln(w);
            }
        }
        
        // Now write out the dojo definition if it is available.
        if( dojoScript != null ){
            
            // If the configuration isn't an attribute of the dojo script,
            // we must write out the configuration script.
            if( !((Boolean)viewRoot.getEncodeProperty(DOJOCONFIGATTR_KEY)).booleanValue() ){            	
                encodeResource( context, viewRoot, w, dojoConfig );
            }
            encodeResource( context, viewRoot, w, dojoScript );
        }
        
        // Write out the dojo modulepaths
        if(dojoModulePaths!=null){
            int max = dojoModulePaths.size();
            for( int i=0; i<max; i++ ){
                DojoModulePathResource dmpr = dojoModulePaths.get(i);
                encodeResource( context, viewRoot, w, dmpr);
            }
        }
        
        // Now write out the dojo dependency list
        if( dojoDependencyList != null && !dojoDependencyList.isEmpty() ){
            // The aggregated dojo URL has the same shape as the CSS URL, with the dojo prefix and
            // a .js suffix.
            String dojoUrl = dojoDependencyList.getUrlParameter();
            if( StringUtil.isNotEmpty(dojoUrl) ){
                StringBuilder dojoFullUrl = new StringBuilder();
                dojoFullUrl.append("/.ibmxspres/.mini/dojo"); //$NON-NLS-1$
                dojoFullUrl.append('-');
                dojoFullUrl.append(dojoLibrary.getVersionTag());
                dojoFullUrl.append('/');
                dojoFullUrl.append(dojoUrl);
                dojoFullUrl.append(".js"); //$NON-NLS-1$
                w.startElement( "script" , null );
                w.writeAttribute( "type", "text/javascript" , null); //$NON-NLS-1$ //$NON-NLS-2$
                w.writeAttribute( "src", HtmlRendererUtil.getImageURL ( context, dojoFullUrl.toString() ), null ); //$NON-NLS-1$ //$NON-NLS-2$
                w.endElement( "script" );
                JSUtil.writeln(w);
            }
        }
        
        // At this point we have written out all of our modulepaths, css, javascript, and dojo. These are required
        // before our special resources can be written out.
        if( specialResources != null ){
            int max = specialResources.size();
            for( int i=0; i<max; i++ ){
                Resource r = specialResources.get(i);
                encodeResource( context, viewRoot, w, r );
            }
        }
        
        // Now write out our application CSS
        if( shouldAggregateAppCss(context) && appcoreStyles.size() > 1 ){
            String appCss = getApplicationCSSUrl( context, appcoreStyles );
            w.startElement( "link" , null );
            w.writeAttribute( "rel", "stylesheet", null );            	 //$NON-NLS-1$ //$NON-NLS-2$
            w.writeAttribute( "type", "text/css",null ); //$NON-NLS-1$ //$NON-NLS-2$
            w.writeAttribute( "href", HtmlRendererUtil.getImageURL ( context, appCss ), null ); //$NON-NLS-1$ //$NON-NLS-2$
            w.endElement( "link" );
            JSUtil.writeln(w);
        }else if( !appcoreStyles.isEmpty() ){
            // just write each one out.
            for( Iterator<StyleSheetResource> it=appcoreStyles.iterator(); it.hasNext(); ){
                encodeResource( context, viewRoot, w, it.next() );
            }
        }
        
        // and write out the application javascript.
        if( shouldAggregateAppJs(context) && appcoreScripts.size() > 1 ){
            String appJs = getApplicationJSUrl( context, appcoreScripts );
            w.startElement( "script" , null );
            w.writeAttribute( "type", "text/javascript", null ); //$NON-NLS-1$ //$NON-NLS-2$
            w.writeAttribute( "src", HtmlRendererUtil.getImageURL ( context, appJs ), null ); //$NON-NLS-1$ //$NON-NLS-2$
            w.endElement( "script" );
            JSUtil.writeln(w);
        	
        }else if( !appcoreScripts.isEmpty() ){
            // just write each one out.
            for( Iterator<ScriptResource> it=appcoreScripts.iterator(); it.hasNext(); ){
                encodeResource( context, viewRoot, w, it.next() );
            }
        }
    }
    
    private static boolean isListEmpty(List<?> list) {
        return (list==null || list.isEmpty()); 
    }
    
    protected String getApplicationCSSUrl( FacesContext context, ArrayList<StyleSheetResource> resources ) {
        HashSet<String> urlSet = new HashSet<String>();
        StringBuilder b = new StringBuilder();
        b.append( FacesModuleResourceServlet.getServletContextPath() );                
        b.append("/.css/"); //$NON-NLS-1$
        
        // A repeated URL is skipped after it has been resolved by makeAbsolute. The separator
        // depends on the list index, not on how many URLs were written, so a duplicate at index 0
        // leaves the next URL without a leading '&'.
        for (int i=0; i<resources.size(); i++ ){
            StyleSheetResource styleSheet = resources.get(i);
            String url = makeAbsolute( context, styleSheet.getHref() );
            if( !urlSet.contains(url) ){
                urlSet.add(url);
                if( i>0 ) {
                	b.append('&');
                }
                try {
                    b.append(URLEncoder.encode(url, "UTF-8")); //$NON-NLS-1$
                } catch (UnsupportedEncodingException ex) {
                    // ignore
                }
            }                
        }
        return b.toString();
    }

    protected String getApplicationJSUrl( FacesContext context, ArrayList<ScriptResource> resources ) {
        HashSet<String> urlSet = new HashSet<String>();
        StringBuilder b = new StringBuilder();
        b.append( FacesModuleResourceServlet.getServletContextPath() );                
        b.append("/.js/"); //$NON-NLS-1$
        
        for (int i=0; i<resources.size(); i++ ){
            ScriptResource sr = resources.get(i);
            String url = makeAbsolute( context, sr.getSrc() );
            if( !urlSet.contains(url) ){
                urlSet.add(url);
                if( i>0 ) {
                	b.append('&');
                }
                try {
                    b.append(URLEncoder.encode(url, "UTF-8")); //$NON-NLS-1$
                } catch (UnsupportedEncodingException ex) {
                    // ignore
                }
            }                
        }
        return b.toString();
    }
    
    /**
     * A relative URL is resolved against the folder of the page, and the leading '/' is then
     * removed. For example, page /a/b.xsp with url x.css gives a/x.css, and /y.css gives y.css.
     * The url must not be null.
     */
    protected String makeAbsolute( FacesContext context, String url ) {
        if( !url.startsWith("/") ){ //$NON-NLS-1$
            UIViewRootEx viewRoot = (UIViewRootEx)context.getViewRoot();
            String pageName = viewRoot.getPageName();
            int index = pageName.lastIndexOf("/");
            if( index>=0 ) {
                url = pageName.substring(0,index+1) + url;
            } else {
                url = "/" + url;
            }
        }
        return url.substring(1);        
    }

    
}
