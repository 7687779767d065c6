package com.ibm.designer.domino.xsp.resolver;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.etools.xve.viewer.link.AbstractPathResolver;
import com.ibm.etools.xve.viewer.link.PathContext;
import com.ibm.workplace.noteswc.NotesBootstrap;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.GraphicalViewer;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

/**
 * Resolves paths for XPages tags against the project's Resources, Images, StyleSheets or XPages
 * folders, and resolves visualization icons against the components bundle.
 */
public class XFPathResolver extends AbstractPathResolver {
  public IPath getPath(PathContext context, String path, String tagname,String attributeName) {
	  //if starts with visualization then its prob an image 
	  if (StringUtil.isNotEmpty(path) && path.startsWith("visualization\\")) {
		  // Visualization images live in the components bundle under the Notes framework folder,
		  // not in the project.
		  NotesBootstrap notesBootsrap = NotesBootstrap.getNotesBootstrap();
		  String str = notesBootsrap.getNotesPath();
		  if (StringUtil.isNotEmpty(str)) {
			  IPath notesPath = new Path(str);
			  if (!notesPath.hasTrailingSeparator()) {
				  notesPath = notesPath.addTrailingSeparator();
			  }
			  IPath frameworkPath = notesPath.append("framework").addTrailingSeparator();
			  Bundle bundle = Platform.getBundle("com.ibm.designer.domino.xsp.components");
			  // With no bundle location the code falls through to normal resolution with the raw
			  // path.
			  String bundleLocation = bundle.getLocation();
			  if (bundleLocation != null) {
				  // Remove trailing /
				  if (bundleLocation.endsWith("/")) {
					  bundleLocation = bundleLocation.substring(0, bundleLocation.length()-1);
				  }
				  bundleLocation += "/icons/" + path;
				  IPath bundlePath = new Path(bundleLocation);
				  IPath pathToVizFolder = frameworkPath.append(bundlePath);
				  return pathToVizFolder;
			  }
		  }
	  }
	  // path now should be a path without prefix
	  path = EditorUtils.encodePath(path);
	  if (path != null) {
		  String fileUriString = null; // file to use in string format
		  String completePath = "";
		  if (context != null) {
			  IPath fAtt = context.getFileBase();
			  if (fAtt != null) {
				  IWorkspace workspace = ResourcesPlugin.getWorkspace();
				  if (workspace != null) {
			        
					  IWorkspaceRoot root = workspace.getRoot();
					  // The file base may be a file-system location or a workspace path, so both
					  // lookups are tried in that order.
					  IFile file = root.getFileForLocation(fAtt);

					  if (file == null){
						  try{
							  file = root.getFile(fAtt); // fall back to looking the file up by its workspace path
						  }catch(Exception ex){
							  DesignerLoggerAdapter.XPAGES_LOG.traceEvent(ex, "Failed to find image file");
						  }
						  if (file != null){
							  // When found by workspace path, the base becomes its raw location so
							  // the segment arithmetic below works on file-system segments.
							  fAtt = file.getRawLocation();
						  }
					  }
					  
					  if (file == null) {
						  // With no file found, the URI base is the empty string, so the path
						  // resolves against nothing.
						  fileUriString = completePath.toString();
					  } else {
						  if (tagname.equalsIgnoreCase("img") || tagname.equalsIgnoreCase("styleSheet") ||
								  tagname.equalsIgnoreCase(getNamespacePrefix("image")+ "image") || tagname.equalsIgnoreCase("include") ||
								  tagname.equalsIgnoreCase(getNamespacePrefix("button")+ "button")) {                    	
							  // image, button, include (an xpage) or stylesheet:
							  // the location has to be calculated here
							  IPath rootPath = root.getRawLocation();
							  String workspacePath = rootPath.toOSString();
							  int numRHSLeftHandSegements = rootPath.segmentCount();
							  // build the base from the workspace root plus the
							  // next segments of the file base
							  StringBuffer workspacFileBaseStringBuffer = new StringBuffer();
							  workspacFileBaseStringBuffer.append(root.getRawLocation().toOSString());
							  workspacFileBaseStringBuffer.append('/');
							  // The two segments after the workspace root form the base. For root
							  // /ws (1 segment) and base /ws/prj/coll/x, the base becomes
							  // /ws/prj/coll. A base of exactly one extra segment would index past
							  // the end.
							  if (fAtt.segmentCount() > numRHSLeftHandSegements) {
								  // at least 2 seg to get so we at least get prj/collection
								  workspacFileBaseStringBuffer.append(fAtt.segments()[numRHSLeftHandSegements]);
								  workspacFileBaseStringBuffer.append('/');
								  workspacFileBaseStringBuffer.append(fAtt.segments()[numRHSLeftHandSegements + 1]);
								  // fileUriString stops at the project and collection;
								  // completePath also gets the tag's folder for rooted paths.
								  fileUriString = workspacFileBaseStringBuffer.toString();
								  workspacFileBaseStringBuffer.append('/');
								  // Resources folder only for image,
								  // img, css, button
								  if (tagname.equalsIgnoreCase(getNamespacePrefix("image")+ "image") || tagname.equalsIgnoreCase("img") || tagname.equalsIgnoreCase("styleSheet") ||
										  tagname.equalsIgnoreCase(getNamespacePrefix("button")+ "button")) {
									  // Include tags skip Resources, so XPages sits straight under
									  // the collection.
									  workspacFileBaseStringBuffer.append("Resources");
									  workspacFileBaseStringBuffer.append('/');
								  }
								  // now append the directorys.. Images,
								  // StyleSheets, XPages
								  if (tagname.equalsIgnoreCase(getNamespacePrefix("image")+ "image") || tagname.equalsIgnoreCase("img") || tagname.equalsIgnoreCase(getNamespacePrefix("button")+ "button")) {
									  workspacFileBaseStringBuffer.append("Images");
								  } else if (tagname.equalsIgnoreCase("styleSheet")) {
									  workspacFileBaseStringBuffer.append("StyleSheets");
								  } else if (tagname.equalsIgnoreCase("include")) {
									  workspacFileBaseStringBuffer.append("XPages");
								  }
							  }
							  completePath = workspacFileBaseStringBuffer.toString();
						  } else {
							  // not img, button, include or css so just use
							  // the file base as the full path
							  completePath = fAtt.toOSString();
							  fileUriString = fAtt.toOSString();
						  }                
					  }
				  }
			  }
		  }

		  String workSpaceResult = null;
		  if (fileUriString == null) {
			  workSpaceResult = path; // no base to calc with so take full path
		  } else {
			  fileUriString = makeStringForURI(fileUriString);
			  try {
				  // Rooted paths are prefixed with the tag's folder so they resolve inside the
				  // project, not at the file-system root.
				  if(path.charAt(0) == '/' || path.charAt(0) == '\\')
					  path = completePath + path;				  
				  
				  //some URLs here from XPage models contain spaces that break these string operations, so try to encode the last segments
				  if("img".equalsIgnoreCase(tagname)){
					  IPath ipath = new Path(path);
					  if(ipath != null && !ipath.isEmpty()){				    
						  String segment = ipath.lastSegment();
						  if(StringUtil.isNotEmpty(segment)){
							  try {
								  segment = URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
							  } catch (UnsupportedEncodingException e) {
								  e.printStackTrace();
							  }  
						  }
						  // Only the last segment is encoded, so spaces in an image file name
						  // survive URI parsing; the folder is reset to completePath.
						  path = completePath + '/' + segment;
					  }
				  }
				  
				  //if a path we get in from the XPage model contains spaces has to encoded otherwise the URI.resolve doesn't ever work
				  path = makeStringForURI(path);
				  // Both strings use forward slashes and %20 before resolving, because URI rejects
				  // backslashes and spaces.
				  workSpaceResult = new URI(fileUriString).resolve(path).toString();
				  if("img".equalsIgnoreCase(tagname)){
					  try {
						  workSpaceResult = URLDecoder.decode(workSpaceResult.replace("+", "%2B"), "UTF-8");
					  } catch (UnsupportedEncodingException e) {
						  e.printStackTrace();
					  }
				  }
			  } catch (IllegalArgumentException e) {
				  e.printStackTrace();
				  // not a valid path probably so just return the word
				  return super.getPath(context, path, tagname, attributeName);
			  }
			  catch (URISyntaxException e) {
				  e.printStackTrace();
				  // not a valid path probably so just return the word
				  return super.getPath(context, path, tagname, attributeName);
			  }
			  // Img results are fully decoded above; other results only have %20 decoded.
			  workSpaceResult = decodeURI(workSpaceResult);
		  }

		  // Removes the file scheme so Path gets a plain location.
		  workSpaceResult=workSpaceResult.replaceFirst("file:/", "");
		  IPath workspacePath = new Path(workSpaceResult);
		  return workspacePath;
	  } else {
		  return super.getPath(context, path, tagname, attributeName);
	  }
  }
  
  /**
   * Changes the platform separator to '/' and spaces to %20 so the string can be parsed as a URI.
   */
  private String makeStringForURI(String s){
	// use the same slash everywhere, only if required
	String sResult = s;
	if(File.separatorChar != '/'){
		sResult = s.replace(File.separatorChar, '/');
	}
	//takes spaces and replaces with the code for a space
	return sResult.replaceAll(" ", "%20");
  }
  
  private String decodeURI(String s){
	  return s.replaceAll("%20", " ");
  }
  
  
  /**
   * Reads the core namespace prefix for the tag from the active editor's document, and falls back
   * to "xp:" when no viewer is active.
   */
  private String getNamespacePrefix (String tag) {
	  GraphicalViewer graphicalViewer = EditorUtils.getActiveGraphicalViewer();
	  if(graphicalViewer != null) {
	   Document doc = EditorUtils.getNodeForEditPart(
	      graphicalViewer.getFocusEditPart()).getOwnerDocument();
	   IDominoDesignerProject designerProject = EditorUtils.getDesignerProject(graphicalViewer);
	   return FormModelUtil.getPrefix(doc, "http://www.ibm.com/xsp/core", designerProject.getFacesRegistry(), tag) + ":";
	  }
	  return "xp:";
	 }
}
