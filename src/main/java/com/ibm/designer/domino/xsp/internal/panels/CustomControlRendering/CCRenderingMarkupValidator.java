package com.ibm.designer.domino.xsp.internal.panels.CustomControlRendering;

import com.ibm.commons.iloader.node.validators.IValidator;
import com.ibm.commons.iloader.node.validators.support.Message;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.iloader.node.validators.support.MessagesStatus;
import com.ibm.commons.swt.dialog.LWPDErrorDialog;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.editor.EditorUtils;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editpart.ExtendedDesignTimeJSContext;
import com.ibm.designer.domino.xsp.internal.builder.MessageHandler;
import com.ibm.designer.domino.xsp.internal.builder.NodeLocation;
import com.ibm.designer.domino.xsp.internal.builder.NodeLocationFinder;
import com.ibm.designer.domino.xsp.internal.builder.XSPDeserialValidationHandler;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JavaScriptException;
import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.macro.MacroProcessor;
import com.ibm.jscript.types.FBSObject;
import com.ibm.jscript.types.FBSType;
import com.ibm.jscript.types.FBSUndefined;
import com.ibm.jscript.types.FBSValue;
import com.ibm.jscript.types.FBSValueVector;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.registry.FacesSharableRegistry;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;

/**
 * A validator for the custom control rendering markup. 
 */
public class CCRenderingMarkupValidator extends XSPDeserialValidationHandler implements IValidator  {
		
	// Singleton instance
	public static CCRenderingMarkupValidator instance = new CCRenderingMarkupValidator();
	
	// Script blocks start with '<%' and end with '%>'
	private static final String START_TAG = "<%"; //$NON-NLS-1$
	/**
	 * Delimiters are matched on character pairs in checkIsValid; these strings are used for the
	 * contains test and as stack markers.
	 */
	private static final String END_TAG = "%>"; //$NON-NLS-1$
	// Dynamic content start tag is '<%='
	private static final String ASSIGN_START_TAG = "<%="; //$NON-NLS-1$
	
	// Error messages
	private static final String MISSING_OPENING_DELIM_TAG = 
		ResourceHandler.getString("CCRenderingMarkupValidator.Closingtagwithnoopeningortag"); //$NON-NLS-1$
	private static final String MISSING_CLOSING_DELIM_TAG = 
		ResourceHandler.getString("CCRenderingMarkupValidator.Openingortagwithnoclosingtag"); //$NON-NLS-1$
	private static final String FAILED_TO_GENERATE_DOC = 
		ResourceHandler.getString("CCRenderingMarkupValidator.CouldnotvalidatexspmarkupFailedto"); //$NON-NLS-1$
	private static final String FAILED_TO_VALIDATE_DOC =
		ResourceHandler.getString("CCRenderingMarkupValidator.CouldnotvalidatexspmarkupFailedto.1"); //$NON-NLS-1$
	
	// Constants to avoid creating lots of objects
	private static final Character OPEN_DELIM = new Character('<');
	/**
	 * Single shared Character instances used for compareTo checks inside the scan loop.
	 */
	private static final Character PERCENT = new Character('%');
	private static final Character EQUALS = new Character('=');
	private static final Character CLOSE_DELIM = new Character('>');

	// Array for storing the messages
	private Messages _messages;
	// Don't show the validation dialog more than once if the user presses a key multiple times
	private boolean _validationDialogOpen = false;
	
	/**
	 * Constructor
	 */
	private CCRenderingMarkupValidator() {
		
	}
	
	/**
	 * Always true, so no check is made while the value is still being typed.
	 */
	public boolean isBeingValid(String value) {
		return true;
	}
	
	/**
	 * Validate function
	 */
	@Override
	public boolean isValid(final String s, final Messages msgs) {
		
		// Validate the string and show a dialog with the messages if it fails
		if (!checkIsValid(s, msgs)) {
			// The dialog is opened later on the UI thread so validation returns at once; the flag
			// keeps repeated failures from stacking dialogs.
			Display.getCurrent().asyncExec( new Runnable() {
				@Override
				public void run() {
					if (!_validationDialogOpen) {
						Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
						// Show validation dialog containing all messages
						LWPDErrorDialog dialog = new LWPDErrorDialog(
				            shell, ResourceHandler.getString("CCRenderingMarkupValidator.Validationerror.1"), null,  //$NON-NLS-1$
				            new MessagesStatus(msgs, ResourceHandler.getString("CCRenderingMarkupValidator.Validationerror")), //$NON-NLS-1$
				            IStatus.ERROR);
						_validationDialogOpen = true;
						dialog.open();
						_validationDialogOpen = false;
					}
				}
			});
		}
		
		// Always reports valid so the value is kept; failures only surface through the messages
		// and the dialog.
		return true;
	}
	
