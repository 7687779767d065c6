/*
 * Editor input that passes the IEditorInput queries to a wrapped input, answering false or null
 * when there is none. It also keeps the set of annotation models currently connected to it.
 * getPart returns a new source part on each call, whose doSetAttributes hands the breakpoint to
 * every registered model. Each connected ServerXSPAnnotationModel then tags the breakpoint with
 * its selected element and event. Models join and leave the set through their own connect and
 * disconnect.
 */
package com.ibm.server.jscript.editor.scripting.model.annotation;

import com.ibm.designer.domino.debugger.IDebugSourcePart;
import com.ibm.designer.domino.debugger.IServerDebugSourcePartEditorInput;

import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ServerXSPDebugSourcePart implements IServerDebugSourcePartEditorInput {
	private IEditorInput editorInput;

	/**
	 * A set, so a model that registers twice is held once; removal on disconnect means breakpoints
	 * reach only the models currently connected.
	 */
	private HashSet annotationModels = new HashSet();

	public ServerXSPDebugSourcePart(IEditorInput editorInput) {
		this.editorInput = editorInput;
	}

	public IDebugSourcePart getPart() {
		return new IDebugSourcePart() {
			public String getCode() {
				return null;
			}

			public String getName() {
				return null;
			}

			public String getId() {
				return "Unknown";
			}

			// The source location is not used; attributes come only from each model's selected
			// element and event, and a model with no event writes nothing.
			public void doSetAttributes(IBreakpoint bp, SourceLoc loc) {
				for (Iterator iterator = annotationModels.iterator(); iterator.hasNext();) {
					ServerXSPAnnotationModel model = (ServerXSPAnnotationModel) iterator.next();

					model.doSetAttributes(bp);
				}
			}

		};
	}

	public boolean exists() {
		return editorInput == null ? false : editorInput.exists();
	}

	public ImageDescriptor getImageDescriptor() {
		return editorInput == null ? null : editorInput.getImageDescriptor();
	}

	public String getName() {
		return editorInput == null ? null : editorInput.getName();
	}

	public IPersistableElement getPersistable() {
		return editorInput == null ? null : editorInput.getPersistable();
	}

	public String getToolTipText() {
		return editorInput == null ? null : editorInput.getToolTipText();
	}

	public Object getAdapter(Class c) {
		return editorInput == null ? null : editorInput.getAdapter(c);
	}

	public void removeAnnotationModel(ServerXSPAnnotationModel model) {
		annotationModels.remove(model);
	}

	public void addAnnotationModel(ServerXSPAnnotationModel model) {
		annotationModels.add(model);
	}
}
