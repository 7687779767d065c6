/*
 * Static helpers for an XPages client embedded in an Eclipse RCP workbench. They parse and rewrite
 * Notes and HTTP launch URLs: database, XPage and server names, replica IDs swapped for database
 * names, and the SessionID value that joins a session ID and a conversation ID with an underscore.
 * They also build the small HTML pages shown while an XPage loads or after startup fails, using
 * shared row and table helpers and an embedded progress image. The remaining helpers find toolbars
 * and open perspectives, mirror images, and read a database's client launch XPage through a
 * per-thread Notes session that is set up and torn down inside one call.
 */
package com.ibm.xsp.rcp.util;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.domino.napi.c.C;
import com.ibm.rcp.jface.action.SToolBarContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.xsp.model.domino.DominoUtils;
import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.ResourceHandler;
import com.ibm.xsp.util.DirLangUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class RcpUtil {
	
	/**
	 * Leading and trailing whitespace is accepted, and "NaN" counts as a double; a null argument
	 * throws NullPointerException, which is not caught here.
	 */
	public static boolean isDouble(String str){
		try{
			Double.parseDouble(str);
			return true;
		}catch(NumberFormatException nfe){
			return false;
		}
	}
	
	/**
	 * A null argument makes Integer.parseInt throw NumberFormatException, so null yields false;
	 * surrounding whitespace also yields false.
	 */
	public static boolean isInt(String str){
		try {
			Integer.parseInt(str);
			return true;
		}catch (NumberFormatException nfe){
			return false;
		}
	}
	
	public static boolean isProductionVersion(){
		return C.getCCodeCompileVersion();
	}
	
	public static boolean isDesignerInstalled(){		
		// The bundle's presence in the running platform is the whole test; whether it is active is
		// not checked.
		if (Platform.getBundle("com.ibm.designer.domino.navigator") != null) return true;
		return false;
	}
	
	/**
	 * Returns null unless the window is an ApplicationWindow and the cool bar item registered
	 * under id is an SToolBarContributionItem.
	 */
	static IToolBarManager findActionSet(IWorkbenchWindow window,String id) {
		if (window instanceof ApplicationWindow) {
			IContributionItem item = ((ApplicationWindow)window).getCoolBarManager2().find(id);
			if (item instanceof SToolBarContributionItem) {
				return ((SToolBarContributionItem)item).getToolBarManager();
			}
		}
		return null;
	}

	public static Control findToolBarControl(IWorkbenchWindow window,String id) {
		IToolBarManager tb = findActionSet(window,id);
		// Only an SToolBarManager exposes the control, so a plain IToolBarManager or a missing
		// action set gives null.
		if (tb instanceof SToolBarManager) {
			return ((SToolBarManager)tb).getControl2();
		}
		return null;
	}
    
    // Mirror an image from left to right.
    static void flip(ImageData data) {
        // Bytes per pixel, derived from the pixel depth; zero for depths under 8 bits.
        int bytesPerPixel = data.depth/8;

        // Allocate memory for the flipped image data.
        int alignedBytesPerLine = data.bytesPerLine;
        // The output buffer is the same length as the source, so each row keeps its original
        // stride and only byte positions inside a row change.
        byte newData[] = new byte[data.data.length];
        ImageData flipped = null;
        // Depths under 8 bits pack several pixels into a byte, so byte copying cannot work and a
        // separate ImageData is written pixel by pixel instead.
        if( bytesPerPixel == 0 ) {
            flipped = new ImageData( data.width, data.height, data.depth, data.palette, data.scanlinePad, newData );
        }
        
        // Loop through every pixel of the new image. 
        for(int y=0; y<data.height; y++) {
            for(int x=0; x<data.width; x++) {
                // Column x lands at column width-x-1; with width 4 and 3 bytes per pixel, x=0 goes
                // to byte offset 9 of its row.
                int bitOffset = 0,
                    accumulator = 0,
                    dstPosition = 0,
                    dstCurrentBit = 0;
                
                // Get the destination of the pixel.        
                int dstOffset = y*alignedBytesPerLine+(data.width-x-1)*bytesPerPixel;
    
                // Get the source of the pixel.
                int dataIndex = y*data.bytesPerLine+x*bytesPerPixel;
                
                // Copy the pixel data from the old image.
                if( flipped != null ) {
                    flipped.setPixel( data.width-x-1, y, data.getPixel(x, y) );
                } else {
                    // Moves one whole pixel of bytesPerPixel bytes from the source row to its
                    // mirrored position in the same row of newData.
                    System.arraycopy( data.data, dataIndex, newData, dstOffset, bytesPerPixel );
                }
            }
        }
        
        // Replace the old image with the new one.
        data.data = newData;
    }
    
    public static ImageDescriptor flip( ImageDescriptor image ) {
        if( image == null ) {
            return null;
        }

        ImageData data = image.getImageData();
        // The ImageData is mirrored in place, and a new descriptor is built from it; a null
        // descriptor yields null.
        flip( data );
        image = ImageDescriptor.createFromImageData( data );
        
        return image;
    }

    public static String extractNSFNameFromUrl(String url){

    	String result = null;

    	if (StringUtil.isNotEmpty(url)) {

    		int index = -1;
    		boolean serverFound = false;
    		String tempStr = url.toLowerCase();

    		// A URL without ".nsf" may name the database by replica ID, so that ID is first
    		// replaced by the database name when a lookup finds one.
    		if (!tempStr.contains(".nsf")) {
    			url = RcpUtil.urlReplaceReplicaId(url);
    			tempStr = url.toLowerCase();
    		}

    		if (tempStr.contains("notes:///")) {
    			index = "notes:///".length();
    		} else if (tempStr.contains("notes://")) {
    			index = "notes://".length();
    			serverFound = true;
    		} else if (tempStr.startsWith("http://")) {
    			String subString = "/xsp/";
    			index = tempStr.indexOf(subString) + subString.length();
    		}

    		if (index != -1 && tempStr.contains(".nsf")) {
    			result = url.substring(index, tempStr.indexOf(".nsf")
    					+ ".nsf".length());
    			if (serverFound) {
    				// For a server URL, only the first slash, the one after the server, becomes
    				// "!!", so the example above becomes "Srv!!dir/app.nsf".
    				result = result.replaceFirst("/", "!!");
    			}
    		}

    		if (result == null) {
    			return null;
    		}

    		try {
    			// Percent-escapes are decoded after the cut; if UTF-8 were unsupported, the
    			// undecoded name would be returned and the error only traced.
    			result = URLDecoder.decode(result, "UTF-8");
    		} catch (UnsupportedEncodingException e) {
    			if (RcpLogger.RCP.isTraceDebugEnabled()) {
    				RcpLogger.RCP.traceDebugp(RcpUtil.class,
    						"extractNSFNameFromUrl", e, "", new Object[0]);
    			}
    		}
    	}

    	return result;
    }

    public static String getXPageName(String url){
    	return RcpUtil.getElementName(url, ".xsp");
    }

    public static String getComponentName(String url){
    	return RcpUtil.getElementName(url, ".component");
    }

    public static String urlReplaceReplicaId(String urlString){
    	if( StringUtil.isEmpty( urlString ) )
    		return urlString;

    	int index = -1;
    	boolean serverFound = false;
    	String tempStr = urlString.toLowerCase();
    	String serverName = null;
    	// The path after the scheme is split on "/"; for server schemes, the first segment is the
    	// server and the second the database.
    	if (tempStr.contains("notes:///")) {
    		index = "notes:///".length();
    	} else if (tempStr.contains("notes://")) {
    		index = "notes://".length();
    		serverFound = true;
    	} else if (tempStr.startsWith("https://")) {
    		index = "https://".length();
    		serverFound = true;
    	} else if (tempStr.startsWith("http://")) {
    		index = "http://".length();
    		serverFound = true;
    	}

    	if( index != -1){
    		String subStr = urlString.substring(index);
    		String[] result = subStr.split( "/" );

    		if( result.length > 0 ){
    			String dbSegment = null;
    			// A server URL with nothing after the server falls back to treating that first
    			// segment as the database segment.
    			if( serverFound && result.length > 1 ){
    				serverName = result[0];
    				dbSegment = result[1];
    			} else {
    				dbSegment = result[0];
    			}
    			if( DominoUtils.isDBSegment(dbSegment) ){
    				String replicaID = dbSegment;
    				String dbName = DominoUtils.getDbNameByReplicaID( serverName, replicaID );
    				if( StringUtil.isNotEmpty(dbName) ){
    					// String.replace swaps every occurrence of the replica ID in the URL, not
    					// only the database segment; the URL is unchanged when no name is found.
    					urlString = urlString.replace( dbSegment, dbName );
    				}
    			}
    		}
    	}
    	return urlString;
    }

    private static String getElementName(String url, String extension){
    	 if( StringUtil.isNotEmpty(url) ){
    		 String tempStr = url.toLowerCase();
    		 // As in extractNSFNameFromUrl, a replica ID is resolved first so that ".nsf/" can be
    		 // found.
    		 if (!tempStr.contains(".nsf")) {
    			 url = RcpUtil.urlReplaceReplicaId(url);
    			 tempStr = url.toLowerCase();
    		 }
    		 String nsfStr = ".nsf/";
    		 if( tempStr.contains(nsfStr) && tempStr.contains(extension) ){
    			 return url.substring( tempStr.indexOf(nsfStr)+nsfStr.length(), tempStr.indexOf(extension)+extension.length());
    		 }
    	 }
         return null;
    }

    public static String getClientLaunchXPage(String nsfPath) throws NotesAPIException{
    	String clientLaunchXPage = null;
        if( StringUtil.isNotEmpty(nsfPath) ){
	    	try {
	    		// The Notes thread must be initialised before the session is created; the nested
	    		// finally blocks release note, database, session, and then the thread, in reverse
	    		// order.
	    		NotesSession.notesInitThread();
				try {
					NotesSession ns = new NotesSession( );
					try {
				    	NotesNote n = null;
				    	NotesDatabase db = ns.getDatabase( nsfPath );
				    	if( db != null ){
				    		db.open();
			    			try {
			    				// Opens the note whose ID comes from special note slot 0, then
			    				// reads its flags text.
			    				n = db.openNote( db.getSpecialNoteID(0), 0 );
			    				String curFlags = n.getItemValueAsString( "$Flags" );
			    				// The stored launch XPage is returned only when the "$Flags" text
			    				// contains a '?' character.
			    				if( StringUtil.isNotEmpty(curFlags) && curFlags.indexOf('?') != -1 ){
			    					clientLaunchXPage = n.getItemValueAsString( "$DefaultClientXPage" );
			    				}
			    			} finally {
			    				if( n != null ){
			    					n.recycle();
			    				}
			    				db.recycle();
			    			}
			    		}
	    	    	} finally {
	    	    		ns.recycle( );
	    	    	}
	    		} finally {
	    			NotesSession.notesTermThread();
	    		}
			} catch (NotesAPIException e) {
			}
        }
        return clientLaunchXPage;
    }

    public static String createStartupErrorPage( String [] exceptions,  String langDir) {
    	String title = ResourceHandler.getString("XspViewPart.XPagesException");
    	FastStringBuffer result = new FastStringBuffer();
        // langDir is inserted verbatim into the opening html tag, followed by the UTF-8 meta tag.
        result.append("<html "+langDir+">"+getHTMLMetaContent()+"\n<body>\n");
        result.append(renderHeader(null));
        result.append(renderMsgRow("<b>"+title+"</b>\n", null));
        // Each message string gets its own left-aligned row below the bold, centred title row; a
        // null array throws NullPointerException.
        for (int i = 0; i< exceptions.length; i++) {
            result.append(renderMsgRow(exceptions[i]+"\n", "left"));
        }
        result.append(renderFooter());
        result.append("</body>\n</html>");

        return result.toString();
    }

    public static String getDirection( String language) {
	    return DirLangUtil.isLanguageRtl(language) ? "rtl" : "ltr";
	}


	private static String renderHeader(String extraStyle){
    	// extraStyle is spliced in before the fixed border and font rules; createXSPForm uses it
    	// to stretch the table to full height.
    	return "<table style=\"width: 100%; "+(StringUtil.isEmpty(extraStyle)?"":extraStyle)+" border: 0; padding: 0; margin: 0; font-family: Arial; font-size: 11pt;\">\n";
    }
    private static String renderMsgRow(String msg, String align){
    	// A null or empty alignment defaults to centred.
    	if( StringUtil.isEmpty( align ) )
    		align = "center";
    	// The two 20% side cells frame the message in the middle column.
    	return "<tr><td width=\"20%\"></td><td align=\""+align+"\" valign=\"middle\"\n>"+msg+"</td><td width=\"20%\"></td></tr>";
    }
    private static String renderFooter(){
    	return "</table>\n";
    }
    private static String getHTMLMetaContent(){
		return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>"; //$NON-NLS-1$ //$NON-NLS-2$
	}
    public static String createXSPForm( String xpage, String serverName, String langDir) {
        String message = null;
        // Without a server name, the shorter message takes only the XPage name; otherwise both the
        // XPage and the server are formatted in.
        if( StringUtil.isEmpty(serverName) ){
            message = StringUtil.format(ResourceHandler.getString("XspViewPart.LoadingXPage"), new Object [] {xpage});
        } else {
            message = StringUtil.format(ResourceHandler.getString("XspViewPart.LoadingXPageOnServer"), new Object [] {xpage, serverName});
        }

        String altText = ResourceHandler.getString("XspViewPart.LoadingApplicationProgress");
        String imgTag = "<img src=\"data:image/gif;base64,";
		String imgClose = "\" alt=\""+altText+"\" width=\"16\" height=\"16\" />";
		// The progress GIF is embedded as a base64 data URI, so the page loads without fetching
		// any file.
		String progress = imgTag + getProgressImageBase64() + imgClose+"<br/> <br/>";

        FastStringBuffer result = new FastStringBuffer();
        result.append("<html "+langDir+">"+getHTMLMetaContent()+"<body>");
        // The hidden field names match the query parameters that appendUrlParameters adds, so a
        // script can fill them and post the form.
        result.append("<form id=\"XSPForm\" name=\"XSPForm\" method=\"POST\" style=\"display:none\">\n");
        result.append("      <input type=\"hidden\" id=\"xspComponentId\" name=\"xspComponentId\">\n");
        result.append("      <input type=\"hidden\" id=\"xspMode\" name=\"xspMode\">\n");
        result.append("      <input type=\"hidden\" id=\"xspRunningContext\" name=\"xspRunningContext\">\n");
        result.append("      <input type=\"hidden\" name=\"xspParameters\" id=\"xspParameters\">\n");
        result.append("  </form>\n");
        result.append(renderHeader("height: 100%;"));
        result.append(renderMsgRow("&#160;"+progress+message, null));
        result.append(renderFooter());
        result.append("</body>\n</html>");

        return result.toString();
    }

	public static String encodeSessionConversationIDs( String session, String conversation ) {
		// The session and conversation IDs joined as "S_C" are the value stored in the SessionID
		// parameter.
		return session + '_' + conversation;
	}
	
	private static void decodeSessionConversationIDs( String id, String[]array ) {
		// Splits at the first underscore, so "S_C_2" gives "S" and "C_2"; an id without '_' makes
		// substring(0,-1) throw.
		int p = id.indexOf('_');
		array[0] = id.substring(0,p);
		array[1] = id.substring(p+1);
	}

	
	public static String appendSessionId( String urlStr, String sessionId ) {
		int n = urlStr.indexOf('#');
		// '&' is used when a query already exists; otherwise '?' starts one.
		String sep = (urlStr.indexOf('?')<0)?"?":"&";
		if(n < 0){
			return urlStr + sep + "SessionID="+sessionId;
		}else{
			// The parameter goes before the fragment: "h/p?a=1#top" becomes
			// "h/p?a=1&SessionID=S#top".
			return urlStr.substring(0,n)+sep+"SessionID="+sessionId+urlStr.substring(n);
		}
	}
	
	// -----------------------------------------------------------------------	
	/**
	 * Correct an incorrect short name on the server name
	 */
	public static String validateLaunchURL( String url ) {
		if( StringUtil.isEmpty( url ) )
			return url;
		String tempStr = url.toLowerCase();
		if( !tempStr.contains( "notes://" ) || tempStr.contains( "notes:///" ) )
			return url;
		
		String[] segments = url.substring( "notes://".length() ).split( "/" );
		if( segments.length > 1 ){
			String serverName = segments[0];
			try{
				serverName = URLDecoder.decode( serverName, "UTF-8" );
			}catch(UnsupportedEncodingException e){}
			// A slash can appear here only because it was percent-encoded in the URL, since the
			// split on "/" already happened; "Srv%2FOrg" decodes to "Srv/Org".
			if( serverName.indexOf( "/" )!= -1 ){
				String shortName = serverName.substring( 0, serverName.indexOf( "/" ) );
				url = url.replace( segments[0], shortName );
			}
		}
		return url;
	}
    
	private static boolean isTransientParameter(String key) {
		// The match ignores case, so "sessionid" is also dropped from rebuilt URLs.
		for( String s : new String[]{ "SessionID", "xspRunningContext", "OpenXPage" } ) {
			if( s.equalsIgnoreCase(key) ) {
				return true;
			}
		}
		return false;
	}
	
	public static URLParameter[] extractParameters( String queryString ) {
		if( StringUtil.isEmpty(queryString) ) {
			return new URLParameter[0];
		}
		
		// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two parameters, and the array
		// is sized to that count.
		StringTokenizer st = new StringTokenizer( queryString, "&" );
		URLParameter[] k = new URLParameter[st.countTokens()];
		for( int i=0; i<k.length; i++ ) {
			k[i] = new URLParameter( st.nextToken() );
		}		
		return k;
	}
	
	// -----------------------------------------------------------------------	
	public static String getNotesUrl( String urlString ) {	
		URL url = null;
		
		if( StringUtil.isEmpty(urlString) ) {
			return null;
		}
		// Notes URLs need no conversion, so null signals that the input is not a web URL to
		// translate.
		if( urlString.toLowerCase().startsWith("notes://") ) {
			return null;
		}

		// Normalize the url for the URL parser
		urlString = urlString.replace( '\\', '/' );
		try {
			url = new URL( urlString );
		} catch (MalformedURLException e) {
			return null;
		}

		// Build the filtered parameters
		String parameters = "";
		URLParameter[] items = extractParameters(url.getQuery());
		for( int j=0; j<items.length; j++ ){
			String key = items[j].key;
			// Session, running-context and open-XPage parameters are dropped; the rest are
			// concatenated by string conversion and passed with the path to NotesUrl.parse.
			if( !isTransientParameter(key)) {
				parameters += items[j];
			}
		}

		NotesUrl notesUrl = NotesUrl.parse( url.getPath(), parameters );
		if( notesUrl == null ) {
			return null;
		}
		return notesUrl.toString();
	}
	
	public static boolean isSameNotesUrl( String urlString1, String urlString2 ) {
		return NotesUrl.isUrlEqual( urlString1, urlString2 );
	}

	// -----------------------------------------------------------------------	
	public static String getServerName( String urlString ) {		
		if( StringUtil.isEmpty(urlString) ) {
			return null;
		}

		urlString = urlString.toLowerCase();
		// A local URL has no server, so null is returned; note that the result is lower-cased
		// because the whole URL was.
		if( urlString.startsWith("notes:///")  ) {
			return null;
		}
		if( urlString.startsWith("notes://")  ) {
			int hostStart = urlString.indexOf("notes://") + "notes://".length();
			int hostEnd = urlString.indexOf("/",hostStart);
			if( hostEnd > 0 ) {
				return urlString.substring( hostStart, hostEnd );
			}
		}
		return null;
	}
	

	// -----------------------------------------------------------------------	
	public static String composePerspectiveId(String pluginName, String perspectiveId) {
		return pluginName + ":" + perspectiveId; 
	}


	// -----------------------------------------------------------------------	
	public static String updateConversationId( String urlString, String conversationId ) {
		int p = urlString.indexOf('?');
		// A URL with no query, or ending right at '?', has no SessionID to update and is returned
		// unchanged.
		if( p == -1 || p == urlString.length()-1 ) {
			return urlString;
		}
		String result = urlString.substring(0,p+1);
		String parameters = "";
		URLParameter[]uk = extractParameters( urlString.substring(p+1) );
		for( int i=0; i<uk.length; i++ ) {
			// Only the conversation half is replaced: with conversation "C2", "SessionID=S_C1"
			// becomes "SessionID=S_C2", and every other parameter is copied as it was.
			if( "SessionID".equalsIgnoreCase(uk[i].key) ) {
				String[] l = new String[2];
				decodeSessionConversationIDs( uk[i].value, l );
				uk[i] = new URLParameter( uk[i].key, encodeSessionConversationIDs(l[0],conversationId) );
			}
			parameters += uk[i];
		}
		result += parameters;
		return result;
	}
	
	public static String extractConversationId( String urlString ) {
		int p = urlString.indexOf('?');
		if( p == -1 || p == urlString.length()-1 ) {
			return null;
		}
		URLParameter[] uk = extractParameters( urlString.substring(p+1) );
		for( int i=0; i<uk.length; i++ ) {
			if( "SessionID".equalsIgnoreCase(uk[i].key) ) {
				String[] l = new String[2];
				decodeSessionConversationIDs( uk[i].value, l );
				// Returns the text after the first underscore of the first SessionID value; null
				// when no such parameter exists.
				return l[1];
			}
		}
		return null;
	}
	
	public static String appendUrlParameters(String url, ComponentData cdata, Widget widget) {
		String u = url;
		// A missing '?' is added, and the running-context parameter is still prefixed with '&', so
		// "p.xsp" becomes "p.xsp?&xspRunningContext=Notes".
		if(u.indexOf('?')==-1){
			u+= '?';
		}

		u += "&xspRunningContext=Notes";
		// Without component data, only the running context is appended.
		if(cdata!=null) {
			u += "&xspComponentId=" + cdata.getId();
			u += "&xspMode=view";
			u += "&xspParameters=" + CompAppUtil.getComponentParameters(cdata,widget);
		}
		return u;
	}

	public static String normalizeServerKey( String serverName ) {
		// "!!", backslashes, slashes and '=' all map to '.', then the result is lower-cased, so
		// "Srv/Org" and "srv!!org" give the same key "srv.org".
		serverName = StringUtil.replace(serverName,"!!",".");
		serverName = StringUtil.replace(serverName,'\\','.');
		serverName = StringUtil.replace(serverName,'/','.');
		serverName = StringUtil.replace(serverName,'=','.');
		return serverName.toLowerCase();
	}
	
	/**
	 * Utility: find a perspective, either by its full ID or by its indirect ID.
	 * The indirect calls are perspective added with a bundle name prefix.
	 * e.g. when you add a perspective, its identifier might appear as
	 * <ul>
	 *  <li> com.acme.MyPerspective 
	 *  <li> searchbar/com.acme.MyPerspective
	 * </ul>
	 * Such, the utility method checks for several names for the requested identifier. 
	 */
	public static IPerspectiveDescriptor findPerspective(IWorkbenchPage page,String cid) {	
		// The leading slash makes a suffix match align with a whole name, so "xcom.acme.P" does
		// not match "com.acme.P"; the first open perspective that matches is returned.
		String cidAlt = "/"+cid;		
		IPerspectiveDescriptor[] l = page.getOpenPerspectives();
		for(int i=0; i<l.length; i++){
			String s = l[i].getId();
			if(s.equals(cid) || s.endsWith(cidAlt)){
				return l[i];
			}
		}
		return null;
	}

	public static boolean closePerspective(final IWorkbenchPage page,String cid) {
		IPerspectiveDescriptor p = findPerspective(page,cid);
		if(p==null){
			return false;
		}

		// Closes the perspective without saving parts and without closing the workbench page.
		page.closePerspective(p,false,false);
		return true;
	}

	public static String getRootPerspectiveId(IWorkbenchPage page,String cid) {
		IPerspectiveDescriptor p = findPerspective(page,cid);
		if(p== null) {
			return null;
		}
		
		String rid = p.getId();
		// An exact match carries no prefix, so there is no root ID to return.
		if( rid.length()==cid.length() ) {
			return null;
		}
		// Strips the id and its separating slash: "searchbar/com.acme.P" with cid "com.acme.P" (20
		// and 10 characters) gives substring(0, 9), "searchbar".
		rid = rid.substring(0,rid.length()-cid.length()-1);
		return rid;
	}
	
	/**
	 * Replaces path and drive separators in an NSF name with underscores.
	 */
	public static String cleanNSFName(String nsfName){
		// Only '/' and ':' are replaced, so "C:/dir/a.nsf" becomes "C__dir_a.nsf"; backslashes
		// stay as they are.
		String rc = nsfName.replace('/','_');
		rc = rc.replace(':','_');
		return rc;
	}

    public static String expandCollapseView(int keyCode, String xPageURL){
    	StringBuilder url = new StringBuilder(xPageURL);
	    // Keypad minus sets expandLevel=1 and keypad plus sets expandLevel=0; any other key code
	    // returns the URL unchanged.
	    if (keyCode == SWT.KEYPAD_SUBTRACT){
	    	if (url.indexOf("?") != -1){
		        String str = url.toString();
		        // An existing "&expandLevel=0" is flipped in place, and an existing
		        // "&expandLevel=1" is left as is, so repeated presses do not stack parameters.
		        if (str.indexOf("&expandLevel=0") != -1){
		        	url = null;
		        	return new StringBuilder(str.replace("&expandLevel=0", "&expandLevel=1")).toString();
		        }else if(str.indexOf("&expandLevel=1") != -1){
		        	return url.toString();
		        }else{
			        url.append("&expandLevel=1");
		        }
	        }else{
	            // Without a query the parameter starts one, so "p.xsp" becomes
	            // "p.xsp?expandLevel=1".
	            url.append("?expandLevel=1");
	        }
	    }else if (keyCode == SWT.KEYPAD_ADD) {
	    	if (url.indexOf("?") != -1){
	    		String str = url.toString();
	    		if (str.indexOf("&expandLevel=1") != -1){
	    			url = null;
	                return new StringBuilder(str.replace("&expandLevel=1", "&expandLevel=0")).toString();
	            }else if(str.indexOf("&expandLevel=0") != -1){
	                return url.toString();
	            }else{
	                url.append("&expandLevel=0");
	            }
	        }else{
	            url.append("?expandLevel=0");
	        }
	    }
	    return url.toString();
    }
    
    private static String getProgressImageBase64(){
		// The returned text is base64 GIF data, used only as the data URI of the progress image in
		// createXSPForm.
		return 	"R0lGODlhEAAQAMQAAP///+/v797e3sXFxb29vaysrJycnIyMjHJycmNjY1JSUkJCQjExMSEhIRAQEAAAAP///wAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAACH/C05FVFNDQVBFMi4wAwEAAAAh+QQFBwAQACwAAAAAEAAQAAAFdiAkQgGZKOWoQkIjBM8jkKsoPE3gyMGsCrPD47ADpkSBxRDmUChetpRA6SD4kFBkoMC4IlWHhdNQIwXO4cWCXDufzQTEMaoKEBfennWEaBjsB0ACBSR7LDMCDAQFBgKBXyMBCggQBmQCfzUCCDOWIgRzNQQEZSEAIfkEBQcAEAAsAAAAAA8AEAAABWIgJI4QkogBOS5iIwpOoYoM1Dj2Q8yicRsP1kjhMEAcDNPjkUqJFBCGYESY8oQ8SCGBQOyyEIMikfiCX0aVc1RYQNUC52EhM8her7UoISAUAmYqCEZ+IoEoBimFEFZZAo0jIQAh+QQFBwAQACwAAAAAEAAPAAAFXyAkjpBxkKiYiEsTBEwqOgrUBnUalFDRFiMBQYRgABmLwyEmODweAhWNJDA8H8MRIbHTPk4igtIQRb3OBYRaxu61UYlDt21ADAmE85zUPQj+EAJ7JAZDgAFlKUCBZXshACH5BAUHABAALAAAAAAQABAAAAVhICSOokGeIhJAyiIqBAoxCOsm6Co6RBvjAYHokBAuEAaDK2By6BA0iA5CaMggNZKwGFgZCgVZwkGGJQ3CU+LBZpBiJ4FcoBMcTNcRAQ2R56UiAQRdU1cEQl1/fYGFf4koIQAh+QQFBwAQACwAAAAAEAAOAAAFRyAkjtBxkCjaNGIzpBAbs4wLH+5aNAyKMK+GwrQqFUcyUrBRUCZSwpEANlKseAPTKVW7kqbKKKrQDK/AgjLMiwKjBog2dRQCACH5BAUHABAALAAAAAAQABAAAAVvICSOEEGQKBQU4oGIiJAGCHscEC6nQiLcAgeORCjIDgYTglGCLEQBwoEQGAUEigdjJxKwSIGFoaoSmMkkg0KxOJjPKYPIkQCjBAw52EzyPh5PUAJVAWQOD1gPDmgpBQ8KJV92Iw0PJzN3D3opmCMhACH5BAUHABAALAAAAAAQABAAAAVfICSOkCCQqEiIhsGm7Fm4xgKLRzBDS4GaAR3BZEiIFkaRYJhKOBSowAmV8ImCQVghkYBiA9oFg4G4jRQFrBmygiTAMESiAQkYGTfH4wApL2EBelNTgIICDlaACgxwJCEAIfkEBQcAEAAsAAABABAADwAABV0gJEKCSBBiMa4Q2qJEwq4wmriBmItCCRUIkuIwCgh2KwQjyEKODq7ZjICoqqSjmGKI1d2kRp+xAWGyHo/DYUEmLliHB6LRMECIMwG65AgwsAUPLn0QDVErPhAKUiEAIfkEBQcAEAAsAAAAABAAEAAABWMgJI5QEJCoeEKCIBIrKpwta8Rk4LbB4aIrk4lQEB0MKaAhgUyiDD8nSXCoSkcChLb4ahBQvuni8WiOFo6DyvFguBqGQmIBMTQSIsPXyGAUm1EjDQF9EAoOTg5vDCJ0SStaSSEAIfkEBQcAEAAsAAABABAADwAABVwgJI5QYAYCqYqmSKzq+a6pKtTGDI/FQQS2lQ6ScBgTsIKSwHg4FzCDwYcSGBy1kWEH+Y0CCcZW1CAGGgvlQdFVIESFrEGxIDgKJRgDQocg9kJlEAtQRFkwBwcwIQAh+QQFBwAQACwAAAEAEAAPAAAFXCAkjiQUlOgYCKXAosJJPs9RygHxEvTzjgJdCfEotGSihjIFITgFCocUkXIWXoHCAmUsKUQ/0SHRhTAg1IXCaUiIEAaRMF5AJARnpmNrhxi2MIAJXwFUTCIGcSghACH5BAkHABAALAAAAAAQABAAAAVkICSOZEkSjmCuxNOsq/IUsPhCwvOYQiAKNwNtFOiVDA5CyTc6MBaLg6koUCEaWOmyqoL4CAqTkhRAQFKlwmEMCUsTiGrBgBP+RCjCwZzoMkUBDAkQexAFCH8kg4RmEHQ1hkMlIQA7";
    }
}
