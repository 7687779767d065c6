package com.ibm.jscript.debugger.internal.model;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.debugger.IDebuggerCharRange;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.comm.StackFrameReader;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IRegisterGroup;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jdt.internal.debug.core.model.JDIDebugTarget;
import org.eclipse.jdt.internal.debug.core.model.JDIFieldVariable;
import org.eclipse.jdt.internal.debug.core.model.JDIThread;

/**
 * This component represents a client stackframe in the debugger.
 */
public class JSStackFrame extends JSDebugElement implements IStackFrame, IDebuggerCharRange {

	private static final Logger logger = JSDebuggerPlugin.getThreadLogger(JSStackFrame.class);

	private static final IVariable[] VARIABLE_ARRAY_EMPTY = new IVariable[0];

	/**
	 * Set to null by nullify(); every delegating method checks for that.
	 */
	private JSThread fThread = null; // the thread that this stackframe is associated to
	private String fName = null; // the name of the stackframe
	private String fSourceID = null; // the sourceID that this stack frame is associated to (matches
										// what the debug engine uses, used for comparison)
	private String fSourcePath = null; // the sourcePath that this stack frame is associated to (used
										// for display/mapping to a file)
	private String fSourceFileName = null; // the file name taken from the container
	private String fSourceNSFName = null; // the NSF file path taken from the container
	private int fLineNumber = 0; // current line number the stackframe is on
	private int fUniqueID = 0; // uniqueID of the stack frame (from the server side)

	private List<IVariable> fVariables = new ArrayList<IVariable>(); // list of (IVariables)variables
																		// on the stackframe
	private ObjectReference fServerStackFrame = null; // reference to the stackframe object on the
														// server
	private String fSource = null; // reference to the source code on the server for the stackframe
	private boolean fRefreshVariables = false; // whether to refresh the variables next time getVars
												// is called
	private boolean fRefreshServerStackFrame = false; // whether to retrieve another reference to the
														// server stackframe

	private int charStart = -1; // Start char from which the current line starts. -1 if no char info
								// is available.
	private int charEnd = -1; // Last character range of the current line. -1 if no char info is
								// available.

	/**
	 * Constructor for JSStackFrame.
	 */
	public JSStackFrame(JSThread thread, String name, String sourceID, String container,
			String sourcePath, final int lineNumber, final int uniqueID) {
		super(thread.getJSDebugTarget());
		fThread = thread;
		fName = name;
		fSourceID = sourceID;
		fSourcePath = sourcePath;
		fSourceNSFName = StackFrameReader.getNSFFromContainer(container);
		fSourceFileName = StackFrameReader.getFileFromContainer(container);
		this.initialize(lineNumber, uniqueID);
	}

	/**
	 * Sets the line number and unique id and marks the variables and the server stack frame for
	 * refresh.
	 */
	public void initialize(int lineNumber, int uniqueId) {
		// Both flags are set so that the next getVariables() and server frame lookup reload state
		// for the new position.
		this.fRefreshVariables = true;
		this.fRefreshServerStackFrame = true;
		this.fLineNumber = lineNumber;
		this.fUniqueID = uniqueId;

	}

	/*
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return StringUtil.format("JSStackFrame {0} {1}:{2} [{3}]", new Object[] { fName, // $NON-NLS-1$
				fSourceID,
				Integer.valueOf(fLineNumber),
				fThread });
	}

	/**
	 * nullifies references for GC
	 */
	public void nullify() {
		// free references
		fThread = null;
		fName = null;
		fSourceID = null;
		fSourcePath = null;
		fSourceFileName = null;
		fSourceNSFName = null;
		fVariables = null;
		fServerStackFrame = null;
		fSource = null;

	}

	/**
	 * Checks to see if this JSStackFrame matches another stack frame and classifies them as equal if
	 * the sourceids and function names match. This does not check the unique id of the stack frame.
	 * 
	 * @param name
	 * @param sourceID
	 * @return true if both the name and the sourceID match
	 */
	public boolean equals(String name, String sourceID) {
		// Throws NullPointerException if called after nullify(), since both fields are then null.
		if (fName.equals(name) && fSourceID.equals(sourceID))
			return true;
		return false;
	}

	/*
	 * @see IJSDebugElement#getSubElement()
	 */
	public IDebugElement getSubElement() {
		return this;
	}

	/**
	 * Returns the thread in which this frame is contained.
	 * 
	 * @return the thread in which this frame is contained
	 */
	public IThread getThread() {
		return fThread;
	}

