package com.ibm.xsp.page.translator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.compiled.AbstractCompiledPage;
import com.ibm.xsp.page.compiled.PageExpressionEvaluator;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.FacesElement;
import com.ibm.xsp.page.parse.MarkupTagElement;
import com.ibm.xsp.page.parse.MarkupTextElement;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.generate.AssembleComponentTag;
import com.ibm.xsp.page.translator.generate.AssembleMarkupTag;
import com.ibm.xsp.page.translator.generate.AssembleMarkupText;
import com.ibm.xsp.page.translator.generate.SetComponentProperties;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.util.NullArgumentException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/** Class that can translate one or more physical pages into a CompiledPage Java class. 
 */
public class Translator {
    /** Version key in applicationSettings. Class whose version part is used for the page version. */
    public static final String OPTION_VERSION_CLASS = "versionClass";
    /** Version key in applicationSettings. String value that is the first part of the page version. */
    public static final String OPTION_APPLICATION_VERSION = "applicationVersion";
    /** Translation error handler key in the Application Settings */
    public static final String OPTION_ERROR_HANDLER = "errorHandler";
    /** Localized computed fields or not */
    public static final String OPTION_LOCALIZE_COMPUTED_FIELD = "localizeComputedField";

    /**
     * Incremented when the shape of the generated Java source changes, so pages translated by an
     * older translator can be told apart.
     */
    public static final int TRANSLATOR_VERSION = 38;

    private TranslateErrorHandler _errHandler;
    private String _applicationVersion;
    private LogicalPage _currentLogical;
    private CompiledDispatcherTemplate _currentDispatcherTemplate;
    private ComponentElement _currentView;
    private CompiledPageTemplate _currentClass;
    private PhysicalPage _currentPhysical;

    // Map<FacesElement,String id>
    private HashMap<FacesElement, String> _elementToId = new HashMap<FacesElement, String>();
    // Map<FacesElement, ElementInfo>
    private Map<FacesElement, ElementInfo> _elementToElemInfo = new HashMap<FacesElement, ElementInfo>();

    /**
     * Per-element naming data for one physical page. An element gets either a pre-assigned XML id
     * or a generated variable name, never both. The ref id stays -1 until setRefIdForElement
     * numbers it.
     */
    private static class ElementInfo {
        private String _xmlId = null;
        private String _variableName = null;
        private int _refId = -1;

        public ElementInfo(String xmlId, String variableName) {
            _xmlId = xmlId;
            _variableName = variableName;
        }

        /**
         * The XML id wins over the generated name, so a pre-assigned id is also the name used for
         * the create method and the info comment.
         */
        String getVariableName() {
            if (_xmlId != null) {
                return _xmlId;
            }
            return _variableName;
        }

        public String getXmlId() {
            return _xmlId;
        }

        boolean isXmlIdSet() {
            if (_xmlId != null) {
                return true;
            }
            return false;
        }

        int getRefId() {
            return _refId;
        }

        void setRefId(int refId) {
            _refId = refId;
        }
    }

    // reference counter for component instance variable references
    private int _nextRefId = 0;

    //  registry that is acting as the source of all Java classes used.
    private final FacesSharableRegistry _registry;

    // version tracker of the page being translated
    private TagVersionTracker _currentVersionTracker;

    /**
     * Defaults to true when the option is absent, matching the constructor.
     */
    private boolean _localizeComputedField = true;

    //--------------------------------------------------------------------------
    //
    // Constructors for a translator 
    //
    //--------------------------------------------------------------------------

    /**As {@link Translator#Translator(FacesSharableRegistry, Map)} but provides a convenient way to set the 3
     * most commonly used options. So if {@link com.ibm.xsp.page.translator.Translator#Translator(FacesSharableRegistry, Map)}
     * is called with <code>toMap( applicationVersion, versionClass, errHandler ) </code> then the two
     * constructors should function the same. 
     * @param registry Associated registry for the Java classes available. 
     * @param applicationVersion simple string version part that comes first in the overall page version number.
     * @param versionClass Class stored under the versionClass option.
     * @param errorHandler Object that knows how to handle any errors encountered while translating. If null a
     * default one will be used. 
     */
    public Translator(FacesSharableRegistry registry, String applicationVersion, Class<?> versionClass,
            TranslateErrorHandler errorHandler) {
        this(registry, toMap(applicationVersion, versionClass, errorHandler));
    }

