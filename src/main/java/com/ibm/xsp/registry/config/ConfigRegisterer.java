package com.ibm.xsp.registry.config;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.library.FacesClassLoader;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.file.PageFile;
import com.ibm.xsp.page.file.PageFileSystem;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesRegistryException;
import com.ibm.xsp.registry.catalog.CatalogEntityResolver;
import com.ibm.xsp.registry.catalog.CatalogEntityResolverFactory;
import com.ibm.xsp.registry.parse.ConfigParserFactory;
import com.ibm.xsp.util.DomUtil;
import com.ibm.xsp.util.NullArgumentException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

/**
 * This class reads .xsp-config files and registers their definitions
 * with the Faces runtime.
 */
public class ConfigRegisterer {
	/**
	 * EXTENSION includes the leading dot and is used in log and error messages. EXTENSION_END is
	 * the same suffix without the dot.
	 */
	public final static String EXTENSION = ".xsp-config";
	public final static String EXTENSION_END = "xsp-config";
	
    private static ConfigRegisterer s_instance;
    
    /**
     * Gets an instance of this configuration loader. 
     * 
     * @return an instance of ConfigRegisterer;
     */
    public static ConfigRegisterer getInstance() {
        // Created on first call and then always returned, including the cached parser it holds.
        if (s_instance == null) {
            s_instance = new ConfigRegisterer();
        }
        return s_instance;
    }
    
    /**
     * Parser for calls with no entity resolver. It is built once with the default catalog resolver
     * and kept for the life of this registerer.
     */
    private DocumentBuilder _builderWithCatalogResolver;
    
    protected ConfigRegisterer() {
    }
    
    /**
     * Registers a project configuration file located in a PageFileSystem.
     * 
     * @param project the project where the configuration is found
     * @param loader the FacesClasssLoader
     * @param resourceBundleSource the ResourceBundleSource where to find the ResourceBundles
     * @param facesConfigFile the name of the file to load
     * @param pageFileSys the PageFileSystem where the configuration is found 
     * @return a Faces library with the parsed definitions
     */    
    public FacesLibraryFragment registerProjectConfig(FacesProject project, 
    													 FacesClassLoader loader, 
                                                         ResourceBundleSource resourceBundleSource,
                                                         String facesConfigFile,
                                                         PageFileSystem pageFileSys) {
        // No entity resolver and no bundle name are passed, so this overload always uses the
        // cached catalog parser.
        return registerProjectConfig(project, loader,resourceBundleSource,facesConfigFile,pageFileSys,null,null);
    }
    
	/**
	 * Registers a project configuration file located in a PageFileSystem.
     * 
     * @param project the project where the configuration is found
     * @param loader the FacesClasssLoader
     * @param resourceBundleSource the ResourceBundleSource where to find the ResourceBundles
     * @param facesConfigFile the name of the file to load
     * @param pageFileSys the PageFileSystem where the configuration is found 
     * @param entityResolver an entity resolver for the DTD or the schema
     * @param bundleName the name of the resource bundle to be registered if not null
     * @return a Faces library with the parsed definitions, or null if the file could not be read
	 */
    public FacesLibraryFragment registerProjectConfig(FacesProject project, 
                                                         FacesClassLoader loader, 
                                                         ResourceBundleSource resourceBundleSource,
                                                         String facesConfigFile,
                                                         PageFileSystem pageFileSys,
                                                         EntityResolver entityResolver,
                                                         String bundleName) {
        // The file name is checked before the project, so when both are null an
        // IllegalArgumentException is thrown.
        if (facesConfigFile == null) {
            String msgise = ResourceHandler.getString("ConfigRegisterer.ThefileNamecannotbenull");
            throw new IllegalArgumentException(msgise);    
        }
        if (project == null) {
            throw new NullArgumentException(FacesProject.class);
        }
        
        // The parser is obtained before the file is opened, so a parser configuration failure
        // throws even when the file does not exist.
        DocumentBuilder builder = getDocumentBuilderParser(entityResolver);
        Document document = getDocumentFromFileSys(builder, facesConfigFile, pageFileSys, project.getId());
        // Null only when the file could not be found or opened, which has already been logged as a
        // warning. Parse failures throw instead.
        if (document == null) {
            return null;
        }
        
        // This path has no IconUrlSource, so null is passed on to the parser.
        return register(project,loader,resourceBundleSource,null,document,facesConfigFile,bundleName);
    }
    
