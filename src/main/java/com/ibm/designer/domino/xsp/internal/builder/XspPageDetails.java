package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.util.DesignMarkerManager;
import com.ibm.xsp.page.parse.ComponentElement;
import com.ibm.xsp.util.NullArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;

/**
 * Represents an xsp page.
 *
 */
public class XspPageDetails {

    public static final String XSP_EDITOR_ID = "";

    private XspProjectDetails _project;
    private final IProgressMonitor monitor;

    private final ArrayList<IFile> _pageFile=new ArrayList<IFile>(); // The IFile of this page.
    private final ArrayList<XspProjectDetails.ParsedName> _pageNames=new ArrayList<XspProjectDetails.ParsedName>(); // The parse file names.
    private ArrayList<String[]> _extensions=new ArrayList<String[]>(); // An array of all the extension associated with this page.
    private ArrayList<String> _allPageNames=new ArrayList<String>(); // The name suffixes of all the files of this page.
    private ArrayList<ITextFileBuffer> _textFileBuffer;             //array of text files
    private Document[] _document;             // The Document of this page.
    private ComponentElement[] _pageRoot;     // The page root ComponentElement.
    private String _pageName;                      // All these files will have the same name.
    private int[] _errorCount;                // Each file can have a seperate error count.
    private int _mainPageIndex = -1;      //index to err page, default is first
    private boolean _hasMainPageBeenSet = false;
    private boolean _hasBeenBuilt = false;          //finished parsing
    private Properties[] _propertiesFromSource;     // Content properties found in source pragma

    /**
     * Creates a new XspPageDetails with an associated project.
     * @param project
     * @param monitor 
     */
    public XspPageDetails(XspProjectDetails project, IProgressMonitor monitor) {
        this._project = project;
        this.monitor=monitor;
        // The field is assigned before the null check, but the constructor throws anyway, so no
        // instance with a null project escapes.
        if (null == project)
            throw new NullArgumentException(XspProjectDetails.class);
    }

    //
    // ---- internal methods ----
    //
    private void initializeArrays(int nbr) {
        // Each array is indexed in step with _pageFile, so index i in any of them refers to the
        // same file.
        this._document = new Document[nbr];
        this._pageRoot = new ComponentElement[nbr];
        this._errorCount = new int[nbr];
        this._pageFile.ensureCapacity(nbr);
        this._propertiesFromSource = new Properties[nbr];
    }
    
    //
    // ---- end internal methods ----
    //
    
    //
    // ---- Diagnostics ----
    //
    /**
     * Increment the error count for this page.
     */
    public void incErrorCount(int index) {
        // Keep track of error. Some times we just do an XSP Marker, this is used
        // to increment the error count.
        this._errorCount[index]++;
    }

    public Document getDocument(int index) {
        return this._document[index];
    }
    public Document[] getAllDocuments() {
        return this._document;
    }

    /**
     * Return the error count associated with this page.
     *
     * @return
     */
    public int getErrorCount(int index) {
        return this._errorCount[index];
    }
    
    //
    // ---- end Diagnostics ----
    //

    //
    // ---- Properties ----
    //
    public IFile getPageFile(int index) {
        return this._pageFile.get(index);
    }
    public List<IFile> getAllPageFiles() {
        return this._pageFile;
    }

    public void setDocument(Document document, int index) {
        this._document[index] = document;
    }

    public ComponentElement getPageRoot(int index) {
        return this._pageRoot[index];
    }
    public ComponentElement[] getAllPageRoots() {
        return this._pageRoot;
    }

    /**
     * Set the page root
     *
     * @param root
     */
    public void setPageRoot(ComponentElement root, int index) {
        this._pageRoot[index] = root;
    }

