/*
 * Resolves the Java class to instantiate for a parsed component tag. Normally this is the
 * instance's own class. When the tag has a component definition and the instance passes
 * isFacesInstanceof for FacesDefinitionClass, a new instance of that class is created with its
 * no-argument constructor and asked for the component class. A failure, or a result that is null
 * or not a UIComponent, raises a FacesPageException with a localized message naming the tag.
 */
package com.ibm.xsp.page.translator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinitionClass;

import javax.faces.component.UIComponent;

public class RuntimeClassUtil {
	public static Class<?> getRuntimeClass( FacesInstance facesInstance ) {
		Class<?> c = facesInstance.getFacesJavaClassToCreate();
		if( !facesInstance.isFacesDefinitionInstanceof(FacesComponentDefinition.class) )
			return c;
		if( !facesInstance.isFacesInstanceof(FacesDefinitionClass.class) )
			return c;
		FacesDefinitionClass definition = (FacesDefinitionClass)createDefinitionInstance(facesInstance,c);
		Class<?> javaClass;
		try {
			javaClass = definition.getJavaClass(facesInstance);
		} catch( Exception ex ) {
			String message = StringUtil.format(ResourceHandler.getString("RuntimeClassUtil.ProblemInvokingMethod"),new Object[]{facesInstance.getTagRef(),c.getName()+".getJavaClass("+FacesInstance.class+")"});
			throw new FacesPageException(message,ex);
		}
		// A null result falls through to the error below, just as a class that is not a component
		// does.
		if( javaClass!=null && UIComponent.class.isAssignableFrom(javaClass) ) {
			return javaClass;
		}
		String message2 = StringUtil.format(ResourceHandler.getString("RuntimeClassUtil.InvalidMethodResult"),new Object[]{facesInstance.getTagRef(),c.getName()+".getJavaClass("+FacesInstance.class+")",UIComponent.class.getName()});
		throw new FacesPageException(message2);
	}

	private static Object createDefinitionInstance( FacesInstance facesInstance, Class<?> c ) {
		try {
			return c.newInstance();
		} catch( Exception ex ) {
			String message = StringUtil.format(ResourceHandler.getString("RuntimeClassUtil.CouldNotCreateInstance"),new Object[]{facesInstance.getTagRef(),c.getName()});
			throw new FacesPageException(message,ex);
		}
	}
}
