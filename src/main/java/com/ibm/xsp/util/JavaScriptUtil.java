/*
 * Sets up the shared server-side JavaScript context and builds the per-view interpreters that run
 * on it. It also writes client-side XSP.* calls into a StringBuilder, joining arguments with ", ".
 * initJSContext must run before script evaluation: it replaces the static context and installs a
 * library initializer, a JSF-backed property resolver and a debug facade. getInterpreter keeps one
 * interpreter on each UIViewRootEx2 and builds it on first use by loading the page's server-side
 * script resources. The addScript helpers forward generated code to the current view root.
 */
package com.ibm.xsp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.TDiag;
import com.ibm.jscript.IValue;
import com.ibm.jscript.InterpretException;
import com.ibm.jscript.JSContext;
import com.ibm.jscript.JSExpression;
import com.ibm.jscript.engine.IExecutionContext;
import com.ibm.jscript.parser.ParseException;
import com.ibm.jscript.types.FBSReference;
import com.ibm.jscript.types.FBSUtility;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.binding.ValueBindingEx;
import com.ibm.xsp.component.UIViewRootEx2;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.javascript.JavaScriptInterpreter;
import com.ibm.xsp.javascript.LibraryLocalObject;
import com.ibm.xsp.resource.ScriptResource;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.PropertyResolver;

public class JavaScriptUtil extends JSUtil {
	
	/**
	 * Suffix that getLibraryName strips, e.g. "util.jss" gives "util".
	 */
	static final String JAVASCRIPT_SERVERSIDE = ".jss";
	static final String ARG_SEPARATOR = ", ";
	
	/**
	 * Starts as the static context; initJSContext may replace it only while it is still that
	 * static context or null.
	 */
	private static JSContext jsContext = JSContext.getStaticContext();

	public static final int VALIDATION_NONE = 0;
	public static final int VALIDATION_CONVERTERS = 1;
	public static final int VALIDATION_FULL = 2;
	public static final String SAVEACTIONEVENTHANDLER_ID = "saveActionEventHandler";
	public static final String SAVEACTIONEVENT_TYPE = "ondirtysave";

	public static JSContext getJSContext() {
		return jsContext;
	}
	
	public static void initJSContext(JSContext c) {
		// After one successful call with a non-static context, every further call throws; passing
		// the static context itself leaves the guard open.
		if(jsContext!=null && jsContext!=JSContext.getStaticContext()) {
			throw new IllegalStateException(ResourceHandler.getString("JavaScriptUtil.Javascriptcontexthasalreaybeenini")); //$NON-NLS-1$
		}
		jsContext = c;
		// The ENABLE_SOURCEID flags are static, so clearing them affects every value and method
		// binding in the process, not just this context.
		if(!JSContext.isDebugAllowed()) {
			ValueBindingEx.ENABLE_SOURCEID = false;
			MethodBindingEx.ENABLE_SOURCEID = false;
		}
		
		c.setLibraryInitializer(new JSContext.LibraryInitializer() {
			public void evaluateLibrary(JSContext.ILibrary library, JSExpression jsExpression) throws InterpretException {
				// Reads the jsContext field when each library is evaluated, so the
				// LibraryLocalObject is bound to the context set above.
				jsExpression.evaluateLibrary(library, new LibraryLocalObject(jsContext));
			}
		});
		
		// get the property resolver from the jsf lifecycle
		c.setPropertyResolver(new JSContext.PropertyResolver() {
			// Resolves through the current FacesContext's application PropertyResolver, so a
			// FacesContext must be active; a missing property gives null to the script instead of
			// an exception.
			public IValue getProperty(Object base, String name) throws InterpretException {
				try {
					FacesContext facesContext = FacesContext.getCurrentInstance();
					PropertyResolver propertyResolver = facesContext.getApplication().getPropertyResolver();
					Object value = propertyResolver.getValue(base, name);
					return FBSUtility.wrap(jsContext, value);
				} catch(PropertyNotFoundException e) {
					return null;
				}
			}
			public boolean putProperty(Object base, String name, IValue value) throws InterpretException {
				try {
					FacesContext facesContext = FacesContext.getCurrentInstance();
					PropertyResolver propertyResolver = facesContext.getApplication().getPropertyResolver();
					// The script value is converted to a plain Java object before the JSF resolver
					// stores it; true means stored, false means the property was not found.
					propertyResolver.setValue(base, name, value.toJavaObject());
					return true;
				} catch(PropertyNotFoundException e) {
					return false;
				}
			}
		});
		// Debug facade exposing the XPages global variables
		c.setDebugFacade(new XSPDebugFacade());
	}

