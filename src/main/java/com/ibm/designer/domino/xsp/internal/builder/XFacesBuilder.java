/*
 * Runs the XPages build for a project. It first checks the dependencies declared in the project's
 * xsp.properties and, when any check fails, records error markers and stops without building. It
 * then groups the project's page files into XspPageDetails keyed by page name. Each selected page
 * goes through a fixed chain of handlers, either for every page, for pages touched by the resource
 * delta, or for pages that use altered custom controls. Pages that use local Java-backed tags or
 * changed external libraries may be rebuilt later in a background job that waits for the workspace
 * builds to finish. The changedExtDependencies field carries library ids from the delta visitor to
 * that job's scheduling.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.dbproperties.XSPProperties;
import com.ibm.designer.domino.ide.resources.project.GeneratedClassDetecter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XspEditorLogger;
import com.ibm.designer.domino.xsp.util.DesignMarkerManager;
import com.ibm.xsp.core.Version;
import com.ibm.xsp.library.LibraryServiceLoader;
import com.ibm.xsp.library.LibraryWrapper;
import com.ibm.xsp.library.StandardRegistryMaintainer;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProject;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesSharableRegistry;
import com.ibm.xsp.registry.RegistryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.ui.progress.IProgressConstants;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * The builder for the XPage project nature.
 * 
 */
@SuppressWarnings("unchecked")
public class XFacesBuilder extends IncrementalProjectBuilder {

    /**
     * Builder id string under which this builder is known.
     */
    public static final String XFACES_BUILDER = "com.ibm.designer.domino.xsp.editor.xpagesbuilder"; //$NON-NLS-1$

    /**
     * Library ids whose presence differs between the before and after dependency values read from
     * session properties; filled while visiting an xsp.properties delta and read and cleared in
     * scheduleDeferBuild.
     */
    private List<String> changedExtDependencies = null;

    /** The number of ticks to use for each handler when building */
    public static final int PROGRESS_TICKS_PER_HANDLER = 20;

    /** The list of handlers */
    private static final IXSPBuilderHandler[] handlers =
    {
            // First the page is parsed into a DOM document
            new XSPDomDocHandler(),
            // Next hook that does deserialisation and validation
            new XSPDeserialValidationHandler(),
            // Propagate localization to the XSP tag level
            new XSPLocalizationHandler(),
            new XSPPseudoHandler(),
            // Last is to do the actual compilation
            new XSPCompilationHandler(), };

