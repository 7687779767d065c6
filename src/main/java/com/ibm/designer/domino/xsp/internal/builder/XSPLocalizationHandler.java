package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XspEditorLogger;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.page.parse.MarkupTextElement;
import com.ibm.xsp.page.parse.SerializationUtil;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.parse.types.FacesItemInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.page.parse.types.PersistUtil;
import com.ibm.xsp.page.parse.types.PersistenceTreeContent;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesSimpleProperty;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * This loads in the localization files associated with an applications
 * 
 */
public class XSPLocalizationHandler implements IXSPBuilderHandler {

    /**
     * The platform line separator
     */
    private static String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

    /** Number of task will represent the number of pages */
    private static final int TASKS_PER_PAGE = 1;

    @Override
    public void doBuild(XspProjectDetails projectDetails, XspPageDetails pageDetails, IProgressMonitor monitor) {
        // Still reports the same 20 units as the full path so the parent monitor's total is
        // reached either way.
        if (!projectDetails.isUsePropertiesFiles()) {
            // We are not using properties files, so just report the work as done
            monitor.worked(20);
            return;
        }

        // First clear the old markers so it does not report more than once
        XSPCompilationHandler.clearPropertiesMarkers(projectDetails, pageDetails);

        // Read in from the pages
        int numPages = pageDetails.getNumberOfPages();
        // This handler's 20 units of parent work are split across the pages below.
        IProgressMonitor subMon = new SubProgressMonitor(monitor, 20);

        // One task for each page
        subMon.beginTask(ResourceHandler.getString("XSPLocalizationHandler.Readinglocalizedstringsfrompage"), //$NON-NLS-1$
                TASKS_PER_PAGE * numPages);
        
        for (int x = 0; x < numPages; x++) {
            buildSinglePage(projectDetails, pageDetails, subMon, x);
        }
        
        subMon.done();
    }

    /**
     * Collects the localizable strings of the page and stores them as
     * the page's properties from source. Pages without a root are skipped.
     * 
     * @param projectDetails
     * @param pageDetails
     * @param monitor
     * @param pageNum
     */
    private void buildSinglePage(XspProjectDetails projectDetails, XspPageDetails pageDetails, IProgressMonitor monitor, int pageNum) {
        // Get the page to read in the literal XML nodes
        ComponentElement pageRoot = pageDetails.getPageRoot(pageNum);
        // Pages whose DOM failed to load have no root; the progress tick keeps the task count
        // equal to the page count.
        if (pageRoot == null) {
            // We could not read this page, so skip it
            monitor.worked(TASKS_PER_PAGE);
            return;
        }

        // Do all the page work here
        final Properties propsMap = new Properties();

        // Read once per page so the anonymous visitor below can capture it as a final local.
        final boolean localizeComputedText = projectDetails.isLocalizeComputedField();

        PersistenceTreeBrowser browser = new PersistenceTreeBrowser();

        browser.addVisitor(new PersistenceTreeBrowser.PersistenceTreeVisitor(MarkupTextElement.class) {
            public void visit(PersistenceTreeContent persistenceTreeContent, MessageHandler msgService) {
                MarkupTextElement mte = (MarkupTextElement) persistenceTreeContent;
                // Keyed by source reference id; a later entry with the same id replaces the
                // earlier one.
                propsMap.put(mte.getSourceReferenceId(), mte.getText());
            }
        });

        browser.addVisitor(new LocalizablePropVisitor() {
            @Override
            public void visitItem(final FacesInstance parentInstance, MessageHandler msgContext, final FacesItemInstance item,
                    FacesProperty facesPropDef) {
                boolean localizable = false;
                if (facesPropDef instanceof FacesSimpleProperty) {
                    localizable = ((FacesSimpleProperty) facesPropDef).isLocalizable();
                    // Computed values are left out only when computed text is not being localized
                    // and the parent is a component.
                    if (localizable 
                            && !localizeComputedText
                            && parentInstance.isFacesDefinitionInstanceof(FacesComponentDefinition.class)) {
                        // we only check if we are localizing computed text for components
                        FacesComponentDefinition facesComponentDef = parentInstance.getFacesComponentDefinition();
                        if (SerializationUtil.isComputedFieldValue(facesComponentDef, facesPropDef)) {
                            localizable = false;
                        }
                    }
                }
                if (localizable) {
                    // Safe to treat as primitive because LocalizablePropVisitor only visits
                    // primitive item values.
                    FacesPrimitiveInstance localizableItem = PersistUtil.getAsPrimitive(item);
                    propsMap.put(localizableItem.getSourceReferenceId(), localizableItem.getValue());
                }
            }
        });

        browser.visitAll(pageRoot, null);
        
        // Stored even when empty, so a page with no localizable text still replaces any earlier
        // map.
        pageDetails.setPropertiesFromSource(pageNum, propsMap);

        monitor.worked(TASKS_PER_PAGE);
    }

