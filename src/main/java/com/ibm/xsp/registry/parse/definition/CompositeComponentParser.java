/*
 * Turns a composite-component element into a CompositeComponentDefinitionImpl backed by a
 * composite file. component-type, composite-name and composite-file are read from the element, and
 * since from its composite-extension child. Checks run in the order type, name, wrapper namespace,
 * file, and the first failure reports to the problem handler and returns null. Every composite
 * gets com.ibm.xsp.IncludeComposite as its base component type. Child elements may add group-type
 * references, attributes, properties, facets and property types.
 */
package com.ibm.xsp.registry.parse.definition;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.AbstractFacesDefinition;
import com.ibm.xsp.registry.CompositeComponentDefinitionImpl;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.parse.ConfigParserImpl;
import com.ibm.xsp.registry.parse.ConfigWrapper;
import com.ibm.xsp.registry.parse.ElementUtil;
import com.ibm.xsp.registry.ref.ComponentDefinitionRefImpl;

import org.w3c.dom.Element;

public class CompositeComponentParser extends AbstractDefinitionParser {

    public CompositeComponentParser(ConfigParserImpl parser) {

        super(parser);
    }

    /**
     * The cast is done once so the facet and property-type helpers receive the composite
     * interface. Both helpers then cast further to implementation classes themselves.
     */
    protected void processChildElement(ConfigWrapper configWrapper, AbstractFacesDefinition definition
            , ConfigParserImpl configParser, Element childElement, String tagName) {

        FacesCompositeComponentDefinition compositeDefinition = (FacesCompositeComponentDefinition)definition;

        processChildGroupTypeRef(configWrapper, definition, configParser, childElement, tagName);
        processChildAttribute(configWrapper,definition,configParser,childElement,tagName);
        processChildProperty(configWrapper,definition,configParser,childElement,tagName);
        processChildFacet(configWrapper,compositeDefinition, configParser, childElement, tagName);
        processChildPropertyType(configWrapper,compositeDefinition, configParser, childElement, tagName);
    }

    /**
     * createDefinition reads these back by position: 0 is the type, 1 the name, 2 the file.
     */
    private static final String[] s_mainNames = new String[]{
        "component-type",
        "composite-name",
        "composite-file",
    };
    protected AbstractFacesDefinition createDefinition(ConfigWrapper configWrapper, Element definitionElement) {
        String[] mainValues = ElementUtil.extractValues(definitionElement, s_mainNames, null);
        String componentTypeValue=mainValues[0];
        String compositeNameValue=mainValues[1];
        String compositeFile = mainValues[2];

        // The composite name is passed only for the warning message. A missing type stops parsing
        // before the name is checked.
        String componentType = getComponentType(configWrapper,componentTypeValue,compositeNameValue);

        if( componentType==null ) {

            return null;
        }

        String compositeName = getCompositeName(configWrapper, componentType, compositeNameValue);

        if( compositeName==null ) {

            return null;
        }

        FacesLibraryFragment registeringFragment = getLibraryFragment(configWrapper,componentType,compositeName);

        if( registeringFragment==null ) {

            return null;
        }

        // The file is checked after the fragment. A composite missing both the namespace and the
        // file therefore reports only the namespace.
        if( isFileSpecified(componentType, compositeName,compositeFile)==false ) {

            return null;
        }

        ElementUtil.ElementIterator extension = ElementUtil.getExtension(definitionElement, "composite-extension");

        String since = ElementUtil.extractValue(extension, "since");

        CompositeComponentDefinitionImpl compositeDefinition = new CompositeComponentDefinitionImpl(registeringFragment,componentType,compositeName,compositeFile );

        // The base type is fixed and cannot be configured. Unlike the component and complex-type
        // parsers, this one attaches no property redefinition listener.
        compositeDefinition.setBaseComponentType(new ComponentDefinitionRefImpl(registeringFragment,getProblemHandler(),"com.ibm.xsp.IncludeComposite"));

        if( since!=null ) {

            compositeDefinition.setSince(since);
        }

        return compositeDefinition;
    }

    /**
     * Returns the name unchanged. A null name is logged when warnings are on, always reported, and
     * returned so the caller stops.
     */
    private String getCompositeName(ConfigWrapper configWrapper, String componentType, String compositeName) {

        if( compositeName==null ) {

            if(CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "composite-name","composite-component","component-type",componentType,
                        "namespace-uri",configWrapper.getNamespaceUri()
                };

                String msg = ResourceHandler.getLoggingString("warn.CompositeComponentParser.Therequired0wasnotspecifiedforthe");

                CoreLogger.get().warnp(this,"getCompositeName",msg,args);
            }

            getProblemHandler().handle();
        }

        return compositeName;
    }


    /**
     * Returns true unless composite-file is absent. Only the value's presence is tested; the file
     * itself is not looked at here.
     */
    private boolean isFileSpecified(String componentType, String compositeName, String compositeFile) {

        boolean isFileSpecified = true;

        if( compositeFile==null ) {

            if( CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "composite-file","composite-component","component-type",componentType,"composite-name",compositeName
                };

                String msg = ResourceHandler.getLoggingString("warn.CompositeComponentParser.The0wasnotspecifiedforthe1with23a");

                CoreLogger.get().warnp(this,"isFileSpecified",msg,args);
            }

            getProblemHandler().handle();

            isFileSpecified = false;
        }

        return isFileSpecified;
    }





    /**
     * Composites register only in the wrapper's own fragment and have no per-element namespace. A
     * missing faces-config-extension namespace-uri therefore rejects the element.
     */
    private FacesLibraryFragment getLibraryFragment(ConfigWrapper configWrapper, String componentType, String compositeName) {

        FacesLibraryFragment registeringFragment = configWrapper.getFragment();

        if( configWrapper.getNamespaceUri()==null ) { 

            if( CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "namespace-uri","faces-config-extension","composite-component","component-type",componentType,
                        "composite-name",compositeName
                };

                String msg = ResourceHandler.getLoggingString("warn.CompositeComponentParser.No0wasdefinedinthe1forthefilecont");

                CoreLogger.get().warnp(this,"getLibraryFragment",msg,args);
            }

            getProblemHandler().handle();

            registeringFragment = null;
        }

        return registeringFragment;
    }

    /**
     * Follows the same pattern as getCompositeName: the value passes through, and null triggers a
     * warning and a problem report.
     */
    private String getComponentType(ConfigWrapper configWrapper, String componentTypeValue, String compositeName) {

        if( componentTypeValue==null ) {

            if( CoreLogger.get().isWarnEnabled() ) {

                Object[] args = new Object[]{
                        "component-type","composite-component",compositeName,"namespace-uri",configWrapper.getNamespaceUri()
                };

                String msg = ResourceHandler.getLoggingString("warn.CompositeComponentParser.Therequired0wasnotspecifiedforthe.1");

                CoreLogger.get().warnp(this,"getComponentType",msg,args);
            }

            getProblemHandler().handle();

            componentTypeValue = null;
        } 

        return componentTypeValue;
    }
}