    /**
     * Create a Marker for this page.
     *
     * @param message
     */
    public void createXSPMarker(String message) {
        // Falls back to the first file when no main file was found; with no files at all the error
        // is only logged, since there is nothing to attach a marker to.
        int index=getMainPageIndex();
        if(-1 == index){
            List files=getAllPageFiles();
            if(null == files || files.isEmpty()){
                if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                     String s = ResourceHandler.getLoggingString("err.XspPageDetails.Anerroroccurredintheproject01");
                     DesignerLoggerAdapter.XPAGES_LOG.errorp(this, "createXSPMarker", s, new Object[] {_project.getId(), message});
                }
                return;
            }
            index=0;
        }
        createXSPMarker(message, index);
    }
    public void createXSPMarker(String message, int index) {
        // The error is counted before the null check on the file, so the count rises even when no
        // marker can be created.
        incErrorCount(index);
        
        IFile file=getPageFile(index);
        if(null == file)
            return;
        
        try {
            IMarker marker=DesignMarkerManager.createDesignerMarker(file, "com.ibm.designer.domino.ide.resources.designerproblem", ""); //$NON-NLS-1$
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            // Without position details the marker is placed on line 1.
            marker.setAttribute(IMarker.LINE_NUMBER, Integer.valueOf(1));
        } catch (CoreException e) {
        	logCouldNotCreateMarker(file, message, e);
        }
        
    }
    private void logCouldNotCreateMarker(IFile file, String message, CoreException e) {
        if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
            String s = ResourceHandler.getLoggingString("warn.XspPageDetails.CouldNotCreateMarker");
            DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "logCouldNotCreateMarker", e, s, new Object[] {file, message});
        }
    }
    
    
    public void createXSPMarker(String message, int line, int charStart, int charEnd, int severity, int index) {
        
        IFile file=getPageFile(index);
        if(null == file)
            return;
        
        try {
        	IMarker marker=DesignMarkerManager.createDesignerMarker(file, "com.ibm.designer.domino.ide.resources.designerproblem", ""); //$NON-NLS-1$
            marker.setAttribute(IMarker.MESSAGE, message);
            // Only error severity raises the error count; any other severity value is recorded as
            // a warning.
            if(IMarker.SEVERITY_ERROR == severity){
                incErrorCount(index);
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
            }else{
                marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
            }
            // The incoming line is zero-based while IMarker.LINE_NUMBER is one-based, so line 0
            // becomes 1.
            marker.setAttribute(IMarker.LINE_NUMBER, Integer.valueOf(line+1));
            // -1 means no character range is known, and the attribute is then left unset.
            if (charStart != -1) marker.setAttribute(IMarker.CHAR_START, Integer.valueOf(charStart));
            if (charEnd   != -1) marker.setAttribute(IMarker.CHAR_END,   Integer.valueOf(charEnd));
        } catch (CoreException e) {
        	logCouldNotCreateMarker(file, message, e);
        }
        
    }
    

    /**
     * Clears all markers for this page.
     */
    public void clearMarkers() {
        for(IFile file:_pageFile){
            if(null == file) continue;
            DesignMarkerManager.removeProblemsFor(file, "com.ibm.designer.domino.ide.resources.designerproblem"); //$NON-NLS-1$
        }
    }
    
    //
    // ---- end Properties ----
    //
    
    //
    // ---- construction support methods ----
    //
    public void addPage(IFile file, XspProjectDetails.ParsedName parsedName){
        // The first file added sets the page name that every later file must share; later files
        // must also have parsed type 1, otherwise IllegalArgumentException is thrown.
        if(0 == _pageFile.size()){
            _pageName=parsedName.pageName;
        }else{
            if(!_pageName.equals(parsedName.pageName))
                throw new IllegalArgumentException();
            if(1 != parsedName.type)
                throw new IllegalArgumentException();
        }
        // A file with neither platform id nor locale is the main file; if several qualify, the
        // last one added wins.
        if((StringUtil.isEmpty(parsedName.pagePlatformId))
                && (StringUtil.isEmpty(parsedName.locale))){
            _mainPageIndex=_pageFile.size();
            _hasMainPageBeenSet=true;
        }
        
        _pageFile.add(file);
        _pageNames.add(parsedName);
        
        String[] ext={parsedName.pagePlatformId, parsedName.locale};
        _extensions.add(ext);
        
        // Builds the suffix from platform alias then locale, each prefixed with '_', for example
        // "_alias_fr"; the main file gets "".
        StringBuffer pageName=new StringBuffer("");
        concatExtension(pageName, parsedName.pagePlatformAlias);
        concatExtension(pageName, parsedName.locale);
        
        _allPageNames.add(pageName.toString());
    }
    private void concatExtension(StringBuffer pageName, String extNbr) {
        // Only the exact empty string is skipped, so a null part would be appended as "_null".
        if(!"".equals(extNbr))
            pageName.append('_').append(extNbr);
    }

    public void close(){
        // The per-file arrays are sized from the number of files added so far, so close must
        // follow the last addPage and come before any indexed getter or setter of documents,
        // roots, error counts or properties; calling it again discards everything they held.
        initializeArrays(_pageFile.size());
        
    }

    public boolean hasBeenBuilt(){
        return _hasBeenBuilt;
    }

    public void setHasBeenBuilt(boolean built){
        _hasBeenBuilt=built;
    }

    public boolean hasMainPageBeenSet(){
        return _hasMainPageBeenSet;
    }

    /**
     * 
     * @param file
     * @return -1 if not found
     */
    public int findFile(IFile file){
        if(null == file)
            return -1;
        // Uses IFile.equals, so a different handle to the same resource is still found.
        return _pageFile.indexOf(file);
    }
    
    //
    // ---- construction ----
    //
    
    
    /**
     * Returns the TextFileBuffer for the requested page.
     * The TextFileBuffer will have been added if not done yet.
     * 
     * @param index
     * @return
     */
    public ITextFileBuffer getTextFileBuffer(int index){
        //
        // lazy load these only when asked for
        //
        ITextFileBuffer textBuffer=null;
        
        // The buffer list grows lazily to index+1 slots padded with null, so a request for index 3
        // on an empty list adds four nulls and then connects only slot 3; every other slot stays
        // null until asked for.
        if( (null == _textFileBuffer)
                || (index >= _textFileBuffer.size())){
           
            int nbr=index+1;
            if(null == _textFileBuffer)
                _textFileBuffer=new ArrayList<ITextFileBuffer>(nbr);
            else
                _textFileBuffer.ensureCapacity(nbr);
           
            // nbr becomes the number of missing slots: with three buffers already held and index
            // 5, nbr is 6-3=3.
            nbr=nbr-_textFileBuffer.size();
           
            //fill the extra slots with null
            while(nbr-- > 0){
               _textFileBuffer.add(null);
            }
        }else{
            textBuffer=_textFileBuffer.get(index);
        }
        
        // A null here means the slot is new or an earlier connect failed, so each call retries the
        // connection until it yields a buffer.
        if(null == textBuffer){
            IFile pageFile = getPageFile(index);
            textBuffer=connectToTextFileBuffer(pageFile, this.monitor);
            _textFileBuffer.set(index, textBuffer);
        }
        
        return textBuffer;
    }
    
    /**
     * 
     * @param file
     * @return the TextFileBuffer for this source file, null otherwise
     */
    private ITextFileBuffer connectToTextFileBuffer(IFile file, IProgressMonitor monitor){
        boolean connected=false;
        IPath path=file.getLocation();
        ITextFileBufferManager textFileBufferMgr=ITextFileBufferManager.DEFAULT;
        ITextFileBuffer buffer=null;
        try {
            // connected is set only after connect returns, so the catch disconnects only a
            // connection that was really made; a failure inside connect leaves nothing to release.
            textFileBufferMgr.connect(path, LocationKind.NORMALIZE, monitor);
            connected=true;
            buffer=textFileBufferMgr.getTextFileBuffer(path, LocationKind.NORMALIZE);
        } catch (CoreException e) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.warn(e, e.getLocalizedMessage());
            }
            // Reached when connect succeeded but getTextFileBuffer threw; the connection is
            // released so the manager's connect/disconnect count stays balanced and null is
            // returned.
            if(connected)
                disconnect(textFileBufferMgr, path, file);
        }
        return buffer;
    }
    
    /**
     * disconnect all the text buffers
     */
    public void disconnectAll(){
        
        if(null == _textFileBuffer)
            return;
        
        ITextFileBufferManager textFileBufferMgr=ITextFileBufferManager.DEFAULT;
        List list=_textFileBuffer;
        
        // Only non-null slots were connected, so only they are disconnected; slot positions match
        // _pageFile positions, which is why getPageFile(index) gives the right path.
        for(int index=0, size=list.size(); index < size; index++){
            if(null == list.get(index))
                continue;
            
            IFile file=getPageFile(index);
            IPath path=file.getLocation();
            disconnect(textFileBufferMgr, path, file);
        }
        //zap it
        _textFileBuffer=null;
    }
    
    private void disconnect(ITextFileBufferManager textFileBufferMgr, IPath path, IFile file){
        try{
            textFileBufferMgr.disconnect(path, LocationKind.NORMALIZE, monitor);
        }catch(CoreException e){
            if (DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.warnp(this, "disconnectTextFileBuffers", e, ResourceHandler.getString("XFacesBuilder.Problemdisconnectingthebuffer"), new Object[] {file});
            }
        }
    }
    
    //end TextFileBuffer
    
    public String getPageName(){
        return _pageName;
    }

    public XspProjectDetails.ParsedName getPageName(int index) {
        return _pageNames.get(index);
    }
    
    
    public int getNumberOfPages(){
        return _pageFile.size();
    }

    /**
     * Get the total error count associated with this page.
     * 
     * @return
     */
    public int getTotalErrorCount() {
        int result = 0;
        // Throws NullPointerException if close has not been called, because _errorCount is created
        // only there.
        for(int i = 0; i < _errorCount.length; i++) {
            result += _errorCount[i];
        }
        return result;
    }

    /**
     * @return the index of the main file in this page
     */
    public int getMainPageIndex(){
        return _mainPageIndex;
    }
    /**
     * @param index of the main file in this page
     */
    public void setMainPageIndex(int index){
        //select new main page
        _mainPageIndex=index;
    }

    /**
     * Get an array of all the extensions associated with this page.
     * @return
     */
    public List<String[]> getExtensions() {
        return _extensions;
    }
    /**
     * Get an array of all the page names associated with this page.
     * @return
     */
    public List<String> getAllPageNames() {
        return _allPageNames;
    }
    
    //
    // ---- end construction support methods ----
    //
    
    
    //
    // ---- Overrides ----
    //
    @Override
    public String toString(){
        // Falls back to the default Object text when no file has been added yet and the page name
        // is still null.
        String pageName=getPageName();
        if(null != pageName)
            return pageName;
        return super.toString();
    }

    public void setPropertiesFromSource(int index, Properties properties) {
        _propertiesFromSource[index] = properties;
    }
    public Properties getPropertiesFromSource(int index) {
        return _propertiesFromSource[index];
    }
    
}