	/**
	 * Checks whether the string is valid
	 */
	public boolean checkIsValid( String s, Messages msgs ) {
		// Save the messages object into our field
		_messages = msgs;
		// Chop off any leading or trailing carriage returns or spaces
		s = s.trim();
		// If string is empty, no validation required
		if (StringUtil.isEmpty(s))
			return true;		

		// If the custom render markup contains script or dynamic content then we need to serialize it
		if (StringUtil.indexOfIgnoreCase(s, START_TAG) != -1 || StringUtil.indexOfIgnoreCase(s, ASSIGN_START_TAG) != -1 ||
				StringUtil.indexOfIgnoreCase(s, END_TAG) != -1) {
			
			// Use the MacroProcessor to process the custom render markup so that it can be validated against the schema
			MacroProcessor pp = new MacroProcessor(
					ExtendedDesignTimeJSContext.getJSContext());
			// Stays null if the macro processor throws InterpretException, which is swallowed, so
			// an empty source goes to validateXSP and passes.
			String val = null;
			try {
				// The script this-object refuses every call, property and construct, so macros
				// expand without reaching real objects.
				pp.setThis(new FBSObject(ExtendedDesignTimeJSContext.getJSContext()) {
					public boolean supportCall() { return false; }
					public FBSValue call(IExecutionContext ctx, FBSValueVector argv,FBSObject thisObj) { return null; }
					public boolean supportConstruct() { return false; }
					public FBSObject construct(IExecutionContext ctx,FBSValueVector argv) throws InterpretException { return null; }
					public boolean canPut(String _key){ return false; }
					public boolean hasProperty(String _key){ return false; }
					public FBSValue get(String _key) throws InterpretException { return FBSUndefined.undefinedValue; }
					public void put(String _key, FBSValue value) throws InterpretException {}
					public FBSValue get(int i) throws InterpretException { return FBSUndefined.undefinedValue; }
					public void put(int i, FBSValue value) throws InterpretException {}
					public boolean hasInstance(FBSValue v){ return false; }
					
					public FBSType getFBSType(JSContext ctx) { return null; }
					public Object toJavaObject(Class type) throws InterpretException { return null; }
					
				});
				val = pp.process(s);
			} catch (InterpretException e) {
			} catch (SecurityException e) {
				addMessage(ResourceHandler.getString("CCRenderingMarkupValidator.FailedtointerpretcustomXSPmarkupa")); //$NON-NLS-1$
				return false;
			}
			// Loop through the string and look for matching delimiters
			Stack<String> delimStack = new Stack<String>();
			String scriptString = null;
			Character prevChar = null;
			Character currChar  = null;
			
			// Scans the trimmed text pairwise; each "<%" pushes a marker ("<%=" when followed by
			// '='), each "%>" must pop one. E.g. "<% a %> %>" fails on the second close.
			for( int i = 0; i < s.length(); i++ ) {
				prevChar  = currChar;
				currChar  = new Character(s.charAt(i));
				
				// Skips the first character, which has no predecessor yet.
				if (prevChar == null || currChar == null)
					continue;
				
				if( prevChar.compareTo(OPEN_DELIM) == 0 && currChar.compareTo(PERCENT) == 0 ) {
					// Check for a script block in <%= or <%
					// Get the type of the script block from the next character
					String scriptType = null;
					char nextChar;
					if( i + 1 < s.length() ) {
						nextChar = s.charAt(i + 1);
						if( new Character(nextChar).compareTo(EQUALS) == 0 ) {
							scriptType = ASSIGN_START_TAG;
						}
						else {
							scriptType = START_TAG;							
						}
					}
					else {
						scriptType = START_TAG;
					}
					// Add the tag to the stack
					 delimStack.push(scriptType);
				}
				else if( prevChar.compareTo(PERCENT) == 0 && currChar.compareTo(CLOSE_DELIM) == 0) {
					// Check the last element on the stack to see if it matches the current closing tag
					if (delimStack.empty()) {
						// Add a message stating we found a closing tag without an opening tag
						addMessage(MISSING_OPENING_DELIM_TAG);
						return false;
					}
					// Get the last tag from the stack
					String lastTag = delimStack.pop();
					if (StringUtil.isNotEmpty(lastTag)) {
						// Check that we have an opening tag '<%' or '<%='
						if (!StringUtil.equals(lastTag, START_TAG) &&
								!StringUtil.equals(lastTag, ASSIGN_START_TAG)) {
							// Add a message
							addMessage(MISSING_OPENING_DELIM_TAG);
							return false;
						}
					} else {
						// Add a missing opening delim message
						addMessage(MISSING_OPENING_DELIM_TAG);
						return false;
					}
				}
			}
			
			// Any unclosed "<%" left on the stack is reported as a missing closing tag.
			if (!delimStack.empty()) {
				addMessage(MISSING_CLOSING_DELIM_TAG);
				return false;				
			}
			
			// The expanded macro output, not the raw markup, is what gets validated as XSP.
			s = val;
		}
		
		return validateXSP(s);
	}

