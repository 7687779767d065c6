/*
 * Supplies the Eclipse debug views with labels, icons, value details and editor inputs for SSJS
 * debug model elements. getText sends each element to a formatter for its type, and each formatter
 * fills a localized pattern from ResourceHandler. getVariableText also reads display options that
 * the debug framework stores through setAttribute. getEditorInput turns a breakpoint into its
 * project file through JSSourceLookupDirector, and getEditorId then picks the editor for that
 * input. addAnnotations first lets the editor's IDebugStackFrameViewer adapter mark the frame, and
 * otherwise points a DebugEditorPart at the frame's source path.
 */
package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.debugger.IDebugStackFrameViewer;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerConstants;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.internal.editor.DebugEditorPart;
import com.ibm.jscript.debugger.internal.editor.JSBreakpoint;
import com.ibm.jscript.debugger.internal.editor.RemoteFileEditorInput;
import com.ibm.jscript.debugger.internal.editor.sourcelookup.JSSourceLookupDirector;

import java.util.HashMap;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IStorage;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugEditorPresentation;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IDebugView;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
* Presentation component of SSJS debug model
* <p>
* Provides labels and images for various model elements based on debug
* attributes, and provides an editor input for breakpoints and source files.
* </p>
* @see IDebugModelPresentation
*/
public class JSDebugModelPresentation extends LabelProvider implements IDebugModelPresentation, IDebugEditorPresentation
{
	/**
	 * Shared static logger that getEditorInput uses to report breakpoint markers missing
	 * attributes and to report caught exceptions.
	 */
	static Logger				logger	= JSDebuggerPlugin.getLogger(JSDebugTarget.class);

	/**
	 * Filled by setAttribute, which never stores null, so a missing key means the option was never
	 * set.
	 */
	private HashMap<String, Object>	fAttributes = new HashMap<String, Object>(1);

	public JSDebugModelPresentation()
	{
		super();
	}

	/**
	* @see ILabelProvider#getText(Object)
	*/
	@Override
	public String getText(Object element)
	{
		if (element instanceof JSVariable)
		{
			return getVariableText((JSVariable) element);
		}
		else if (element instanceof JSStackFrame)
		{
			return getStackFrameText((JSStackFrame) element);
		}
		else if (element instanceof JSThread)
		{
			return getThreadText((JSThread) element);
		}
		else if (element instanceof JSBreakpoint)
		{
			return getBreakpointText((JSBreakpoint) element);
		}
		// Any other element type gets no label from this provider.
		return null;
	}

	private String getVariableText(JSVariable variable)
	{
		boolean displayType = false;
		// If the attribute is missing, type names stay hidden.
		Boolean booleanDisplayTypes = (Boolean) fAttributes.get(IDebugModelPresentation.DISPLAY_VARIABLE_TYPE_NAMES);
		if (booleanDisplayTypes != null)
		{
			displayType = booleanDisplayTypes.booleanValue(); 
		}
		String name = variable.getName();
		String typeName = variable.getReferenceTypeName();
		// The trailing space separates type from name only when types are shown and the type name
		// is non-empty.
		if (displayType && (typeName.length() > 0))
		{
			typeName = typeName + " ";
		}
		// only type 0 variables carry a displayable value
		if (variable.getType() != 0)
		{
			// Variables with a non-zero type show no value at all, for example "Object obj" when
			// types are shown or just "obj" otherwise.
			if (displayType)
			{
				return typeName + name;
			}
			return name;
		}
		String value = variable.getValueString();

		// Beautify
		if (typeName.toLowerCase().equals("string"))
		{
			value = "\"" + value + "\"";
		}
		// An empty value adds no " = " suffix, so value "" gives "x" and value "5" gives "x = 5".
		if (value.length() > 0)
		{
			value = " = " + value;
		}
		
		if (displayType)
		{
			return typeName + name + value;
		}
		return name + value;
	}

	public String getThreadText(JSThread thread)
	{
		String key = null;
		if (thread.isSuspended())
		{
			// Suspended is tested before terminated, so a thread that reports both is labelled
			// suspended.
			key =  "JSDebugModelPresentation.0Suspended";
		}
		else if (thread.isTerminated())
		{
			key = "JSDebugModelPresentation.0Terminated";
		} else {
			key =  "JSDebugModelPresentation.0Running";
		}
		// The thread name is passed as the only argument to the localized pattern.
		return StringUtil.format(ResourceHandler.getString(key), new Object[]{thread.getName()});
	}