    /**
     * Parses the named file from the PageFileSystem, returning null if the
     * file could not be opened.
     */
    private Document getDocumentFromFileSys(DocumentBuilder builder, String facesConfigFile, PageFileSystem fileSys,
                                            String projectId) {
        // Because this check runs after the parser has been created, a null file system fails only
        // after any parser error.
        if (fileSys == null) {
            throw new NullArgumentException(PageFileSystem.class);
        }
        InputStream stream = getInputStream(fileSys, facesConfigFile, projectId);
        if (stream == null) {
            // there is nothing configured for this resource
            return null;
        }
        Document document = getDocumentFromStream(builder, stream, projectId, facesConfigFile);
        return document;
    }
    
	/**
	 * Registers a project configuration file loaded from a URL. 
     * 
     * @param kind the project where the configuration is found
     * @param loader the FacesClasssLoader
     * @param resourceBundleSource the ResourceBundleSource where to find the ResourceBundles
     * @param iconUrlSource the IconUrlSource where the the icon files can be loaded from
     * @param facesConfigFile the name of the file to load
     * @param webXmlUrl the URL of the file to load
     * @param entityResolver an entity resolver for the DTD or the schema
     * @param bundleName the name of the resource bundle to be registered if not null
     * @return a Faces library with the parsed definitions
	 */
    public FacesLibraryFragment registerProjectConfig(FacesProject kind, 
                             FacesClassLoader loader, 
                             ResourceBundleSource resourceBundleSource,
                             IconUrlSource iconUrlSource, 
                             String facesConfigFile, URL webXmlUrl, EntityResolver entityResolver,
                             String bundleName){
        
        if (facesConfigFile == null) {
            String msgise = ResourceHandler.getString("ConfigRegisterer.ThefileNamecannotbenull.1");
            throw new IllegalArgumentException(msgise);    
        }
        if (kind == null) {
            throw new NullArgumentException(FacesProject.class);
        }
        
        DocumentBuilder builder = getDocumentBuilderParser(entityResolver);
        // This overload has no null-on-missing path: read and parse failures throw
        // FacesPageException.
        Document document = getDocumentFromUrl(builder,webXmlUrl,facesConfigFile);
        
        return register(kind,loader,resourceBundleSource,iconUrlSource,document,facesConfigFile,bundleName);
    } 

    
    /**
     * noticeName only labels trace and error messages and is passed on to the parser factory.
     */
    protected FacesLibraryFragment register(FacesProject kind, 
                                           FacesClassLoader loader, 
                                           ResourceBundleSource bundleSource, 
                                           IconUrlSource iconUrlSource, 
                                           Document document,
                                           String noticeName, 
                                           String bundleName) {
        String logContextId = kind.getId();
        // The root element is checked before anything is traced or parsed into definitions.
        Element rootElement = getDocumentElement(noticeName, document, logContextId);
        
        if (CoreLogger.get().isTraceDebugEnabled()) {
            StringBuilder debugMessage = new StringBuilder();
            debugMessage.append("Registering the ");
            debugMessage.append(EXTENSION); 
            debugMessage.append(" file ");
            debugMessage.append(noticeName);
            debugMessage.append(" in the project ");
            debugMessage.append(logContextId);
            CoreLogger.get().traceDebugp(this, "register",debugMessage.toString()); 
        }
        FacesLibraryFragment fragment = ConfigParserFactory.getParserInstance().createFacesLibraryFragment(kind, 
                                                                                                           loader,
                                                                                                           noticeName,
                                                                                                           rootElement,
                                                                                                           bundleSource,
                                                                                                           iconUrlSource,
                                                                                                           bundleName);
        return fragment;
    }
      