	// Adds a message if it doesn't already exist in the messages array
	private void addMessage(final String msg) {
		// Messages compare case-insensitively, so the same text is added only once per messages
		// object; with no messages object nothing is recorded.
		Message message = new Message(2, msg);
		if (_messages != null) {
			for (int i = 0; i < _messages.size(); i++) {
				if (StringUtil.equalsIgnoreCase(_messages.get(i).getMessage(), msg)) {
					return;
				}
			}
			_messages.add(message);
		}		
	}
	
	/**
	 * Validates the input source against the XSP schema
	 * @param source to validate
	 * @return true if validation passes
	 */
	private boolean validateXSP( final String source ) {
		if (StringUtil.isNotEmpty(source)) {
			
	   		// Generate the document
			Document document = null;
			try {
				// Parsed from UTF-8 bytes; a parse failure whose cause has an empty message falls
				// through to the null-document check.
				document = NodeLocationFinder.getInstance().createDocumentWithLocations(new ByteArrayInputStream(source.getBytes("UTF-8"))); //$NON-NLS-1$
			} catch (XMLException e) {
				Throwable cause = e.getCause();
				if (cause == null) {
					addMessage(FAILED_TO_GENERATE_DOC);
					return false;
				}
				String msg = cause.getMessage();
				if (StringUtil.isNotEmpty(msg)) {
					addMessage(msg);
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				addMessage(FAILED_TO_GENERATE_DOC);
				return false;
			}
			if (document == null) {
				addMessage(FAILED_TO_GENERATE_DOC);
				return false;
			}

			// Get the project associated with the editor
			IEditorPart editor = EditorUtils.getActiveEditor();
			// Without an active editor that adapts to a Domino project, or without a faces
			// registry, schema checks are skipped and the markup passes.
			if( editor != null ) {
				Object adapter = editor.getAdapter(IDominoDesignerProject.class);
				if( adapter != null && adapter instanceof IDominoDesignerProject ) {
					IDominoDesignerProject project = (IDominoDesignerProject) adapter;
					final FacesSharableRegistry facesRegistry = project.getFacesRegistry();
					final List errors = new ArrayList();
					// Field name under which error locations inside the markup are reported.
					final String errorFieldName = "custom_render_markup";
					final Document doc = document;
					if( facesRegistry != null ) {
						try {
							validateDocument(document, facesRegistry, 
									new MessageHandler() {
								
										public NodeLocation createNodeLocation(String fieldName) {
											// Wrapper function that builds a NodeLocation from the error location object
											return NodeLocationFinder.getInstance().createNodeLocationCopy(source, doc, errorFieldName, fieldName);
										}	
										
										public void handleError(String fieldName, NodeLocation nodeLocation, String message) {
											errors.add(message);
										}
	
										// Warnings are ignored; only errors make validation fail.
										public void handleWarning(String fieldName, NodeLocation nodeLocation, String message) {
											// No named fields for custom control properties
										}
	
										public void handleError(String fieldName, String message) {
											errors.add(message);
										}
	
										public void handleWarning(String fieldName, String message) {
											// No named fields for custom control properties
										}
	
										public FacesSharableRegistry getRegistry() {
											return facesRegistry;
										}
									});
						} catch (FacesExceptionEx e) {
							// Add a message if the schema validation failed
							addMessage(FAILED_TO_VALIDATE_DOC);
							return false;
						}
						
						// Every collected schema error becomes its own message before failing.
						if( errors.size() > 0 ) {
							for( int i = 0; i < errors.size(); i++ ) {
								addMessage(errors.get(i).toString());
							}
							return false;
						}
						return true;
					}
				}
			}		
        }
        return true;
    }
	
}