    private static Map<String, Object> toMap(String applicationVersion, Class<?> versionClass,
            TranslateErrorHandler errorHandler) {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put(OPTION_APPLICATION_VERSION, applicationVersion);
        options.put(OPTION_VERSION_CLASS, versionClass);
        options.put(OPTION_ERROR_HANDLER, errorHandler);
        return options;
    }

    /** Standard constructor (that takes a Map of options). Creates an xsp page translator that can translate pages with
     * usage of that registry's Java classes, namely control ones. 
     * @param registry Associated registry for the Java classes available. 
     * @param options may be null or empty, value are as follows:
     * <br>OPTION_APPLICATION_VERSION(String): simple string version part that comes first in the overall page version number.
     * <br>OPTION_ERROR_HANDLER (TranslateErrorHandler): Object that knows how to handle any errors encountered while
     * translating. If null a default one will be used.
     * <br>OPTION_LOCALIZE_COMPUTED_FIELD (Boolean): whether computed fields are localized; true if null.
     */
    public Translator(FacesSharableRegistry registry, Map<String, Object> options) {
        // store the simpler options
        _registry = registry;
        // The field is assigned before this check, but the throw means no instance with a null
        // registry ever escapes.
        if (registry == null) {
            throw new NullArgumentException(FacesSharableRegistry.class);
        }
        if (options == null) {
            options = Collections.emptyMap();
        }
        // Throws ClassCastException if the caller stored a non-String under this key. The same
        // applies to the Boolean and handler casts below.
        _applicationVersion = (String) options.get(OPTION_APPLICATION_VERSION);

        // create the default error handler when not supplied
        TranslateErrorHandler errHandler = (TranslateErrorHandler) options.get(OPTION_ERROR_HANDLER);
        if (errHandler == null) {
            _errHandler = new DefaultTranslateErrorHandler();
        } else {
            _errHandler = errHandler;
        }

        Boolean localizeCF = (Boolean) options.get(OPTION_LOCALIZE_COMPUTED_FIELD);
        _localizeComputedField = (localizeCF == null ? true : localizeCF);
    }

    /**
     * @return true if localize computed value is needed otherwise false
     */
    public boolean isLocalizeComputedField() {
        return _localizeComputedField;
    }

    public FacesSharableRegistry getRegistry() {
        return _registry;
    }

    public CompiledPageTemplate getCurrentClass() {
        return _currentClass;
    }

    //--------------------------------------------------------------------------
    //
    // Main conversion methods
    //
    //--------------------------------------------------------------------------

