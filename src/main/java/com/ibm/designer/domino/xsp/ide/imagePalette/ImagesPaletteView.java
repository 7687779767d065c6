/*
 * Hosts one images palette page per XFaces editor and falls back to a message page when a part
 * offers none. doCreatePage looks up the editor's page in a map; the first time it builds an
 * ImagesPaletteViewerPage from the project, the editor and this view, caches it, creates its
 * control and initializes it. The view also keeps a capped map of image descriptors keyed by
 * string, which the pages use to reuse icons across editors.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

import java.util.Hashtable;
import java.util.Map;

import org.eclipse.gef.ui.views.palette.PaletteView;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.MessagePage;
import org.eclipse.ui.part.PageBook;
import org.eclipse.ui.part.PageBookView;

public class ImagesPaletteView  extends PaletteView{
	
	public static final String ID ="com.ibm.workplace.designer.ide.imagePalette.ImagesPaletteView"; //$NON-NLS-1$

	// map between Graphical Editor and Palette Page
	private Map _palettePageMap = new Hashtable();
	private Map _imageDescriptorMap = new Hashtable();
	private static int MAX_CACHE_SIZE = 300;
	
	public void addImageDescriptor(String key,ImageDescriptor imgDescriptor){
		// The check runs before the put, so the map can reach 301 entries. Once it holds 301,
		// every new key and every replacement is silently dropped, and getImageDescriptor returns
		// null for those keys.
		if(_imageDescriptorMap.size() > MAX_CACHE_SIZE){
			return;
		}
		_imageDescriptorMap.put(key, imgDescriptor);
	}
	
	public void removeImageDescriptor(String key){
		_imageDescriptorMap.remove(key);
	}
	
	public ImageDescriptor getImageDescriptor(String key){
		return (ImageDescriptor)_imageDescriptorMap.get(key);
	}

	protected IPage createDefaultPage(PageBook book) {
		MessagePage page = new MessagePage();
		initPage(page);
		page.createControl(book);
		page.setMessage(ResourceHandler.getString("ImagesPaletteView.ImagesPalette.message.not.availble")); //$NON-NLS-1$
		setTitleToolTip(StringUtil.format(ResourceHandler.getString("ImagesPaletteView.Imagespalette")));
		return page;
	}
	
	protected boolean isImportant(IWorkbenchPart part) {
		return super.isImportant(part);
	}
	

	/**
	 * Returns null for any part that is not an XFacesMultiPageEditor or has no XFacesEditor, so
	 * the page book has no page for that part.
	 */
	protected PageRec doCreatePage(IWorkbenchPart part) {
		// Try to get an image page.
	    if (part instanceof XFacesMultiPageEditor){
	    	    XFacesEditor editor = ((XFacesMultiPageEditor)part).getXFacesEditor();
	    	    if (editor != null) {
	    	        // Pages are keyed by the inner XFacesEditor, not the multi-page part. A later
	    	        // request for the same editor reuses the cached page without creating another
	    	        // control.
	    	        if (_palettePageMap.containsKey(editor)) {
	    	            return new PageRec(part, (ImagesPaletteViewerPage)_palettePageMap.get(editor));
	    	        } else {
	    	            // The project comes from the workbench page's active editor, which may
	    	            // differ from part. It is null when that editor is not an
	    	            // XFacesMultiPageEditor.
	    	            ICommonDesignerProject project = getDesignerProject(part);
	    	            // Create page for this part
	    	            ImagesPaletteViewerPage page = new ImagesPaletteViewerPage(project, editor,this);
	    	            _palettePageMap.put(editor, page);
	    	            IPageBookViewPage imagePage = page;
	    	            imagePage.createControl(getPageBook());
	    	            initPage(imagePage);
	    	            return new PageRec(part, imagePage);
	    	        }	    	    
	    	    }    
	    }
		return null;
	}

	private ICommonDesignerProject getDesignerProject(IWorkbenchPart part) {
		IWorkbenchPage page = part.getSite().getPage();
		IEditorPart ePart = page.getActiveEditor();
		IDominoDesignerProject project = null;
		if(ePart instanceof XFacesMultiPageEditor){
			project = (IDominoDesignerProject)ePart.getAdapter(IDominoDesignerProject.class);
		}
		return project;
	}
	
}
