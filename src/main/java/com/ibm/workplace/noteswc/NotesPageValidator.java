package com.ibm.workplace.noteswc;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Decides whether a Notes-backed page can be shown and, when it cannot, which bundled HTML error
 * page to show instead.
 */
public class NotesPageValidator {

  /**
   * Static mutable state shared by every validator instance.
   */
  public static String s_notesPageModelID = null;
  /**
   * flag used to keep track of the Notes client having exited
   *
   */
  public static boolean s_notesExited = false;

  public NotesPageValidator() {
	  
  }

  private String _errorPageToDisplay = null;
  private static final String HTML_DIRECTORY = "$nl$/html/"; //$NON-NLS-1$
  //These files are used as error pages
  private static final String ERR_PAGE_NO_ACCESS = "errorPageNoAccess.html"; //$NON-NLS-1$
  private static final String ERR_PAGE_NO_NOTES = "errorPageNoNotes.html"; //$NON-NLS-1$
  private static final String ERR_PAGE_WRONG_OS = "errorPageWrongOS.html"; //$NON-NLS-1$
  private static final String ERR_PAGE_WRONG_NOTES = "errorPageWrongNotes.html"; //$NON-NLS-1$
  private static final String ERR_PAGE_NOTES_ALREADY_LOADED = "errorPageNotesAlreadyLoaded.html"; //$NON-NLS-1$
  public static final String ERR_PAGE_NOTES_EXITED = "errorPageNotesExited.html"; //$NON-NLS-1$
  /**
   * Private method used to store the appropriate 'errorPage' to be displayed if Notes
   * is not available, etc.
   *
   * @param errorPage - String
   */
  private void setErrorPageToDisplay(String errorPage) {
    _errorPageToDisplay = errorPage;
  }

  /**
   * Private method used to get the error page to display, if any
   *
   * @return String describing the error page, or null if none
   */
  private String getErrorPageToDisplay() {
    return _errorPageToDisplay;
  }

  /**
   * Private method used to check if Notes Policy is enabled.
   *
   * @return true for now
   */
  private boolean isNotesPolicyEnabled() {
    boolean bEnabled = true;
    return bEnabled;
  }

  /**
   * Public method used to determine if the environment is suitably configured to permit
   * this page to be rendered, i.e. that Notes has not exited, the Notes client is
   * installed and is of the supported version, and that Notes Policy is enabled.
   *
   * Note that if the check fails the error page to display, and that is
   * retrieved using getErrorPageToDisplay() will be set to one of the above static
   * strings in this class.
   *
   * @return true if the page can be rendered, false otherwise
   */
  public boolean canRender() {
    // The error page is reset first so that an outcome from an earlier call never leaks into this
    // one.
    boolean bCanRender = true;
    _errorPageToDisplay = null;

    NotesBootstrap bootstrap = NotesBootstrap.getNotesBootstrap();

    // An exited client takes precedence over every other check, even when no bootstrap is
    // available.
    if(s_notesExited){
    	bCanRender = false;
    	setErrorPageToDisplay(ERR_PAGE_NOTES_EXITED);
	}
    else if (bootstrap != null){
    	// Always passes today, because isNotesPolicyEnabled returns true.
    	if (!isNotesPolicyEnabled()){
    		bCanRender = false;
    		setErrorPageToDisplay(ERR_PAGE_NO_ACCESS);
    	}
    	else if (!bootstrap.isNotesClientInstalled()){
    		bCanRender = false;
    		setErrorPageToDisplay(ERR_PAGE_NO_NOTES);
    	}
      else if (bootstrap.isNotesClientSupportedVersion() && 
                NotesNativeCalls.isCorrectNotesVersion()){
      	bCanRender = true;
      	setErrorPageToDisplay(null);
      }
      else {
        bCanRender = false;
        // 1010: the Notes DLLs are already loaded
        if(NoteswcPlugin.getNegotiationStatus() == 1010){
          setErrorPageToDisplay(ERR_PAGE_NOTES_ALREADY_LOADED);
        }
        else{
          setErrorPageToDisplay(ERR_PAGE_WRONG_NOTES);
        }
      }      
    }
    else{
      if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
        NotesWcLogger.get().finest("Failed to obtain instance of NotesBootstrap");
      }
      bCanRender = false;
      setErrorPageToDisplay(ERR_PAGE_WRONG_NOTES);
    }

    if (NotesWcLogger.get().isLoggable(Level.FINEST)){
       NotesWcLogger.get().finest("canRender = "+bCanRender+
                                  " errorPageToDisplay set to "+
                                  getErrorPageToDisplay());
    }

    return bCanRender;

  }

  /**
   * Accessing the URL while Notes has exited triggers a restart as a side effect. Returns null
   * when canRender set no error page.
   */
  public String getUrl() {
	  
	  if (s_notesExited){
		  NoteswcPlugin.reStartNotes();
	  }
	  
    if (getErrorPageToDisplay() == null){
      return null;
    }
	  
    String path = getUrl(getErrorPageToDisplay());
    
    return path;
  }
  
  /**
   * Public method used to return a URL as a String, that is suitable for handling
   * by an Eclipse browser.  This method does not verify that the environment is suitably
   * configured to permit any page to be displayed in the browser.  To do this, the
   * <code>canRender</code> method should be consulted first with a call to it's
   * <code>getErrorPageToDisplay()</code>
   *
   * @return String suitable for use in an Eclipse browser or null
   * if/when the requested html file cannot be loaded or resolved.
   */
  public static String getUrl(String errorPage) {
    //answer with a relative path
    //the path is only used to get the URL
	String path = HTML_DIRECTORY + errorPage;
    // "$nl$" lets Platform.find pick a locale-specific copy of the page from the bundle; null is
    // returned if the file is absent.
    URL urlPath = Platform.find(NoteswcPlugin.getDefault().getBundle(), new Path(path));
    if (urlPath == null) return null;

    //resolve protocol of URL, this is not the full path to the file, we must separate
    path = urlPath.getPath();
    try {
      // If resolving fails, the unresolved bundle URL is kept and returned.
      urlPath = Platform.resolve(urlPath);
    }
    catch (IOException e) {
        if (NotesWcLogger.get().isLoggable(Level.FINEST)){
          NotesWcLogger.get().finest("IO Exception in resolving error page URLPath: "+ urlPath);
        }
    }
    path = urlPath.toString();

    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
      NotesWcLogger.get().finest("Returning error page's url as: "+ path);
    }

    return path;
  }
 
}
