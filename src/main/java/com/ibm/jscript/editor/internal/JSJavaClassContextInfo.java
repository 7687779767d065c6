/*
 * Builds parameter hints for the Java methods named by the member being completed.
 * computeContentInformation walks the wrapped class and its superclasses. It collects declared
 * methods whose name matches memberStart, ignoring case, and keys each one by a MethodComparator.
 * That key makes a method overridden lower in the hierarchy appear only once, and the subclass
 * entry wins because the walk starts at the wrapped class. Each kept method becomes an
 * IContextInformation whose text lists its parameters as "Type argN", separated by commas.
 */
package com.ibm.jscript.editor.internal;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 *
 * Context Information structure for host JS objects.
 * Provides context information for the methods of a wrapped
 * java class matching the member being completed.
 * 
 */
public class JSJavaClassContextInfo {
	
	private Class wrappedJavaClass;
	private JavaScriptSourceInfo.MemberExpression memberExpression;
	
	public JSJavaClassContextInfo(JavaScriptSourceInfo.MemberExpression memberExp, FBSType.JSWrappedJavaClass jsWrappedClass) {
		// A null wrapper leaves the class null, so computeContentInformation later returns null.
		if (jsWrappedClass != null) {
			this.wrappedJavaClass = jsWrappedClass.getJavaClass();
		}
		
		this.memberExpression = memberExp;
	}
	
	/**
	 * @param memberExp the member expression being completed
	 * @param jsClass the wrapped java class
	 */
	public JSJavaClassContextInfo(JavaScriptSourceInfo.MemberExpression memberExp, Class jsClass) {
		super();
		this.wrappedJavaClass = jsClass;		
		this.memberExpression = memberExp;
	}
	
	public IContextInformation [] computeContentInformation() {
		if ((this.wrappedJavaClass == null) || (this.memberExpression == null) ||
			(this.memberExpression.memberStart == null)) return null;
		
		Map result = new HashMap();
		for (Class javaClass = wrappedJavaClass; javaClass != null; javaClass =  javaClass.getSuperclass()) {
			// If the wrapped class is itself an interface, it is skipped here and getSuperclass
			// gives null, so the result is an empty array rather than null.
			if (javaClass.isInterface()) continue;
			addContextInformation(result, javaClass);			
		}
		// The order of the hints follows HashMap iteration order, not declaration order.
		return (IContextInformation[]) result.values().toArray(new IContextInformation[0]);
	}
	
	private void addContextInformation(Map result, Class javaClass) {
		// getDeclaredMethods returns only the methods this class declares, including non-public
		// ones, which is why the caller walks the superclasses itself.
		Method methods [] = javaClass.getDeclaredMethods();
		for (int i=0; ((methods != null) & (i < methods.length)); i++) {
			// The containsKey check keeps the first entry found. For example, a toString() in the
			// subclass and the one in Object share a key, so only the subclass's method is listed.
			if ((methods[i].getName().equalsIgnoreCase(this.memberExpression.memberStart))
					&& !result.containsKey(new MethodComparator(methods[i]))) {
				result.put(new MethodComparator(methods[i]), createContextInformation(methods[i]));
			}
		}
	}
	
	/**
	 * Equality uses only the return type and the ordered parameter types, not the name. Two
	 * methods whose names differ only in case but share a signature therefore count as one.
	 */
	private class MethodComparator {
		private Method method;
		MethodComparator(Method method) {
			super();
			this.method = method;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof MethodComparator)) return false;
			Method m = ((MethodComparator) obj).method;			
			Class params1 [] = method.getParameterTypes();
			Class params2 [] = m.getParameterTypes();			
			if ((this.method.getReturnType() != m.getReturnType())
				|| (params1.length != params2.length)) return false;		
			for (int i=0; i<params1.length; i++) {
				if (params1[i] != params2[i]) {
					return false;
				}
			}			
			return true;
		}

		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			// XOR makes the hash ignore parameter order, while equals still checks order. Equal
			// keys always hash alike, but keys that differ only in order collide.
			int hash = method.getReturnType().hashCode();			
			Class params [] = method.getParameterTypes();
			for (int i=0; ((params!=null) & (i<params.length)); i++) {
				hash = hash ^ params[i].hashCode();
			}			
			return hash;
		}		
	}

	private IContextInformation createContextInformation(final Method method) {
		return new IContextInformation() {

					public String getContextDisplayString() {
					    // For String.indexOf(String,int) this gives "indexOf( java.lang.String
					    // arg0,int arg1 ) int".
					    return method.getName() + "( " + getInformationDisplayString() + " ) " + method.getReturnType().getName();  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
					}

					public Image getImage() {
						return null;
					}

					public String getInformationDisplayString() {
						StringBuffer buff = new StringBuffer();
						Class params [] = method.getParameterTypes();
						for (int i=0; ((params!=null) & (i<params.length)); i++) {
						    // Parameters are joined with a bare comma, which is the separator
						    // JSContextInformationValidator splits on to bold the current
						    // parameter.
						    buff.append((i==0 ? "" : ",") + params[i].getName() + " arg" + i); //$NON-NLS-1$ //$NON-NLS-2$
						}
						return buff.toString();
					}
			
		};		
	}
}
