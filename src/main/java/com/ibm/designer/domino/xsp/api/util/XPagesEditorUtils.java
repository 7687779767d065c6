/*
 * Static helpers that start from the active Eclipse workbench editor, or from an editor that is
 * passed in, and reach its GEF command stack, graphical viewer, faces registry, designer project
 * or xsp-config DOM document. Most lookups follow window, then page, then editor, then adapter,
 * and return null at the first missing link instead of throwing. Several methods fall back to the
 * active editor when given null. The command helpers act only on an XFacesMultiPageEditor, through
 * the adapter of its inner XFaces editor. No state is kept between calls.
 */
package com.ibm.designer.domino.xsp.api.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditor;
import com.ibm.designer.domino.xsp.editor.XFacesMultiPageEditor;
import com.ibm.designer.domino.xsp.model.IMultiModelAdapter;
import com.ibm.designer.domino.xsp.model.XspConfigModel;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;
import com.ibm.etools.xve.viewer.XMLGraphicalViewer;
import com.ibm.xsp.registry.FacesRegistry;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * Editor utilities for the XPages editor
 * 
 *
 */
public class XPagesEditorUtils {
    /**
     * Name of the graphical viewer property that holds the viewer's designer project;
     * getDesignerPrj(GraphicalViewer) reads it.
     */
    public static final String DESIGNER_PROJECT_PROPERTY = "IDominoDesignerProject";     
    
    
	/**
	 * Does nothing when no workbench page is active; the save flag is passed to the page
	 * unchanged.
	 */
	public static void closeEditor(IEditorPart editor, boolean save) {
		IWorkbenchPage workBenchPage = getActiveWorkbenchPage();
		if (workBenchPage != null) {
			workBenchPage.closeEditor(editor, save);
		}
	}

	/**
	 * Only spaces are escaped: Integer.toHexString(' ') gives "20", so "my file.xsp" becomes
	 * "my%20file.xsp". Null or empty input returns null.
	 */
	public static String encodePath(String path) {
		if (StringUtil.isNotEmpty(path)) {
		    String spaceStr = String.valueOf(' ');
		    String replacePercent = String.valueOf('%')+ Integer.toHexString(' ');
			return path.replace(spaceStr, replacePercent);
		} else
			return null;
	}
	
	/**
	 * Executes a GEF command in the stack of the passed editor
	 * @param command GEF Command to execute
	 * @param editor Editor part to use
	 */
	public static void executeCommand(Command command,IEditorPart editor) {
		// A null editor is resolved through EditorUtils, not through this class's getActiveEditor.
		if(editor == null) {
			editor = EditorUtils.getActiveEditor();
		}
		// Other editor types, or an inner editor without a command stack, drop the command without
		// any signal; running it through the stack makes it undoable.
		if(editor!=null && editor instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor multiPage = (XFacesMultiPageEditor)editor;
			IEditorPart xfacesEditor = (IEditorPart)multiPage.getXFacesEditor();
			CommandStack stack = (CommandStack)xfacesEditor.getAdapter(CommandStack.class);
			if(stack!=null){
				stack.execute(command);
			}
		}
	}
	
	/**
	 * Returns the GEF command stack from the editor part
	 * @param part The editor part to get the command stack from
	 * @return The GEF Command stack if it exists, null otherwise.
	 */
	public static CommandStack getCommandStack(IEditorPart part) {
		// Resolves the editor the same way as executeCommand, so any editor that is not multi-page
		// gives null.
		if(part == null) {
			part = EditorUtils.getActiveEditor();
		}
		if(part!=null && part instanceof XFacesMultiPageEditor){
			XFacesMultiPageEditor multiPage = (XFacesMultiPageEditor)part;
			IEditorPart xfacesEditor = (IEditorPart)multiPage.getXFacesEditor();
			CommandStack stack = (CommandStack)xfacesEditor.getAdapter(CommandStack.class);
			return stack;
		}
		return null;
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage workbenchPage = getActiveWorkbenchPage();
		if (workbenchPage != null) {
			return workbenchPage.getActiveEditor();
		}
		return null;
	}