    /**
     * Visits every FacesInstance and forwards each of its primitive-valued items to visitItem.
     */
    private abstract static class LocalizablePropVisitor extends PersistenceTreeBrowser.PersistenceTreeVisitor implements
            PersistenceTreeBrowser.FacesPropertyItemVisitor {

        public LocalizablePropVisitor() {
            super(FacesInstance.class);
        }

        @Override
        public void visit(PersistenceTreeContent persistenceTreeContent, MessageHandler msgService) {
            FacesInstance fi = PersistUtil.getAsInstance(persistenceTreeContent);
            forAllFacesItems(this, msgService, fi);
        }

        /**
         * Visits all the properties
         */
        public boolean isVisitItemProp(FacesProperty facesPropDef) {
            return true;
        }

        /**
         * Visits only primitive values
         */
        public boolean isVisitItemValue(FacesItemInstance item) {
            return PersistUtil.isPrimitiveValue(item);
        }
    }

    /**
     * This method will read the old comments that were in the properties file.
     * We can then save these values so the user does not loose all the work they
     * performed while creating comments for their properties files.
     * 
     * @param originalSettings
     * @return
     */
    public static String getOldComments(byte[] originalSettings) {
        // Null means there was no previous file contents, so there are no comments to keep.
        if (originalSettings == null) {
            return null;
        }

        StringBuilder comments = new StringBuilder();

        // Decoded with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(originalSettings)));

        try {
            String line = null;
            String bufferedLine = null;

            while ((line = br.readLine()) != null) {
                // Only the leading block of '#' lines counts; the first blank or non-comment line
                // ends it.
                if (line.length() == 0) {
                    // This is the end of the comments section,
                    // just exit
                    break;
                }

                if ('#' != line.charAt(0)) {
                    // This is not a comment line,
                    // just exit
                    break;
                }

                // Each line is written one iteration late, so the final comment line of the block
                // is dropped; with three comment lines only the first two are kept.
                if (bufferedLine != null) {
                    // Append the previous comment line
                    comments.append(bufferedLine).append(NEWLINE);
                }

                // Hold on to this line; the last comment line is never appended
                bufferedLine = line;

            }
        } catch (IOException e) {

        }

        // A block of one comment line yields nothing to append, so this returns null as for no
        // comments.
        if (comments.length() == 0) {
            return null;
        } else {
            return comments.toString();
        }
    }

    /**
     * This method will read in the contents of the file.
     * 
     * @param file
     * @return
     */
    public static byte[] readPropertiesContents(IFile file) {
        InputStream input = null;
        try {
            input = file.getContents(true);

            // Grows by copying on each read; an empty file returns a zero-length array, not null.
            byte[] ret = new byte[0];
            byte[] buff = new byte[1024];

            int count = input.read(buff);

            // read returns -1 at end of stream, which ends the loop.
            while (count > 0) {
                // need to resize our existing return value
                byte[] temp = new byte[ret.length + count];

                // Copy in the old data
                System.arraycopy(ret, 0, temp, 0, ret.length);

                // Copy in the new data
                System.arraycopy(buff, 0, temp, ret.length, count);
                ret = temp;

                // Read in the next buffer
                count = input.read(buff);
            }

            return ret;
        } catch (IOException e) {
            // The file could not be read, abort!
            handleProblemReadingProps(file, e);
            // Null tells callers the contents could not be read, as distinct from an empty file.
            return null;
        } catch (CoreException e) {
            // The file could not be read, abort!
            handleProblemReadingProps(file, e);
            return null;
        } finally {
            StreamUtil.close(input);
        }
    }
    
    /**
     * This method can be used to parse original byte array data or
     * read the properties from a target file.
     * @param file
     * @param originalSettings
     * @return
     */
    public static Properties readProperties(IFile file, byte[] originalSettings) {
        InputStream input = null;
        try {
            // When bytes are supplied the file is not read; it is still used for the log message
            // on failure.
            if (null == originalSettings) {
                // We need to read the contents out of the file
                input = file.getContents(true);
            } else {
                // We already have the contents
                input = new ByteArrayInputStream(originalSettings);
            }

            // Now that we have the file open, read in the file contents
            Properties ret = new Properties();
            // Properties.load reads ISO 8859-1 with escapes and throws IllegalArgumentException on
            // a malformed unicode escape, caught below.
            ret.load(input);

            return ret;

        } catch (IOException e) {
            // The file could not be read, abort!
            handleProblemReadingProps(file, e);
            return null;

        } catch (CoreException e) {
            // The file could not be read, abort!
            handleProblemReadingProps(file, e);
            return null;

        } catch (IllegalArgumentException e) {
            // The file contents are malformed, abort!
            handleProblemReadingProps(file, e);
            return null;

        } finally {
            StreamUtil.close(input);
        }
    }

