/*
 * Turns a component element into a ComponentDefinitionImpl. component-type and component-class
 * come from the element itself. The namespace, prefix, tag name, renderer type, family, base type
 * and since values come from its component-extension child. The type is checked first; then the
 * class is loaded and must extend UIComponent; then a library fragment is resolved from the
 * namespace and prefix. Any failure reports to the problem handler and returns null. Child
 * elements add group-type references, attributes, properties and facets.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.ComponentDefinitionImpl;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.config.PropertyRedefinitionChecker;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.parse.ParseUtil;
import com.ibm.xsp.registry.ref.ComponentDefinitionRefImpl;

import javax.faces.component.UIComponent;

import org.w3c.dom.Element;

public class ComponentParser extends AbstractDefinitionParser {

    /**
     * Positions in the array returned for the component-extension names in createDefinition. Each
     * constant must equal the position of its name in that list.
     */
    private static final int NAMESPACE_INDEX   =0;
    private static final int PREFIX_INDEX   =1;
    private static final int TAG_NAME_INDEX=2;
    private static final int RENDERER_TYPE_INDEX=3;
    private static final int COMPONENT_FAMILY_INDEX=4;
    private static final int BASE_TYPE_INDEX = 5;
    private static final int SINCE_INDEX = 6;
    /**
     * Public default base type, used for components whose extension names no base-component-type.
     */
    public  static final String UICOMPONENT_TYPE = "javax.faces.Component";

    public ComponentParser(ConfigParserImpl configParser) {

        super(configParser);
    }

    /**
     * Every helper runs for each child and ignores tags other than its own, so at most one helper
     * handles a given child. The facet cast holds because createDefinition here always builds a
     * ComponentDefinitionImpl.
     */
    protected void processChildElement(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        processChildGroupTypeRef(configWrapper, definition, configParser, childElement, tagName);
        processChildAttribute(configWrapper,definition,configParser,childElement,tagName);
        processChildProperty(configWrapper,definition,configParser,childElement,tagName);
        processChildFacet(configWrapper,(FacesComponentDefinition)definition, configParser, childElement, tagName);
    }


    protected AbstractFacesDefinition createDefinition(ConfigWrapper configWrapper, Element definitionElement) {

        ElementUtil.ElementIterator compExtension = ElementUtil.getExtension(definitionElement,"component-extension");

        String[] values = ElementUtil.extractValues(compExtension
                , new String[]{   
                                     "namespace-uri"          //0
                                     ,"default-prefix"        //1
                                     ,"tag-name"              //2
                                     ,"renderer-type"         //3
                                     ,"component-family"      //4
                                     ,"base-component-type"   //5
                                     ,"since"                 //6
        }
        ,null);

        // The result holds component-class at index 0 and component-type at index 1, matching the
        // argument order. That is why classValues[1] is passed below as the type and
        // classValues[0] as the class name.
        String[] classValues = ElementUtil.extractTwoValues(definitionElement, "component-class", "component-type",null);

        // The type is validated before the class. An element missing both therefore reports only
        // the missing type.
        String componentType = getComponentType( classValues[1], classValues[0]);

        if( componentType==null ) {

            return null;
        }

        Class javaClass = getJavaClass(configWrapper,componentType,classValues[0]);

        String tagName = values[TAG_NAME_INDEX];

        if( javaClass==null ) {

            return null;
        }

        // The fragment is resolved last, after the class has loaded, so namespace problems are
        // reported only for components that are otherwise valid.
        FacesLibraryFragment registeringFragment = getLibraryFragment(configWrapper,componentType,values[NAMESPACE_INDEX],values[PREFIX_INDEX]);

        if( registeringFragment==null ) {

            return null;

        }

        ComponentDefinitionImpl componentDefinition = null;

        // The definition and the base reference below both use the fragment resolved from
        // namespace-uri and prefix.
        componentDefinition = new ComponentDefinitionImpl(registeringFragment,javaClass,componentType,tagName);

        ComponentDefinitionRefImpl baseDefinition = null;

        // The UIComponent class itself gets no base. Every other class gets its declared base or
        // javax.faces.Component; for example, a class with no base-component-type gets a reference
        // to javax.faces.Component.
        if( UIComponent.class!=javaClass ) {

            String baseComponentType = values[BASE_TYPE_INDEX];

            if( baseComponentType == null ) {

                baseComponentType = UICOMPONENT_TYPE;
            }

            baseDefinition = new ComponentDefinitionRefImpl(registeringFragment,getProblemHandler(),baseComponentType);

            componentDefinition.setBaseComponentType(baseDefinition);
        }

        String componentFamily = values[COMPONENT_FAMILY_INDEX];

        if( componentFamily!=null ) {

            componentDefinition.setComponentFamily(componentFamily);
        }

        String rendererType = values[RENDERER_TYPE_INDEX];

        if( rendererType!=null ) {

            componentDefinition.setRendererType(rendererType);
        }
        // The redefinition checker is attached exactly when a base reference exists, so a
        // definition whose class is UIComponent itself never gets one.
        if( baseDefinition!=null ) { 

            componentDefinition.addFirstPropertyAccessListener(PropertyRedefinitionChecker.getChecker(getProblemHandler()));
        }

        String since = values[SINCE_INDEX];

        if( since!=null ) {

            componentDefinition.setSince(since);
        }

        return componentDefinition;
    }


    /**
     * Fails only when neither the wrapper nor the component-extension supplies a namespace-uri.
     * Otherwise the extension's namespace and prefix go to getRequiredFragment, and either one may
     * be null at that point.
     */
    private FacesLibraryFragment getLibraryFragment(ConfigWrapper configWrapper, String componentType, String namespaceUri, String prefix) {

        FacesLibraryFragment registeringFragment =null;

        if( configWrapper.getNamespaceUri()==null && namespaceUri==null ) {

            if(CoreLogger.get().isWarnEnabled()  ) {

                Object[] args = new Object[]{
                        "namespace-uri","component","component-type",componentType
                };      

                String msg = ResourceHandler.getLoggingString("warn.ComponentParser.No0wasdefinedforthe1with23");

                CoreLogger.get().warnp(this,"getLibraryFragment",msg,args);
            }

            getProblemHandler().handle();   

        } else {

            registeringFragment = configWrapper.getRequiredFragment(namespaceUri,prefix,getProblemHandler());
        }

        return registeringFragment;
    }


    /**
     * Passes the type through unchanged. A null type is logged and reported but still returned as
     * null, which leaves the caller to stop.
     */
    private String getComponentType( String componentType, String className) {


        if( componentType==null ) {

            if(CoreLogger.get().isWarnEnabled()) {

                Object[] args = new Object[] {
                        "component-type","component","component-class",className 
                };

                String msg = ResourceHandler.getLoggingString("warn.ComponentParser.Therequired0wasnotspecifiedforthe");

                CoreLogger.get().warnp(this,"getJavaClass",msg,args);
            }

            getProblemHandler().handle();
        }

        return componentType;
    }


    /**
     * Returns null in three cases, each reported to the problem handler: component-class is
     * absent, the class cannot be found, or the loaded class does not extend UIComponent.
     */
    private Class<?> getJavaClass(ConfigWrapper configWrapper, String componentType, String className) {


        if( className==null ) {

            if(CoreLogger.get().isWarnEnabled()) {

                Object[] args = new Object[] {
                        "component-class","component","component-type",componentType
                };

                String msg = ResourceHandler.getLoggingString("warn.ComponentParser.Therequired0wasnotspecifiedforthe.1");

                CoreLogger.get().warnp(this,"getJavaClass",msg,args);
            }

            getProblemHandler().handle();

            return null;
        }

        Class javaClass;
        try {

            javaClass = ParseUtil.loadClass(configWrapper, className);

        } catch (ClassNotFoundException e) {

            javaClass = null;

            if(CoreLogger.get().isWarnEnabled()) {

                Object[] args = new Object[] {
                        "component-class",className,"component","component-type",componentType
                };

                String msg = ResourceHandler.getLoggingString("warn.ComponentParser.The01couldnotberesolvedforthe2wit");

                CoreLogger.get().warnp(this,"getJavaClass",msg,args);
            }

            getProblemHandler().handle(e);
        }

        if(javaClass!=null ) {

            // isAssignableFrom accepts UIComponent itself and any subclass. Any other class is
            // logged, reported and discarded.
            if(UIComponent.class.isAssignableFrom(javaClass)==false){

                if(CoreLogger.get().isWarnEnabled()) {

                    Object[] args = new Object[] {
                            "component-class",javaClass.getName(),"component","component-type",componentType,UIComponent.class.getName()
                    };

                    String msg = ResourceHandler.getLoggingString("warn.ComponentParser.The01specifiedforthe2with34doesno");

                    CoreLogger.get().warnp(this,"getJavaClass",msg,args);

                }

                javaClass = null;

                getProblemHandler().handle();
            }
        }

        return javaClass;
    }
}