	/**
	 * Null when no editor is active or the editor has no GraphicalViewer adapter.
	 */
	public static GraphicalViewer getActiveGraphicalViewer() {
		IEditorPart editor = getActiveEditor();
		if (editor != null) {
			return (GraphicalViewer) editor.getAdapter(GraphicalViewer.class);
		}
		return null;
	}

	
	public static IWorkbenchPage getActiveWorkbenchPage() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null) {
			return window.getActivePage();
		}
		return null;
	}

	
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbench wb = PlatformUI.getWorkbench();
		if (wb != null)
			return wb.getActiveWorkbenchWindow();
		return null;
	}
	
	/**
	 * The part's own FacesRegistry adapter is tried first, then the registry of its
	 * IDominoDesignerProject adapter; a null part gives null.
	 */
	public static FacesRegistry getFacesRegistry(IWorkbenchPart part) {
		FacesRegistry facesRegistry = null;
		if (part != null) {
		    facesRegistry = (FacesRegistry) part.getAdapter(FacesRegistry.class);
		}
		if (facesRegistry == null && part != null) {
		    IDominoDesignerProject designerPrj = (IDominoDesignerProject) part.getAdapter(IDominoDesignerProject.class);
		    if (designerPrj != null) {
		        facesRegistry = designerPrj.getFacesRegistry();
		    }
		}
		
		return facesRegistry;
	}

	/**
	 * A document comes back only when the part adapts to IMultiModelAdapter and that adapter holds
	 * an "xsp-config" model; any missing step yields null.
	 */
	public static Document getXspConfigDocument(IEditorPart part) {
        if (part == null) {
            part = getActiveEditor();
        }
	    Document doc = null;
	    if (part != null) {
	        IMultiModelAdapter editorMMAdapter = (IMultiModelAdapter) part.getAdapter(IMultiModelAdapter.class);
	        if (editorMMAdapter != null) {
	            XspConfigModel xspConfigModel = (XspConfigModel) editorMMAdapter.getModel("xsp-config");
	            if (xspConfigModel != null) {
	                doc = xspConfigModel.getDocument();
	            }
	        }
	    }
	    return doc;
	}
    /**
     * A null part is logged as an error and replaced by the active editor, and if that is not an
     * XFacesMultiPageEditor the answer is false. Otherwise the result is true exactly when
     * getXspConfigDocument finds a document.
     */
    public static boolean isEditingCustomControl(IEditorPart part) {
        if (part == null) {
            if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
                DesignerLoggerAdapter.XPAGES_LOG.error(ResourceHandler.getLoggingString("err.XPagesEditorUtils.Theeditorprovidedtocalculatewheth"));
            }
            
            part = getActiveEditor();
            if (!(part instanceof XFacesMultiPageEditor)) {
                return false;
            }
        }

        Document doc = getXspConfigDocument(part);
        return (doc != null);
    }

    /**
     * A null viewer throws NullPointerException instead of returning null.
     */
    public static DesignerProject getDesignerPrj(GraphicalViewer graphicalViewer) {
        if (graphicalViewer == null) {
            throw new NullPointerException();
        } else {            
            return (DesignerProject)graphicalViewer.getProperty(DESIGNER_PROJECT_PROPERTY);
        }
    }
    
    /**
     * No null check, so a null part throws NullPointerException. The IDominoDesignerProject
     * adapter is cast to DesignerProject, so it must implement both.
     */
    public static DesignerProject getDesignerPrj(IEditorPart editorPart) {
        return (DesignerProject) editorPart.getAdapter(IDominoDesignerProject.class);
    }
    
    /**
     * Walks from the edit part to the XVE viewer, its DefaultEditDomain and that domain's editor.
     * An XFacesEditor is swapped for its parent part so the caller gets the enclosing editor. Any
     * other viewer or domain type gives null.
     */
    public static IEditorPart getEditorFromEditPart(EditPart part) {
        if (part != null) {
            XMLGraphicalViewer v = (XMLGraphicalViewer)part.getAdapter(XMLGraphicalViewer.class);
            if ((v instanceof XVEGraphicalViewerImpl)) {
                EditDomain domain = v.getEditDomain();
                if ((domain instanceof DefaultEditDomain)) {
                    IEditorPart editorPart = ((DefaultEditDomain)domain).getEditorPart();
                    if ((editorPart instanceof XFacesEditor)) {
                        return ((XFacesEditor)editorPart).getParentPart();
                    }
                    return editorPart;
                }
            }
        }
        return null;
    }
}
