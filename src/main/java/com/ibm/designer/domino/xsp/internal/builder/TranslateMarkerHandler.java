package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.util.DesignMarkerManager;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.LogicalPage;
import com.ibm.xsp.page.translator.PhysicalPage;
import com.ibm.xsp.page.translator.TranslateErrorHandler;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Simple implementation for adding localization and version warning markers. 
 * 
 *
 */
public class TranslateMarkerHandler extends TranslateErrorHandler {

    /**
     * Supplies page details, properties file lists and version option text for messages.
     */
    private XspProjectDetails project;
    /**
     * Never reset, so one localization warning is produced for the life of this object.
     */
    private boolean localizationWarningAddedForProject = false;

    public TranslateMarkerHandler(XspProjectDetails projectFile) {
        project = projectFile;
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleMissingResource(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage)
     */
    @Override
    public void handleMissingResource(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        // The missing, changed, new and wrong-text callbacks all take the same path.
        addLocalizationWarning(logicalPage, physicalPage, locale, packageItem);
    }

    private void addLocalizationWarning(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        // Just print one localization warning per project
        if (localizationWarningAddedForProject) {
            return;
        }
        // Set before any lookup, so even if a later step throws, no second localization warning is
        // attempted.
        localizationWarningAddedForProject = true;
        String pageName = logicalPage.getPageName();
        XspPageDetails details = project.getPageDetails(pageName);
        // physicalPage is used here without a null check, so these callbacks need one; its logical
        // index selects the parsed file name for that page variant.
        int index = physicalPage.getLogicalIndex();
        XspProjectDetails.ParsedName parsedName = details.getPageName(index);

        // Built from the page's parsed name fields with the callback's locale added; its text
        // fills the first slot of the message.
        XspProjectDetails.ParsedName localizedPageName = new XspProjectDetails.ParsedName(
                parsedName.pageName, parsedName.pagePlatformId, locale,
                parsedName.pagePlatformAlias, 2);
        String properties = localizedPageName.toString();

        String name = ResourceHandler
                .getString("TranslateMarkerHandler.XPagelocalizationpropertyfilesare");//$NON-NLS-1$

        String message = StringUtil.format(name, new Object[] { properties,
                packageItem });

        addMarkerWarning(logicalPage, physicalPage, locale, message);
    }

    private void addVersionWarning(LogicalPage logicalPage,
            PhysicalPage physicalPage, String minimumVersion,
            FacesInstance classInstance, String propertyName) {
        String pageName = logicalPage.getPageName();
        XspPageDetails details = project.getPageDetails(pageName);
        // A missing physical page falls back to the page's main index.
        int index = physicalPage != null ? physicalPage.getLogicalIndex()
                : details.getMainPageIndex();
        // Converts the runtime version into the option text shown in the message.
        String minimumVersionOption = project
                .convertVersionRuntimeToOptions(minimumVersion);

        String sourceId = null;
        String messageString;
        if (propertyName != null) {
            // Collection and map properties have no single item, so the tag's own reference id is
            // used; other properties use their item's id.
            if (classInstance.isCollection(propertyName)
                    || classInstance.isMap(propertyName))
                sourceId = classInstance.getSourceReferenceId();
            else
                sourceId = classInstance.getItem(propertyName)
                        .getSourceReferenceId();
            messageString = ResourceHandler
                    .getString("TranslateMarkerHandler.Tagpropertyisnotsupoortedinthisversion"); //$NON-NLS-1$
            messageString = StringUtil.format(messageString,
                    new Object[] { propertyName, classInstance.getTagRef(),
                            minimumVersionOption });
        } else {
            // With no property name the whole tag is reported, using the tag's reference id.
            sourceId = classInstance.getSourceReferenceId();
            messageString = ResourceHandler
                    .getString("TranslateMarkerHandler.Tagisnotsupportedinthisversion"); //$NON-NLS-1$
            messageString = StringUtil.format(messageString,
                    new Object[] { classInstance.getTagRef(),
                            minimumVersionOption });
        }
        // Reported with error severity.
        addMarker(details, index, sourceId, messageString,
                IMarker.SEVERITY_ERROR);
    }

    /**
     * Add a  marker with the indicated severity to the file indicated by the details object
     * with the message string that is the insertion object.
     * 
     * @param details XspPageDetails object giving the file name target
     * @param pageIndex the logical page index
     * @param pageReferenceId the reference id of the tag
     * @param messageString the string message item
     * @param severity
     *            "SEVERITY" should be any of IMarker.SEVERITY_ERROR, IMarker.SEVERITY_WARNING and IMarker.SEVERITY_INFO.  
     */
    protected void addMarker(XspPageDetails details, int pageIndex,
            String pageReferenceId, String messageString, int severity) {
        // Delegates to the validation handler; note that the page index moves to the last
        // argument.
        XSPDeserialValidationHandler.addMarker(details, pageReferenceId,
                messageString, severity, pageIndex);
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleMissingChangedResource(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage)
     */
    @Override
    public void handleMissingChangedResource(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        addLocalizationWarning(logicalPage, physicalPage, locale, packageItem);
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleMissingNewResource(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage)
     */
    @Override
    public void handleMissingNewResource(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        addLocalizationWarning(logicalPage, physicalPage, locale, packageItem);
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleTranslationOfWrongText(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage)
     */
    @Override
    public void handleTranslationOfWrongText(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        addLocalizationWarning(logicalPage, physicalPage, locale, packageItem);
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleTagVersionGreaterThanMinimum(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage, java.lang.String, com.ibm.xsp.page.parse.types.FacesInstance)
     */
    @Override
    public void handleTagVersionGreaterThanMinimum(LogicalPage logicalPage,
            PhysicalPage physicalPage, String minimumVersion,
            FacesInstance classInstance) {
        addVersionWarning(logicalPage, physicalPage, minimumVersion,
                classInstance, null);
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handlePropertyVersionGreaterThanMinimum(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage, java.lang.String, com.ibm.xsp.page.parse.types.FacesInstance, java.lang.String)
     */
    @Override
    public void handlePropertyVersionGreaterThanMinimum(LogicalPage logicalPage,
            PhysicalPage physicalPage, String minimumVersion,
            FacesInstance classInstance, String propertyName) {
        addVersionWarning(logicalPage, physicalPage, minimumVersion,
                classInstance, propertyName);
    }
    /* (non-Javadoc)
     * @see com.ibm.xsp.page.translator.TranslateErrorHandler#handleWarning(com.ibm.xsp.page.translator.LogicalPage, com.ibm.xsp.page.translator.PhysicalPage)
     */
    @Override
    protected void handleWarning(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String packageItem) {
        // The message names the page and the package item.
        String name = ResourceHandler
                .getString("TranslateMarkerHandler.Issuegeneratingjavafilefor01");//$NON-NLS-1$
        String pageName = logicalPage.getPageName();
        String message = StringUtil.format(name, new Object[] { pageName,
                packageItem });

        addMarkerWarning(logicalPage, physicalPage, locale, message);
    }

    /**
     * @param logicalPage
     * @param physicalPage
     * @param locale
     * @param message
     */
    protected void addMarkerWarning(LogicalPage logicalPage,
            PhysicalPage physicalPage, String locale, String message) {
        IFile ifile = null;
        String pageName = logicalPage.getPageName();
        // With a locale, the properties details list is indexed by the physical page's logical
        // index. Each entry is a list of properties file details, and the first whose parsed
        // locale equals the given locale supplies the file.
        if (locale != null) {
            List<?> propertiesList = project
                    .getPropertiesDetails(pageName);
            if (propertiesList != null) {
                List<?> list = (List<?>) propertiesList.get(physicalPage.getLogicalIndex());
                if (list != null) {
                    for (Iterator<?> iterator = list
                            .iterator(); iterator.hasNext();) {
                        XspProjectDetails.XspPropertiesDetails details = (XspProjectDetails.XspPropertiesDetails) iterator.next();
                        if (locale.equals(details.parsedName.locale)) {
                            ifile = details.propsFile;
                            break;
                        }
                    }
                }
            }
        }
        // If a props file was not found then try to mark at the page file if possible
        if (ifile == null) {
            // With no matching properties file, the physical page's file is used; without a
            // physical page, the main page file is used.
            if (physicalPage != null) {
                XspPageDetails details = project.getPageDetails(pageName);
                ifile = details.getPageFile(physicalPage.getLogicalIndex());
            } else {
                XspPageDetails details = project.getPageDetails(pageName);
                int index = details.getMainPageIndex();
                // An index of -1 means no main page, so the file stays null and the warning is
                // only logged.
                if (-1 != index) {
                    ifile = details.getPageFile(index);
                }
            }
        }
        addMarkerWarning(ifile, pageName, message);
    }

    protected void addMarkerWarning(IFile file, String pageName, String message) {
        // With no target file the warning cannot be placed and is logged instead.
        if (file == null) {
            logCouldNotCreateMarker(pageName, message, null);
        } else {
            int severity = IMarker.SEVERITY_WARNING;
            try {
                // The marker type id is fixed; the third argument is passed as an empty string.
                IMarker fMarker = DesignMarkerManager.createDesignerMarker(
                        file,
                        "com.ibm.designer.domino.ide.resources.designerproblem", //$NON-NLS-1$
                        ""); //$NON-NLS-1$ 
                fMarker.setAttribute(IMarker.MESSAGE, message);
                fMarker.setAttribute(IMarker.SEVERITY, severity);
                int line = 1;
                fMarker.setAttribute(IMarker.LINE_NUMBER, new Integer(line));
            } catch (CoreException ex) {
                // A failed marker creation is logged along with its exception and not rethrown.
                logCouldNotCreateMarker(pageName, message, ex);
            }
        }
    }

    private void logCouldNotCreateMarker(String pageName, String message,
            CoreException ex) {
        // The localized log message is fetched only when warnings are enabled.
        if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
            String logMessage = ResourceHandler
                    .getLoggingString("warn.TranslateMarkerHandler.CouldNotCreateMarker");//$NON-NLS-1$
            DesignerLoggerAdapter.XPAGES_LOG.warnp(this,
                    "logCouldNotCreateMarker", ex, //$NON-NLS-1$
                    logMessage, new Object[] { pageName, message });
        }
    }
}
