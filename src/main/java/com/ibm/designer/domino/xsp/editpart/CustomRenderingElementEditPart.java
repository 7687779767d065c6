/*
 * Replaces a custom control's visual children with a preview built from design-time markup. On
 * refresh, it finds the node's component definition. It takes markup from a registered
 * visualization factory when custom visuals are allowed, or else from the component's designer
 * extension. It expands that markup with a JavaScript macro processor whose "this" is a read-only
 * wrapper over the node's attributes and collections. If the result parses as XML it is loaded
 * into an XVE model, and otherwise an error label is loaded; that model replaces each ModelWrapper
 * child before the child edit parts are reconciled with the model list. While the source editor is
 * active, refreshes are delayed through a UI job unless an ancestor part is already refreshing,
 * and the refreshing flag is what ancestors and descendants check.
 */
package com.ibm.designer.domino.xsp.editpart;

import com.ibm.commons.iloader.node.IAttribute;
import com.ibm.commons.iloader.node.IClassDef;
import com.ibm.commons.iloader.node.ICollection;
import com.ibm.commons.iloader.node.IMember;
import com.ibm.commons.iloader.node.IObjectCollection;
import com.ibm.commons.iloader.node.IValueCollection;
import com.ibm.commons.iloader.node.NodeException;
import com.ibm.commons.swt.dialog.LWPDMessageDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.product.ProductUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.api.visual.AbstractVisualizationFactory;
import com.ibm.designer.domino.xsp.api.visual.MarkupVisualizationRegistry;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XSPDropToSourceUtils;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.internal.panels.attrview.AVUtils;
import com.ibm.designer.domino.xsp.registry.ComponentDesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.domino.xsp.utils.XVEModelForDDE;
import com.ibm.etools.xve.editpart.ModelWrapper;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.macro.MacroProcessor;
import com.ibm.jscript.types.FBSCustomObject;
import com.ibm.jscript.types.FBSNumber;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.jscript.types.FBSValue;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.sse.core.internal.provisional.IStructuredModel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Children, maps and lists are handled as raw collections throughout, hence the suppressed
 * warnings.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class CustomRenderingElementEditPart extends FormElementEditPart {
    /**
     * Get the default encoding
     */
    private static final String encoding = ResourcesPlugin.getEncoding();
    
    // Recreated at the start of every internalRefreshChildren and filled by reloadModel; the same
    // instance is stored into every ModelWrapper slot replaced during that refresh.
    private XVEModelForDDE xveModel;

    private static final String FAILED_TO_GENERATE_DOC = ResourceHandler
            .getString("CustomRenderingElementEditPart.CouldnotvalidateXSPmarkupFailedto"); //$NON-NLS-1$
    private static final String ERROR_PROCESSING_MARKUP = ResourceHandler
            .getString("CustomRenderingElementEditPart.ErrorprocessingDesignDefinitionma"); //$NON-NLS-1$
    private static final String ERROR_UPDATING_MODEL = ResourceHandler
            .getString("CustomRenderingElementEditPart.FailedtoupdateCustomControlmodelC"); //$NON-NLS-1$
    private static final String ERROR_VISUALIZATION_MESSAGE = ResourceHandler
            .getString("CustomRenderingElementEditPart.Errorgeneratingcustomvisualizatio"); //$NON-NLS-1$

    // User-data key under which getModelId caches a node's generated model id, so repeated
    // refreshes of one node reuse the same id.
    private static final String MODEL_ID_STRING = "CcSubModelContribution_Model_ID_For_Node";
    // Shared by all instances and bumped only when getModelId has to generate a new id, so ids
    // generated in one session differ.
    private static int idCount = 0;

    // Created lazily on the first deferred refresh and then reused; cancelling before each
    // schedule keeps at most one pending run.
    private UIJob sourceRefreshJob;
    // True while this part runs internalRefreshChildren, either inline or from the job;
    // descendants read it through isRefreshing to decide whether to refresh inline.
    private boolean refreshing;

    // Refreshes at once when the source editor is not active or this part is already refreshing.
    // Otherwise it defers through the job, or refreshes inline if any ancestor is mid-refresh, so
    // nested custom-rendered parts update inside the ancestor's pass rather than scheduling their
    // own delayed run.
    @Override
    @SuppressWarnings("restriction")
    protected void refreshChildren() {
        if (XSPDropToSourceUtils.isSourceEditorActive(this) && !refreshing) {
            if (sourceRefreshJob == null) {
                sourceRefreshJob = new UIJob(Display.getDefault(), ResourceHandler
                        .getString("CustomRenderingElementEditPart.Refreshvisualization")) //$NON-NLS-1$
                {
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                            refreshing = true;
                            // Ignore NullPointerExceptions while refreshing
                            // the children so the job can complete.
                            if (getParent() == null) {
                                // The part may have been detached during the delay, in which case
                                // there is nothing to refresh.
                                return Status.OK_STATUS;
                            }

                            try {
                                internalRefreshChildren();
                            } catch (NullPointerException ne) {

                            }
                        } finally {
                            // Reset in finally so an early return or exception never leaves the
                            // flag stuck, which would make descendants refresh inline forever.
                            refreshing = false;
                        }

                        return Status.OK_STATUS;
                    }
                };
            }

            // Check if a component in the parent hierarchy is already
            // refreshing.
            // If it is, refresh right away instead of scheduling the job
            EditPart p = getParent();
            boolean foundRefreshing = false;
            // Walks up to the root, where getParent returns null, checking both this class and the
            // CC variant for an active refresh.
            while (p != null) {
                if (p instanceof CCCustomRenderingElementEditPart && ((CCCustomRenderingElementEditPart) p).isRefreshing()) {
                    foundRefreshing = true;
                    break;
                } else if (p instanceof CustomRenderingElementEditPart && ((CustomRenderingElementEditPart) p).isRefreshing()) {
                    foundRefreshing = true;
                    break;
                }
                p = p.getParent();
            }

            if (!foundRefreshing) {
                // Cancel then schedule restarts the delay: three requests 500 ms apart give one
                // run 1500 ms after the last request.
                sourceRefreshJob.cancel();
                sourceRefreshJob.schedule(1500);
            } else {
                // Drops any pending delayed run, since the inline refresh below already brings the
                // children up to date.
                sourceRefreshJob.cancel();
                // Ignore NullPointerExceptions while refreshing the children.
                try {
                    internalRefreshChildren();
                } catch (NullPointerException ne) {
                }
            }
        } else {
            try {
                // Set around the synchronous refresh so descendants refreshed during this call see
                // an ancestor refreshing.
                refreshing = true;
                internalRefreshChildren();
            } finally {
                refreshing = false;
            }
        }
    }

    // Rebuilds the model child list, swapping each ModelWrapper for the generated preview model,
    // then matches edit parts to it by position, moving or creating parts as needed and removing
    // any surplus.
    private void internalRefreshChildren() {
        Object error = null;
        // Keys are the node objects behind the existing children, letting a part whose node merely
        // moved be reordered instead of recreated.
        Map entryToEditPart = new HashMap();
        List editParts = getChildren();

        xveModel = new XVEModelForDDE(true);
        // map the node objects of the current edit parts to the edit parts
        for (int i = 0; i < editParts.size(); i++) {
            EditPart ep = (EditPart) editParts.get(i);
            entryToEditPart.put(getNodeObject(ep.getModel()), ep);
        }

        // This list is changed in place below, where ModelWrapper entries are replaced by the
        // preview model.
        List modelChildren = getModelChildren();
        
        Node node = EditorUtils.getNodeForModel(getModel());
        
        // Null when there is no parent, the viewer is not graphical or it has no project; then no
        // markup is generated and children are reconciled as they are.
        IDominoDesignerProject project = getProject(node, getParent());
        if(node != null && project != null) {
            // Looked up by namespace URI and local name; a null result leaves the children
            // untouched.
            FacesComponentDefinition compDef = project.getFacesRegistry()
                    .findComponent(node.getNamespaceURI(), node.getLocalName());

            if (compDef != null) {
            	String markup = null;
        	    XPagesKey key = new XPagesKey(node);
        	    AbstractVisualizationFactory factory = MarkupVisualizationRegistry.getInstance().getFactory(key);
        	    // A registered factory is used only when custom visualization is allowed;
        	    // otherwise the markup comes from the component's designer extension, if it has
        	    // one.
        	    if (MarkupVisualizationRegistry.isCustomVisualAllowed() && factory != null) {
        	        markup = factory.getFullXSPMarkupForControl(node, project.getFacesRegistry());
        	    } else {
	                ComponentDesignerExtension ext = DesignerExtensionUtil.getComponentExtension(compDef);
	                if (ext != null) {
	                    markup = ext.getRenderMarkup();
	                }
        	    }

                // Null or empty markup leaves the model children unchanged.
                if (StringUtil.isNotEmpty(markup)) {
                    if (modelChildren.size() > 0) {
                        for (int i = 0; i < modelChildren.size(); i++) {
                            Object modelObj = modelChildren.get(i);
                            if (modelObj != null && modelObj instanceof ModelWrapper) {
                                ModelWrapper model = (ModelWrapper) modelObj;
                                if (model != null) {
                                    // A new processor per child, all sharing the one static
                                    // design-time JS context.
                                    MacroProcessor p = new MacroProcessor(ExtendedDesignTimeJSContext.getJSContext());
                                    // Stays empty when macro expansion throws, which routes this
                                    // child to the error markup below.
                                    String processedMarkup = "";
                                    
                                    try {
                                        XFacesDOMLoader loader = AVUtils.getXFacesDOMLoader((DesignerProject)project);
                                        // Macro property reads on "this" resolve against the
                                        // node's members through XPagesObject.
                                        p.setThis(new XPagesObject(loader,node));
                                        processedMarkup = p.process(markup);
                                    } catch (InterpretException e) {
                                        // This could be a macro expansion error
                                        showError(StringUtil.format(ERROR_PROCESSING_MARKUP, e
                                                .getMessage()));
                                    }

                                    // isMarkupValid shows its own error dialog on a parse failure,
                                    // so no further message is raised here.
                                    boolean isValid = false;
                                    if (StringUtil.isNotEmpty(processedMarkup)) {
                                        isValid = isMarkupValid(processedMarkup);
                                    }

                                    if (isValid) {
                                        reloadModel(processedMarkup, node, compDef);
                                    } else {
                                        // Invalid or empty results still produce a preview: a red
                                        // error label.
                                        reloadModel(generateErrorMarkup(), node, compDef);
                                    }
                                    // The wrapper slot now holds the generated model, so the
                                    // reconciliation below builds its edit part from the preview.
                                    modelChildren.set(i, xveModel);
                                }
                            }
                        }
                    }
                }
            }
        }
	
        // Declared outside the loop so that afterwards it equals the model child count, the first
        // index of surplus edit parts.
        int i = 0;
        for (i = 0; i < modelChildren.size(); i++) {
            Object modelChild = modelChildren.get(i);
            Object nodeObject = getNodeObject(modelChild);
            GraphicalEditPart ep = null;
            if (i < editParts.size()) {
                ep = (GraphicalEditPart) editParts.get(i);
            }
            // A slot is redone when it has no part, the part has no figure, or its node differs by
            // identity from the model child's node.
            if (ep == null || ep.getFigure() == null || getNodeObject(ep.getModel()) != nodeObject) {
                // Example: parts [A, B] and model [B, A]; at index 0 the part's node is A, not B,
                // so B is found in the map and moved to index 0.
                EditPart nep = (EditPart) entryToEditPart.get(nodeObject);
                if (nep != null) {
                    // move
                    reorderChild(nep, i);
                } else { // create new child
                    nep = createChild(modelChild);
                    addChild(nep, i);
                }
            }
        }

        // Parts at or beyond the model count are collected first and removed afterwards, so
        // removals don't shift indexes still being read.
        List toRemove = new ArrayList();
        while (i < editParts.size()) {
            toRemove.add(editParts.get(i++));
        }
        for (int j = 0; j < toRemove.size(); j++) {
            EditPart ep = (EditPart) toRemove.get(j);
            removeChild(ep);
        }
    }
    
    /*
     * Read-only JS object exposing a node's attributes and collections to the macro processor
     */
    private static class XPagesObject extends FBSCustomObject {

        XFacesDOMLoader loader;

        /**
         * Null when the wrapped object is null or its class could not be resolved; every lookup
         * then falls through to the base object.
         */
        IClassDef classDef;

        Object object;

        /**
         * A NodeException from getClassOf leaves both classDef and object unset.
         */
        XPagesObject(XFacesDOMLoader loader, Object object) {
            super(ExtendedDesignTimeJSContext.getJSContext());
            this.loader = loader;
            try {
                classDef = object != null ? loader.getClassOf(object) : null;
                this.object = object;
            } catch (NodeException e) {
                // Ignore
            }
        }

        @Override
        public boolean hasProperty(String name) {
            // Attributes and collections of the node's class count as properties; other members
            // and unknown names are deferred to the base object.
            if (classDef != null) {
                IMember member = classDef.getMember(name);
                if (member instanceof IAttribute) {
                    return true;
                }
                if (member instanceof ICollection) {
                    return true;
                }
            }
            return super.hasProperty(name);
        }

        @Override
        public FBSValue get(String key) throws InterpretException {
            try {
                if (classDef != null) {
                    IMember member = classDef.getMember(key);
                    // The attribute value comes back as a string wrapped as a JS value; a read
                    // failure falls through to the checks below and then to super.get.
                    if (member instanceof IAttribute) {
                        try {
                            String value = loader.getValue(object, (IAttribute) member);
                            return FBSUtility.wrap(ExtendedDesignTimeJSContext.getJSContext(), value);
                        } catch (NodeException e) {
                            // Ignore
                        }
                    }
                    if (member instanceof ICollection) {
                        ICollection collection = (ICollection) member;
                        // 4 is the object collection type
                        if (collection.getType() == 4) {
                            // Object collections become arrays of XPagesObject wrappers, so
                            // scripts can reach nested attributes; other collections become arrays
                            // of plain values.
                            IObjectCollection collObject = loader.getObjectCollection(object, collection);
                            return new XPagesObjectCollection(loader, object, collObject);
                        }

                        IValueCollection collValue = loader.getValueCollection(object, collection);
                        return new XPagesValueCollection(loader, object, collValue);
                    }
                }
            } catch (NodeException e) {
                // Ignore
            }

            // Reached for names that are not members, and after any NodeException.
            return super.get(key);
        }

        /**
         * Refusing every put keeps scripts from assigning to the node.
         */
        public boolean canPut(String name) {
            // This is a read-only object
            return false;
        }
    }

    // Presents a value collection to macros as a read-only array whose length and in-range indexes
    // come straight from the collection.
    private static class XPagesValueCollection extends FBSCustomObject {

        XFacesDOMLoader loader;

        IValueCollection collection;

        Object object;

        XPagesValueCollection(XFacesDOMLoader loader, Object object, IValueCollection collection) {
            super(ExtendedDesignTimeJSContext.getJSContext());

            this.loader = loader;
            this.object = object;
            this.collection = collection;
        }

        @Override
        public boolean hasProperty(String name) {

            // This manually supports some Array properties
            if (StringUtil.equals(name, "length")) { //$NON-NLS-1$
                return true;
            }

            return super.hasProperty(name);
        }

        @Override
        public FBSValue get(String key) throws InterpretException {

            // Manually support some Array properties
            if (StringUtil.equals(key, "length")) //$NON-NLS-1$
            {
                return FBSNumber.get(getArrayLength());
            }

            return super.get(key);
        }

        @Override
        public FBSValue get(int index) throws InterpretException {
            // Only indexes 0 to size-1 are served here; for a size of 3, index 3 or -1 goes to the
            // base object.
            if (index >= 0 && index < collection.size()) {
                return getArrayValue(index);
            }

            return super.get(index);
        }

        public boolean canPut(String name) {
            // this is a read-only collection
            return false;
        }

        public boolean isArray() {
            return true;
        }

        public int getArrayLength() {
            return collection.size();
        }

        public FBSValue getArrayValue(int index) throws InterpretException {
            // Each element is wrapped as a JS value in the shared context.
            return FBSUtility.wrap(ExtendedDesignTimeJSContext.getJSContext(), collection.get(index));
        }
    }

    // Presents an object collection to macros as a read-only array whose elements are wrapped as
    // XPagesObject.
    private static class XPagesObjectCollection extends FBSCustomObject {

        XFacesDOMLoader loader;

        IObjectCollection collection;

        Object object;

        XPagesObjectCollection(XFacesDOMLoader loader, Object object, IObjectCollection collection) {
            super(ExtendedDesignTimeJSContext.getJSContext());

            this.loader = loader;
            this.object = object;
            this.collection = collection;
        }

        @Override
        public boolean hasProperty(String name) {

            // This manually supports some Array properties
            if (StringUtil.equals(name, "length")) { //$NON-NLS-1$
                return true;
            }

            return super.hasProperty(name);
        }

        @Override
        public FBSValue get(String key) throws InterpretException {

            // Manually support some Array properties
            if (StringUtil.equals(key, "length")) //$NON-NLS-1$
            {
                return FBSNumber.get(getArrayLength());
            }

            return super.get(key);
        }

        /**
         * Unlike the value collection, this one also declares indexed access to the script engine.
         */
        public boolean hasIndexedProperty() {
            return true;
        }

        @Override
        public FBSValue get(int index) throws InterpretException {
            if (index >= 0 && index < collection.size()) {
                return getArrayValue(index);
            }

            return super.get(index);
        }

        public boolean canPut(String name) {
            // this is a read-only collection
            return false;
        }

        public boolean isArray() {
            return true;
        }

        public int getArrayLength() {
            return collection.size();
        }

        public FBSValue getArrayValue(int index) throws InterpretException {
            // Wrap each element as a JS object
            Object value = collection.get(index);
            // A new wrapper on each access; it resolves the element's class so its attributes read
            // like the parent node's.
            return new XPagesObject(loader, value);
        }
    }

    /**
     * Returns the designer project of the viewer the edit part belongs to, or null.
     */
    private IDominoDesignerProject getProject(Node node, EditPart parent) {
        if (parent != null && node != null) {
            EditPartViewer viewer = parent.getViewer();

            // A null viewer fails instanceof, so it yields null as well.
            if (viewer instanceof GraphicalViewer) {
                GraphicalViewer gViewer = (GraphicalViewer) viewer;
                if (gViewer != null) {
                    IDominoDesignerProject project = EditorUtils.getDesignerProject(gViewer);

                    if (project != null) {
                        return project;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks that the text parses as XML, showing an error if it does not.
     */
    private boolean isMarkupValid(String text) {
        if (StringUtil.isNotEmpty(text)) {
            // Validate the XML
            Document doc = null;
            try {
                // Only checks that the text parses; the document is discarded and the text is
                // parsed again in reloadModel.
                doc = DOMUtil.createDocument(text);
                if (doc == null) {
                    return false;
                }
            } catch (XMLException e) {
                // The cause's message is shown when it has one, otherwise the generic failure
                // text.
                Throwable ex = e.getCause();
                if (ex != null) {

                    String msg = ex.getMessage();
                    if (StringUtil.isNotEmpty(msg)) {
                        showError(msg);
                        return false;
                    } else {
                        showError(FAILED_TO_GENERATE_DOC);
                        return false;
                    }
                } else {
                    showError(FAILED_TO_GENERATE_DOC);
                    return false;
                }
            }

            return true;
        }

        // Empty text is invalid but shows no dialog.
        return false;
    }

    /**
     * @param text
     * @param node
     * @param compDef
     */
    private void reloadModel(String text, Node node, FacesDefinition compDef) {
        // Empty text leaves the model as it was.
        if (StringUtil.isNotEmpty(text)) {
            String id = getModelId(node);
            // Decode the %-escapes in the markup
            String replaceString = text;
            // Percent escapes are decoded before parsing, so escaped markup characters take part
            // in the XML.
            replaceString = unescape(replaceString);

            // Prefix the image URLs with the project id
            try {
                Document doc = DOMUtil.createDocument(replaceString);

                // Only image elements in the XPages core namespace are rewritten.
                NodeList imageNodes = doc.getElementsByTagNameNS("http://www.ibm.com/xsp/core",
                        "image");
                if (imageNodes != null && imageNodes.getLength() > 0) {
                    // Get the current Projectid
                    String projectId = compDef.getFile().getProject().getId();
                    for (int i = 0; i < imageNodes.getLength(); i++) {
                        Element imageElement = (Element) imageNodes.item(i);

                        String imageUrl = FormModelUtil.getAttribute(imageElement, "url");
                        FormModelUtil.setAttribute(imageElement, "url", "xsp://" + projectId + "~~"
                                + imageUrl);
                    }

                    // The document is serialized again only when images were rewritten; otherwise
                    // the decoded text is used as is.
                    replaceString = DOMUtil.getXMLString(doc.getDocumentElement(), false);
                }

            } catch (XMLException e) {
                // On a parse failure the decoded text is still loaded unchanged.
                e.printStackTrace();
            }

            // Generate xveModel
            xveModel.setSource(id, replaceString, encoding, true);
            // set the model data onto the current model
            if (xveModel != null) {
                // The SSE model is reloaded from the same text, encoded in the workspace encoding.
                IStructuredModel model = xveModel.getSSEModel();
                if (model != null) {
                    try {
                        byte[] contents = replaceString.getBytes(encoding);
                        if (contents != null) {
                            model.reload(new ByteArrayInputStream(contents));
                        }
                    } catch (Exception e) {
                        // An encoding or reload failure is shown as a dialog, and the refresh goes
                        // on.
                        showError(ERROR_UPDATING_MODEL);
                    }
                }
            }
        }
    }

    // Decodes %uXXXX into one UTF-16 char and %XX into one char; any other "%" is kept. Examples:
    // "a%20b" gives "a b", "%u0041" gives "A", "%zz" stays "%zz" and a trailing "%" stays.
    public static String unescape(String s) {
        int i = 0, len = s.length();
        char c;
        StringBuffer sb = new StringBuffer(len);
        while (i < len) {
            c = s.charAt(i++);
            if (c == '%') {
                if (i < len) {
                    c = s.charAt(i++);
                    if ((c == 'u') && (s.length() >= i + 4)) {
                        // this could give us the high bytes of a utf-16
                        // encoding that is not in BMP.
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if (Character.isDigit(c) || (c >= 'a' && c <= 'f')
                            || (c >= 'A' && c <= 'F')) {
                        // Parses the first digit with the one after it; the extra increment skips
                        // that second digit, and continue skips the append below.
                        sb.append((char) Integer.parseInt(s.substring(i - 1, i + 1), 16));
                        i++;
                        continue;
                    } else {
                        // The "%" is restored here, and the character after it is appended below.
                        sb.append('%');
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // A view holding one red label with the error message between asterisks, so a failed preview
    // is visible in place.
    private String generateErrorMarkup() {
        StringBuilder markup = new StringBuilder(2048);

        markup.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        markup.append("<xp:view xmlns:xp=\"http://www.ibm.com/xsp/core\">");
        markup.append("<xp:label value=\"*" + ERROR_VISUALIZATION_MESSAGE
                + "*\" id=\"label1\" style=\"color:rgb(255,0,0)\"></xp:label>");
        markup.append("</xp:view>");
        return markup.toString();
    }

    /**
     * @param message
     */
    private void showError(final String message) {
        // Display.getCurrent is null off the UI thread, so this must be called on the UI thread;
        // the dialog opens later, after the refresh has finished.
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                LWPDMessageDialog.openError(getViewer().getControl().getShell(), ProductUtil
                        .getProductName(), message);
            }
        });
    }

    /**
     * @param node
     * @return
     */
    public String getModelId(Node node) {
        // Example: base location "X", local name "label" and counter 5 give "X_label_JC_5";
        // without a local name the id is "X_JC_5".
        String result = null;
        Object userdata = node.getUserData(MODEL_ID_STRING);
        if (userdata != null) {
            String rawtext = userdata.toString();
            if (StringUtil.isNotEmpty(rawtext)) {
                return rawtext;
            }
        }
        // Incremented only when no cached id exists, so a node keeps its first id.
        idCount++;
        // Use the node's local name in the id
        String localname = node.getLocalName();
        if (StringUtil.isNotEmpty(localname)) {
            result = getBaseLocation() + "_" + localname + "_JC_" + idCount;
        }
        if (StringUtil.isEmpty(result)) {
            result = getBaseLocation() + "_JC_" + idCount; //$NON-NLS-1$
        }

        // Cached on the node so later calls, and later refreshes, return the same id.
        node.setUserData(MODEL_ID_STRING, result, null);
        return result;
    }

    // Read by descendant parts in refreshChildren to decide between an inline and a delayed
    // refresh.
    public boolean isRefreshing() {
        return refreshing;
    }
}
