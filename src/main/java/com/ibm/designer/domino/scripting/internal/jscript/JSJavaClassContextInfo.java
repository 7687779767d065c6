/*
 * Builds parameter hints for the Java methods of a wrapped class whose name matches, ignoring
 * case, the member name typed in a JavaScript member expression. computeContentInformation walks
 * from the class up through its superclasses. addContextInformation collects matching declared
 * methods into a map keyed by MethodComparator, so each signature of return and parameter types
 * appears once. Subclasses are visited first, so their declarations win over inherited ones with
 * the same signature. createContextInformation turns each kept method into an IContextInformation.
 */
package com.ibm.designer.domino.scripting.internal.jscript;

import com.ibm.jscript.JavaScriptSourceInfo;
import com.ibm.jscript.types.FBSType;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

public class JSJavaClassContextInfo {
	private Class wrappedJavaClass;
	private JavaScriptSourceInfo.MemberExpression memberExpression;

	/**
	 * A null wrapped class leaves wrappedJavaClass null, and computeContentInformation then
	 * returns null.
	 */
	public JSJavaClassContextInfo(JavaScriptSourceInfo.MemberExpression memberExpression,FBSType.JSWrappedJavaClass wrappedJavaClass) {
		if (wrappedJavaClass != null) {
			this.wrappedJavaClass = wrappedJavaClass.getJavaClass();
		}
		this.memberExpression = memberExpression;
	}

	public JSJavaClassContextInfo(JavaScriptSourceInfo.MemberExpression memberExpression, Class clazz) {
		this.wrappedJavaClass = clazz;
		this.memberExpression = memberExpression;
	}

	public IContextInformation[] computeContentInformation() {
		// A missing class, expression or typed name gives null rather than an empty array.
		if (wrappedJavaClass == null || memberExpression == null
				|| memberExpression.memberStart == null)
			return null;

		Map map = new HashMap();
		
		Class clazz = wrappedJavaClass;
		// If the starting class is itself an interface, nothing is added and its superclass is
		// null, so the result is an empty array.
		while(clazz != null) {
			// Do not add interface definitions
			if(!clazz.isInterface())
				addContextInformation(map, clazz);
			
			clazz = clazz.getSuperclass();
		}

		
		
		// Order follows the HashMap, so the hints come back unsorted.
		return (IContextInformation[]) map.values().toArray(
				new IContextInformation[] {});
	}

	private void addContextInformation(Map map, Class clazz) {
		Method[] methods = clazz.getDeclaredMethods();
		for (int m = 0; methods != null & m < methods.length; m++) {
			// Case-insensitive match: typing getname finds getName. Only the current class's own
			// declared methods are read, whatever their access level.
			if (methods[m].getName().equalsIgnoreCase(
					memberExpression.memberStart)
					&& !map.containsKey(new MethodComparator(methods[m]))) {
				map.put(new MethodComparator(methods[m]),
						createContextInformation(methods[m]));
			}
		}
	}

	
	private class MethodComparator {
		private Method m;

		MethodComparator(Method m) {
			this.m = m;
		}
		
		/**
		 * Two methods are equal when their return and parameter types match exactly; the name is
		 * not compared, since every entry already matched the same typed name.
		 */
		public boolean equals(Object obj) {
			if(!(obj instanceof MethodComparator)) {
				return false;
			}
			Method target = ((MethodComparator)obj).m;
			
			Class[] argTypes = m.getParameterTypes();
			Class[] targetArgTypes = target.getParameterTypes();		
			if( m.getReturnType() != target.getReturnType() || 
					argTypes.length != targetArgTypes.length ) {
				return false;
			}
			
			for(int i=0;i<argTypes.length;i++) {
				if(argTypes[i] != targetArgTypes[i]) {
					return false;
				}
			}
			
			return true;
		}

		public int hashCode(){
			// XOR of the return and parameter type hashes; equal signatures always hash alike,
			// which keeps the map's lookups consistent with equals.
			int hashcode =m.getReturnType().hashCode();
			
			Class[] argTypes = m.getParameterTypes();
			for( int i=0; argTypes != null && i < argTypes.length;i++) {
				hashcode ^= argTypes[i].hashCode();
			}
			
			return hashcode;
		}
		
	}
	
	
	private IContextInformation createContextInformation(final Method m) {
		return new IContextInformation() {
			public String getContextDisplayString() {
				// For a method foo(String, int) returning void this shows "foo( java.lang.String
				// arg0,int arg1 ) void".
				return m.getName() + "( " + getInformationDisplayString()
						+ " ) " + m.getReturnType().getName();
			}

			public Image getImage() {
				return null;
			}

			public String getInformationDisplayString() {
				StringBuffer sbuf = new StringBuffer();

				Class[] args = m.getParameterTypes();
				for (int i = 0; args != null && i < args.length; i++) {
					sbuf.append((i == 0 ? "" : ",") + args[i].getName() + " arg"+i);
				}
				return sbuf.toString();
			}
		};
	}

}
