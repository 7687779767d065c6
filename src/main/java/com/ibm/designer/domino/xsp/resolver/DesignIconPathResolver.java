package com.ibm.designer.domino.xsp.resolver;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.CustomControlUtil;
import com.ibm.xsp.registry.FacesDefinition;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * Static helpers that turn design-element icon paths into file-system paths and image descriptors.
 */
public class DesignIconPathResolver {

	  /** 
	   * Combines icon path with point to the project for custom control C.C
	   * @param projectDesignerProject The project -- note the FacesCompositeComponentDefiniti controlls
	   * the project being searched 
	   * @param definition The consumer application project's FacesCompositeComponentDefinition used to find the
	   * appropriate project tag
	   * @param iconPath The path to to the icon
	   * @return The full path to the projects attachment in OS format
	   */
	  public static String resolvePath(IDominoDesignerProject projectDesignerProject, FacesDefinition definition, String iconPath) {
	    if (iconPath == null) throw new NullPointerException("iconPath may not be null");

	    // The project that owns the definition may differ from the one passed in, so the icon is
	    // looked up there; a null result means no owning project and null is returned.
	    IDominoDesignerProject myProject = CustomControlUtil.getProject(projectDesignerProject, definition);
	    if (myProject != null) {
	      IFile f = myProject.getProject().getFile(iconPath);
	      return f.getLocation().toOSString();
	    }
	    return null;
	  }

	  /**
	   * Returns null unless the path is non-empty, a project is given, a workspace exists and the
	   * file lies under the project and exists.
	   */
	  public static ImageDescriptor getDesciptorForImageInDb(IDominoDesignerProject designerProject, final String imagePath) {
	    if (StringUtil.isNotEmpty(imagePath) && designerProject != null && ResourcesPlugin.getWorkspace() != null) {
	      final Path path = new Path(imagePath);
	      // Only paths inside the project's own location are mapped back to a workspace file;
	      // anything outside yields null.
	      if (designerProject.getProject().getLocation().isPrefixOf(path)) {
	        final IFile img = designerProject.getProject().getWorkspace().getRoot().getFileForLocation(path);
	        if (img != null && img.exists()) {
	          return new ImageDescriptor() {
	            // Image data is read lazily on each call; a read failure is printed and gives null
	            // instead of throwing.
	            public ImageData getImageData() {
	              ImageData retval = null;
	              try {
	                retval = new ImageData(img.getContents());
	              } catch (CoreException e) {
	                e.printStackTrace();
	              }
	              return retval;
	            }
	          };
	        }
	      }
	    }
	    return null;
	  }


}