    private static Element getDocumentElement(String noticeName, Document document, String logContextId) {
        Element rootElement = document.getDocumentElement();
        // A document without a root element is rejected with FacesPageException instead of being
        // handed to the parser.
        if (rootElement == null) {
            Object[] args_ise = new Object[]{
                    EXTENSION, noticeName, logContextId
            };
            String msgise = ResourceHandler.getString("ConfigRegisterer.NoXMLelementfoundattherootofthe0f"); //$NON-NLS-1$
            msgise = StringUtil.format(msgise, args_ise);
            throw new FacesPageException(msgise);
        }
        return rootElement;
    }
    	
	/**
	 * I/O errors here never propagate. A lookup or open failure is logged as a warning and returns
	 * null.
	 */
	private static InputStream getInputStream(PageFileSystem fileSys, String noticeName, String logContextId) {	    
	    IOException ioex = null;
	    PageFile file = null;
	    InputStream stream = null;

	    try {
            file = fileSys.getFile(noticeName);
        } catch(IOException iox) {
            ioex = iox;
        }
        
        // A null file with no exception means the file system has no such file. It is logged the
        // same way, with a null exception.
        if (ioex!=null || file==null) {
            // Log the exception, but it's not important enough to throw back up the chain
            logCouldNotGetFile(fileSys, noticeName, logContextId, ioex);
            return null; // Returning null means the resource won't be loaded
        }
	    
	    try {
            stream = file.getInputStream();
        } catch(IOException iox) {
            ioex = iox;
        }
	    
	    if (ioex!=null) {
            // Log the exception, but it's not important enough to throw back up the chain
	        logCouldNotReadFile(fileSys, noticeName, logContextId, ioex);
            return null; // Returning null means the resource won't be loaded
	    }
	    
	    // The caller owns the stream. getDocumentFromStream closes it in its finally block.
	    return stream;
    }
    
    private DocumentBuilder getDocumentBuilderParser(EntityResolver entityResolver) throws FacesRegistryException {
        try {
            if (entityResolver == null) {
                // If there is no entity resolver specified, then we will use 
                // a cached copy of the document builder parser built with a CatalogEntityResolver.
                // This avoids the overhead of creating a document builder parser 
                // for each and every file processed without an associated entityResolver. 
                if (_builderWithCatalogResolver == null) {
                    DocumentBuilder parser = com.ibm.xsp.util.DomUtil.getConfigParser();
                    // The shared default instance is used directly because nothing is added to it
                    // on this path.
                    parser.setEntityResolver(CatalogEntityResolverFactory.getDefaultInstance());
                    _builderWithCatalogResolver = parser;
                }
                return _builderWithCatalogResolver;
            } 

            // If an entity resolver was passed on to us for processing this config file,
            // then it is added as a delegate to a copy of the default catalog resolver,
            // so it is tried after the default delegates. 
            DocumentBuilder parser = com.ibm.xsp.util.DomUtil.getConfigParser();
            // A copy is made so the caller's resolver is not added to the shared default instance,
            // where it would affect every later parse.
            CatalogEntityResolver catalogResolver
                = CatalogEntityResolverFactory.getDefaultInstance().copy();
            // Added last, so catalog entries take precedence over it for the same system id.
            catalogResolver.addDelegateResolver(entityResolver);
            parser.setEntityResolver(catalogResolver);
            // A new parser is built on every call with a caller resolver and is not cached.
            return parser;

        }catch(FactoryConfigurationError fce ) {
            // FactoryConfigurationError is an Error rather than an Exception, so it needs its own
            // catch. Both failures become a FacesRegistryException.
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotcreateadocumentparsertore");
            Object[] args_ise = new Object[]{
                    EXTENSION
            };
            msgise = StringUtil.format(msgise,args_ise);
            FacesRegistryException fre = new FacesRegistryException(msgise, fce);
            // The failure is traced at debug level before being rethrown.
            CoreLogger.get().traceDebugp(this, "getParser", fre, fre.getLocalizedMessage());
            throw fre;
        } catch (ParserConfigurationException e) {
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotcreateadocumentparsertore.1");
            Object[] args_ise = new Object[]{
                    EXTENSION
            };
            msgise = StringUtil.format(msgise,args_ise);
            FacesRegistryException fre = new FacesRegistryException(msgise, e);
            CoreLogger.get().traceDebugp(this, "getParser", fre, fre.getLocalizedMessage());
            throw fre;
        }
    }
    