	/*
	* Displays the resource name, the source name and the relative line number
	*/
	public String getBreakpointText(JSBreakpoint breakpoint)
	{
		String resourceName = breakpoint.getMarker().getResource().getName();
		// A null resource name becomes empty, so no "/" prefix is added later.
		if (resourceName == null)
			resourceName = "";
		// An explicit display-name attribute on the marker wins; otherwise the source ID is used
		// with its final ":suffix" removed.
		String displayName = breakpoint.getMarker().getAttribute("bp.display.name", null);
		if (displayName == null)
		{
			displayName = breakpoint.getSourceID();
			int index = displayName.lastIndexOf(':');
			// For "page:12" the colon is at index 4, so the name becomes "page"; a colon at index
			// 0 or 1 is kept.
			if (index > 1)
			{
				displayName = displayName.substring(0, index);
			}
		}
		int displayNumber = breakpoint.getRelativeLine();
		// For resource "res" the label name becomes "res/page"; an empty resource name gives just
		// "page".
		if (resourceName.length() > 0)
		{
			resourceName = resourceName + "/";
		}

		String text;

		final String key =  "JSDebugModelPresentation.0Line1";
		// The pattern gets the combined name and the breakpoint's relative line, not its absolute
		// line.
		text = StringUtil.format(
					ResourceHandler.getString(key), 
					new Object[]{resourceName + displayName, new Integer(displayNumber) } );
		return text;
	}

	/**
	* @see ILabelProvider#getImage(Object)
	*/
	@Override
	public Image getImage(Object element)
	{
		Image img = null;

		if (element instanceof AbstractJSVariable)
		{
			AbstractJSVariable jsvar = (AbstractJSVariable) element;
			try
			{
				// A changed value takes the changed icon first; an unchanged JSJavaVariable gets
				// the plain variable icon, and other unchanged variables get no image.
				if (jsvar.hasValueChanged())
				{
					img = JSDebuggerPlugin.getDefault().getImage(JSDebuggerConstants.VARIABLE_CHANGED_ICON);
				} else if (element instanceof JSJavaVariable)
				{
					img = JSDebuggerPlugin.getDefault().getImage(JSDebuggerConstants.VARIABLE_ICON);
				}
			} catch (Exception e) {}
		} else if (element instanceof JSStackFrame)
		{
			img = JSDebuggerPlugin.getDefault().getImage(JSDebuggerConstants.ICON_STACK_SSJS);
		}
		return img;
	}

	private String getStackFrameText(JSStackFrame frame)
	{
		String name = frame.getName();

		final String key = "JSDebugModelPresentation.0Line1.1";
		String text =	StringUtil.format(
						ResourceHandler.getString(key),
						new Object[]{name, new Integer(frame.getLineNumber())});
		return text;
	}

	/**
	 * @see org.eclipse.debug.ui.ISourcePresentation#getEditorInput(Object)
	 */
	public IEditorInput getEditorInput(Object element)
	{
		if (element instanceof IBreakpoint)
		{
			IBreakpoint breakpoint = (IBreakpoint) element;
			IMarker marker;
			try
			{
				marker = breakpoint.getMarker();
				Object urlStr = marker.getAttribute("full.sourceRef.key");
				Object urlStr1 =  marker.getAttribute("jsid");
				IResource resource = marker.getResource();
				// Only whether both marker attributes exist is checked; their values are not used.
				if (urlStr != null && urlStr1 != null && resource != null)
				{
					IProject proj = resource.getProject();
					if (proj != null){
					 String str = proj.getName();
					 // The breakpoint is replaced by the file found from the project-relative path
					 // and project name, then passes through the type checks below.
					 element = JSSourceLookupDirector.getFile(resource.getProjectRelativePath().toString(), str);
					}
				}
				else
				{
					JSDebugModelPresentation.logger.info("unable to get required attributes from breakpoint marker");
				}
			} catch (Exception e)
			{
				// After an exception the element is still the breakpoint, so it falls through to
				// the checks below.
				JSDebugModelPresentation.logger.warning(e.toString());
			}
		}
		// IFile extends IStorage, so IFile must be tested first for workspace files to get a
		// FileEditorInput.
		if (element instanceof IFile)
		{
			return new FileEditorInput((IFile) element);
		}
		else if (element instanceof IStorage)
		{
			return new RemoteFileEditorInput((IStorage) element);
		}
		else
		{
			return null;
		}
	}