	/**
	 * Returns the sourceID of this frame.
	 * 
	 * @return the sourceID of this frame.
	 */
	public String getSourceID() {
		return fSourceID;
	}

	/**
	 * Returns the sourcePath of this frame.
	 * 
	 * @return the sourcePath of this frame.
	 */
	public String getSourcePath() {
		return fSourcePath;
	}

	/**
	 * Returns the filename of the container for this frame.
	 * 
	 * @return the filename of the container for this frame.
	 */
	public String getSourceFileName() {
		return fSourceFileName;
	}

	/**
	 * Returns the container's NSF filepath for this frame.
	 * 
	 * @return the container's NSF filepath for this frame.
	 */
	public String getSourceNSFName() {
		return fSourceNSFName;
	}

	/**
	 * Returns the source code for this frame on the server
	 * 
	 * @return the source code for this frame on the server
	 */
	public synchronized String getRemoteSource() {
		// The source is cached after the first successful fetch and is not reset by initialize().
		if (fSource == null) {
			// Returns null without caching when there is no thread or server frame, so a later
			// call can try again.
			if (fThread == null || getServerStackFrame() == null)
			{
				return null;
			}
			final ObjectReference str = fThread.getConnection().getSource(getServerStackFrame(),
					fThread.getUnderlyingThread());
			if (str != null) {
				fSource = str.toString();
			}
		}
		return fSource;
	}

	/*
	 * @see IStackFrame#hasVariables()
	 */
	public boolean hasVariables() {
		return true;
	}

	/**
	 * Returns all the variables currently on the stackframe
	 * 
	 * @see org.eclipse.debug.core.model.IStackFrame#getVariables()
	 */
	public synchronized IVariable[] getVariables() throws DebugException {
		// After nullify() the list is null and an empty array is returned instead.
		if (fVariables == null) {
			logger.fine("getVariables() called with fVariables == null"); // $NON-NLS-1$
			return VARIABLE_ARRAY_EMPTY;
		}

		// Locks the list itself as well as this frame, since findVariable and removeVariable touch
		// it without the frame lock.
		synchronized (fVariables) {
			if (fThread == null || !hasVariables()) {
				return fVariables.toArray(VARIABLE_ARRAY_EMPTY);
			}

			if (fRefreshVariables) // refresh variables from the server
			{
				if (getServerStackFrame() == null) {
					return fVariables.toArray(VARIABLE_ARRAY_EMPTY);
				}
				final ArrayList variablesInfo = fThread.getConnection().getVariablesInfo(
						getServerStackFrame(), fThread.getUnderlyingThread());
				if (variablesInfo == null || variablesInfo.isEmpty()) {
					return fVariables.toArray(VARIABLE_ARRAY_EMPTY);
				}
				// rebuild the list of wrapper variables on the stackframe from the info from the
				// server
				// and reuse the existing variables (having the variables updated); only variables
				// the server reports are kept
				final ArrayList<IVariable> vars = new ArrayList<IVariable>(variablesInfo.size() / 5);

				int var_itr = 0; // the current variable iterator

				// each entry: type, name, typeString, value, uniqueId
				while (var_itr < variablesInfo.size()) {
					final String type = (String) variablesInfo.get(var_itr++);
					final String name = (String) variablesInfo.get(var_itr++);
					final String typeString = (String) variablesInfo.get(var_itr++);
					final String value = (String) variablesInfo.get(var_itr++);
					final String uniqueIDString = (String) variablesInfo.get(var_itr++);
					final int uniqueID = Integer.parseInt(uniqueIDString);
					// A type of "2" drops any matching local wrapper and builds a fresh
					// JSJavaVariable over the server object's fJavaObject field instead of
					// updating it in place.
					final boolean fullRemove = type.equals("2"); // type 2 variables are removed
																	// and recreated as Java
																	// variables

					// we need to check to see if this var exists locally on the stackframe by
					// matching
					// its name and unique id of the object
					AbstractJSVariable variable = findVariable(name, typeString, uniqueID);
					if (variable != null) // if the var was found
					{
						if (fullRemove) // if we are not updating, but removing, we can remove it
										// from
										// the local list
						{
							// The variable is taken out of both lists so that later lookups in
							// this loop do not find it again.
							this.removeVariable(variable); // remove the var from the local list as
															// well
							vars.remove(variable);
							variable = null;
						} else // update an existing variable
						{
							// Updating in place keeps the identity of the wrapper, so expanded
							// state in the views survives a step.
							variable.initialize(getServerStackFrame(), uniqueID, value);
							if (variable instanceof JSVariable) {
								final JSVariable jsVariable = (JSVariable) variable;
								jsVariable.fType = JSVariable.getTypeAsint(type);
								jsVariable.fTypeString = typeString;
							}
							vars.add(variable);
						}
					}
					if (variable == null) // the variable was not found or was removed, so create
											// a new one
					{
						AbstractJSVariable var = null;
						if (fullRemove) {
							var = handleJavaVariable(getServerStackFrame(), name, typeString,
									Integer.parseInt(uniqueIDString)); // find out if we have a java
																		// object, if so mount it,
																		// can return null
						} else {
							var = new JSVariable(fThread, getServerStackFrame(), name, typeString,
									value, uniqueID, JSVariable.getTypeAsint(type));
						}
						if (var != null) {
							vars.add(var);
						} else {
							JSDebuggerPlugin.logError("Unable to add variable for " + name
									+ "(type = " + type + ",typeString = " + typeString + ")");
						}
					}
				}
				// replace the old list contents with the new ones
				fVariables.clear();
				fVariables.addAll(vars);
				// The flag is cleared only after a full rebuild, so an early return above (no
				// server frame, empty info) retries on the next call.
				fRefreshVariables = false;
			}
			return fVariables.toArray(VARIABLE_ARRAY_EMPTY);
		}
	}