    private static Document getDocumentFromStream(DocumentBuilder builder, InputStream stream, String logContextId, 
                                                  String noticeName) {
        Document document = null;
        try {
            document = builder.parse( stream );
        }catch(SAXException sax) {
            Object[] args_ise = new Object[]{
                    EXTENSION, noticeName, logContextId
            };
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotparsethe0filenamed1inthep");
            msgise = StringUtil.format(msgise,args_ise);
            throw new FacesPageException(msgise, sax);
        }catch(IOException iox) {
            Object[] args_ise = new Object[]{
                    EXTENSION, noticeName, logContextId
            };
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotreadthecontentsofthe0file");
            msgise = StringUtil.format(msgise,args_ise);
            throw new FacesPageException(msgise, iox);
        }finally {
            // The stream is closed after both success and failure. A close error is only traced,
            // so it never replaces a parse or read exception.
            try {
                stream.close();
            }catch(IOException iox) {
                // We are just logging the error
                if (CoreLogger.get().isTraceDebugEnabled()) {
                    StringBuilder debugMessage = new StringBuilder();
                    debugMessage.append("Problem closing the stream for the ");
                    debugMessage.append(EXTENSION);
                    debugMessage.append(" file named ");
                    debugMessage.append(noticeName);
                    debugMessage.append(" in the project ");
                    debugMessage.append(logContextId);
                    CoreLogger.get().traceDebugp(ConfigRegisterer.class, "getDocumentFromStream", debugMessage.toString());                                         
                }
            }
        }
        return document;        
    }

    private static Document getDocumentFromUrl(DocumentBuilder builder, URL url, String noticeName) {
        Document document = null;
        try {
            // Parsing by URL string gives the document a system id, so relative entity references
            // resolve against that URL.
            document = builder.parse(url.toString());
        } catch(SAXException sax) {
            Object[] args_ise = new Object[]{EXTENSION,noticeName, url};
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotparsethe0file1attheURL2");
            msgise = StringUtil.format(msgise,args_ise);
            throw new FacesPageException(msgise, sax);
        } catch(IOException iox) {
            Object[] args_ise = new Object[]{EXTENSION, noticeName,url};
            String msgise = ResourceHandler.getString("ConfigRegisterer.Couldnotreadthecontentsofthe0file.1");
            msgise = StringUtil.format(msgise,args_ise);
            throw new FacesPageException(msgise, iox);
	    }
	    return document;
    }
	
	private static void logCouldNotGetFile(PageFileSystem fileSys, String noticeName, String logContextId, IOException ioex) {
        // The message is only built and formatted when warnings are enabled.
        if (CoreLogger.get().isWarnEnabled()) {
            Object[] args_ise = new Object[]{
                    EXTENSION, noticeName, logContextId, PageFileSystem.class.getName(), fileSys.getIdentifier()
            };
            String msgwarn = ResourceHandler.getLoggingString("warn.ConfigRegisterer.Couldnotretrievethe0file1inthepro");
            msgwarn = StringUtil.format(msgwarn,args_ise);
            CoreLogger.get().warnp(ConfigRegisterer.class, 
            		"logCouldNotGetFile", ioex, msgwarn, args_ise);
        }
    }
    
    private static void logCouldNotReadFile(PageFileSystem fileSys, String noticeName, String logContextId, IOException ioex) {
        if (CoreLogger.get().isWarnEnabled()) {
            Object[] args_ise = new Object[]{
                    EXTENSION, noticeName, logContextId, PageFileSystem.class.getName(), fileSys.getIdentifier()
            };
            String msgwarn = ResourceHandler.getLoggingString("warn.ConfigRegisterer.Couldnotreadthe0filenamed1inthepr");
            msgwarn = StringUtil.format(msgwarn,args_ise);
            CoreLogger.get().warnp(ConfigRegisterer.class, "logCouldNotReadFile", ioex, msgwarn, args_ise);
        }
    }
}