    /** Given a logical grouping of physical pages from a dispatcher converts them to Java source code that is
     * returned as a String. A translator object can only translate one Logical page at a time.
     * @return String containing the generated Java source code
     */
    public String translate(LogicalPage xspPage) {
        // Per-translation state lives in fields, so one Translator must not translate two logical
        // pages concurrently.
        _currentLogical = xspPage;

        // create method "inserter" to create and store the lines of code
        String classDecl = xspPage.getDispatcherClassName(); // same for all the physical pages
        FileCreationInfo target = new FileCreationInfo(classDecl);
        CompiledDispatcherTemplate dispatcherTemplate = new CompiledDispatcherTemplate(target, classDecl);
        _currentDispatcherTemplate = dispatcherTemplate;

        // create a tracker to collect top level things for this page
        _currentVersionTracker = new TagVersionTracker(this, _applicationVersion);

        if (xspPage.isCustomControl()) {
            _currentDispatcherTemplate.addIsCustomControlMethod();
        }

        // Takes the short name after the last dot. "a.b.MyPage" becomes "MyPagePage". If there is
        // no dot, lastIndexOf returns -1 and the whole name is kept.
        String physicalClassDecl = classDecl.substring(classDecl.lastIndexOf('.') + 1) + "Page";

        for (int i = 0, phyCount = xspPage.getPhysicalPageCount(); i < phyCount; ++i) {
            PhysicalPage xspPageI = xspPage.getPhysicalPage(i);
            _currentPhysical = xspPageI;
            _currentView = xspPageI.getRoot();

            // first get all pre-assigned element IDs and variable names
            addExistingIdsToMap(_currentView);
            // create and save unique IDs and variable names for all elements in the page
            generateIdsToMap(_currentView);

            // we name the class based on LogicalPage name plus platform plus locale
            String phyClsName = physicalClassDecl;

            // add in platform if we have one
            String platform = xspPageI.getPlatform();
            // The platform and locale suffixes keep the class names distinct across physical pages
            // of one logical page. For example, "homePage" plus "web" and "fr" gives
            // "homePage_web_fr".
            if (!StringUtil.isEmpty(platform)) {
                phyClsName += "_" + platform;
            }

            // add the locale if there is one present
            String locale = xspPageI.getLocale();
            if (!StringUtil.isEmpty(locale)) {
                phyClsName += "_" + locale;
            }

            //Now set up the info about this physical page
            xspPageI.setShortClassName(phyClsName);
            // Ref ids are assigned inside setupComponentInfo, so it must run before
            // generateCreateForId, which reads those ids.
            CompiledPageTemplate phyPageTemplate = new CompiledPageTemplate(target, phyClsName);
            _currentClass = phyPageTemplate;

            //Set up the super.<init> line in the constructor
            int args = setupComponentInfo(phyPageTemplate);
            phyPageTemplate.insertSuperInConstructor(args);

            generateInitIncluderAsRoot(phyPageTemplate);

            generateCreateForId(phyPageTemplate);

            // Ids, names and ref ids are per physical page. Clearing them lets the next physical
            // page reuse the same names and restart numbering at 0.
            _elementToId.clear();
            _elementToElemInfo.clear();
            _nextRefId = 0;
            phyPageTemplate.finished();

            _currentPhysical = null;
            _currentView = null;
        }

        // now that we have enough information about the logical page, add in the dispatcher
        // method that creates a page instance and the other methods that complete the dispatcher
        createDispatcherSwitch(xspPage, dispatcherTemplate);

        // now that we have added all the elements of the page we can add in the last
        // information collected by the version tracker
        _currentVersionTracker.insertLibraryVersions(dispatcherTemplate);
        // the page version is found only after all the other pieces above have been inserted.
        _currentVersionTracker.insertPageVersion(dispatcherTemplate);

        // set up the field and constructor for the locale and properties table
        setPageDetailsInConstructor(xspPage, dispatcherTemplate);

        dispatcherTemplate.finished();
        _currentLogical = null;
        _currentDispatcherTemplate = null;

        return target.getAsString();
    }

    /** After translate call finishes this call will return the page version and comment from the version tracker.
     * @return page version and comment
     */
    public String[] getPageVersionAndComment() {
        // Fails with a NullPointerException if translate has never been called, because the
        // tracker is created there.
        return _currentVersionTracker.getPageVersionAndComment();
    }

    public String getPageVersion() {
        return _currentVersionTracker.getMaxRuntimeVersionEncountered();
    }

    private void createDispatcherSwitch(LogicalPage xspPage, CompiledDispatcherTemplate dispatcherTemplate) {
        //First create the method that contains the code to construct the correct page object

        MethodCreationInfo mi = dispatcherTemplate.createCreatePageInserter();

        // With a single physical page, the switch on pageIndex is skipped and pageIndex is
        // ignored.
        if (1 == xspPage.getPhysicalPageCount()) {
            //If just one page just construct it to return it, don't use switching.
            mi.a("return new ").a(xspPage.getPhysicalPage(0).getShortClassName()).end("();");
            return;
        }
        ValueWrapper vw = mi.getVariable("pageIndex");

        mi.a("switch(").a(vw.getValueRef());
        mi.end("){");
        mi.indent();

        // The main page is left out of the cases and returned after the switch, so any unmatched
        // pageIndex falls through to it.
        int indexOfMainPage = xspPage.getMainPageIndex();
        for (int i = 0, phyCount = xspPage.getPhysicalPageCount(); i < phyCount; ++i) {
            if (i == indexOfMainPage) {
                continue; // main page in default  
            }
            PhysicalPage xspPageI = xspPage.getPhysicalPage(i);
            mi.a("case ").a(Integer.toString(i));
            mi.a(": return new ");
            mi.a(xspPageI.getShortClassName()).end("();");
        }

        mi.closeBlock();
        // finish this method                
        PhysicalPage mainPage = xspPage.getPhysicalPage(indexOfMainPage);
        mi.a("return new ").a(mainPage.getShortClassName());
        mi.end("();");
    }