	private AbstractJSVariable handleJavaVariable(ObjectReference parent, String name,
			String values, int uniqueID) {
		AbstractJSVariable var = null;
		final ObjectReference objRef = fThread.getConnection().getVariable(parent, uniqueID,
				fThread.getUnderlyingThread());
		// Returns null when the server has no object for this id; the caller logs an error and
		// skips the variable.
		if (objRef == null) {
			return var;
		}

		synchronized (objRef) {
			// The Java wrapper exposes the server object's fJavaObject field through a JDI field
			// variable so the Java debug model can show it.
			final Field wrapperFld = objRef.referenceType().fieldByName("fJavaObject");
			final JDIDebugTarget target = (JDIDebugTarget) fThread.getJavaDebugTarget();
			final JDIFieldVariable fld = new JDIFieldVariable(target, wrapperFld, objRef, null);
			var = new JSJavaVariable(fThread, name, values, fld);
		}
		return var;
	}

	/**
	 * Finds a name string and typeString string in the current variable list
	 * 
	 * @param name
	 * @param typeString
	 * @param uniqueID
	 */
	public AbstractJSVariable findVariable(final String name, final String typeString,
			final int uniqueID) {
		AbstractJSVariable var = null;
		try {
			if (fVariables != null) {
				for (final IVariable variable : fVariables) {
					// JSVariable wrappers match by name and unique id; other wrappers, such as
					// Java ones, match by name and reference type name. Any exception while
					// reading a name yields null, which makes the caller create a new variable.
					if (variable.getName().equals(name)) {
						if (variable instanceof JSVariable) {
							final JSVariable jsvar = (JSVariable) variable;
							if (jsvar.fUniqueID == uniqueID) {
								var = jsvar;
								break;
							}
						} else {
							final String refVarName = variable.getReferenceTypeName();
							if (refVarName != null && typeString != null
									&& refVarName.equals(typeString)) {
								var = (AbstractJSVariable) variable;
								break;
							}
						}
					}
				}
			}
		} catch (Exception x) {
			return null;
		}
		return var;
	}

	/**
	 * Removes a variable from the local stackframe list only
	 * 
	 * @param variable
	 */
	public void removeVariable(IVariable variable) {
		fVariables.remove(variable);
	}

	/**
	 * Does nothing; variables are added when they are refreshed in getVariables().
	 * 
	 * @param variable
	 */
	public void addVariable(JSVariable variable) {
	}

	/*
	 * @see IStackFrame#getLineNumber()
	 */
	public int getLineNumber() {
		return fLineNumber;
	}

	/*
	 * @see IDebuggerCharRange#getCharStart()
	 */
	public int getCharStart() {
		return charStart;
	}

	/*
	 * @see IDebuggerCharRange#getCharEnd()
	 */
	public int getCharEnd() {
		return charEnd;
	}