	public static JavaScriptInterpreter getInterpreter(FacesContext ctx) throws EvaluationException, ParseException {
		// Defaults to creating the interpreter when none exists yet.
		return getInterpreter(ctx,true);
	}
	/**
	 * Lookup order: the interpreter cached on the view root, else a new one stored on the root,
	 * else (no root) a new uncached one on every call; with create false it returns null instead
	 * of building one. The root is cast to UIViewRootEx2, so other root types throw
	 * ClassCastException.
	 */
	public static JavaScriptInterpreter getInterpreter(FacesContext ctx, boolean create) throws EvaluationException, ParseException {
		UIViewRootEx2 root = (UIViewRootEx2)ctx.getViewRoot();
		if(root!=null) {
			JavaScriptInterpreter interpreter = root.getJSInterpreter();
			if(interpreter!=null) {
				return interpreter;
			}
			if(create) {
				interpreter = createInterpreter(root);
				root.setJSInterpreter(interpreter);
				return interpreter;
			}
			return null;
		}
		if(create) {
			return createInterpreter(null);
		}
		return null;
	}

	/**
	 * Only resources that are ScriptResource, have type null or "text/javascript" and are not
	 * client-side are loaded, in the order getResources returns them; a null root yields an
	 * interpreter with no libraries.
	 */
	public static JavaScriptInterpreter createInterpreter(UIViewRootEx2 root) throws EvaluationException, ParseException {
		// Build the scripting context based on all the resources
		JavaScriptInterpreter interpreter = new JavaScriptInterpreter(root,getJSContext());
		
		// Then, for each scripting library included in the page, import it
		if(root!=null) {
			// Page ScriptLibrary
			for(Object o: root.getResources()) {
				if(o instanceof ScriptResource) {
					ScriptResource res = (ScriptResource)o;
					String type = res.getType();
					if(type==null || "text/javascript".equals(type)) { // $NON-NLS-1$
						if(!res.isClientSide()) {
							addScriptLibrary(interpreter,res);
						}
					}
				}
			}
		}
		return interpreter;
	}
	public static void addScriptLibrary(JavaScriptInterpreter interpreter, ScriptResource res) {
		// When the context supports JS libraries and the resource has a src, the library is
		// imported by URL and its contents are never read.
		if(interpreter.getJSContext().hasJSLibrary()) {
			String url = res.getSrc();
			if(StringUtil.isNotEmpty(url)) {
					interpreter.importScriptLibrary(url);
					return;
			}
		}
		
		try {
			// Fallback path: the server-side source text is added directly; empty text is skipped,
			// and any failure while reading or adding surfaces as an EvaluationException.
			String script = res.getServerResourceContents();
			if(StringUtil.isNotEmpty(script)) {
				interpreter.addScriptLibrary(script);
			}
		} catch(Exception ex) {
			throw new EvaluationException(ex);
		}
	}
	public static String getLibraryName(ScriptResource res) {
		String src = res.getSrc();
		// A src such as "/lib/util.jss" yields "/lib/util"; any other ending yields null.
		if(src.endsWith(JAVASCRIPT_SERVERSIDE)) {
			return src.substring(0,src.length()-JAVASCRIPT_SERVERSIDE.length());
		}
		return null;
	}
	
	
	///////////////////////////////////////////////////////////////////////////
	/// Utilities to generate client side code
	///////////////////////////////////////////////////////////////////////////
	
