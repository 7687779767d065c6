package com.ibm.workplace.noteswc;

import com.ibm.content.operations.eclipse.api.EclipseUIContext;
import com.ibm.content.operations.eclipse.api.OpenAction;
import com.ibm.content.operations.registry.api.ActionHandler;
import com.ibm.content.operations.registry.api.COR;
import com.ibm.content.operations.registry.api.ContentIntrospector;
import com.ibm.rcp.ui.browser.launcher.BrowserLauncher;
import com.ibm.workplace.noteswc.util.NoteswcPluginUtil;
import com.ibm.workplace.noteswc.views.NotesViewHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.internal.Workbench;
import org.osgi.service.url.AbstractURLStreamHandlerService;

/**
 * Notes URL handler to open documents in Notes
 * This class focuses on taking URL "strings"
 *
 */
public class NotesURLHandler extends AbstractURLStreamHandlerService {

  /** Logger to record debugging information*/
  private static final Logger s_logger = NotesWcLogger.get();
  private static final String CLAZZ_NAME = NotesURLHandler.class.getName();
  private static final String PROTOCOL_SEPARATOR = "://"; //$NON-NLS-1$
  private static final String DEFAULT_PROTOCOL = "http";

  /**
   * Default constructor
   */
  public NotesURLHandler() {
  }