	/*
	 * @see IDebuggerCharRange#setCharStartEnd(int, int)
	 */
	public void setCharStartEnd(int charStart, int charEnd) {
		this.charStart = charStart;
		this.charEnd = charEnd;
	}

	/*
	 * @see IStackFrame#getName()
	 */
	@Override
	public String getName() {
		return fName;
	}

	/*
	 * @see IStackFrame#hasRegisterGroups()
	 */
	public boolean hasRegisterGroups() {
		return false;
	}

	/*
	 * @see IStackFrame#getRegisterGroups()
	 */
	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	/*
	 * @see IStep#canResume()
	 */
	@Override
	public boolean canResume() {
		if (fThread == null) {
			return false;
		}
		return fThread.canResume();
	}

	/*
	 * @see IStep#canSuspend()
	 */
	@Override
	public boolean canSuspend() {
		if (fThread == null) {
			return false;
		}
		return fThread.canSuspend();
	}

	/*
	 * @see IStep#isSuspended()
	 */
	@Override
	public boolean isSuspended() {
		if (fThread == null) {
			return false;
		}
		return fThread.isSuspended();
	}

	/*
	 * @see IStep#resume()
	 */
	@Override
	public void resume() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.resume();
	}

	/*
	 * @see IStep#suspend()
	 */
	@Override
	public void suspend() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.suspend();
	}

	/*
	 * @see IStep#canStepInto()
	 */
	@Override
	public boolean canStepInto() {
		if (fThread == null) {
			return false;
		}
		return fThread.canStepInto();
	}

	/*
	 * @see IStep#canStepOver()
	 */
	@Override
	public boolean canStepOver() {
		if (fThread == null) {
			return false;
		}
		return fThread.canStepOver();
	}

	/*
	 * @see IStep#canStepReturn()
	 */
	@Override
	public boolean canStepReturn() {
		if (fThread == null) {
			return false;
		}
		return fThread.canStepReturn();
	}

	/*
	 * @see IStep#isStepping()
	 */
	@Override
	public boolean isStepping() {
		if (fThread == null) {
			return false;
		}
		return fThread.isStepping();
	}

	/*
	 * @see IStep#stepInto()
	 */
	@Override
	public void stepInto() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.stepInto();
	}

	/*
	 * @see IStep#stepOver()
	 */
	@Override
	public void stepOver() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.stepOver();
	}

	/*
	 * @see IStep#stepReturn()
	 */
	@Override
	public void stepReturn() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.stepReturn();
	}

	/*
	 * @see org.eclipse.debug.core.model.ITerminate#canTerminate()
	 */
	@Override
	public boolean canTerminate() {
		return false;
	}

	/*
	 * @see org.eclipse.debug.core.model.ITerminate#isTerminated()
	 */
	@Override
	public boolean isTerminated() {
		if (fThread == null) {
			return false;
		}
		return fThread.isTerminated();
	}

	/*
	 * @see org.eclipse.debug.core.model.ITerminate#terminate()
	 */
	@Override
	public void terminate() throws DebugException {
		if (fThread == null) {
			return;
		}
		fThread.terminate();
	}

	/*
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class c) {
		if (c == IStackFrame.class) {
			return this;
		}
		return super.getAdapter(c);
	}

	/**
	 * Fetches a stack frame from the server only if a refresh is necessary. This happens the first
	 * time this method is called, or after new stack frame data was provided through initialize.
	 * 
	 * @return a reference to the stack frame fetched from the server
	 */
	private synchronized ObjectReference getServerStackFrame() {
		// A fresh reference is fetched on first use and after each initialize(), because the
		// unique id may then name a different server frame.
		if (fServerStackFrame == null || fRefreshServerStackFrame) {
			// Unlike the other callers this has no null check on fThread, so calling it after
			// nullify() throws NullPointerException.
			fServerStackFrame = fThread.getConnection().getStackFrame(fUniqueID,
					((JDIThread) fThread.getJavaThread()).getUnderlyingThread());
			fRefreshServerStackFrame = false;
		}
		return fServerStackFrame;
	}

	/**
	 * Evaluates the expression given to this stack frame on the server side.
	 * 
	 * @param expression
	 * @return reference to the variable on the server
	 */
	public synchronized ObjectReference evaluate(final String expression) {
		if (fThread != null) {
			final ObjectReference ref = getServerStackFrame();
			if (ref != null) {
				return fThread.getConnection().evaluate(ref, fThread.getUnderlyingThread(),
						expression);
			}
		}
		return null;
	}

}