    /**
     * Entry point called by the platform; delegates to the two-argument build, and any
     * RuntimeException is logged as a warning with the project and builder class names and then
     * rethrown so the platform still sees the failure.
     */
    @Override
    protected IProject[] build(final int kind, final Map arguments, final IProgressMonitor monitor) throws CoreException {
        IProject[] ret = null;
        try {
            ret = build(kind, monitor);
        } catch (RuntimeException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                String msgFormat = ResourceHandler.getLoggingString("warn.XFacesBuilder.Problembuildingtheproject0inthebu"); //$NON-NLS-1$
    			String msg = StringUtil.format( msgFormat, getProject().getName(), this.getClass().getName() ); 
                DesignerLoggerAdapter.XPAGES_LOG.warn(e, msg);
            }
            throw e;
        }
        return ret;
    }

    /**
     * Checks dependencies, may schedule a deferred build, then picks a full, custom-control or
     * ordinary incremental build. Returns null when Designer is shutting down or no Designer
     * project is found, and otherwise this builder's project, so the platform keeps a delta for it
     * for the next run.
     */
    protected IProject[] build(final int kind, final IProgressMonitor monitor) throws CoreException {
    	// Nothing is built while Designer is shutting down; returning null means no delta is
    	// requested for the next run.
    	if( DominoResourcesPlugin.getDefault().isDesignerShuttingDown()) {
    		return null;
    	}
        IDominoDesignerProject project = null;
        try {
            project = DominoResourcesPlugin.getDominoDesignerProject(getProject());
        } catch (NsfException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                String msg = ResourceHandler.getLoggingString("warn.XFacesBuilder.Problemfinding0forproject1inthebu"); //$NON-NLS-1$
                DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "build", e, msg, new Object[] { "IDominoDesignerProject", getProject().getName(), this.getClass().getName() }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        
        // A failed lookup leaves project null; the warning was already logged above, so the build
        // just ends here.
        if( project == null ) {
            return null;
        }
        
        // Wraps the Designer project for this run; the same instance is handed to every later
        // step, including any deferred job.
        XspProjectDetails projDetails = new XspProjectDetails(project);
        
        // First make sure all markers this builder creates are first removed
        projDetails.cleanDbPropMarkers();
        
        // Set to false by either dependency check below; when false the build stops after the
        // markers are written, so all problems are reported in one pass.
        boolean allGood = true;
        // The dependency value is a comma-separated list of library ids; the checks below only run
        // when it is non-empty.
        String dependencies = new XSPProperties(project).getDependencies();
        if (StringUtil.isNotEmpty(dependencies)) {
            String minimumVersion = projDetails.getMinVersion();
            if (StringUtil.isNotEmpty(minimumVersion)) {
                // Libraries cannot be used with a pre-8.5.2 or 3.x minimum version
                boolean addMarker = false;
                // Worked cases: "8.5.1" is major 8, minor 5, micro 1, so it is flagged; "8.5.2"
                // and "8.0" are not (the first has micro 2, the second has minor 0); any 3.x
                // version is flagged; "9.0" is not.
                Version v = Version.parseVersion(minimumVersion);
                if (v.getMajor() == 8) {
                    if (v.getMinor() == 5 && v.getMicro() < 2) {
                        addMarker = true;
                    }
                } else if (v.getMajor() == 3) {
                    addMarker = true;
                }
                if (addMarker) {
                    allGood = false;
                    
                    // Markers go on the xsp.properties file when it exists, so they show against
                    // that file; otherwise they are attached to the project itself.
                    IFile file = project.getProject().getFile("WebContent/WEB-INF/xsp.properties"); //$NON-NLS-1$
                    IMarker m = null;
                    if (file != null && file.exists()) {
                        m = file.createMarker("com.ibm.designer.domino.dbprops.dbpropsmarker"); //$NON-NLS-1$
                    } else {
                        m = project.getProject().createMarker("com.ibm.designer.domino.dbprops.dbpropsmarker"); //$NON-NLS-1$
                    }
                    Map<String, Object> map = new HashMap<String, Object>();
                    
                    map.put(IMarker.MESSAGE, ResourceHandler.getString("XFacesBuilder.UnabletobuildXPagesaslibrariesare")); //$NON-NLS-1$
                    map.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    map.put(IMarker.LOCATION, "XSP.Properties"); //$NON-NLS-1$
                    // Transient markers are not persisted by the workspace, so they disappear when
                    // the workspace restarts unless a later build creates them again.
                    map.put(IMarker.TRANSIENT, true);
                    m.setAttributes(map);
                }
            }
            // Ids are split on commas only and not trimmed, so each piece must match a library id
            // exactly; for example "a,b" gives "a" and "b".
            List<String> dependList = Arrays.asList(dependencies.split(",")); //$NON-NLS-1$
            
            // Collects the ids of every library the library service loader reports; a null list
            // leaves avail empty, so every declared dependency then counts as missing.
            List<LibraryWrapper> libraries = LibraryServiceLoader.getLibraryList();
            List<String> avail = new ArrayList<String>();
            if (libraries != null) {
                for (LibraryWrapper lib : libraries) {
                    avail.add(lib.getLibraryId());
                }
            }
            
            // Copies the declared ids so matches can be removed while the original list is
            // iterated; whatever is left is missing.
            List<String> remainingDependList = new ArrayList<String>();
            for (String id : dependList) {
                remainingDependList.add(id);
            }
            
            // Each available id is removed from the copy; a duplicated available id is removed
            // once per occurrence, so it does not leave a stray entry behind.
            for (String dependId : dependList) {
                if (avail.contains(dependId)) {
                    remainingDependList.remove(dependId);
                }
            }
            
            if (!remainingDependList.isEmpty()) {
                allGood = false;
                // One marker per missing id, each naming that id in its message; a duplicated
                // missing id therefore gives two markers.
                for (String dependId : remainingDependList) {
                    IMarker m = null;
                    IFile file = project.getProject().getFile("WebContent/WEB-INF/xsp.properties"); //$NON-NLS-1$
                    if (file != null && file.exists()) {
                        m = file.createMarker("com.ibm.designer.domino.dbprops.dbpropsmarker"); //$NON-NLS-1$
                    } else {
                        m = project.getProject().createMarker("com.ibm.designer.domino.dbprops.dbpropsmarker"); //$NON-NLS-1$
                    }
                    
                    String msg = StringUtil.format(ResourceHandler.getString("XFacesBuilder.UnabletobuildXPagesasthefollowing"), dependId); //$NON-NLS-1$
                    Map map = new HashMap();
                    map.put(IMarker.MESSAGE, msg);
                    map.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                    map.put(IMarker.LOCATION, "XSP.Properties"); //$NON-NLS-1$
                    map.put(IMarker.TRANSIENT, true);
                    m.setAttributes(map);
                }
            }
        }
        
        // Returning early skips all page building but still returns the project, so the next run
        // still gets a delta.
        if (allGood == false) {
            return new IProject[] { getProject() };
        }
        
        // If project contains LocalNamespaces, Check if Class files are not
        // available,
        if (isLocalNamespaceExists(project.getFacesRegistry()) && isClassFilesNotReady(project, kind) && !isInDeferLoop(project)) {
            scheduleDeferBuild(project, projDetails, monitor);
        }
        if (kind == FULL_BUILD) {
            fullBuild(projDetails, monitor);
        } else {
            // We've been asked for an incremental or auto build
            
            // Check the preference to see if we should really recompile a
            // custom control because it was modified, or even if the delta is
            // such that we can just do a full build, incremental build
            
            boolean customControlsModified = DominoPreferenceManager.getInstance().getBooleanValue("domino.prefs.keys.recompile.cc.modify", false ); //$NON-NLS-1$
            
            // Stays null unless the preference is on and at least one custom control's xsp-config
            // changed, which is what selects the custom-control build below.
            List<String> alteredCustomControls = null;
            
            // Find out which custom controls changed
            boolean[] isXSPConfig = new boolean[1];
            // Single-element array so the delta visitor can report back whether a WEB-INF
            // xsp-config changed; it is only filled when the preference is on.
            if( customControlsModified ) {
                alteredCustomControls = isCustomControlAltered(project, isXSPConfig);
                if( alteredCustomControls.isEmpty()) {
                    alteredCustomControls = null;
                }
            }
            
            // A changed xsp-config under WEB-INF wins over custom-control changes and forces a
            // full build of every page.
            if( isXSPConfig[0] ) {
                // Rebuild everything!
                fullBuild(projDetails, monitor);
            } else if( alteredCustomControls != null ) {
                incrementalCCBuild(kind, projDetails, alteredCustomControls, monitor);
            } else {
                incrementalBuild(kind, projDetails, monitor);
            }
        }
        return new IProject[] { getProject() };
    }

    /**
     * Checks if LocalNamespaces exists.
     * 
     * @return true if the registry contains a local namespace other than the
     *         custom control namespace, else false.
     */
    private boolean isLocalNamespaceExists(FacesSharableRegistry facesSharableRegistry) {
        // Returns true at the first URI other than the custom control namespace; a registry whose
        // only local namespace is that one, or that has none, gives false.
        Iterator itr = facesSharableRegistry.getLocalNamespaceUris().iterator();
        while (itr.hasNext()) {
            if (!StringUtil.equals("http://www.ibm.com/xsp/custom", (String) itr.next())) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }
    
    /**
     * Walks the build delta and returns the base names of custom control xsp-config files that
     * were added, changed or removed, setting isXSPConfig[0] when an xsp-config under WEB-INF is
     * touched. With no delta it returns an empty list; an empty result is always the shared
     * immutable empty list, so callers must not add to it.
     */
    private List<String> isCustomControlAltered(IDominoDesignerProject project, boolean[] isXSPConfig) {
        IResourceDelta d = getDelta(project.getProject());
        if (d == null) {
            return Collections.emptyList();
        }
        final List<String> alteredCustomControls = new ArrayList<String>();
        try {
            d.accept(new IResourceDeltaVisitor() {
                @Override
                public boolean visit(IResourceDelta delta) {
                    switch (delta.getKind()) {
                        case IResourceDelta.ADDED:
                        case IResourceDelta.CHANGED:
                        case IResourceDelta.REMOVED:
                            if (delta.getResource() instanceof IFile) {
                                IFile file = (IFile) delta.getResource();
                                // The WEB-INF check comes first; returning false only stops
                                // descent below this file, so the walk continues with the other
                                // resources in the delta.
                                if ("xsp-config".equals(file.getFileExtension()) //$NON-NLS-1$
                                        && XspProjectDetails.isInWebInfFolder(file)) {
                                    isXSPConfig[0] = true;
                                    return false;
                                }
                                
                                if ("xsp-config".equals(file.getFileExtension()) //$NON-NLS-1$
                                        && XspProjectDetails.isInCustomControlFolder(file)) {
                                    // For a path such as "x/myCC.xsp-config" the extension is
                                    // removed and the last segment "myCC" is kept as the control
                                    // name.
                                    IPath ccResPath = file.getProjectRelativePath().removeFileExtension();
                                    String controlName = ccResPath.lastSegment();
                                    alteredCustomControls.add(controlName);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
        } catch (CoreException e) {
            // A failure while walking the delta is logged, and whatever names were collected
            // before it are still returned.
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.warn(e, e.getLocalizedMessage());
            }
        }
        if (alteredCustomControls.isEmpty()) {
            return Collections.emptyList();
        }
        return alteredCustomControls;
    }

    /**
     * Builds every page: collects all pages, stores them on the project details, then runs the
     * handler chain on each in turn. The finally block disconnects every page's text file buffers
     * even when a handler step throws.
     */
    private void fullBuild(XspProjectDetails projDetails, IProgressMonitor monitor) throws CoreException {
        final Map<String, XspPageDetails> pages = new HashMap<String, XspPageDetails>();
        try {
            // Create a list of XSP pages from the files to build
            createXspPages(projDetails, pages, monitor);
            projDetails.setPageDetails(pages);
            // Give the monitor a work number. 20 units of monitor work for each
            // visitor
            monitor.beginTask(null, pages.size() * handlers.length * PROGRESS_TICKS_PER_HANDLER);
            // For each page, visit it
            for (XspPageDetails page : pages.values()) {
                page.close();
                visitPage(projDetails, page, monitor);
            }
            monitor.done();
        } finally {
            disconnectTextFileBuffers(pages, monitor);
        }
    }

    /**
     * Builds only pages whose files appear in the build delta, deleting generated output for page
     * names with no remaining files. It still collects every page first, since a delta file is
     * looked up by page name in that full map, and it watches xsp.properties changes to find
     * libraries added or removed.
     */
    private void incrementalBuild(final int kind, final XspProjectDetails projDetails, final IProgressMonitor monitor)
            throws CoreException {
        final Map<String, XspPageDetails> pages = new HashMap<String, XspPageDetails>();
        try {
            // Create a list of XSP pages from the files to build
            createXspPages(projDetails, pages, monitor);
            // Every page is closed up front, before any are visited from the delta, rather than
            // just before its own visit as in the full build.
            projDetails.setPageDetails(pages);
            for (XspPageDetails page : pages.values()) {
                page.close();
            }
            // Give the monitor a work number. 20 units of monitor work for each
            // visitor
            monitor.beginTask(null, pages.size() * handlers.length * PROGRESS_TICKS_PER_HANDLER);
            // Visit the delta
            try {
                visitDelta(new IResourceDeltaVisitor() {
                    private List<XspPageDetails> pagesVisited = new ArrayList<XspPageDetails>();

                    public boolean visit(IResourceDelta delta) {
                        switch (delta.getKind()) {
                            case IResourceDelta.ADDED:
                            case IResourceDelta.CHANGED:
                                if (delta.getResource() instanceof IFile) {
                                    IFile file = (IFile) delta.getResource();
                                    // parsePageName returns null for files that are not page
                                    // files, which sends non-page files such as xsp.properties to
                                    // the else branch.
                                    XspProjectDetails.ParsedName pn = projDetails.parsePageName(file, false);
                                    if (pn != null) {
                                        // Okay, find the page from the name
                                        XspPageDetails pd = pages.get(pn.pageName);
                                        // If pd is null, then it means something
                                        // has gone amiss in
                                        // trying to find the file on the list
                                        // of files to build
                                        if (pd != null && !pd.hasBeenBuilt()) {
                                            // If the page hasn't already been
                                            // built as
                                            // part of this build (prevent
                                            // multiple builds)
                                            visitPage(projDetails, pd, monitor);
                                            this.pagesVisited.add(pd);
                                        }
                                    } else {
                                        // This may be the xsp.properties file
                                        // with changed external dependencies.
                                        // If so, a deferred build is scheduled
                                        if (projDetails.isXspPropertiesFile(file)) {
                                            IProject p = file.getProject();
                                            try {
                                                // The before and after dependency values are kept as
                                                // project session properties; the after value is
                                                // reset to null once it has been read.
                                                String initial = (String) p.getSessionProperty(XSPProperties.XSP_DEPENDENCIES_PROP_INIT);
                                                String current = (String) p.getSessionProperty(XSPProperties.XSP_DEPENDENCIES_PROP_FINAL);
                                                p.setSessionProperty(XSPProperties.XSP_DEPENDENCIES_PROP_INIT,
                                                        initial);
                                                p
                                                        .setSessionProperty(
                                                                XSPProperties.XSP_DEPENDENCIES_PROP_FINAL,
                                                                null);
                                                // The list becomes the ids present in only one of
                                                // the two values; for example initial "a,b" and
                                                // current "b,c" first give [a,b], then "b" is
                                                // removed and "c" is added, leaving [a,c].
                                                if (!StringUtil.equals(initial, current)) {
                                                    if (changedExtDependencies == null) {
                                                        changedExtDependencies = new ArrayList<String>();
                                                    } else {
                                                        changedExtDependencies.clear();
                                                    }
                                                    String[] iArray = null;
                                                    if (initial != null) {
                                                        // Duplicates inside the initial value are all added,
                                                        // so an id repeated there and also present in
                                                        // current still leaves one copy in the list.
                                                        iArray = initial.split(",");
                                                        for (String id : iArray) {
                                                            changedExtDependencies.add(id);
                                                        }
                                                    }
                                                    if (current != null) {
                                                        String[] cArray = current.split(",");
                                                        for (String id : cArray) {
                                                            if (!changedExtDependencies.contains(id)) {
                                                                changedExtDependencies.add(id);
                                                            } else {
                                                                changedExtDependencies.remove(id);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (CoreException e) {
                                                if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                                                    String msg = ResourceHandler.getLoggingString("err.XFacesBuilder.Failedtoreadthebeforeoraftervalue"); //$NON-NLS-1$
                                                    DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "visit", msg); //$NON-NLS-1$
                                                }
                                            }
                                            // A deferred build is only scheduled when pages exist
                                            // and at least one library id changed;
                                            // scheduleDeferBuild clears the list again afterwards.
                                            if (!pages.isEmpty() && changedExtDependencies != null
                                                    && !changedExtDependencies.isEmpty()) {
                                                scheduleDeferBuild(projDetails.getDesignerProject(), projDetails,
                                                        monitor);
                                            }
                                        }
                                    }
                                    // NOTE: I don't get the case where multiple
                                    // files refer to the
                                    // same page - how does this scenario occur?
                                }
                                break;
                            case IResourceDelta.REMOVED:
                                /*
                                 * Build the page without IOAccess. The builders
                                 * are made tolerant against such errors so that
                                 * it is okay to visit the page without a
                                 * resource
                                 */
                                IResource r = delta.getResource();
                                // Removed or remove error marker created when
                                // the file was
                                // changed/added previously
                                DesignMarkerManager.removeProblemsFor(r, "com.ibm.designer.domino.ide.resources.designerproblem"); //$NON-NLS-1$
                                // Only file removals are handled below; markers were already
                                // removed above for any removed resource, folders included.
                                if (r.getType() == IResource.FILE) {
                                    IFile file = (IFile) delta.getResource();
                                    XspProjectDetails.ParsedName pn = projDetails.parsePageName(file, false);
                                    if (pn != null) {
                                        // Okay, find the page from the name
                                        XspPageDetails pd = pages.get(pn.pageName);
                                        // If pd is null, then it means the main
                                        // file has also
                                        // been deleted and therefore the java
                                        // file may still remain
                                        if (pd != null) {
                                            // We know that pd.hasBeenBuilt() is
                                            // false, so this
                                            // page hasn't been built already.
                                            // Rebuild the page
                                            visitPage(projDetails, pd, monitor);
                                        } else {
                                            // delete the java file from the
                                            // source and compiled folder
                                            XSPCompilationHandler.deleteJavaFile(projDetails, file, monitor);
                                            // delete the properties annotated
                                            // file from the compiled folder
                                            XSPCompilationHandler.deletePropertiesFiles(projDetails, file, monitor);
                                        }
                                    }
                                }
                                break;
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                // visitDelta already logs its own failures; this catch also covers anything thrown
                // outside it and keeps the finally block reached with monitor.done called first.
                if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                    DesignerLoggerAdapter.XPAGES_LOG.warn(e, e.getLocalizedMessage());
                }
            }
            monitor.done();
        } finally {
            disconnectTextFileBuffers(pages, monitor);
        }
    }

    /**
     * Does incremental build based on custom control changes
     * 
     * @param kind
     * @param projDetails
     * @param alteredCustomControls
     * @param monitor
     * @throws CoreException
     */
    private void incrementalCCBuild(final int kind, final XspProjectDetails projDetails,
            final List<String> alteredCustomControls, final IProgressMonitor monitor) throws CoreException {
        // Pages are gathered for the whole project so delta files can be matched by page name and
        // every page can be checked for custom-control use.
        final Map<String, XspPageDetails> pages = new HashMap<String, XspPageDetails>();
        try {
            // Create a list of XSP pages from the files to build
            createXspPages(projDetails, pages, monitor);
            projDetails.setPageDetails(pages);
            for (XspPageDetails page : pages.values()) {
                page.close();
            }
            // Give the monitor a work number. 20 units of monitor work for each
            // visitor
            monitor.beginTask(null, pages.size() * handlers.length * PROGRESS_TICKS_PER_HANDLER);
            // Keyed by page name, so a page named both by the delta and by a custom-control
            // dependency is built only once.
            final Map<String, XspPageDetails> xspsToBuild = new HashMap<String, XspPageDetails>();
            visitDelta(new IResourceDeltaVisitor() {
                @Override
                public boolean visit(IResourceDelta delta) {
                    int kind = delta.getKind();
                    IResource rs = delta.getResource();
                    // Resources of any type other than file, or a null resource, are skipped but
                    // the visitor returns true so children are still visited.
                    int type = rs != null ? rs.getType() : 0;
                    if (type != IResource.FILE) {
                        return true;
                    }
                    IFile file = (IFile) delta.getResource();
                    if (kind == IResourceDelta.REMOVED) {
                        // remove the corresponding error marker created when
                        // the file was added
                        DesignMarkerManager.removeProblemsFor(rs, "com.ibm.designer.domino.ide.resources.designerproblem"); //$NON-NLS-1$
                        XspProjectDetails.ParsedName pn = projDetails.parsePageName(file, false);
                        if (pn != null) {
                            // Okay, find the page from the name
                            XspPageDetails pd = pages.get(pn.pageName);
                            // When other files of the removed page remain, the page is queued for
                            // rebuilding instead of having its generated Java deleted.
                            if (pd != null) {
                                // We know that pd.hasBeenBuilt() is false, so
                                // this page hasn't been built already. Rebuild
                                // the page
                                xspsToBuild.put(pn.pageName, pd);
                            } else {
                                // delete the java file from the source and
                                // compiled folder
                                XSPCompilationHandler.deleteJavaFile(projDetails, file, monitor);
                                // delete the properties annotated file from the
                                // compiled folder
                                XSPCompilationHandler.deletePropertiesFiles(projDetails, file, monitor);
                            }
                        }
                    } else if (kind == IResourceDelta.CHANGED || kind == IResourceDelta.ADDED) {
                        XspProjectDetails.ParsedName pn = projDetails.parsePageName(file, false);
                        if (pn != null) {
                            // Okay, find the page from the name
                            XspPageDetails pd = pages.get(pn.pageName);
                            // If pd is null, then it means something has gone
                            // amiss in trying to find the file on the list of
                            // files to build
                            if (pd != null) {
                                xspsToBuild.put(pn.pageName, pd);
                            }
                        }
                    }
                    return true;
                }
            });

            // Pages already queued from the delta are skipped so their files are not parsed again
            // just for the dependency check.
            for (String fileName : pages.keySet()) {
                if (xspsToBuild.containsKey(fileName)) {
                    continue; // because this page needs to be built anyway
                }
                XspPageDetails page = pages.get(fileName);
                // Parses each remaining page and queues it when it uses one of the altered custom
                // controls, or when its component tree could not be loaded.
                if (isDependOnCustom(projDetails, page, alteredCustomControls, monitor)) {
                    xspsToBuild.put(fileName, page);
                }
            }
            // For each page, visit it
            for (XspPageDetails page : xspsToBuild.values()) {
                page.close();
                visitPage(projDetails, page, monitor);
            }
            monitor.done();
        } finally {
            disconnectTextFileBuffers(pages, monitor);
        }
    }

    /**
     * Runs the visitor over this builder's delta; a null delta visits nothing, and any exception
     * from the walk is logged as a warning rather than thrown.
     */
    private void visitDelta(IResourceDeltaVisitor visitor) {
        try {
            IResourceDelta d = getDelta(getProject());
            if (d != null) {
                d.accept(visitor);
            }
        } catch (Exception e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.warn(e, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Parses every file of the page into a DOM Document without the builder's usual error
     * reporting, in file order. If any file fails to load, the whole result is an empty list,
     * which callers read as "XML error, skip this page".
     */
    private List<Object> loadDocsWithoutErrorHandling(XspPageDetails pageDetails) {
        // File - > document
        int count = pageDetails.getNumberOfPages();
        List<Object> list = new ArrayList<Object>(count);
        for (int i = 0; i < count; i++) {
            IFile file = pageDetails.getPageFile(i);
            Document doc = null;
            try {
                doc = XSPDomDocHandler.loadDocWithoutErrorHandling(file);
                list.add(doc);
                continue;
            } catch (XMLException e) {
                if (XspEditorLogger.BUILDER.isTraceDebugEnabled()) {
                    XspEditorLogger.BUILDER.traceDebugp(
                            this, "loadDocsWithoutErrorHandling", //$NON-NLS-1$
                            e,
                            "Ignoring the file " + file + " when scanning .xsp files " //$NON-NLS-1$ //$NON-NLS-2$
                                    + "to build as the file has the XML error: " + e.getMessage());//$NON-NLS-1$
                }
            } catch (CoreException e) {
                if (XspEditorLogger.BUILDER.isTraceDebugEnabled()) {
                    XspEditorLogger.BUILDER.traceDebugp(
                            this, "loadDocsWithoutErrorHandling", //$NON-NLS-1$
                            e,
                            "Ignoring the file " + file + " when scanning .xsp files " //$NON-NLS-1$ //$NON-NLS-2$
                                    + "to build as the file has the XML error: " + e.getMessage());//$NON-NLS-1$
                }
            }
            // Reached only after a caught exception, since a successful load continues the loop;
            // one bad file empties the whole result.
            return Collections.emptyList();
        }
        return list;
    }

    /**
     * Replaces each Document in the list, in place, with its deserialised persistence tree, so
     * index i keeps matching page file i. If any file raises a FacesPageException the list is
     * cleared, which callers read as "XSP error, rebuild this page".
     */
    private void loadTreesWithoutErrorHandling(XspProjectDetails projDetails, XspPageDetails pageDetails, List list) {
        // Document -> PersistenceTree
        int count = pageDetails.getNumberOfPages();
        FacesSharableRegistry reg = projDetails.getRegistry();
        for (int i = 0; i < count; i++) {
            // file doc Tree
            Document doc = (Document) list.get(i);
            PersistenceTreeContent tree = null;
            try {
                tree = XSPDeserialValidationHandler.loadPersistenceTreeWithoutErrorHandling(projDetails, reg, doc);
                list.set(i, tree);
                continue;
            } catch (FacesPageException e) {
                if (XspEditorLogger.BUILDER.isTraceDebugEnabled()) {
                    // The file which triggers the XSP errors
                    IFile file = pageDetails.getPageFile(i);
                    XspEditorLogger.BUILDER.traceDebugp(
                        this, "loadTreesWithoutErrorHandling", //$NON-NLS-1$
                        e,
                        "Rebuilding the file " + file + " when scanning .xsp files to build " //$NON-NLS-1$ //$NON-NLS-2$
                        + "as the file has the XSP error: " + e.getMessage());//$NON-NLS-1$
                }
            }
            // Only reached after the catch; a cleared list tells the caller to build the page,
            // unlike the XML case, which skips it.
            list.clear();
            return;
        }
    }

    /**
     * Decides whether a page uses any altered custom control. XML errors give false and XSP errors
     * give true, so pages that fail to deserialise are rebuilt anyway.
     */
    private boolean isDependOnCustom(final XspProjectDetails projDetails,
            final XspPageDetails pageDetails, final List<String> alteredCustomControls,
            final IProgressMonitor monitor) {
        List list = loadDocsWithoutErrorHandling(pageDetails);
        if (list.isEmpty()) {
            // This file has xml errors, it's okay it's on the list 
            return false;
        }
        loadTreesWithoutErrorHandling(projDetails, pageDetails, list);
        if (list.isEmpty()) {
            return true;
        }
        // Single-element flag written from inside the anonymous visitor; once set, later visits
        // return at once.
        final boolean[] hasCustomRef = new boolean[1];
        // Visits the tree and looks for references to the altered custom controls
        PersistenceTreeBrowser browser = new PersistenceTreeBrowser(
            new PersistenceTreeBrowser.PersistenceTreeVisitor(ComponentElement.class) {
                @Override
                public void visit(PersistenceTreeContent instance, MessageHandler handler) {
                    ComponentElement component = (ComponentElement) instance;
                    if (hasCustomRef[0]) {
                        return;
                    }
                    FacesComponentDefinition facesDefinition = component.getDefinition();
                    if (facesDefinition instanceof FacesCompositeComponentDefinition) {
                        // Matches by tag name against the control names taken from the changed
                        // xsp-config file names, so the two must be spelled identically.
                        if (alteredCustomControls.contains(facesDefinition.getTagName())) {
                            hasCustomRef[0] = true;
                        }
                    }
                }
            });
        int count = pageDetails.getNumberOfPages();
        for (int i = 0; i < count; i++) {
            // Each list entry is now a persistence tree whose root is walked as a
            // ComponentElement; the walk stops after the first file that shows a match.
            ComponentElement root = (ComponentElement) list.get(i);
            browser.visitAll(root, null);
            if (hasCustomRef[0]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports whether some non-generated Java source may not have compiled classes yet. With a
     * delta, any added or changed Java file that is not generated counts; without one the project
     * itself is asked. The kind argument is not consulted.
     */
    private boolean isClassFilesNotReady(final IDominoDesignerProject project, final int kind) {
        final boolean[] classFileNotReady = new boolean[1];
        if (getDelta(getProject()) != null) {
            visitDelta(new IResourceDeltaVisitor() {
                @Override
                public boolean visit(IResourceDelta delta) throws CoreException {
                    switch (delta.getKind()) {
                        case IResourceDelta.ADDED:
                        case IResourceDelta.CHANGED:
                            // Once the flag is set the rest of the delta is still walked, but each
                            // visit returns immediately.
                            if (classFileNotReady[0]) {
                                return true;
                            }
                            if (delta.getResource() instanceof IFile) {
                                IFile file = (IFile) delta.getResource();
                                if (GeneratedClassDetecter.isJavaFile(file)) {
                                    if (!GeneratedClassDetecter.isGeneratedJavaFile(file)) {
                                        classFileNotReady[0] = true;
                                        return true;
                                    }
                                }
                            }
                            break;
                        case IResourceDelta.REMOVED:
                            break;
                        
                        default:
                            break;
                    }
                    return true;
                }
            });
        } else {
            IProject iproject = project.getProject();
            try {
                // No delta is available, for example on a project's first build, so the whole
                // project is checked instead; a failure is logged and leaves the flag false.
                classFileNotReady[0] = GeneratedClassDetecter.isNonGeneratedJavaFileNotBuilt(iproject);
            } catch (CoreException e) {
                if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                    DesignerLoggerAdapter.XPAGES_LOG.warn(e, e.getLocalizedMessage());
                }
            }
        }
        return classFileNotReady[0];
    }

    /**
     * Job family key shared by every DeferBuildJob; isInDeferLoop passes it to the job manager to
     * find pending deferred builds.
     */
    public static String DeferFullBuildJobFamily = XFacesBuilder.class.getClass().getName() + ".deferBuildJob"; //$NON-NLS-1$

    /**
     * Background job that rebuilds a fixed set of pages after the workspace's manual and automatic
     * builds have finished. It reuses the project details and page map captured when it was
     * scheduled, and its done listener disconnects those pages' buffers.
     */
    private class DeferBuildJob extends Job {
        private IProject project;

        Map<String, XspPageDetails> xspsToBuild;

        XspProjectDetails projDetails;

        public DeferBuildJob(String name, IDominoDesignerProject project, XspProjectDetails projDetails,
                Map<String, XspPageDetails> deferBuildPages) {
            super(name);
            this.project = project.getProject();
            this.projDetails = projDetails;
            this.xspsToBuild = deferBuildPages;
        }

        public IProject getProject() {
            return project;
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                IJobManager jobMan = Job.getJobManager();
                // Waits for running manual and auto builds, so the deferred pages are built only
                // after those builds, such as Java compilation, have completed.
                jobMan.join(ResourcesPlugin.FAMILY_MANUAL_BUILD, monitor);
                jobMan.join(ResourcesPlugin.FAMILY_AUTO_BUILD, monitor);
            } catch (InterruptedException e) {
            }
            try {
                // Cancellation through the monitor during the page loop ends the job with a cancel
                // status; pages not yet visited stay unbuilt.
                for (XspPageDetails page : xspsToBuild.values()) {
                    page.close();
                    visitPage(projDetails, page, monitor);
                }
            } catch (OperationCanceledException e) {
                return Status.CANCEL_STATUS;
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return Status.OK_STATUS;
        }

        /**
         * Makes the job match the shared family key, in addition to any family the base class
         * accepts.
         */
        public boolean belongsTo(Object family) {
            if (DeferFullBuildJobFamily.equals(family))
                return true;
            return super.belongsTo(family);
        }
    }

    /**
     * Returns true when a DeferBuildJob for the same project is already waiting, sleeping or
     * running, which stops the builder from scheduling another one; projects are compared by
     * reference.
     */
    private boolean isInDeferLoop(IDominoDesignerProject project) {
        IProject iproject = project.getProject();
        Job[] jobs = Job.getJobManager().find(DeferFullBuildJobFamily);
        boolean inLoop = false;
        for (int i = 0; (jobs != null) && i < jobs.length; i++) {
            Job job = jobs[i];
            if (job instanceof DeferBuildJob) {
                DeferBuildJob deferBuildJob = (DeferBuildJob) jobs[i];
                if (deferBuildJob.getProject() == iproject) {
                    inLoop = true;
                    break;
                }
            }
        }
        
        // The error is only written when a job was found, so a normal build that finds none logs
        // nothing.
        if (inLoop && DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
            String msgFormat = ResourceHandler.getLoggingString("err.XFacesBuilder.Breakingoutofaninfinitebuildloopf"); //$NON-NLS-1$
    		String msg = StringUtil.format( msgFormat, iproject.getName() );
            DesignerLoggerAdapter.XPAGES_LOG.error(msg);
        }
        
        return inLoop;
    }

    /**
     * Works out which pages need a deferred rebuild and, if any do, schedules a background
     * DeferBuildJob for them. Buffers of the collected pages stay connected until the job
     * finishes, and are disconnected at once when no job is scheduled.
     */
    private void scheduleDeferBuild(final IDominoDesignerProject project,
            final XspProjectDetails projDetails, final IProgressMonitor monitor) {
        final Map<String, XspPageDetails> pages = new HashMap<String, XspPageDetails>();
        // Don't call disconnectTextFileBuffers(pages, monitor) from finally,
        // as the XSP pages will be built after the job is scheduled
        boolean jobScheduled = false;
        try {
            // Create a list of XSP pages from the files to build
            createXspPages(projDetails, pages, monitor);
            projDetails.setPageDetails(pages);
            for (XspPageDetails page : pages.values()) {
                page.close();
            }
            Map<String, XspPageDetails> deferBuildPages = new HashMap<String, XspPageDetails>();
            // Whether the registry has local class definitions
            boolean hasLocalClassDefinition = isLocalJavaTagExists(projDetails.getRegistry());
            for (String fileName : pages.keySet()) {
                XspPageDetails page = pages.get(fileName);
                // A page is deferred when it uses a local Java-backed tag or could not be
                // deserialised; otherwise the changed library ids are checked next.
                boolean deferBuild = isUseLocalJavaTag(projDetails, page, monitor, hasLocalClassDefinition);
                if (!deferBuild) {
                    // If not already identified as needing to be built,
                    // check for library dependencies
                    if (changedExtDependencies != null && !changedExtDependencies.isEmpty()) {
                        // Stops at the first changed library the page declares a namespace for;
                        // one match is enough to defer the page.
                        for (String libID : changedExtDependencies) {
                            deferBuild = hasDependencyOnLibrary(project, page, libID);
                            if (deferBuild)
                                break;
                        }
                    }
                }
                if (deferBuild) {
                    deferBuildPages.put(fileName, page);
                }
            }
            // clear the changedExtDependencies list
            if (changedExtDependencies != null)
                changedExtDependencies.clear();
            // build the pages that use Java file
            if (deferBuildPages.size() > 0) {
                IProject iproject = project.getProject();
                String msgFormat = ResourceHandler.getString("XFacesBuilder.Buildingproject0");//$NON-NLS-1$
                String msg = StringUtil.format( msgFormat, iproject.getName() );
                Job job = new DeferBuildJob(msg, project, projDetails, deferBuildPages);
                // Runs as a background build-priority system job, and errors from it are not shown
                // immediately in a dialog.
                job.setProperty(IProgressConstants.NO_IMMEDIATE_ERROR_PROMPT_PROPERTY, Boolean.TRUE);
                job.setPriority(Job.BUILD);
                job.setUser(false);
                job.addJobChangeListener(new JobChangeAdapter() {
                    public void done(IJobChangeEvent event) {
                        // A fresh null monitor is used because the builder's monitor may no longer
                        // be valid once the job finishes.
                        disconnectTextFileBuffers(pages, new NullProgressMonitor());
                    }
                });
                job.schedule();
                jobScheduled = true;
            }
        } finally {
            if (!jobScheduled) {
                disconnectTextFileBuffers(pages, monitor);
            }
        }
        monitor.done();
    }

    /**
     * Thin wrapper over the registry utility that tells whether the registry has any local class
     * definitions.
     */
    private boolean isLocalJavaTagExists(FacesSharableRegistry reg) {
        // check if local Java Tag exists
        return RegistryUtil.isHasLocalClassDef(reg);
    }

    /**
     * Runs every handler on the page in order: DOM parse, deserialisation and validation,
     * localization, the pseudo handler, then compilation. Markers are cleared first, and the page
     * counts as built only when every handler finishes. Any exception is logged and turned into a
     * marker on the page, so one bad page does not stop the rest of the build.
     */
    private void visitPage(XspProjectDetails projDetails, XspPageDetails pageDetails, IProgressMonitor monitor) {
        try {
            pageDetails.clearMarkers();
            for (int i = 0; i < handlers.length; i++) {
                handlers[i].doBuild(projDetails, pageDetails, monitor);
            }
            pageDetails.setHasBeenBuilt(true);
        } catch (Exception e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                String msgFormat = ResourceHandler.getLoggingString("err.XFacesBuilder.Internalerrorbuildingthepage0"); //$NON-NLS-1$
                DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "visitPage", e , msgFormat, new Object[] { pageDetails.getPageName() } ); //$NON-NLS-1$
            }
            String msgFormat = ResourceHandler.getString("XFacesBuilder.Internalerrorbuildingthepage0"); //$NON-NLS-1$
    		String msg = StringUtil.format( msgFormat, pageDetails.getPageName() );
            pageDetails.createXSPMarker(msg);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.internal.events.InternalBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void clean(IProgressMonitor monitor) throws CoreException {
        // Performs the base class clean, then removes the builder's database property markers and
        // lets each handler clean its own output for the project; nothing after super.clean runs
        // when no Designer project is found.
        super.clean(monitor);
        IProject project = getProject();
        IDominoDesignerProject project1 = null;
        try {
            project1 = DominoResourcesPlugin.getDominoDesignerProject(getProject());
        } catch (NsfException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                String msg = ResourceHandler.getLoggingString("warn.XFacesBuilder.Problemfinding0forproject1inthebu"); //$NON-NLS-1$
                DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "build", e, msg, new Object[] { "IDominoDesignerProject", getProject().getName(), this.getClass().getName() }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }
        if( project1 == null ) {
            return;
        }
        // First make sure all markers this builder creates are first removed
        new XspProjectDetails(project1).cleanDbPropMarkers();
        for (int i = 0; i < handlers.length; i++) {
            handlers[i].clean(project, monitor);
        }
    }

    /**
     * Disconnects the text file buffers held by each page in the map; failures are logged as
     * warnings and not rethrown, so callers can use this in finally blocks.
     */
    private void disconnectTextFileBuffers(Map<String, XspPageDetails> deferBuildPages, IProgressMonitor monitor) {
        try {
            for (XspPageDetails page : deferBuildPages.values()) {
                page.disconnectAll();
            }
        } catch (Exception e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "disconnectTextFileBuffers", e, //$NON-NLS-1$
                        ResourceHandler.getString("XFacesBuilder.Problemdisconnectingtextfile")); //$NON-NLS-1$
            }
        }
    }

    /**
     * Groups files into pages by parsed page name: the first file with a given name creates the
     * XspPageDetails and later ones are appended to it, so a page may hold several files.
     */
    private void addFileToList(XspProjectDetails projDetails, Map<String, XspPageDetails> pages, IFile file, IProgressMonitor monitor) {
        // Parse the resource name
        XspProjectDetails.ParsedName pn = projDetails.parsePageName(file);
        // Look up in the hashtable
        XspPageDetails pd = pages.get(pn.pageName);
        if (pd == null) {
            // We can't find that page, create it and place it into the list
            // of pages
            pd = new XspPageDetails(projDetails, monitor);
            pages.put(pn.pageName, pd);
        }
        // Insert this file in the list of files for that page
        pd.addPage(file, pn);
    }

    /**
     * Fills the map with every page found by the project's XSP visitor; each visited resource is
     * cast to IFile and the visitor always continues into children.
     */
    private void createXspPages(final XspProjectDetails projDetails, final Map<String, XspPageDetails> pages, final IProgressMonitor monitor) {
        // Visit the project looking .xsps / .xsp
        projDetails.visitXsps(new IResourceVisitor() {
            public boolean visit(IResource resource) throws CoreException {
                addFileToList(projDetails, pages, (IFile) resource, monitor);
                return true;
            }
        });
    }

    /**
     * Decides whether a page uses a tag defined by a local Java class rather than a custom
     * control. XML errors give false, XSP errors give true, and without any local class definition
     * the trees are not walked.
     */
    private boolean isUseLocalJavaTag(final XspProjectDetails projDetails,
            final XspPageDetails pageDetails, final IProgressMonitor monitor,
            final boolean hasLocalClassDefinition) {
        List list = loadDocsWithoutErrorHandling(pageDetails);
        if (list.isEmpty()) {
            // This file has xml errors, it's okay it's on the list 
            return false;
        }
        loadTreesWithoutErrorHandling(projDetails, pageDetails, list);
        if (list.isEmpty()) {
            return true;
        }
        if (!hasLocalClassDefinition) {
            return false;
        }
        final FacesSharableRegistry reg = projDetails.getRegistry();
        final boolean[] hasLocalNonCustomRef = new boolean[1];
        // Visits the DOM tree and throw away the messages.
        PersistenceTreeBrowser browser = new PersistenceTreeBrowser(
            new PersistenceTreeBrowser.PersistenceTreeVisitor(FacesInstance.class) {
                @Override
                public void visit(PersistenceTreeContent instance, MessageHandler handler) {
                    FacesInstance facesInstance = (FacesInstance) instance;
                    if (hasLocalNonCustomRef[0]) {
                        // Save extra checking
                        return;
                    }
                    // Custom controls are not counted
                    if( facesInstance.isFacesDefinitionInstanceof(FacesCompositeComponentDefinition.class) ) {
                        return;
                    }
                    FacesDefinition facesDefinition = null;
                    if (facesInstance.isFacesDefinitionInstanceof(FacesComponentDefinition.class)) {
                        facesDefinition = (facesInstance.getFacesComponentDefinition());
                    } else if (facesInstance.isFacesDefinitionInstanceof(FacesComplexDefinition.class)) {
                        facesDefinition = (facesInstance.getFacesComplexDefinition());
                    } else {
                        return;
                    }
                    // A definition only counts when the local library registered under its
                    // namespace URI actually holds a definition with the same id.
                    String uri = facesDefinition.getNamespaceUri();
                    FacesLibrary lib = reg.getLocalLibrary(uri);
                    if( lib != null ) { 
                        if( lib.getDefinition(facesDefinition.getId()) != null ) { 
                            hasLocalNonCustomRef[0] = true;
                        }
                    }
                }
            });
        int count = pageDetails.getNumberOfPages();
        for (int i = 0; i < count; i++) {
            ComponentElement root = (ComponentElement) list.get(i);
            browser.visitAll(root, null);
            if (hasLocalNonCustomRef[0]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes a string usable as a Designer id: spaces, hyphens, dollar signs and at signs become
     * underscores, and the result is cut to 24 characters. For example "my-lib $x@y" becomes
     * "my_lib__x_y"; a null argument throws.
     */
    public static String convertToDesignerSafeString(String str) {
        String converted = str.replace(' ', '_').replace('-', '_').replace('$', '_').replace('@', '_');
        int len = converted.length();
        final int DESIGNER_ID_LENGTH = 24;
        if (len > DESIGNER_ID_LENGTH) {
            converted = converted.substring(0, DESIGNER_ID_LENGTH);
        }
        return converted;
    }

    /**
     * Static cache from library id to namespace URIs, shared by every builder instance; only
     * non-null lookups are stored, so an unknown library is looked up again on each call.
     */
    private static Map<String, List<String>> libIdsToUrisMap = new HashMap<String, List<String>>();

    /**
     * Checks whether the view element of the page declares a namespace
     * contributed by the given library.
     * 
     * @param xpage
     * @param libraryId
     * @return true if the page uses a namespace URI of the library
     */
    private boolean hasDependencyOnLibrary(IDominoDesignerProject project, XspPageDetails xpage, String libraryId) {
        // Only the page's main file is read; the other files of the page are not checked for
        // namespace declarations.
        IFile file = xpage.getPageFile(xpage.getMainPageIndex());
        Document doc = null;
        try {
            doc = DOMUtil.createDocument(file.getContents());
        } catch (XMLException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                String msg = ResourceHandler.getLoggingString("err.XFacesBuilder.FailedtocreateaDOMxpage0checkingf"); //$NON-NLS-1$
                DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "hasDependencyOnLibrary", msg, new Object[] { xpage.getPageName(), libraryId }); //$NON-NLS-1$
            }
        } catch (CoreException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                String msg = ResourceHandler.getLoggingString("err.XFacesBuilder.Failedtoopenxpage0checkingfordepe"); //$NON-NLS-1$
                DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "hasDependencyOnLibrary", msg, new Object[] { xpage.getPageName(), libraryId }); //$NON-NLS-1$
            }
        }
        // A file that cannot be opened or parsed is logged and treated as not depending on the
        // library.
        if (doc == null)
            return false;
        
        NodeList viewNodes = DOMUtil.getElementsByNameNS(doc.getDocumentElement(), "http://www.ibm.com/xsp/core", "view"); //$NON-NLS-1$ //$NON-NLS-2$
        Element root = null;
        if (viewNodes != null && viewNodes.getLength() < 0) {
            root = (Element) viewNodes.item(0);
        } else if (StringUtil.equals(doc.getDocumentElement().getLocalName(), "view")) {
            root = doc.getDocumentElement();
        }
        if (root != null) {
            NamedNodeMap attrMap = root.getAttributes();
            if (attrMap != null) {
                List<String> uris = libIdsToUrisMap.get(libraryId);
                for (int i = 0; i < attrMap.getLength(); i++) {
                    Attr a = (Attr) attrMap.item(i);
                    // Only namespace declarations are examined, and the core namespace is skipped
                    // because no library contributes it.
                    if (StringUtil.equals("xmlns", a.getPrefix())) { //$NON-NLS-1$
                        if (StringUtil.equals("http://www.ibm.com/xsp/core", a.getValue())) { //$NON-NLS-1$
                            continue;
                        }
                        // URIs are fetched lazily, only once a non-core namespace declaration is
                        // seen, and cached for later pages and builds.
                        if (uris == null) {
                            uris = getUriForLibrary(libraryId);
                            if (uris != null) {
                                libIdsToUrisMap.put(libraryId, uris);
                            }
                        }
                        // A library with no known URIs can never match, so the scan ends at once
                        // with false.
                        if (uris == null || uris.isEmpty()) {
                            return false;
                        }
                        if (uris.contains(a.getValue())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Finds the namespace URIs contributed by the library with the given id.
     * 
     * @param libId
     * @return the list of URIs, or null if the library is not found
     */
    private static List<String> getUriForLibrary(String libId) {
        // Finds the library wrapper with the given id, then the registry project with the same id,
        // and collects the distinct namespace URIs of that project's fragments for the wrapper's
        // xsp-config files. Returns null when the library, its config files, the registry or the
        // project is missing, and may return an empty list.
        List<LibraryWrapper> libraries = LibraryServiceLoader.getLibraryList();
        LibraryWrapper libWrap = null;
        if (libraries != null) {
            for (LibraryWrapper w : libraries) {
                if (StringUtil.equals(libId, w.getLibraryId())) {
                    libWrap = w;
                    break;
                }
            }
        }
        FacesRegistry reg = StandardRegistryMaintainer.getStandardRegistry();
        if (libWrap != null && libWrap.getFacesConfigFiles() != null && reg != null) {
            List<FacesProject> projs = reg.getProjectList();
            if (projs != null) {
                for (FacesProject p : projs) {
                    if (StringUtil.equals(libId, p.getId())) {
                        List<String> uriList = new ArrayList<String>();
                        for (String xspConfig : libWrap.getXspConfigFiles()) {
                            FacesLibraryFragment fragment = p.getFile(xspConfig);
                            // Several xsp-config files can share a namespace, so each URI is added
                            // once; for fragments with URIs u1, u1, u2 the list is [u1, u2].
                            if ((fragment != null) && !uriList.contains(fragment.getNamespaceUri())) {
                                uriList.add(fragment.getNamespaceUri());
                            }
                        }
                        return uriList;
                    }
                }
            }
        }
        return null;
    }
}