    //Create the 2D array of localized strings and a init method in dispatcher protected constructor.

    private void setPageDetailsInConstructor(LogicalPage xspPage, CompiledDispatcherTemplate dispatcherTemplate) {
        //Don't bother creating it if there are no properties, since no one will be able to access them
        if (1 == xspPage.getPhysicalPageCount() && xspPage.getPhysicalPage(0).getPropertiesCount() == 0) {
            return;
        }

        MethodCreationInfo mi = dispatcherTemplate.createPageDetailsCacher();
        mi.whitespace();
        String strCls = mi.addImport(String.class);
        String arrayType = "final " + strCls + "[][] " + "s_pageDetails";

        mi.a("private static ").a(arrayType).a(" = new ").a(strCls).end("[][]{");

        mi.indent();
        for (int i = 0, phyCount = xspPage.getPhysicalPageCount(); i < phyCount; ++i) {
            PhysicalPage xspPageI = xspPage.getPhysicalPage(i);

            // Platform and locale are written raw between quotes. A null value becomes the text
            // "null" inside the literal.
            mi.a("{\"").a(xspPageI.getPlatform()).a("\", \"");
            mi.a(xspPageI.getLocale()).a("\"");
            //add all the names of the properties localized for this page
            int propCount = xspPageI.getPropertiesCount();
            String[] propNames = xspPageI.getPropertiesLocaleNames();
            for (int propIndex = 0; propIndex < propCount; ++propIndex) {
                mi.a(", \"").a(propNames[propIndex]).a("\"");
            }

            // Row i corresponds to physical page i, the same index used by the dispatcher switch.
            mi.end("}, // page" + i);
        }
        mi.outdent();
        mi.end("};");

        mi.finished();

        //Now insert the line in the constructor
        MethodCreationInfo miCons = dispatcherTemplate.createConstructorInserter();
        miCons.a("setPageDetails(").a("s_pageDetails").end(");");

        miCons.finished();
    }

    private void generateInitIncluderAsRoot(CompiledPageTemplate phyPageTemplate) {
        MethodCreationInfo mi = phyPageTemplate.createIncluderAsRootCacher();
        UnknownComponentWrapper vw = new UnknownComponentWrapper("root"); // root component

        SetComponentProperties.generateComponentProperties(this, mi, _currentView, vw);

        // No root properties were generated, so the initIncluderAsRoot method is omitted entirely.
        if (mi.getMethodLines().size() == 0) {
            // found no lines of code to add                
            mi.finished();
            return;
        }

        // The signature is inserted at the top of the already generated body, so the indent is
        // reduced first to line up the header.
        mi.outdent();
        //Use short names in the signature, so need to add import
        String uiComponent = mi.addImport(UIComponent.class);
        String context = mi.addImport(FacesContext.class);
        String eval = mi.addImport(PageExpressionEvaluator.class);

        int ln = 0;

        mi.a("protected void initIncluderAsRoot(").a(context).a(" context,");
        mi.insert(ln++, Type.M_ROOT_PROPS, mi.get());

        mi.a("        ").a(eval).a(" evaluator, ");
        mi.a(uiComponent).a(" root) {");
        mi.insert(ln++, Type.M_ROOT_PROPS, mi.get());

        // The brace closes the method at the write position, after the two signature lines and
        // the body lines; 6 is its line type, Type.CLOSE_MTD.
        mi.insert(6, "}");
        mi.whitespace();

        mi.finished();
    }

    // creates and stores a unique id and variable name for every element that has none yet