    /**
     * Not really much that we can do here, but just log it.
     * 
     * @param file
     */
    private static void handleProblemReadingProps(IFile file, Exception e) {
        String msg = ResourceHandler.getString("XSPLocalizationHandler.Problemreadingapropertiesfilefora"); //$NON-NLS-1$
        msg = StringUtil.format(msg, new Object[] { e.getMessage() });

        // Log this information
        if (XspEditorLogger.BUILDER.isWarnEnabled()) {
            String resMsg = ResourceHandler.getLoggingString("warn.XSPLocalizationHandler.Couldnotreadthepropertiesfile0"); //$NON-NLS-1$
            // The message built above from the resource string is never shown; only the log entry
            // records the problem.
            XspEditorLogger.BUILDER.warnp(XSPLocalizationHandler.class, "readProperties", e, resMsg, new Object[] { file.getFullPath() }); //$NON-NLS-1$
        }
    }
    
    /**
     * Persists the new properties map to the target properties file. 
     * @param file The properties file
     * @param oldComments Any previous comments that already exist
     * @param newPropsMap The properties to persist
     * @param monitor An external progress monitor
     * @return TRUE if the properties file was created, else FALSE
     */
    public static boolean writeProperties(IFile file, String oldComments, Properties newPropsMap, IProgressMonitor monitor) {
        ByteArrayInputStream stream = null;
        try {
            stream = saveMapToStream(newPropsMap, oldComments);

            // We need to make sure that this file is syncrhonized before writting to it
            refreshFile(file);

            // Write to the file, or create it when it does not exist
            boolean force = true;
            boolean keepHistory = false;
            if (file.exists()) {
                file.setContents(stream, force, keepHistory, monitor);
                // False here means the file already existed and was overwritten, not a failure.
                return false;
            } else {
                file.create(stream, force, monitor);
            }

            return true;

        } catch (CoreException e) {
            if (XspEditorLogger.BUILDER.isWarnEnabled()) {
                String resMsg = ResourceHandler.getLoggingString("warn.XSPLocalizationHandler.Couldnotwritetothepropertiesfile0"); //$NON-NLS-1$
                XspEditorLogger.BUILDER.warnp(XSPLocalizationHandler.class, "writeProperties", e, resMsg, new Object[] { file.getFullPath() }); //$NON-NLS-1$
            }
            return false;

        } finally {
            // We want the resource tree to be in sync
            refreshFile(file);
        }
    }

    /**
     * Make sure the file system is synchronized with the resources tree.
     * Null is passed for the progress monitor.
     * 
     * @param file
     */
    private static void refreshFile(IFile file) {
        try {
            // Depth zero refreshes only this file, not any children.
            if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
                file.refreshLocal(IResource.DEPTH_ZERO, null);
            }
        } catch (CoreException e) {
            if (XspEditorLogger.BUILDER.isWarnEnabled()) {
                String resMsg = ResourceHandler.getLoggingString("warn.XSPLocalizationHandler.Couldnotrefreshthefile0"); //$NON-NLS-1$
                XspEditorLogger.BUILDER.warnp(XSPLocalizationHandler.class, "refreshFile", e, resMsg, new Object[] { file.getFullPath() }); //$NON-NLS-1$
            }
        }
    }

    /**
     * This will take a map of property key/values, and then write them out to
     * an input stream
     * 
     * @param propsMap
     * @param oldComment
     * @return
     */
    private static ByteArrayInputStream saveMapToStream(Properties propsMap, String oldComment) {
        ByteArrayOutputStream propsStream = new ByteArrayOutputStream();

        try {
            // Properties.store adds its own leading '#', so remove the leading '#'
            // and a trailing newline from the old comment
            if (!StringUtil.isEmpty(oldComment) && ('#' == oldComment.charAt(0))) {
                oldComment = oldComment.substring(1);
                int indexOfLastNewLine = oldComment.length() - NEWLINE.length();
                // The bounds check keeps startsWith from being given a negative offset when the
                // comment is shorter than the separator.
                if (indexOfLastNewLine >= 0 && oldComment.startsWith(NEWLINE, indexOfLastNewLine)) {
                    oldComment = oldComment.substring(0, indexOfLastNewLine);
                }
            }

            // Writing to an in-memory stream, so the IOException below is not expected.
            propsMap.store(propsStream, oldComment);
        } catch (IOException e) {
            // This will not happen
        }

        return new ByteArrayInputStream(propsStream.toByteArray());
    }

    @Override
    public void clean(IProject project, IProgressMonitor monitor) {

    }

}
