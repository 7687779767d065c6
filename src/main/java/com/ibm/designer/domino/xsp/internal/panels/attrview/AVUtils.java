/*
 * Static helpers that resolve, from an attributes view or folder, the Domino designer project and
 * the objects attached to it: its Faces registry and DOM loaders. The project is read from the
 * view's data slot; if it is absent, it is adapted from the view's active part and cached back on
 * the view. The single-object DOM loader is created once per project and stored as a transient
 * project property, while the multi-object loader comes from the inherited
 * getXPagesMultiDomLoader. The overloads taking a folder or view return null on null input or when
 * no project is found.
 */
package com.ibm.designer.domino.xsp.internal.panels.attrview;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.api.util.XPagesPropertiesViewUtils;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesDOMLoader;
import com.ibm.designer.domino.xsp.internal.loaders.XFacesMultiObjDOMLoader;
import com.ibm.etools.attrview.AttributesView;
import com.ibm.etools.attrview.sdk.AVFolder;
import com.ibm.xsp.registry.FacesRegistry;

public class AVUtils extends XPagesPropertiesViewUtils {
  
  /**
   * Delegates through the folder's attributes view to the view overload.
   */
  public static FacesRegistry getFacesRegistry(AVFolder folder) {
    if (folder == null) {
      return null;
    }
    return getFacesRegistry(folder.getAttributesView());
  }
  
  public static FacesRegistry getFacesRegistry(AttributesView view) {
    if (view == null) {
      return null;
    }
    // Null when the view yields no project; otherwise the project's own registry.
    IDominoDesignerProject ddp = getDesignerProject(view);
    return ddp!=null ? ddp.getFacesRegistry() : null;
  }
  
  /**
   * 
   * @param view, the attr view to obtain project from
   * @return the IDominoDesignerProject
   */
  public static IDominoDesignerProject getDesignerProject(AttributesView view) {
    if (view == null) {
      return null;
    }
    
    // Uses the same key string as Contributor.IDESIGNER_PROJECT, so both classes share one cached
    // project per view.
    IDominoDesignerProject ddp = (IDominoDesignerProject) view.getData("com.ibm.workplace.designer.attributes.designer.project"); //$NON-NLS-1$
    if (ddp == null && view.getActivePart() != null) {
      ddp = (IDominoDesignerProject) view.getActivePart().getAdapter(IDominoDesignerProject.class);
      //cache the value on the view
      view.setData("com.ibm.workplace.designer.attributes.designer.project", ddp); //$NON-NLS-1$
    }
    
    return ddp;
  }
  
  public static XFacesDOMLoader getXFacesDOMLoader(AVFolder folder) {
    if (folder == null) {
      return null;
    }
    return getXFacesDOMLoader(folder.getAttributesView());
  }

  /**
   * Requires an IDominoDesignerProject. The first call for a project creates a loader and stores
   * it under the transient property, and later calls return that same instance.
   */
  public static XFacesDOMLoader getXFacesDOMLoader(final DesignerProject designerProject) {
    if (designerProject == null) {
      return null;
    }
    IDominoDesignerProject prj = (IDominoDesignerProject)designerProject;
    XFacesDOMLoader loader = (XFacesDOMLoader) prj.getProperty("transient.xfaces.dom.loader"); //$NON-NLS-1$
    if (loader == null) {
      loader = new XFacesDOMLoader(designerProject);
      prj.setProperty("transient.xfaces.dom.loader", loader); //$NON-NLS-1$
    }
    return loader;
  }

  public static XFacesDOMLoader getXFacesDOMLoader(AttributesView view) {
    // Casts the resolved project to DesignerProject before delegating.
    DesignerProject designerProject = (DesignerProject)AVUtils.getDesignerProject(view);
    if (designerProject == null) {
      return null;
    }
    return getXFacesDOMLoader(designerProject);
  }

  public static XFacesMultiObjDOMLoader getXFacesMultiObjDOMLoader(AVFolder folder) {
    if (folder == null) {
      return null;
    }
    return getXFacesMultiObjDOMLoader(folder.getAttributesView());
  }
  public static XFacesMultiObjDOMLoader getXPagesMultiObjDOMLoader(final DesignerProject designerProject) {
    // Casts the inherited multi-object loader to the XFaces type.
    return (XFacesMultiObjDOMLoader)getXPagesMultiDomLoader(designerProject);
  }
  
  public static XFacesMultiObjDOMLoader getXFacesMultiObjDOMLoader(AttributesView view) {
    IDominoDesignerProject ddp = getDesignerProject(view);
    if(ddp == null) {
      return null;
    }
    return getXPagesMultiObjDOMLoader((DesignerProject)ddp);
  }
    
}