	/**
	 * @see org.eclipse.debug.ui.IDebugEditorPresentation#getEditorId(IEditorInput, Object)
	 */
	public String getEditorId(IEditorInput input, Object element)
	{
		if (input instanceof RemoteFileEditorInput)
		{
			// Remote inputs always open in the SSJS debug editor.
			return "com.ibm.jscript.debugger.editor.DebugEditor";
		}
		else
		{
			try
			{
				// An editor registered for the input's file name takes precedence; a
				// PartInitException is printed and the fallback below is used.
				IEditorDescriptor desc = IDE.getEditorDescriptor(input.getName());
				if (desc != null)
					return desc.getId();
			} catch (PartInitException e)
			{
				e.printStackTrace();
			}
			if (input instanceof IStorageEditorInput)
			{
				// Storage inputs with no registered editor fall back to the SSJS debug editor.
				return "com.ibm.jscript.debugger.editor.DebugEditor";
			}
			else
			{
				return null;
			}
		}
	}

	/**
	 * @see IDebugModelPresentation#setAttribute(String, Object)
	 */
	public void setAttribute(String attr, Object value)
	{
		if (value == null)
		{
			// A null value is ignored, so an attribute can never be cleared and keeps its last
			// value.
			return;
		}
		fAttributes.put(attr, value);
	}

	/**
	 * @see IDebugModelPresentation#computeDetail(IValue, IValueDetailListener)
	 */
	public void computeDetail(IValue value, IValueDetailListener listener)
	{
		// If getValueString throws, the detail stays empty; the listener is notified in every
		// case.
		String detail = "";
		try
		{
			detail = value.getValueString();
		} catch (DebugException e)
		{
		}
		listener.detailComputed(value, detail);
	}

	/**
	 * @see IDebugEditorPresentation#addAnnotations(IEditorPart, IStackFrame)
	 */
	public boolean addAnnotations(IEditorPart editorPart, IStackFrame frame)
	{
		if (frame instanceof JSStackFrame)
		{
			IDebugStackFrameViewer viewer = (IDebugStackFrameViewer) editorPart
					.getAdapter(IDebugStackFrameViewer.class);
			// The viewer adapter gets the first chance, and true is returned only when it reports
			// that it added the annotation.
			if (viewer != null)
				if (viewer.addAnnotation(frame, ((JSStackFrame) frame).getSourcePath()))
					return true;
			
			// The fallback only moves the debug editor to the frame's source path and still
			// returns false.
			if (editorPart instanceof DebugEditorPart)
			{
				JSStackFrame stackframe = (JSStackFrame) frame;
				String sourcePath = stackframe.getSourcePath();
				((DebugEditorPart) editorPart).setCurrentSourceLocation(sourcePath);
				return false;
			}
		}
		return false;
	}

	/**
	 * @see IDebugEditorPresentation#removeAnnotations(IEditorPart, IThread)
	 */
	public void removeAnnotations(IEditorPart editorPart, IThread thread)
	{
	}

	protected IDebugModelPresentation getModelPresentation(String id)
	{
		IDebugView debugView = null;
		IWorkbenchPart[] parts = JSDebuggerPlugin.getParts("org.eclipse.debug.ui.DebugView", false); //$NON-NLS-1$
		if (parts.length > 0)
		{
			// Finds the first part that adapts to a debug view
			int i = 0;
			// The do-while runs at least once, which the length check above makes safe, and it
			// stops at the first part that adapts to IDebugView.
			do
			{
				debugView = (IDebugView) parts[i].getAdapter(IDebugView.class);
				i++;
			}
			while (debugView == null && i < parts.length);
		}

		if (debugView != null)
		{
			return debugView.getPresentation(id);
		}

		// With no debug view found there is no presentation to return.
		return null;
	}

}