    private void generateIdsToMap(FacesElement fe) {
        // Elements given an id by addExistingIdsToMap are skipped here, so explicit ids always
        // take precedence over generated ones.
        String id = _elementToId.get(fe);

        if (null == id) {
            // no pre-assigned id, so derive one from the tag name
            String compId;
            if (fe instanceof ComponentElement) {
                compId = ((ComponentElement) fe).getDefinition().getTagName();
            } else if (fe instanceof MarkupTagElement) {
                compId = ((MarkupTagElement) fe).getName();
            } else {
                compId = "text";
            }

            // this is the first use of the id. Skip, if taken, to make unique.
            id = compId;
            // Suffixes start at 2, so a second "panel" becomes "panel2", then "panel3". Matching
            // is case-insensitive only when the whole name is upper or lower case.
            int i = 2;
            while (_elementToId.containsValue(id) || _elementToId.containsValue(id.toUpperCase())
                    || _elementToId.containsValue(id.toLowerCase())) {
                id = compId + i;
                ++i;
            }
            _elementToId.put(fe, id);

            ElementInfo elementInfo = new ElementInfo(null, id);

            _elementToElemInfo.put(fe, elementInfo);
        }

        List<FacesElement> saKids = fe.getChildren();
        for (FacesElement kid : saKids) {
            generateIdsToMap(kid);
        }

        if (fe instanceof ComponentElement) {
            ComponentElement ce = (ComponentElement) fe;

            for (String name : ce.getFacetNames()) {
                FacesElement beFacet = ce.getFacet(name);
                generateIdsToMap(beFacet);
            }
        }
    }

    /**
     * Runs before generateIdsToMap so that explicit ids claim their names first. Generated names
     * then avoid them.
     */
    private void addExistingIdsToMap(FacesElement fe) {
        if (fe instanceof ComponentElement) {
            ComponentElement ce = (ComponentElement) fe;

            FacesInstance fi = ce.getFacesInstance();
            String id = null;
            // Only literal ids are used. A computed id is not primitive and gets a generated name
            // instead.
            if (fi.isPrimitive("id")) {
                id = fi.getPrimitive("id").getValue();
            }

            //  variables and ids share the same namespace
            if (id != null && !_elementToId.containsValue(id) && !_elementToId.containsValue(id.toUpperCase())
                    && !_elementToId.containsValue(id.toLowerCase())) {
                // The id map holds the lowercased id for the uniqueness tests, while the element
                // info keeps the original spelling.
                String xmlId = id;
                id = id.toLowerCase();

                _elementToId.put(fe, id);

                ElementInfo elementInfo = new ElementInfo(xmlId, null);

                _elementToElemInfo.put(fe, elementInfo);
            }

            for (String name : ce.getFacetNames()) {
                addExistingIdsToMap(ce.getFacet(name));
            }
        }

        List<FacesElement> saKids = fe.getChildren();

        for (FacesElement kid : saKids) {
            addExistingIdsToMap(kid);
        }
    }

    private void generateCreateForId(CompiledPageTemplate phyPageTemplate) {
        // find or insert the method that maps from a page ID into an index to call
        MethodCreationInfo mi = phyPageTemplate.createGetComponentForIdCacher();
        MethodCreationInfo miSwitch = phyPageTemplate.createCreateComponentSwitchCacher();

        generateCreateContents(phyPageTemplate, _currentView, mi, miSwitch);

        mi.finished();
        miSwitch.finished();
    }

    private void generateCreateContents(CompiledPageTemplate phyPageTemplate, FacesElement fe,
            MethodCreationInfo mi, MethodCreationInfo miSwitch) {

        ElementInfo peElement = getElementInfo(fe);
        // Only elements with an XML id can be looked up by id. Generated names get no branch in
        // the id lookup method.
        if (peElement.isXmlIdSet()) {
            // add the pre-assigned id into the test
            StringBuffer test = new StringBuffer( // if(...)
                    "if( " + JavaUtil.toJavaString(peElement.getXmlId()) + ".equals(id) )");
            mi.content(test.toString());

            StringBuffer content = new StringBuffer("    ").append("return ").append(peElement.getRefId()).append(";");
            mi.content(content.toString());
        }

        String nameCreate = getCreateMethodName(peElement.getVariableName());

        int refId = getRefIdForElement(fe);

        StringBuffer switchCase = new StringBuffer("case ").append(refId).append(':');
        miSwitch.content(switchCase.toString());
        StringBuffer caseContent = new StringBuffer("return ").append(nameCreate)
                .append("(context, parent, evaluator);");
        miSwitch.content("    " + caseContent.toString()); // add the indent here

        insertCreate(phyPageTemplate, fe, nameCreate);

        List<FacesElement> saKids = fe.getChildren();

        for (int i = 0, count = saKids.size(); i < count; ++i) {
            FacesElement kid = saKids.get(i);
            generateCreateContents(phyPageTemplate, kid, mi, miSwitch);
        }

        if (fe instanceof ComponentElement) {
            ComponentElement ce = (ComponentElement) fe;
            for (String name : ce.getFacetNames()) {
                generateCreateContents(phyPageTemplate, ce.getFacet(name), mi, miSwitch);
            }
        }
    }

