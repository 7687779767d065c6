/*
 * Emits the Java statements that construct the runtime object for one parsed faces instance and
 * returns the wrapper for its variable. Composite component definitions are checked first and
 * become a UIIncludeComposite with a page driver and page name. Property types become a new
 * PropertyMap. Any other instance becomes new <runtime class>(), followed by setup chosen by that
 * class: initViewRoot for view roots, setComponent(parent) for component binding objects and
 * setPageDriver for includes.
 */
package com.ibm.xsp.page.translator.generate;

import com.ibm.xsp.binding.ComponentBindingObject;
import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.component.UIInclude;
import com.ibm.xsp.component.UIIncludeComposite;
import com.ibm.xsp.page.parse.types.FacesInstance;
import com.ibm.xsp.page.translator.JavaUtil;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.RuntimeClassUtil;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesMethodBindingProperty;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesPropertyType;

import java.util.Collection;

import javax.faces.component.UIViewRoot;

public class CreateFacesInstance {

	public static ValueWrapper generateCreateFacesInstance(Translator translator, FacesInstance facesInstance, MethodCreationInfo methodInfo, String name, ValueWrapper parent, ValueWrapper component) {
		if (facesInstance.isFacesDefinitionInstanceof(FacesCompositeComponentDefinition.class)) {
			return generateCompositeComponent(translator, facesInstance, methodInfo, name, parent, (FacesCompositeComponentDefinition) facesInstance.getFacesComponentDefinition());
		}
		if (facesInstance.isFacesDefinitionInstanceof(FacesPropertyType.class)) {
			return generatePropertyType(translator, facesInstance, methodInfo, name, parent, facesInstance.getFacesPropertyType());
		}

		// calculate the class type for the variable
		Class clasz = RuntimeClassUtil.getRuntimeClass(facesInstance);

		// Add in the new statement, which will be an object of class clasz
		String str = methodInfo.addImport(clasz);
		str = "new " + str + "()"; // like new com.ibm.oti.UIInputText(); //$NON-NLS-1$ //$NON-NLS-2$
		// When no component variable is supplied, a new one is declared under the given name.
		// Otherwise the existing variable is assigned the constructor text, and the caller's
		// wrapper is returned.
		if(component == null) {
			component = methodInfo.addVariable(new ValueWrapper(str, clasz), name);
		}else {
			methodInfo.setVariableValue(component, str);
		}

		if (UIViewRoot.class.isAssignableFrom(clasz)) {
			setRenderKitOnView(methodInfo, component);
		}
		
		if(ComponentBindingObject.class.isAssignableFrom(clasz)) {
			boolean setComponent = true;
			// A complex definition with an allow-binding-since value gets setComponent only when
			// some property holds a runtime value binding; the version tracker then records that
			// version against the parent. Without such a binding the call is left out. Any other
			// definition always gets setComponent.
			if(facesInstance.isFacesDefinitionInstanceof(FacesComplexDefinition.class)) {
				String allowBindingSince = facesInstance.getFacesComplexDefinition().getAllowBindingSince();
				if(allowBindingSince!=null) {
					if(isRuntimeValueBindingPresent(facesInstance)) {
						translator.getCurrentVersionTracker().updateVersion(parent, allowBindingSince, facesInstance, null);
					}else {
						setComponent = false;
					}
				}
			}
			if(setComponent){
				// component.setComponent( parent );
				methodInfo.a(component.getValueRef()).a(".setComponent("); //$NON-NLS-1$
				methodInfo.a(parent.getValueRef()).end(");");//$NON-NLS-1$
			}
		}
		if (UIInclude.class.isAssignableFrom(clasz)) {
			methodInfo.content(component.getValueRef() + ".setPageDriver( getPageParam().getPageDriver() );"); //$NON-NLS-1$
		}
		return component;
	}
	
	/**
	 * Returns true at the first property that is a binding, whose definition is not a
	 * method-binding property and which is not load-time. A property with no definition still
	 * qualifies, since instanceof is false for null. An instance with no properties gives false.
	 */
	private static boolean isRuntimeValueBindingPresent(FacesInstance facesInstance) {
		Collection<String> propertyNames = facesInstance.getAllPropertyNames();
		for (String name : propertyNames) {
			if (facesInstance.isBinding(name)) {
				FacesProperty fp = facesInstance.getFacesProperty(name);
				if(!(fp instanceof FacesMethodBindingProperty)) {
					if(!facesInstance.getBinding(name).isLoadTime()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Writes initViewRoot(<view>); as one statement, using the component's value reference. Here
	 * it runs right after a UIViewRoot subclass is constructed.
	 */
	public static void setRenderKitOnView(MethodCreationInfo methodInfo, ValueWrapper component) {
		String viewRef = component.getValueRef();
		methodInfo.a("initViewRoot(").a(viewRef).end(");");
	}

	/**
	 * Neither the property type nor the parent is consulted: every property type yields a fresh
	 * PropertyMap variable under the given name.
	 */
	private static ValueWrapper generatePropertyType(Translator translator, FacesInstance facesInstance, MethodCreationInfo methodInfo, String name, ValueWrapper parent, FacesPropertyType propertyType) {
		// For property types we simply generate "new PropertyMap()".
		String str = methodInfo.addImport(PropertyMap.class);
		return methodInfo.addVariable(new ValueWrapper("new " + str + "()", PropertyMap.class), name);
	}

	private static ValueWrapper generateCompositeComponent(Translator translator, FacesInstance facesInstance, MethodCreationInfo methodInfo, String name, ValueWrapper parent,
			FacesCompositeComponentDefinition ccdef) {
		// composite component must be initialized with a page driver and a page
		String pageName = JavaUtil.toJavaString(ccdef.getCompositeFile());
		// The page name is declared as its own variable, named from the component name plus Page,
		// before the component, so that setPageName below can refer to it.
		ValueWrapper pageNameValueWrapper = methodInfo.addVariable(new ValueWrapper(pageName, String.class), name + "Page");

		// new UIIncludeComposite()
		String cname = methodInfo.addImport(UIIncludeComposite.class);
		methodInfo.a("new ").a(cname).a("()");
		ValueWrapper valueWrapper = methodInfo.addVariable(new ValueWrapper(methodInfo.get(), UIIncludeComposite.class), name);

		// The page driver and page name are set only after the variable is declared, because both
		// statements reference it.
		methodInfo.a(valueWrapper.getValueRef()).end(".setPageDriver(getPageParam().getPageDriver());");
		methodInfo.a(valueWrapper.getValueRef()).a(".setPageName(").a(pageNameValueWrapper.getValueRef()).end(");");
		return valueWrapper;
	}

}
