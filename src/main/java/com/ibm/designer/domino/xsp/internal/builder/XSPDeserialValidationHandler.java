/*
 * Parses each source document of a page into a component tree and then runs a fixed set of tree
 * visitors over that tree; their warnings and errors become markers. doBuild calls buildSinglePage
 * once per available document. buildSinglePage creates a FacesDeserializer through
 * createDeserializer and reads the root. It stores that root on the page details and then walks
 * the tree with the browser from getTreeValidator. MarkerAdder turns messages into markers on one
 * source, placed by finding the reference id in the editor text. validateDocument follows the same
 * parse-and-visit path with a registry and handler from the caller, and it throws instead of
 * marking when no root is read. The visitor browser is built on first use and is shared by both
 * paths of the same handler instance.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.UIDataIterator;
import com.ibm.xsp.component.UIRepeat;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.xp.XspTable;
import com.ibm.xsp.component.xp.XspTableCell;
import com.ibm.xsp.component.xp.XspTableRow;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.DeserialHandler;
import com.ibm.xsp.page.parse.FacesDeserializer;
import com.ibm.xsp.page.parse.FacesReader;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.validator.DateTimeRangeValidator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.faces.component.UICommand;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.component.UISelectMany;
import javax.faces.component.UISelectOne;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.wst.sse.core.internal.text.JobSafeStructuredDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This Handler deserializes each page and runs the validation visitors over it,
 * generating warning and error markers.
 */
public class XSPDeserialValidationHandler implements IXSPBuilderHandler {

    /**
     * Empty: cleaning a project removes nothing through this handler.
     */
    public void clean(IProject project, IProgressMonitor monitor) {
    }

    /* ************************************************************************
     * ************************************************************************
     * **********************************************************************
     * *****      Check Basic XSP Constraints
     * ************************************************************************
     * ***********************************************************************
     */
    public void doBuild(XspProjectDetails projectDetails,
            XspPageDetails pageDetails, IProgressMonitor monitor) {
        // The array index of each entry is used as its sourceId, so markers, error counts and
        // roots are kept apart per source.
        Document[] allDocuments = pageDetails.getAllDocuments();
        if (allDocuments == null){
            // A page with no documents still reports the same 20 units as a full run, so the
            // progress monitor advances the same amount either way.
            monitor.worked(20); //at least say some work was done
            return;
        }
        
        // Null entries are skipped but keep their index, so later sources keep their own sourceId.
        for (int sourceId = 0; sourceId < allDocuments.length; sourceId++) {
            Document document = allDocuments[sourceId];
            //Documents which are not available are skipped
            if( document != null )
                buildSinglePage( projectDetails, pageDetails, document, sourceId );
        }
        // The work reported is 20 units whatever the number of documents.
        monitor.worked(20);
    }
    