  /**
   * Opens a connection using the URL.
   */
  public URLConnection openConnection(final URL url) throws IOException {
      if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
          s_logger.finest("Entered in openConnection of NotesURLHandler with URL: "+url);
      }
      // The request is handed to Notes as a side effect; no connection is returned, so callers
      // receive null.
      handleURL(getNotesUrl(url));
      return null;
  }

  /**
   * This method sanitizes the URL received and gets the URL which can be opened in Notes
   */
  private String getNotesUrl(final URL url) {
    StringBuffer buffer = new StringBuffer(3); 
    buffer.append(url.getProtocol() + PROTOCOL_SEPARATOR);

    if (url.getHost()!=null) {
      buffer.append(url.getHost());
    }
    
    buffer.append(url.getPath());
    
    if (url.getQuery()!=null) {
      buffer.append("?"+url.getQuery());
    }
    
    if (s_logger.isLoggable(Level.FINEST)) {
      s_logger.finest("The NotesURL being returned is: "+buffer);
    }
    
    return buffer.toString();
  }

  /**
   * Open a new Notes view with the url
   * This method is for Notes URLs only, this will ignore all other URLs and not open a new view
   *
   * @param strURL - String representation of the URL to open
   */
  public void handleURL(String strURL) {
    if (strURL == null) return;
    // Only notes: URLs are opened; every other scheme is silently ignored.
    if (strURL.trim().toLowerCase(Locale.ENGLISH).startsWith("notes:")) {
      // pass null workplaceClient since that is only used for http urls
      final NotesViewContext context = new NotesViewContext(strURL, null);
      //isMailFrameset is set to true because if you open a notes file from a static link from within a notes mail item 
      // it opens up inside an iFrame. This happens irrespective of the client type.
      NotesViewHelper.createNotesView(context, true);
    }
  }//end handleURL(String)
  
  /**
   * Utility method for getting a correct Url
   * String to be used used by the browser
   * @param String path
   * @return String the correct Url path
   */
  private static String getDefProtocolUrl(String url){
  	int end = url.indexOf(PROTOCOL_SEPARATOR);
      if (end == -1) {
          //we have not protocol
          return DEFAULT_PROTOCOL + PROTOCOL_SEPARATOR + url;
      } 
  	//I already have a protocol 
  	return url;
  }//end getDefProtocolUrl
  
  /**
   * method to convert a RFC style url to a notes:// url
   * @param url
   * @return stripped off notes Url.
   */
  public static String getMappingUrl(String url, boolean considerFrameset) {
	  if (s_logger.isLoggable(Level.FINER)) {
		  s_logger.entering(CLAZZ_NAME, "getMappingUrl() with url: "+ url);
	  }
	  // Non-notes URLs pass through unchanged, while a null url goes on and fails parsing,
	  // returning null.
	  if ((url != null) && !(url.toLowerCase(Locale.ENGLISH).startsWith("notes:")))
	  {
		  return url;
	  }
	  
	  StringBuffer retUrl = null; 
	  
	  try{
		  URL notesUrl = new URL(url);
		  // adjust this for notes://host/db/file/view/doc
		  String path = notesUrl.getPath();
		  String query = notesUrl.getQuery();
		  if (query != null) {
			  // For openframeset views on ordinary paths, the last path segment is replaced by the
			  // view name after the final '='. For example /db/x with query
			  // openframeset&view=inbox gives /db/inbox.
			  if (query.indexOf("openframeset&view=") != -1) {
				  if(!path.endsWith("mailfs") 
						  && !path.endsWith("calendarfs") 
						  && !path.endsWith("todofs") 
						  && !path.endsWith("contacts&groups") 
						  && !path.endsWith("borderframe") ){
					  int pathLastIndex = path.lastIndexOf("/");
					  if ( pathLastIndex != -1 ){
							path = path.substring(0,pathLastIndex+1);
					  	}
					  path = path + query.substring(query.lastIndexOf("=") + 1);
				  } else{
					  // For the named framesets only the part before the first '&' is kept as the
					  // query; this assumes an '&' is present.
					  path = path +"?"+ query.substring(0,query.indexOf("&"));
				  }
			  } else {
				  path = path + "?" + query;
			  }
		  }
		  StringTokenizer st = new StringTokenizer(path, "/");
		  int numTokens = st.countTokens();
		  if(numTokens > 0){
			  retUrl = new StringBuffer(numTokens);
			  //some clients insert the public number in the path.
			  //Eg: notes://203.0.113.55//3e77ecad44131ec504256792003c6b03/74C19F9354534EBC6525765800568011/5f0cd9f992f8378c6525781100447c9e?OpenDocument
			  //One must just ignore it.
			  if (numTokens <= 2 && path.indexOf("//") == -1) {
				  retUrl.append("notes:///" + st.nextToken());
				  if(st.hasMoreTokens()){
					  // With considerFrameset set, the second segment is kept only when it names
					  // an openframeset and is dropped otherwise.
					  if(considerFrameset){
						  String frameset = st.nextToken().toLowerCase(Locale.ENGLISH);
						  //if the 3 rd level part is the frameset one we emit it.
						  if (frameset.indexOf("openframeset")  != -1){
							  retUrl.append("/" +frameset);
						  }
					  } else{
						  //normal case views or forms are emited
						  retUrl.append("/" +st.nextToken());
					  }
				  }
			  } else{
				  retUrl.append("notes://" + path);
			  }
		  }
	  } catch (MalformedURLException e) { 
		  if (s_logger.isLoggable(Level.FINE)) {
			  s_logger.log(Level.FINE, "Exception in parsing the URL: "+ url, e);
		  }
	  }
	  
	  if (s_logger.isLoggable(Level.FINER)) {
		  s_logger.exiting(CLAZZ_NAME, "exiting getMappingUrl() with url: "+ retUrl);
	  }
	  // Returns null when parsing fails or the path has no segments.
	  return (retUrl != null )?retUrl.toString():null;
  }//end getMappingUrl
  
  private static IWebBrowser getBrowserInstance(){
  	IWebBrowser webBrowser= null;
  	IWorkbench wk = Workbench.getInstance();
  	IWorkbenchBrowserSupport wbSupport = wk.getBrowserSupport();
  	try {
  		webBrowser = wbSupport.createBrowser(IWorkbenchBrowserSupport.AS_EXTERNAL, "previewID", " ", " ");
  	} catch (PartInitException e) {
  		webBrowser = null;
  	}
  	return webBrowser;
  }//end getBrowserInstance
  
  /**
   * Method for launching URL in a generic way. This uses the Eclipse browser
   * mechanism to launch the appropriate browser.  If the Eclipse browser was
   * not launched ok, then the OS is asked to launch the url.
   *
   * @param url - String representing the url to open/display
   */
  public static int launchGenericURL(String url, boolean useEmbeddedBrowser) {
    // -1 means nothing was launched; the browser-failure paths return -1 as well, and otherwise 0
    // is returned, even after falling back to the OS.
    if (url == null || url.trim().equals("")) {
      return -1;
    }
    
    String lower = url.trim().toLowerCase(Locale.ENGLISH);
    if (lower.startsWith("notes:")) {
      // pass null workplaceClient since that is only used for http urls
      final NotesViewContext context = new NotesViewContext(url,null);

      return NotesViewHelper.createNotesView(context, true);
    }
    boolean osLaunch = false;
    boolean tryBrowser = true;
    boolean bClient = true;
    
    String clientType = NoteswcPluginUtil.getCurrentClientType();
    // Outside the NOTES client, the workbench external browser is tried first. If no browser can
    // be created, COR and the launcher fallback are skipped and the OS launch is used.
    if (!clientType.equals("NOTES")) {
    	IWebBrowser browser = getBrowserInstance();
    	if (browser != null) {
    		try {
    			URL urlObj = new URL(url);
    			browser.openURL(urlObj);
    			return 0;
    		} catch (Exception e) {
    			if (e instanceof MalformedURLException) {
    				try {
    					String protoUrl = getDefProtocolUrl(url);
    					URL urlObj = new URL(protoUrl);
    					browser.openURL(urlObj);
    				} catch (Exception e1) {
    					return -1;
    				}
    				
    			} else{
    				return -1;
    			}
    			return 0;
    		}
    		
    	} else {
    		tryBrowser = false;
    		bClient = false;
    	}
    }
    
    if (!useEmbeddedBrowser && bClient) {
    	if (launchWithCOR(url)) {
    		return 0;
    	}
    }
    
    // cai:, quickr: and non-HTML file: URLs go directly to the OS rather than a browser.
    if (lower.startsWith("cai:")) {
        tryBrowser = false;
    } else if (lower.startsWith("quickr:")) {
        tryBrowser = false;
    }
    else if (!useEmbeddedBrowser
        && lower.startsWith("file:")) {
      if (!lower.endsWith(".html") && !lower.endsWith(".htm"))
        tryBrowser = false;
    }
    if (!tryBrowser)
      osLaunch = true;
    else {
      BrowserLauncher browser = BrowserLauncher.getLauncher();
      if (useEmbeddedBrowser) {
        IWorkbenchPage page = NoteswcPluginUtil.getPrimaryWindow().getActivePage();
        if(page != null) {
          osLaunch = !browser.launchURLasEmbedded(url, page, null);
        }
      }
      else {
    	if(url != null){
    	  // UNC paths starting with \\ are turned into file: URLs before being given to the
    	  // default browser.
    	  if(url.startsWith("\\\\")){
            String newUrl = "file:" + url;
            osLaunch = !browser.launchURLasDefault(newUrl);	
    	  }
    	  else{
    	    osLaunch = !browser.launchURLasDefault(url);	
    	  }
    	}
      }
    }
    // Reached when launching in a browser failed or was skipped. The OS launch is also used for
    // embedded requests when no page is active.
    if (osLaunch)
      Program.launch(url);

    return 0;
  }

  /**
   * Private method used to attempt to launch the url specified in Eclipse or in the
   * operating system via COR
   *
   * @param url
   * @return true if successful, false if not
   */
  private static boolean launchWithCOR(String url) {
  	try {
		URI uri = new URI(url);
	  	ContentIntrospector reg = COR.getContentIntrospector();
	  	if (reg == null)
	  		return false;
		// Any exception, including a bad URI, is treated as "not handled" so that the caller falls
		// back to the other launch paths.
		ActionHandler handler = reg.getActionHandler(uri, "commoninbox.open", null, new EclipseUIContext());
		if (handler == null)
			return false;
		Object action = handler.getAction(uri, null);
		if (action == null || !(action instanceof OpenAction))
			return false;
		((OpenAction)action).open(uri);
	  	return true;
  	} catch (Throwable e) {
  		// ignore any failures
  	}
  	return false;
  }
}//end NotesURLHandler
