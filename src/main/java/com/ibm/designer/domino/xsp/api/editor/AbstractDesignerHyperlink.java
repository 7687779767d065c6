/*
 * Base hyperlink that opens a design element from the XPages source editor. Subclasses supply the
 * element and the editor ID. The region, type label and text given to the constructor are returned
 * unchanged by the IHyperlink getters. open takes one of two paths: the Notes editor part ID opens
 * the element through its Notes open URI, and any other ID opens it through DesignElementUtil in
 * the active page.
 */
package com.ibm.designer.domino.xsp.api.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.DominoResourcesPlugin;
import com.ibm.designer.domino.ide.resources.NsfException;
import com.ibm.designer.domino.ide.resources.extensions.DesignerDesignElement;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.jni.NotesDesignElement;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.NsfUtil;
import com.ibm.designer.domino.ui.dialog.DesignElementUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public abstract class AbstractDesignerHyperlink implements IHyperlink {

		private IRegion region = null;
		private String type = null;
		private String hLinkText = null;
		/**
		 * May be null, in which case open does nothing.
		 */
		private DesignerProject designerProject;

		public AbstractDesignerHyperlink(DesignerProject designerProject, IRegion region, String type, String hLinkText) {
			this.region = region;
			this.designerProject = designerProject;
			this.type = type;
			this.hLinkText = hLinkText;
		}

		public IRegion getHyperlinkRegion() {
			return region;
		}

		public String getTypeLabel() {	
			return type;
		}

		public String getHyperlinkText() {
			return hLinkText;
		}

		protected DesignerProject getDesignerProject() {
			return designerProject;
		}
		 
		/**
		 * Returns silently when the project, the design element or the editor ID is null, or when
		 * the Notes element or its open URI is missing. A PartInitException or NsfException is
		 * logged with the element name when error logging is enabled, and is not rethrown.
		 */
		public void open() {
			if (this.getDesignerProject() != null) {
				String desginElementEditorID = this.getEditorId();
				// Fetched before the null checks, but only the DesignElementUtil path uses the
				// page.
				IWorkbenchPage activePage = XFacesEditorPlugin.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				DesignerDesignElement designElement = this.getDesignElement();
				if (designElement != null && desginElementEditorID != null) {
					try {
						// This editor ID sends the element through its Notes open URI instead of
						// the Eclipse editor API.
						if (StringUtil.equals(desginElementEditorID, "com.ibm.workplace.noteswc.editors.NotesEditorPart")) {
							NotesDesignElement designElementNotes = DominoResourcesPlugin.getNotesDesignElement(designElement.getResource());
							if ( designElementNotes == null ) { 
								return;
							}
							String notesOpenUri = designElementNotes.getNotesOpenUri();
							if ( notesOpenUri == null ) {
								return;
							}							
							// The project must implement ICommonDesignerProject on this path, and
							// IDominoDesignerProject on the other; the casts are not checked
							// first.
							NsfUtil.openNotesEditor((ICommonDesignerProject)this.getDesignerProject(),notesOpenUri);
						} else {
							DesignElementUtil.openDesignElement(
									(IDominoDesignerProject)this.getDesignerProject(),
									designElement, activePage, 
									null, desginElementEditorID);
						}
					} catch (PartInitException e) {
			    		if( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ){
			    			DesignerLoggerAdapter.XPAGES_LOG.errorp(this,"open",e,ResourceHandler.getLoggingString("err.AbstractDesignerHyperlink.FailedtoopenDesignElement0usinghy"), new Object[]{designElement.getName()});
			    		}
					} catch (NsfException e) {
			    		if( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ){
			    			DesignerLoggerAdapter.XPAGES_LOG.errorp(this,"open",e,ResourceHandler.getLoggingString("err.AbstractDesignerHyperlink.FailedtoopenDesignElement0usinghy"), new Object[]{designElement.getName()});
			    		}
					}
				}
			}
		}

		/**
		 * Editor ID to open the element with; a null return makes open do nothing.
		 */
		protected abstract String getEditorId();

		/**
		 * Element the link points to; a null return makes open do nothing.
		 */
		protected abstract DesignerDesignElement getDesignElement();

		
		
}