    /**
     * Precondition: name must be non-empty, or charAt(0) throws.
     */
    private String getCreateMethodName(String name) {
        //We have to convert name into a valid subset of java identifiers.
        // Invalid characters are turned into _code_, where code is the hex value of the invalid character.
        StringBuffer sb = new StringBuffer();
        char c;
        String hex;
        for (int i = 0; i < name.length(); ++i) {
            c = name.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                //use a special delimiter that can't be produced by joining normal sequence of characters
                hex = Integer.toHexString(c);
                while (hex.length() < 4) {
                    hex = '0' + hex;
                }
                sb.append('_').append(hex).append('_');
            }
        }

        return "create" + Character.toUpperCase(sb.charAt(0)) + sb.substring(1);
    }

    private void insertCreate(CompiledPageTemplate phyPageTemplate, FacesElement fe, String nameCreate) {
        MethodCreationInfo mi = phyPageTemplate.createCreateMethod(nameCreate);
        ValueWrapper vw;

        if (fe instanceof ComponentElement) {
            ComponentElement ce = (ComponentElement) fe;

            vw = AssembleComponentTag.generateCreateComponent(this, ce, mi);
        } else if (fe instanceof MarkupTagElement) {
            MarkupTagElement ce = (MarkupTagElement) fe;

            vw = AssembleMarkupTag.generateCreateComponent(this, ce, mi);
        } else if (fe instanceof MarkupTextElement) {
            MarkupTextElement te = (MarkupTextElement) fe;

            vw = AssembleMarkupText.generateCreateComponent(this, mi, te);
        } else {
            // Any FacesElement subclass other than the three handled kinds aborts the translation.
            Object[] args = new Object[] { FacesElement.class.getName() };
            String msg = StringUtil.format(ResourceHandler.getString("Translator.Unknown0subclass"), args);
            throw new IllegalArgumentException(msg);
        }

        mi.content("return " + vw.getValueRef() + ";");
        mi.finished();
    }

    private int setupComponentInfo(CompiledPageTemplate phyPageTemplate) {

        MethodCreationInfo mi = phyPageTemplate.createVariableInfosInserter();
        int args = insertComponentInfoAt(_currentView, mi);
        mi.finished();

        return args;
    }

    /**
     * Emits the ComponentInfo entries in post-order and returns this element's ref id. Children
     * and facets receive smaller ids than their parent, and the root gets the highest.
     */
    private int insertComponentInfoAt(FacesElement fe, MethodCreationInfo mi) {

        List<FacesElement> saKids = fe.getChildren();
        StringBuffer sbchildren = new StringBuffer();
        for (Iterator<FacesElement> it = saKids.iterator(); it.hasNext();) {
            FacesElement kid = it.next();

            int compIndex = insertComponentInfoAt(kid, mi);
            sbchildren.append(compIndex);
            if (it.hasNext()) {
                sbchildren.append(", ");
            }
        }

        //handle facets if they exist
        Lines lines = null;
        // Anything that is not a ComponentElement, including text, is recorded as markup and never
        // has facets.
        boolean isMarkup = !(fe instanceof ComponentElement);
        if (!isMarkup) {
            ComponentElement ce = (ComponentElement) fe;
            Set<String> facetNames = ce.getFacetNames();

            if (!facetNames.isEmpty()) {
                lines = new Lines();
                String lineIndent = mi.getIndent();
                String arrayIndent = lineIndent + "    ";

                String objCls = mi.addImport(Object.class);
                String intCls = mi.addImport(Integer.class);

                for (String name : facetNames) {
                    FacesElement facet = ce.getFacet(name);

                    int facetIndex = insertComponentInfoAt(facet, mi);
                    StringBuffer dupLine = new StringBuffer(arrayIndent);

                    // Each facet row pairs the facet name with its ref id, for example {"header",
                    // Integer.valueOf(4)}.
                    dupLine.append("new ").append(objCls).append("[]{").append(JavaUtil.toJavaString(name)).append(
                            ", ").append(intCls).append(".valueOf(").append(facetIndex).append(")").append("},");
                    lines.add(Type.CONTENT, dupLine.toString());
                }
                StringBuffer strInit = new StringBuffer(lineIndent).append("  new ").append(objCls).append("[][]{");
                lines.insert(0, Type.CONTENT, strInit.toString());
                // The extra "}" closes the ComponentInfo constructor call opened on the main line,
                // which ends with a trailing comma instead of ")".
                lines.add(Type.CONTENT, lineIndent + "  } ),");
            }
        }

        int refId = setRefIdForElement(fe); // must do after calling insertComponentInfoAt on children so children are numbered first

        ElementInfo elementInfo = getElementInfo(fe);
        String intType = mi.addImport(int.class);
        String cInfo = mi.addImport(AbstractCompiledPage.ComponentInfo.class);
        String varIdAsJavaString = JavaUtil.toJavaString(elementInfo.getVariableName());
        // A generated name is a plain identifier, so only the bare text goes into the trailing
        // comment. An XML id stays quoted.
        if (elementInfo.isXmlIdSet() == false) {
            // we used the variable name, strip the quotes
            varIdAsJavaString = varIdAsJavaString.substring(1, varIdAsJavaString.length() - 1);
        }

        StringBuffer sdup = new StringBuffer(" // ").append(refId).append(' ').append(varIdAsJavaString);

        // Leaf elements share the EMPTY_MARKUP or EMPTY_NORMAL constants instead of allocating a
        // new ComponentInfo.
        if ((sbchildren.length() == 0) && lines == null) {
            // ComponentInfo.EMPTY_NORMAL or ComponentInfo.EMPTY_MARKUP
            if (isMarkup) {
                mi.content(cInfo + ".EMPTY_MARKUP," + sdup);
            } else {
                mi.content(cInfo + ".EMPTY_NORMAL," + sdup);
            }
        } else {
            StringBuffer sbKids = new StringBuffer();

            sbKids.append("new ").append(cInfo).append("("); // call used for all the other cases

            sbKids.append(Boolean.toString(isMarkup));

            if (sbchildren.length() == 0) {
                sbKids.append(", null");
            } else {
                sbKids.append(", ").append("new ").append(intType).append("[]{"); // new int[]{...}
                sbKids.append(sbchildren).append("}");
            }

            if (lines == null) {
                //Normal case no facets
                sbKids.append("),").append(sdup);
                mi.content(sbKids.toString());
            } else {
                sbKids.append(',').append(sdup);
                mi.content(sbKids.toString());
                //Then add the facets
                mi.insertAll(lines);
            }
        }

        return refId;
    }

    private ElementInfo getElementInfo(FacesElement fe) {
        return _elementToElemInfo.get(fe);
    }

    private int setRefIdForElement(FacesElement fe) {
        // The caller must already have an ElementInfo for fe, or this throws a
        // NullPointerException.
        int refId = _nextRefId++;
        ElementInfo info = _elementToElemInfo.get(fe);
        info.setRefId(refId);
        return refId;
    }

    private int getRefIdForElement(FacesElement fe) {
        ElementInfo info = _elementToElemInfo.get(fe);
        if (info != null) {
            return info.getRefId();
        }
        // -1 marks an element absent from the map. It also equals the unset ref id default.
        return -1;
    }

    public CompiledDispatcherTemplate getDispatcherTemplate() {
        return _currentDispatcherTemplate;
    }

    public TranslateErrorHandler getErrorHandler() {
        return _errHandler;
    }

    public PhysicalPage getCurrentPhysical() {
        return _currentPhysical;
    }

    public LogicalPage getCurrentLogical() {
        return _currentLogical;
    }

    public TagVersionTracker getCurrentVersionTracker() {
        return _currentVersionTracker;
    }
}