	public static void addPreSubmitListenerJS(StringBuilder value, String partialRefreshId, String id, String script) {
		// Output shape is XSP.addPreSubmitListener(id, script[, refreshId][, script-as-string]);
		// the first script is inserted raw, so a null script becomes the literal null. With script
		// "f" and no refresh id this traces to id, f, null, "f".
		value.append("XSP.addPreSubmitListener(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		value.append(script);
		boolean hasa = (script!=null);
		if(!StringUtil.isEmpty(partialRefreshId)) {
			value.append(ARG_SEPARATOR);
			addString(value,partialRefreshId);
		} else {
			if(hasa) {
				value.append(ARG_SEPARATOR);
				addString(value,null);
			}
		}
		if(hasa) {
			value.append(ARG_SEPARATOR);
			addString(value,script);
		}
		value.append(");\n");
	}
	
	public static void addQuerySubmitListenerJS(StringBuilder value, String partialRefreshId, String id, String script) {
		// Same argument layout as addPreSubmitListenerJS, but registers a query-submit listener.
		value.append("XSP.addQuerySubmitListener(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		value.append(script);
		boolean hasa = (script!=null);
		if(!StringUtil.isEmpty(partialRefreshId)) {
			value.append(ARG_SEPARATOR);
			addString(value,partialRefreshId);
		} else {
			if(hasa) {
				value.append(ARG_SEPARATOR);
				addString(value,null);
			}
		}
		if(hasa) {
			value.append(ARG_SEPARATOR);
			addString(value,script);
		}
		value.append(");\n");
	}

	public static void appendSimpleConfirmSubmitJS(StringBuilder value, String id, String showModalDialog, String partialRefreshId, String buttonIds, String divId, String message) {
		// Writes four arguments (id, showModalDialog, divId, message); the message goes through
		// addMessage rather than addString.
		value.append("XSP.attachSimpleConfirmSubmit(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		addString(value,showModalDialog);
		value.append(ARG_SEPARATOR);
		addString(value,divId);
		value.append(ARG_SEPARATOR);
		addMessage(value,message);
		value.append(");\n");
	}
	
	public static void appendAttachPartialRefreshEvent(StringBuilder value, String id, String partialRefreshId, String partialTrigger, String message,  String messageClass, int refreshType, String postDeactivateJs, String postDeactivateScriptFilter,  String pprDeactivatedIds, String pprDeactivatedMode) {
		// When all three trailing options are empty the call ends after postDeactivateJs with
		// seven arguments; otherwise all ten are written so their positions stay fixed.
		boolean complete = (StringUtil.isEmpty(postDeactivateScriptFilter) && StringUtil.isEmpty(pprDeactivatedIds) && StringUtil.isEmpty(pprDeactivatedMode));
		
		value.append("XSP.attachPartial(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		// A refresh target equal to the component's own id is written as null.
		if(StringUtil.equals(partialRefreshId,id)) {
			addString(value,null);
		} else {
			addString(value,partialRefreshId);
		}
		value.append(ARG_SEPARATOR);
		addString(value,partialTrigger);
		value.append(ARG_SEPARATOR);
		addString(value,message);
		value.append(ARG_SEPARATOR);
		// messageClass goes through addVariable rather than addString.
		addVariable(value,messageClass);
		value.append(ARG_SEPARATOR);
		addInt(value,refreshType);
		value.append(ARG_SEPARATOR);
		addString(value,postDeactivateJs);
		if(!complete) {
			value.append(ARG_SEPARATOR);
			addString(value,postDeactivateScriptFilter);
			value.append(ARG_SEPARATOR);
			addString(value,pprDeactivatedIds);
			value.append(ARG_SEPARATOR);
			addString(value,pprDeactivatedMode);
		}
		value.append(");");
	}
	
	public static void appendFirePartialRefreshEvent(StringBuilder value, String id, String partialRefreshId, String partialTrigger, String message, String messageClass, int refreshType, String postDeactivateJs, String postDeactivateScriptFilter,  String pprDeactivatedIds, String pprDeactivatedMode) {
		// Same arguments as appendAttachPartialRefreshEvent, prefixed by arguments[0], the first
		// argument of the enclosing JavaScript function at run time.
		boolean complete = (StringUtil.isEmpty(postDeactivateScriptFilter) && StringUtil.isEmpty(pprDeactivatedIds) && StringUtil.isEmpty(pprDeactivatedMode));
		
		value.append("XSP.firePartial(");
		value.append("arguments[0]");
		value.append(ARG_SEPARATOR);
		addString(value,id);
		value.append(ARG_SEPARATOR);
		if(StringUtil.equals(partialRefreshId,id)) {
			addString(value,null);
		} else {
			addString(value,partialRefreshId);
		}
		value.append(ARG_SEPARATOR);
		addString(value,partialTrigger);
		value.append(ARG_SEPARATOR);
		addString(value,message);
		value.append(ARG_SEPARATOR);
		addVariable(value,messageClass);
		value.append(ARG_SEPARATOR);
		addInt(value,refreshType);
		value.append(ARG_SEPARATOR);
		addString(value,postDeactivateJs);
		if(!complete) {
			value.append(ARG_SEPARATOR);
			addString(value,postDeactivateScriptFilter);
			value.append(ARG_SEPARATOR);
			addString(value,pprDeactivatedIds);
			value.append(ARG_SEPARATOR);
			addString(value,pprDeactivatedMode);
		}
		value.append(");");
	}
	
	public static void addDirtyListenerJS(StringBuilder value, String dirtyable) {
		// Single-argument call taking the dirtyable value.
		value.append("XSP.attachDirtyListener(");
		addString(value,dirtyable);
		value.append(");\n");
	}

	public static void addDirtyUnLoadListenerJS(StringBuilder value, String dirtyable) {
		value.append("XSP.attachDirtyUnloadListener(");
		addString(value,dirtyable);
		value.append(");\n");
	}

	public static void addDirtyMessageJS(StringBuilder sb, String propertyMessage) {
		// Wraps the _setDirtyMessage call in an XSP.addOnLoad callback so it runs at page load
		// rather than when this script is parsed.
		sb.append("XSP.addOnLoad( function() { XSP._setDirtyMessage(");
		addString(sb, propertyMessage);
		sb.append("); } );\n");
	}
    
	/**
	 * Opens "function name(thisEvent) {" and returns the name; the caller writes the body and must
	 * close it with endMethodJS.
	 */
	public static String startMethodJS(FacesContext context,UIComponent comp, String scriptId, StringBuilder code) {
		String methodName = encodeFunctionName(context,comp, scriptId);
		code.append("function ").append(methodName).append("(thisEvent) {\n");
		return methodName;
	}
	/**
	 * Example: client id "view:_id1:btn-1" and scriptId "s1" give "view:_id1:btn_1_s1", then
	 * "view__id1_btn_1_s1" after ':' is replaced. Without a component the name is just scriptId.
	 * context is needed in both branches because the result always goes through encodeNamespace.
	 */
	public static String encodeFunctionName(FacesContext context,UIComponent comp, String scriptId) {
		String n;
		if(comp!=null && context!=null) {
		    // Compute the name of the function
			String clientId = comp.getClientId(context);
			if(StringUtil.isNotEmpty(clientId) && clientId.indexOf('-')>=0) {
			}
			clientId = StringUtil.replace(clientId, '-', '_');
			n = clientId+'_'+scriptId;
		} else {
			n = scriptId;
		}
		// Replace the ':' by '_' to get a valid JavaScript identifier
		n = StringUtil.replace(n, ':', '_');
		n = context.getExternalContext().encodeNamespace(n);
		return n;
	}
	/**
	 * Same as startMethodJS but names the function from the script id alone.
	 */
	public static String startMethodJS2(FacesContext context, String scrtiptId, StringBuilder code) {
		String methodName = encodeFunctionName(context,null, scrtiptId);
		code.append("function ").append(methodName).append("(thisEvent) {\n");
		return methodName;
	}
	public static void endMethodJS(StringBuilder code) {
		// Closes the body opened by startMethodJS or startMethodJS2.
		code.append("\n}\n");
	}
	
	public static void appendAttachEvent(StringBuilder value, String id, String partialRefreshId, String eventName, String script, boolean immediate, int timeout) {
		// Writes id, refresh id (null when equal to id), event name, the raw script or null,
		// immediate and timeout.
		value.append("XSP.attachEvent(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		if(StringUtil.equals(partialRefreshId,id)) {
			addString(value,null);
		} else {
			addString(value,partialRefreshId);
		}
		value.append(ARG_SEPARATOR);
		addString(value,eventName);

		value.append(ARG_SEPARATOR);
		value.append(script!=null?script:"null");

		value.append(ARG_SEPARATOR);
		addBoolean(value,immediate);
		value.append(ARG_SEPARATOR);
		addInt(value,timeout);
		value.append(");");
	}

	/**
	 * Same as the six-argument variant, with targetId appended as a seventh argument only when it
	 * is non-empty.
	 */
	public static void appendAttachEvent(StringBuilder value, String id, String partialRefreshId, String targetId, String eventName, String script, boolean immediate, int timeout) {
		value.append("XSP.attachEvent(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		if(StringUtil.equals(partialRefreshId,id)) {
			addString(value,null);
		} else {
			addString(value,partialRefreshId);
		}
		value.append(ARG_SEPARATOR);
		addString(value,eventName);

		value.append(ARG_SEPARATOR);
		value.append(script!=null?script:"null");

		value.append(ARG_SEPARATOR);
		addBoolean(value,immediate);
		value.append(ARG_SEPARATOR);
		addInt(value,timeout);
		if(StringUtil.isNotEmpty(targetId)) {
			value.append(ARG_SEPARATOR);
			addString(value,targetId);
		}
		value.append(");");
	}
	
	public static void appendFireEvent(StringBuilder value, String id, String partialRefreshId, String focusId, String eventName, String script, boolean immediate, int timeout) {
		// Argument order is arguments[0], id, refresh id (null when equal to id), raw script or
		// null, immediate, timeout, focusId; focusId is always written.
		value.append("XSP.fireEvent(");
		value.append("arguments[0]");
		value.append(ARG_SEPARATOR);
		addString(value,id);
		value.append(ARG_SEPARATOR);
		if(StringUtil.equals(partialRefreshId,id)) {
			addString(value,null);
		} else {
			addString(value,partialRefreshId);
		}
		value.append(ARG_SEPARATOR);

		value.append(script!=null?script:"null");

		value.append(ARG_SEPARATOR);
		addBoolean(value,immediate);
		value.append(ARG_SEPARATOR);
		addInt(value,timeout);
		
		value.append(ARG_SEPARATOR);
		addString(value,focusId);
		
		value.append(");");
	}
	    
	public static void appendAttachClientFunction(FacesContext context, StringBuilder value, String id, String name, String functionId) {
		value.append("XSP.attachClientFunction(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		addString(value,name);
		value.append(ARG_SEPARATOR);
		// functionId is inserted raw as a JavaScript expression, unlike name, which goes through
		// addString.
		value.append(functionId);
		value.append(");");
	}
	
	public static void appendAttachClientScript(FacesContext context, StringBuilder value, String id, String name, String functionText) {
		value.append("XSP.attachClientScript(");
		addString(value,id);
		value.append(ARG_SEPARATOR);
		addString(value,name);
		value.append(ARG_SEPARATOR);
		// The function body is passed through addString, so the client receives it as text rather
		// than as a function.
		addString(value,functionText);
		value.append(");");
	}
	
	public static void appendInitSectionScript(FacesContext context, StringBuilder value, String sectionId, String query, Boolean notInitiallyVisible) {
		value.append("XSP.initSectionScript(");
		addString(value,sectionId);
		value.append(ARG_SEPARATOR);
		addString(value,query);
		value.append(ARG_SEPARATOR);
		// StringBuilder writes a Boolean as true or false, and a null Boolean as the literal null.
		value.append(notInitiallyVisible);
		value.append(");");
	}
	
	public static void addScript(String script) {
		// Requires a current FacesContext whose view root is a UIViewRootEx2.
		findRootEx().addScript(script);
	}

	public static void addScriptOnce(String script) {
		findRootEx().addScriptOnce(script);
	}

	public static void addScriptOnLoad(String script) {
		findRootEx().addScriptOnLoad(script);
	}
	
	private static UIViewRootEx2 findRootEx() {
		FacesContext context = FacesContext.getCurrentInstance();
		return (UIViewRootEx2)context.getViewRoot();
	}
	
	static class XSPDebugFacade implements JSContext.DebugFacade {
		/**
		 * Global names offered to the debugger; the TreeSet keeps them in sorted order.
		 */
		private static final Set<String> globalnames = new TreeSet<String>();
		static {
			// JSF Context objects
			globalnames.add("applicationScope");
			globalnames.add("cookie");
			globalnames.add("currentDocument");
			globalnames.add("facesContext");
			globalnames.add("header");
			globalnames.add("headerValues");
			globalnames.add("initParam");
			globalnames.add("param");
			globalnames.add("paramValues");
			globalnames.add("requestScope");
			globalnames.add("sessionScope");
			globalnames.add("view");
			globalnames.add("viewScope");
			// XPages Database Objects
			globalnames.add("context");
			globalnames.add("database");
			globalnames.add("session");
			globalnames.add("sessionAsSigner");
			globalnames.add("sessionAsSignerWithFullAccess");

		}
		/**
		 * Each name is looked up in the execution context; names that resolve to null are skipped,
		 * and a failed lookup is logged with the name and skipped, so the result holds only
		 * resolved globals, sorted by name.
		 */
		public Map<String, FBSReference> getGlobals(IExecutionContext context) {
			Map<String, FBSReference> ret = new TreeMap<String, FBSReference>();
			for(String name: globalnames) {
				try {
					FBSReference ref = context.findIdentifier(name);
					if(ref!=null) {
						ret.put(name, ref);
					}
				} catch(Exception ex) {
					TDiag.exception(ex,name);
				}
			}
			return ret;
		}
	}
}