    /**
     * Retrieves the DOM form of the page and invokes a FacesDeserializer on it,
     * then visits the entire tree invoking various visitors.
     * If the deserializer fails, then the tree is not checked further
     * (for that sourceID)
     */
    private void buildSinglePage( XspProjectDetails projectDetails, XspPageDetails pageDetails, Document document, int sourceId ) {
        // One MarkerAdder serves both parser errors (through ValidationDeserialHandler) and
        // visitor messages, so both kinds of message land on this sourceId.
        MarkerAdder handler = new MarkerAdder( projectDetails, pageDetails, sourceId );
        ValidationDeserialHandler deserialHandler = new ValidationDeserialHandler(handler);
        // Passing projectDetails makes the namespaced-markup option follow the project setting
        // rather than the default of allowing it.
        FacesDeserializer deserializer = createDeserializer( projectDetails, projectDetails.getRegistry(), deserialHandler );
        FacesReader reader = new FacesReader(document);
        // Problems met while parsing are reported through deserialHandler as markers; a null
        // result means no root element was produced.
        ComponentElement page = deserializer.readRoot(reader);
        
        // The generic "page is empty" marker is added only when the parser logged no errors for
        // this source, so a broken page does not also get a misleading empty-page message.
        if(page == null) {
            if( pageDetails.getErrorCount(sourceId)==0 ) //only add a generic message if the parser didn't log any errors 
                pageDetails.createXSPMarker( StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.Thepage0isempty"), new Object[]{pageDetails.getPageName()}), sourceId );
        }
        else {        
            // The root is stored under this sourceId on the page details; nothing is stored for a
            // null root.
            pageDetails.setPageRoot( page, sourceId );
        }
        
        //The tree is only visited when a page root was read
        if( page != null )
            getTreeValidator().visitAll( page, handler );
    }
    
    /**
     * Creates an XSP Parser with a null error handler, so no markers are added
     * and no handler is called; errors surface as a FacesPageException.
     * 
     * @param projectDetails
     * @param registry
     * @param document
     * @return
     * @throws FacesPageException
     */
    public static ComponentElement loadPersistenceTreeWithoutErrorHandling(
    		XspProjectDetails projectDetails,
    		FacesSharableRegistry registry,
    		org.w3c.dom.Document document) throws FacesPageException  
	{
		// Static and needs no handler instance, so a document can be parsed outside a build; the
		// options map still gets an "errorHandler" entry, whose value here is null.
		FacesDeserializer deserializer = createDeserializer( projectDetails, registry, null );
        FacesReader reader = new FacesReader( document );
        return deserializer.readRoot(reader);
	}
    
    /**
     * Shared by the build path, the static loader and validateDocument; the only differences
     * between them are the handler and whether a project is given.
     */
    private static FacesDeserializer createDeserializer( XspProjectDetails projectDetails, FacesSharableRegistry registry, DeserialHandler deserialHandler ) {
        // namespaced markup tags are allowed when there is no project
        boolean cao = projectDetails == null ? true : projectDetails.isAllowNamespacedMarkupTags() ;
        // These two keys are the options handed to FacesDeserializer. The boolean is autoboxed
        // when it is put into the map. For example, validateDocument passes a null project, so cao
        // is true there and namespaced markup tags are accepted.
        Map options = new HashMap();
        options.put( "errorHandler", deserialHandler );
        options.put( "allowNamespacedMarkupTags", cao );
        return new FacesDeserializer( registry, options );
        
    }
    
    /**
     * Visitors which are used to validate various XSP Tag/Property File elements
     */
    private PersistenceTreeBrowser _treeBrowser;
    /**
     * Builds the browser lazily on first call and then returns the same instance, with its ten
     * visitors, for every later page and for validateDocument.
     */
    public PersistenceTreeBrowser getTreeValidator() {
	    // The null check is what makes the construction happen once; each later call reuses the
	    // visitors already added.
	    if( _treeBrowser == null ) {
	        _treeBrowser = new PersistenceTreeBrowser();
	        _treeBrowser.addVisitor( new ValidateAllowedSelectChildren() );
	        _treeBrowser.addVisitor( new ValidateDeprecatedProperties() );
	        _treeBrowser.addVisitor( new ValidateViewColumnProperties() );
	        _treeBrowser.addVisitor( new ValidateNonEmptyJavaPrimitives() );
	        _treeBrowser.addVisitor( new ValidateBindings() );
	        _treeBrowser.addVisitor( new ValidateTableProperties() );
	        _treeBrowser.addVisitor( new ValidateDateTimeRange() );
	        _treeBrowser.addVisitor( new ValidateFormula() );
	        _treeBrowser.addVisitor( new ValidateDeprecatedControls() );
	        _treeBrowser.addVisitor( new WarnLiteralSelectItems() );
	    }
	    return _treeBrowser;
	}

    // *****************************************************************************
    // CLASS: MarkerAdder
    // Reports validation messages as markers on one source of the page.
    // *****************************************************************************
    private final class MarkerAdder implements MessageHandler {
        /**
         * The page whose source text, document and markers are used for every message this adder
         * receives.
         */
        private final XspPageDetails _page;
        /**
         * Kept only so getRegistry can return the project registry.
         */
        private final XspProjectDetails _project;
		/**
		 * The sourceId of the document being validated; every marker from this adder is created on
		 * that source.
		 */
		private final int _index;

        /**
         * One adder is made per source document in buildSinglePage, so the index never changes
         * during a visit.
         */
        private MarkerAdder( XspProjectDetails projectDetails, XspPageDetails page, int index ) {
            _project = projectDetails;
            _page = page;
            _index = index;
        }

        /**
         * The refId overloads look up a location first; if none is found, addMarker falls back to
         * a marker on the source without a position.
         */
        public void handleError(String refId, String message) {
            addMarker( _page, refId, message, IMarker.SEVERITY_ERROR, _index );
        }
        
        /**
         * Same as handleError but with warning severity; location lookup and fallback work the
         * same way.
         */
        public void handleWarning(String refId, String message) {
        	addMarker( _page, refId, message, IMarker.SEVERITY_WARNING, _index );
        }
        
        /**
         * The position overloads ignore refId and place the marker at the given location, or
         * without a position when pos is null.
         */
        public void handleError( String refId, NodeLocation pos, String message ) {
            addMarker( _page, pos, message, IMarker.SEVERITY_ERROR, _index );
        }
        
        /**
         * Warning counterpart of the position-based handleError.
         */
        public void handleWarning( String refId, NodeLocation pos, String message ) {
        	addMarker( _page, pos, message, IMarker.SEVERITY_WARNING, _index );
        }

        /**
         * Lets callers resolve a location once and pass it to the position-based overloads.
         */
        public NodeLocation createNodeLocation(String refId) {
            return XSPDeserialValidationHandler.createNodeLocation( _page, refId, _index );
        }
        
        /**
         * Visitors that need definitions get them from the project registry of the page being
         * built.
         */
        public FacesSharableRegistry getRegistry() {
            return _project.getRegistry();
        }
    }
    
    /**
     * Returns null when the page text cannot be read. Otherwise NodeLocationFinder searches the
     * text and DOM for the node carrying refId, with the page name passed in the namespace-URI
     * argument.
     */
    private static NodeLocation createNodeLocation( XspPageDetails page, String refId, int sourceId ) {
        NodeLocation result = null;
        // The text comes from the open editor buffer; without it there is nothing to measure
        // offsets against.
        String text = getPageFullText(page, sourceId);
        if( text != null ) {
            Document document = page.getDocument(sourceId);
            String nsUri = page.getPageName();
            NodeLocationFinder finder = NodeLocationFinder.getInstance();            
            result = finder.createNodeLocationCopy(text, document, nsUri, refId );
        }
        return result;
    }
    
    /**
     * Resolves refId to a location first, so a failed lookup still produces a marker, just without
     * line and offsets.
     */
    public static void addMarker( XspPageDetails page, String refId, String message, int severity, int sourceId  ) {
        NodeLocation position = createNodeLocation(page, refId, sourceId);
        addMarker(page, position, message, severity, sourceId);
    }
    
    /**
     * When a position exists, the marker gets its start line and its start and end character
     * offsets; otherwise it is attached to the whole source.
     */
    public static void addMarker( XspPageDetails page, NodeLocation position, String message, int severity, int sourceId  ) {
        if( position != null ) {
            page.createXSPMarker( message, position.getStartLine(), position.getStartCharOffset(),  position.getEndCharOffset(), severity, sourceId );
        } else {
            page.createXSPMarker( message, sourceId );
        }
    }
    
    /**
     * Like createNodeLocation, but it locates a given DOM node by fileRef instead of by reference
     * id; it returns null when the text is unavailable or the finder finds no match.
     */
    public static NodeLocation findNode( XspPageDetails page, String fileRef, Node nd, int sourceId ) {
        NodeLocation result = null;
        String text = getPageFullText(page, sourceId);
        if( text == null )
        	return null;
        
        // The finder is a shared instance obtained through getInstance, so the same finder is used
        // here as in createNodeLocation.
        NodeLocationFinder finder = NodeLocationFinder.getInstance();
        // The finder works on the node itself plus the full page text.
        result = finder.createNodeLocationCopy( nd, fileRef, text );
        if( result == null ){
            return null;
        }

        return result;
    }

    /**
     * Only a buffer whose document is a JobSafeStructuredDocument yields text. A missing buffer or
     * any other IDocument type gives null, which sends callers to their no-position fallback.
     */
    private static String getPageFullText(XspPageDetails page, int sourceId) {
        String text = null;
        ITextFileBuffer buff = page.getTextFileBuffer(sourceId);
        if( buff == null )
            return null;
        IDocument idoc = buff.getDocument();
        // The instanceof test also covers a null document, since instanceof is false for null.
        if(! (idoc instanceof JobSafeStructuredDocument )) {
            return null;
        }
        // The whole document text is returned, which is what the offsets found later are measured
        // in.
        text = ((JobSafeStructuredDocument)idoc).getText();
        return text;
    }

    /**
     * Validates a single document and reports the results through the MessageHandler.
     * 
     * If any parameter is null, or no page root could be read, a FacesExceptionEx is thrown.
     * 
     * @param document
     * @param registry
     * @param messageHandler
     * @throws FacesExceptionEx
     */
    public void validateDocument( org.w3c.dom.Document document, FacesSharableRegistry registry, MessageHandler messageHandler ) throws FacesExceptionEx {
        // The flag starts true and is cleared only after a root was read and visited, so any null
        // argument or a null root ends in the exception below.
        boolean anyError = true;

        if( document != null ) {
	        if( registry != null ) {
		        if( messageHandler != null ) {
			        // Parser problems and visitor messages both go to the caller's handler, so the
			        // caller sees every message from one place.
			        ValidationDeserialHandler handler = new ValidationDeserialHandler(messageHandler);
			        if( handler != null ) {
				        // With no project, namespaced markup tags are allowed, as set in
				        // createDeserializer.
				        FacesDeserializer parser = createDeserializer( null, registry, handler );
				        if( parser != null ) {
					        FacesReader reader = new FacesReader( document );
					        if( reader != null ) {
						        // Parser messages may already have been delivered even when this
						        // returns null.
						        ComponentElement page = parser.readRoot(reader);
						        if(page != null) {
						            // Uses the same lazily built visitors as the page build, with
						            // the caller's handler instead of a MarkerAdder.
						            getTreeValidator().visitAll( page, messageHandler );
						        	anyError = false;
						        }
					        }
				        }
			        }
		        }
	        }
        }
        if( anyError ) {
            // Thrown after any messages were already delivered, so a caller can get both messages
            // and this exception for one document.
            throw new FacesExceptionEx( ResourceHandler.getString("XSPDeserialValidationHandler.Failedtovalidatecontentsofprovide") );
        }
    }

    /**
     * Warns when both "categorize" and "indentResponses" are set on a view column.
     */
    private static final class ValidateViewColumnProperties extends PersistenceTreeBrowser.PersistenceTreeVisitor {
        /**
         * Visits component elements, because the check needs the Java class from the component
         * definition.
         */
        private ValidateViewColumnProperties() {
            super( ComponentElement.class );
        }
        
        public void visit(PersistenceTreeContent pe, MessageHandler h) {
            ComponentElement components = (ComponentElement)pe;

            FacesInstance prop = components.getFacesInstance();
            Class clazz = components.getDefinition().getJavaClass();
            // isAssignableFrom also matches subclasses of UIViewColumn; all other components are
            // ignored.
            if( !UIViewColumn.class.isAssignableFrom( clazz ) )
                return;
            
            String s_category = "categorize";
            String s_indent   = "indentResponses";
            // A warning needs both properties set; either one alone is accepted. The warning is
            // placed on the whole tag, not on either attribute.
            if( prop.isSet(s_category) && prop.isSet(s_indent) ) { 
                String msg = StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.Both0and1shouldnotbeset"), new Object[]{s_category, s_indent} ); 
                h.handleWarning( prop.getSourceReferenceId(), msg );                        
            }
        }
    }
    
    /**
     * Warns on each component whose designer extension marks it deprecated; the message names the
     * tag as written in the page.
     */
    private static final class ValidateDeprecatedControls extends PersistenceTreeBrowser.PersistenceTreeVisitor {
    	/**
    	 * Registered for component elements so the component definition is available for the
    	 * extension lookup.
    	 */
    	private ValidateDeprecatedControls() {
    		super( ComponentElement.class );
    	}

    	public void visit( PersistenceTreeContent elem, MessageHandler handler ) {
    		ComponentElement comp = (ComponentElement)elem;
    		ComponentDesignerExtension compExt = DesignerExtensionUtil.getComponentExtension(comp.getDefinition());
    		FacesInstance facesInst = comp.getFacesInstance();
    		// Components with no designer extension are never warned about.
    		if(( compExt != null ) && compExt.isDeprecated() ) {
    			String starterMsg = ResourceHandler.getString("XSPDeserialValidationHandler.Thetag0isdeprecatedandnolongersup");
    			String tagName = facesInst.getTagRef();
    			String msg = StringUtil.format(starterMsg,new Object[]{ tagName } );
    			handler.handleWarning(facesInst.getSourceReferenceId(), msg );
    		}
    	}
    }

    /**
     * Warns for each set property that is marked as deprecated.
     */
    private static final class ValidateDeprecatedProperties extends PersistenceTreeBrowser.PersistenceTreeVisitor {
        /**
         * Registered for every FacesInstance, so properties of complex types are checked as well
         * as those on components.
         */
        private ValidateDeprecatedProperties() {
            super( FacesInstance.class );
        }
        
        /**
         * Checks every property name present on the instance against its definition, and warns
         * once for each deprecated one.
         */
        public void visit(PersistenceTreeContent pe, MessageHandler h) {
            FacesInstance fi = (FacesInstance)pe;
            Iterator iter = fi.getAllPropertyNames().iterator();
            while( iter.hasNext() ) {
                String pname = (String)iter.next();
                FacesProperty prop = fi.getFacesProperty(pname);
                // Names with no definition have no extension to ask, so they are skipped rather
                // than causing a null lookup.
                if( prop == null ) //This property value name is not yet defined in the tag
                    continue; 
                
                PropertyDesignerExtension xx = DesignerExtensionUtil.getPropertyExtension(prop);
                if(( xx != null ) 
                        && xx.isDeprecated() ) {
                    String msg = StringUtil.format(ResourceHandler.getString("XSPValidator.Theproperty0isdeprecatedandnolong"),new Object[]{prop.getName()}); //$NON-NLS-1$
                    PersistenceTreeContent pt = fi.getValue(pname);
                    String ref;
                    // When the value is an item, the warning points at that attribute; otherwise
                    // it points at the owning tag.
                    if( pt instanceof FacesItemInstance ) {
                        FacesItemInstance item = (FacesItemInstance)pt;
                        ref = item.getSourceReferenceId();
                    } else {
                        ref = fi.getSourceReferenceId();
                    }
                    h.handleWarning(ref,msg);
                }
            }
        }
    }

    /**
     * Checks the children of select components; only selectItem, selectItems,
     * command, data iterator and repeat components are allowed.
     */
    private static class ValidateAllowedSelectChildren extends PersistenceTreeBrowser.PersistenceTreeVisitor {

        /**
         * Registered for component elements so the parent component's Java class can be tested.
         */
        private ValidateAllowedSelectChildren() {
            super( ComponentElement.class );
        }
        
        /**
         * Applies only to select-one and select-many parents; each child that is not allowed gets
         * its own warning.
         */
        public void visit(PersistenceTreeContent pe, MessageHandler handler) {
        	ComponentElement comp = (ComponentElement)pe;
            Class parentClass = comp.getDefinition().getJavaClass();
            if( !UISelectMany.class.isAssignableFrom(parentClass) && !UISelectOne.class.isAssignableFrom(parentClass) )
                return;
            
            // Children can include non-component content, which is skipped below.
            Iterator it2 = comp.getChildren().iterator(); //These are PersistenceElements
            while( it2.hasNext() ) {
                Object pet2 = it2.next();
                if( !( pet2 instanceof ComponentElement ) ) 
                    continue; //only component children are checked
                ComponentElement cet2 = (ComponentElement)pet2;
                Class childClass = cet2.getDefinition().getJavaClass();
                // Select items, commands, data iterators and repeats, including subclasses of
                // each, are accepted; any other component child falls through to the warning.
                if( UISelectItem.class.isAssignableFrom(childClass) || UISelectItems.class.isAssignableFrom(childClass) ) {
                	continue; //expected cases
                }
                if( UICommand.class.isAssignableFrom(childClass) ) {
                	continue;
                }
                if( UIDataIterator.class.isAssignableFrom(childClass) ) {
                	continue;
                }
                if( UIRepeat.class.isAssignableFrom(childClass) ) {
                	continue;
                }
                // The message names the parent tag, but the marker is placed on the child that is
                // not allowed.
                String msg = ResourceHandler.getString("XSPValidator.Thistagcannotbenestedwithinthe0ta");
                String fp0 = comp.getFacesInstance().getTagRef();
                msg = StringUtil.format(msg,new Object[]{ fp0 });
                handler.handleWarning(cet2.getFacesInstance().getSourceReferenceId(),msg);
            }
        }
    }
    /**
     * Warns when cellpadding, cellspacing or border have a value of length >= 5 (above "9999").
     * 
     * Also warns when the style contains "width:" followed by 5 or more digits
     * (whitespace is skipped, counting stops at the first other character).
     */
    private static class ValidateTableProperties extends PersistenceTreeBrowser.PersistenceTreeVisitor {
        /**
         * Registered for component elements because the table classes are tested through the
         * definition's Java class.
         */
        private ValidateTableProperties( ) {
            super( ComponentElement.class ); //This requires knowing the Java class type of the component, NOT simply of the FacesInstance
        }

        /**
         * Applies to tables, rows and cells. Each of the four properties is checked on its own, so
         * one tag can get several warnings.
         */
        public void visit(PersistenceTreeContent pe, MessageHandler handler) {
            ComponentElement components = (ComponentElement)pe;
            FacesInstance fi = components.getFacesInstance();
            
            Class clazz = components.getDefinition().getJavaClass();
            if( ! ( XspTable.class.isAssignableFrom( clazz ) 
                    || XspTableRow.class.isAssignableFrom( clazz ) 
                    || XspTableCell.class.isAssignableFrom( clazz ) ) )
                return;
            
            // The limit is tested on string length, not on the number: "9999" passes, while
            // "10000" and even "00012" warn because they have five characters.
            PersistenceTreeContent pt = fi.getValue("cellpadding");            
            if( pt != null ) {
                String s = pt.toString();
                if( s.length() >= 5 ) {
                    String msg = StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.0propertyexceedsmaximumandhasbeen"),new Object[]{"cellpadding","9999"}); 
                    handler.handleWarning(getRefId(fi,pt),msg);
                }
            }

            // Same length rule as cellpadding, reported under the cellspacing name.
            pt = fi.getValue("cellspacing");            
            if( pt != null ) {
                String s = pt.toString();
                if( s.length() >= 5 ) {
                    String msg = StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.0propertyexceedsmaximumandhasbeen.1"),new Object[]{"cellspacing","9999"}); 
                    handler.handleWarning(getRefId(fi,pt),msg);
                }
            }

            // Same length rule again, for border.
            pt = fi.getValue("border");            
            if( pt != null ) {
                String s = pt.toString();
                if( s.length() >= 5 ) {
                    String msg = StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.0propertyexceedsmaximumandhasbeen.2"),new Object[]{"border","9999"}); 
                    handler.handleWarning(getRefId(fi,pt),msg);
                }
            }

            // The style check runs last, so its early return cannot skip the checks above.
            pt = fi.getValue("style");
            if( pt != null ) {
                String sty = pt.toString();
                String key = "width:";
                // Matching is case-insensitive and stops at the first occurrence; because it is a
                // plain substring search, "min-width:" also matches.
                int inx = sty.toLowerCase().indexOf(key);
                if( inx == -1 )
                    return;
                inx += key.length();
                int numdigits = 0;
                // Whitespace is skipped anywhere among the digits. For "Width: 12 345px" the loop
                // counts 1, 2, 3, 4 and 5, then stops at 'p', so five digits lead to a warning.
                while( inx < sty.length() ) {
                    char ch = sty.charAt(inx);
                    inx++;
                    if( Character.isWhitespace(ch) ) {
                        continue;
                    }
                    if( Character.isDigit(ch) == false )
                        break;
                    numdigits++;
                }
                // Five or more digits means at least 10000 when nothing comes before the digits.
                if( numdigits >=5 ) {
                    String msg = StringUtil.format( ResourceHandler.getString("XSPDeserialValidationHandler.0propertyisextremelylargeperforma"),new Object[]{"style:width"});
                    handler.handleWarning(getRefId(fi,pt),msg);
                }
            }
        }
        
        /**
         * Shared by all four checks, so each warning points at the attribute when its value is an
         * item, and at the whole tag otherwise.
         */
        private String getRefId( FacesInstance fi, PersistenceTreeContent pt ) {
            String ref;
            if( pt instanceof FacesItemInstance ) {
                FacesItemInstance item = (FacesItemInstance)pt;
                ref = item.getSourceReferenceId();
            } else {
                ref = fi.getSourceReferenceId();
            }
            return ref;
        }
    }
    
    /**
     * Warns when "now" is used for minimum or maximum, e.g.
    <xp:validateDateTimeRange maximum="now" pattern="MM/dd/yyyy"/>
    <xp:validateDateTimeRange minimum="now" pattern="MM/dd/yyyy"/>
     *
     */
    private static final class ValidateDateTimeRange extends PersistenceTreeBrowser.PersistenceTreeVisitor {
        /**
         * Registered for every FacesInstance, because validators are not components.
         */
        private ValidateDateTimeRange( ) {
            super( FacesInstance.class );
        }

        /**
         * Warns separately for minimum and for maximum, so a tag with both set to "now" gets two
         * warnings.
         */
        public void visit( PersistenceTreeContent pe, MessageHandler handler ) {
            FacesInstance fi = (FacesInstance)pe;
            // Render-kit tags are left out before the Java class lookup.
            if( fi.isFacesRenderKitTag() )
                return;
            
            Class clazz = fi.getFacesJavaClassToCreate();           
            // Subclasses of DateTimeRangeValidator are checked too.
            if( DateTimeRangeValidator.class.isAssignableFrom( clazz ) ) {
                String props[] = { "minimum", "maximum" }; //$NON-NLS-1$ //$NON-NLS-2$
                for( String prop : props ) {
                    // isSet is tested first, so getItem is only called for properties that appear
                    // on the tag.
                    if( fi.isSet( prop ) ) {
                        FacesItemInstance fit = fi.getItem(prop); 
                        String value = fit.toString();
                        // Only the exact, case-sensitive text "now" warns; "Now" or " now" pass.
                        if( "now".equals( value ) ) {
                            handler.handleWarning( fit.getSourceReferenceId(), ResourceHandler.getString("XSPDeserialValidationHandler.Thevaluenowisnolongersupportedfor") ); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
            }
        }   
    }
    
    /** 
     * Warns when a select component has a converter (other than xp:convertNumber)
     * and a child xp:selectItem has a literal itemValue.
     */
    private static class WarnLiteralSelectItems extends PersistenceTreeBrowser.PersistenceTreeVisitor {
        /**
         * Registered for component elements so the select component's class and its children are
         * both reachable.
         */
        private WarnLiteralSelectItems( ) {
            super( ComponentElement.class );
        }
        
        /**
         * Applies only when a select component has a converter that is not xp:convertNumber. Each
         * selectItem child with a literal itemValue then gets a warning.
         */
        public void visit( PersistenceTreeContent pe, MessageHandler h ) {
            ComponentElement components = (ComponentElement)pe;
            Class clazz = components.getDefinition().getJavaClass();
            if( ! ( UISelectMany.class.isAssignableFrom(clazz) || UISelectOne.class.isAssignableFrom(clazz) ) ) {
                //not a SelectMany or SelectOne class
                return;                
            }
            
            //Checks for a converter on the select component; xp:convertNumber is accepted
            if( components.getFacesInstance().isFacesInstance("converter" ) ) {
				// The converter's complex definition gives the namespace and tag name used to
				// identify it.
				FacesComplexDefinition converter = components.getFacesInstance().getFacesInstance("converter").getFacesComplexDefinition();
				// Both the core namespace and the tag name must match for the converter to be
				// accepted; the same tag name in another namespace still leads to the child check.
				if( converter.getNamespaceUri().equals("http://www.ibm.com/xsp/core") && converter.getTagName().equals("convertNumber") ) {
					//this is OK
				}
				else {
		            //Check for <xp:selectOne><xp:selectItem/></xp:selectOne>	                
		            Iterator it2 = components.getChildren().iterator();
		            // Only direct children are examined; a selectItem nested deeper is not reached
		            // from here.
		            while( it2.hasNext() ) {
		                Object pet2 = it2.next();
		                if( pet2 instanceof ComponentElement ) {
		                    ComponentElement cet2 = (ComponentElement)pet2;
		                    // clazz is reused here for the child's class; the parent's class is
		                    // not needed again after the test above.
		                    clazz = cet2.getDefinition().getJavaClass();
		                    if( UISelectItem.class.isAssignableFrom( clazz ) ) {
		                        PersistenceTreeContent ptc = cet2.getFacesInstance().getValue("itemValue");
		                        // Only primitive literal values are flagged, so an itemValue that
		                        // is not a FacesPrimitiveInstance, or one that is absent, produces
		                        // no warning.
		                        if( ptc instanceof FacesPrimitiveInstance ) {
		                            FacesItemInstance fitem = (FacesItemInstance)ptc;
		                            String key = "itemValue";
		                            String fp0 = components.getFacesInstance().getTagRef();
		                            // The message gets the property name and the parent's tag,
		                            // while the marker is placed on the literal itemValue itself.
		                            String msg = StringUtil.format(ResourceHandler.getString("XSPDeserialValidationHandler.ItemValuewillnotbeset"), new Object[]{ key, fp0 });
		                            h.handleWarning(fitem.getSourceReferenceId(),msg);
		                        }
		                    }
		                }
		            }    			
				}
            }
        }
    }

}
