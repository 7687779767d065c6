package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorLogger;

import java.io.InputStream;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;

/**
 * This code will read the XSP files from the resource set and return
 * a DOM document that can provide line numbers for all included XML
 * elements. This will result in a DOM document for each page.
 * 
 */
public class XSPDomDocHandler implements IXSPBuilderHandler {

    @Override
    public void doBuild(XspProjectDetails projectDetails, XspPageDetails pageDetails, IProgressMonitor monitor) {
        // The counter stays in step with the order of getAllPageFiles(), so every per-page call
        // addresses the same slot in pageDetails for this file.
        int pageNum = 0;
        for (IFile page : pageDetails.getAllPageFiles()) {
            buildSinglePage(page, pageDetails, pageNum);

            pageNum++;
        }
        // Indicate that we have read the source, so we can report the value
        monitor.worked(20);
    }

    @Override
    public void clean(IProject project, IProgressMonitor monitor) {

    }
    
    /** 
     * Loads the DOM document of the file without creating any markers.
     * @param file
     * @throws CoreException
     * @throws XMLException
     */
    public static Document loadDocWithoutErrorHandling(final IFile file)
            throws CoreException,
                XMLException {
        // Held outside the try so the finally block can close it; StreamUtil.close is given null
        // when getContents throws.
        InputStream pageStream = null;
        try {
            pageStream = file.getContents(true);
            // Parse failures propagate to the caller as XMLException and no marker is created; the
            // stream is still closed.
            return NodeLocationFinder.getInstance().createDocumentWithLocations(pageStream);
        } finally {
            StreamUtil.close(pageStream);
        }
    }

    /**
     * Reads in the DOM document for the given page.
     * 
     * @param page
     * @param pageDetails
     * @param pageNum
     */
    public void buildSinglePage(IFile page, XspPageDetails pageDetails, int pageNum) {
        InputStream pageStream = null;
        Document pageDocument = null;

        try {
            // Passing true forces reading even when the workspace copy is out of sync with the
            // file system.
            pageStream = page.getContents(true);
        } catch (CoreException e) {
            handleCouldNotReadPage(page, pageDetails, pageNum, e);
            // No document is stored for this page, so it keeps whatever document slot state it
            // already had.
            return;
        }

        try {
            pageDocument = NodeLocationFinder.getInstance().createDocumentWithLocations(pageStream);
        } catch (XMLException e) {
            // A SAXParseException cause carries a line and column, so it becomes a positioned
            // marker; any other cause only gets a page-level marker.
            if (e.getCause() instanceof SAXParseException) {
                handleSaxException(pageDetails, (SAXParseException) e.getCause(), pageNum);
                return;

            } else {
                handleCouldNotParsePage(page, pageDetails, pageNum, e);
                return;
            }
        } finally {
            // Runs on both success and the early returns above, so the stream is closed on every
            // parse path.
            StreamUtil.close(pageStream);
        }

        // Mark the page as having a valid document that can later be used
        pageDetails.setDocument(pageDocument, pageNum);
    }

    /**
     * Logs and creates an error marker to indicate that the page could not be read from disk.
     * 
     * @param page
     * @param pageDetails
     * @param pageNum
     * @param e
     */
    private void handleCouldNotReadPage(IFile page, XspPageDetails pageDetails, int pageNum, CoreException e) {
        if (XFacesEditorLogger.get().isWarnEnabled()) {
            String resMsg = ResourceHandler.getLoggingString("warn.XSPDomDocHandler.Couldnotreadthefile01"); //$NON-NLS-1$
            XFacesEditorLogger.get().warnp(this, "handleCouldNotReadPage", e, resMsg, //$NON-NLS-1$
                    new Object[] { page.getFullPath(), e.getLocalizedMessage() });
        }

        String msg = ResourceHandler.getString("XSPDomDocHandler.Couldnotreadthefile01"); //$NON-NLS-1$
        // The marker has no line or character range, only the page it belongs to.
        pageDetails.createXSPMarker(StringUtil.format(msg, new Object[] { page.getFullPath(), e.getLocalizedMessage() }), pageNum);
    }

    /**
     * Logs and creates an error marker to indicate that the page could not be parsed in to a DOM document.
     * 
     * @param page
     * @param pageDetails
     * @param pageNum
     * @param e
     */
    private void handleCouldNotParsePage(IFile page, XspPageDetails pageDetails, int pageNum, XMLException e) {
        // Log that this page could not be parsed
        if (XFacesEditorLogger.get().isWarnEnabled()) {
            String resMsg = ResourceHandler.getLoggingString("warn.XSPDomDocHandler.Couldnotparsethefile01"); //$NON-NLS-1$
            XFacesEditorLogger.get().warnp(this, "handleCouldNotParsePage", e, resMsg, //$NON-NLS-1$
                    new Object[] { page.getFullPath(), e.getLocalizedMessage() });
        }

        String msg = ResourceHandler.getString("XSPDomDocHandler.Couldnotparsethefile01"); //$NON-NLS-1$
        pageDetails.createXSPMarker(StringUtil.format(msg, new Object[] { page.getFullPath(), e.getLocalizedMessage() }), pageNum);
    }

    /**
     * Creates a marker that contains source reference information based on a SaxException.
     * 
     * @param pageDetails
     * @param e
     * @param pageNum
     */
    private void handleSaxException(XspPageDetails pageDetails, SAXParseException e, int pageNum) {
        // Convert the line number to zero base
        int line = e.getLineNumber() - 1;
        String msg = e.getLocalizedMessage();

        // -1 is kept for both offsets when there is no text buffer or the line lookup fails, so
        // the marker then carries only the line.
        int firstChar = -1;
        int lastChar = -1;

        // Do this in a nice try block to handle the
        // case where the sax location is wrong.
        ITextFileBuffer buffer = pageDetails.getTextFileBuffer(pageNum);

        if (buffer != null) {
            IDocument lineBuffer = buffer.getDocument();
            try {
                // SAX lines are 1-based; a line of 0 or below, or past the end, makes this throw
                // BadLocationException.
                int lineOffset = lineBuffer.getLineOffset(line);
                // Adds the column as reported by the parser; for example line offset 120 and
                // column 7 give 127.
                firstChar = lineOffset + e.getColumnNumber();
                // The range runs to the end of the line, including its delimiter as reported by
                // getLineLength.
                lastChar = lineOffset + lineBuffer.getLineLength(line);
            } catch (BadLocationException ex) {
                // handle invalid line number from SAX Parser
                if (XFacesEditorLogger.get().isTraceDebugEnabled()) {
                    IFile pageFile = pageDetails.getPageFile(pageNum);
                    if (pageFile != null) {
                        String debugMsg = "Invalid line number in the " + SAXParseException.class.getName() //$NON-NLS-1$
                                + " while parsing the file " //$NON-NLS-1$
                                + pageFile.getFullPath() + "."; //$NON-NLS-1$
                        XFacesEditorLogger.get().traceDebugp(this, "handleSaxException", ex, debugMsg, new Object[0]); //$NON-NLS-1$
                    }
                }
            }
        }

        // Add the marker
        pageDetails.createXSPMarker(msg, line, firstChar, lastChar, IMarker.SEVERITY_ERROR, pageNum);
    }
}
