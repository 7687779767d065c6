/*
 * Turns a renderer element into a RendererDefinitionImpl registered in the render kit fragment for
 * its kit id. parse validates in a fixed order: renderer class, renderer type, component family,
 * then namespace. At the first failure it logs a warning when enabled, reports to the config
 * parser's problem handler and returns null, so nothing is registered. Once registered, the
 * definition receives properties and facets from its attribute and facet children through the
 * shared ConfigParserImpl, and its default property is checked only after all children are read.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesFacet;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRenderKitFragment;
import com.ibm.xsp.registry.FacesRenderKitFragmentImpl;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.RendererDefinitionImpl;
import com.ibm.xsp.registry.config.DefaultPropertyChecker;

import javax.faces.render.Renderer;

import org.w3c.dom.Element;

public class RendererParserImpl implements RendererParser {
    private ConfigParserImpl _configParser;

    public RendererParserImpl(ConfigParserImpl configParser) {
        this._configParser = configParser;
    }

    protected ConfigParserImpl getConfigParser() {
        return this._configParser;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public FacesRendererDefinition parse(String renderKitId, ConfigWrapper configWrapper, Element renderer) {
        // Values come back in the order of the names given: type, family, class; the last argument
        // is passed as null, and the checks below treat a null value as a missing element.
        String[] rendererMatch = ElementUtil.extractThreeValues(renderer, "renderer-type", "component-family", "renderer-class", null);
        String rendererType = rendererMatch[0];
        String componentFamily = rendererMatch[1];
        // The class is checked first because the type and family warnings call getName on it,
        // which needs a non-null class.
        Class rendererClass = getRendererClass(configWrapper, rendererType, componentFamily, rendererMatch[2]);
        if (rendererClass == null) {
            return null;
        }
        rendererType = getRendererType(rendererType, componentFamily, rendererClass);
        if (rendererType == null) {
            return null;
        }
        componentFamily = getComponentFamily(rendererType, componentFamily, rendererClass);
        if (componentFamily == null) {
            return null;
        }
        ElementUtil.ElementIterator extendedTag = ElementUtil.getExtension(renderer, "renderer-extension");
        // Positions in this array fix the meaning of extendedValues below: 0 default property, 1
        // namespace, 2 prefix.
        String[] extendedNames = { "default-property", "namespace-uri", "default-prefix" };
        String[] extendedValues = ElementUtil.extractValues(extendedTag, extendedNames, null);

        String defaultProperty = extendedValues[0];
        
        String namespaceUri = extendedValues[1];

        String prefix = extendedValues[2];
        FacesRenderKitFragmentImpl fragment = getRenderKitFragment(renderKitId, configWrapper, renderer, namespaceUri, prefix, rendererType, componentFamily);
        if (fragment == null) {
            return null;
        }
        // The definition is registered in the fragment before its children are parsed, so children
        // that fail to parse do not undo the registration.
        RendererDefinitionImpl rendererDef = new RendererDefinitionImpl(fragment, rendererType, rendererClass, componentFamily);

        fragment.register(rendererDef);
        // When a default property is named, a DefaultPropertyChecker bound to this parser's
        // problem handler is attached to run on the definition's first property access.
        if (defaultProperty != null) {
            rendererDef.setDefaultProperty(defaultProperty);

            rendererDef.addFirstPropertyAccessListener(DefaultPropertyChecker.getChecker(getProblemHandler()));
        }
        ConfigParserImpl configParser = getConfigParser();
        Element element = ElementUtil.getFirstChildElement(renderer);
        while (element != null) {
            String tagName = element.getTagName();
            processChildElement(configWrapper, rendererDef, configParser, element, tagName);
            element = ElementUtil.getNextElement(element);
        }
        // Runs after the loop so that attribute children registered above count when looking up
        // the default property.
        validateDefaultProperty(defaultProperty, fragment, rendererDef);

        return rendererDef;
    }

    /**
     * Returns quietly when no default property was given or the definition knows it as a property;
     * otherwise it warns and reports, but the definition stays registered and parse still returns
     * it.
     */
    private void validateDefaultProperty(String defaultProperty, FacesRenderKitFragment fragment, RendererDefinitionImpl rendererDef) {
        if ((defaultProperty == null) || (rendererDef.isProperty(rendererDef.getDefaultProperty()))) {
            return;
        }
        if (CoreLogger.get().isWarnEnabled()) {
            Object[] logClosure = { "attribute", "default-property", defaultProperty, "renderer", "render-kit-id", fragment.getRenderKitId(), "component-family", rendererDef.getComponentFamily(), "renderer-type",
                    rendererDef.getRendererType() };

            String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Cannotfindan0correspondingtothe12");
            CoreLogger.get().warnp(this, "validateDefaultProperty", msg, logClosure);
        }
        getProblemHandler().handle();
    }

    /**
     * A missing family is warned about with the renderer type and class for context; the null is
     * returned unchanged and parse stops on it.
     */
    private String getComponentFamily(String rendererType, String componentFamily, Class rendererClass) {
        if (componentFamily == null) {
            if (CoreLogger.get().isWarnEnabled()) {
                Object[] logClosure = { "component-family", "renderer", "renderer-type", rendererType, "renderer-class", rendererClass.getName() };

                String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Therequired0isnotdefinedforthe1wi");
                CoreLogger.get().warnp(this, "getComponentFamily", msg, logClosure);
            }
            getProblemHandler().handle();
        }
        return componentFamily;
    }

    /**
     * Same pattern for a missing renderer type, naming the family and class in the warning.
     */
    private String getRendererType(String rendererType, String componentFamily, Class rendererClass) {
        if (rendererType == null) {
            if (CoreLogger.get().isWarnEnabled()) {
                Object[] logClosure = { "renderer-type", "renderer", "component-family", componentFamily, "renderer-class", rendererClass.getName() };

                String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Therequired0isnotdefinedforthe1wi.1");
                CoreLogger.get().warnp(this, "getRendererType", msg, logClosure);
            }
            getProblemHandler().handle();
            rendererType = null;
        }
        return rendererType;
    }

    /**
     * Three outcomes give null after a warning and a report: no renderer-class text; a name that
     * ParseUtil cannot load, in which case the ClassNotFoundException is passed to the handler;
     * and a loaded class that is not a javax.faces.render.Renderer.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	private Class getRendererClass(ConfigWrapper configWrapper, String rendererType, String componentFamily, String rendererClassString) {
        Class rendererClass = null;
        if (rendererClassString == null) {
            if (CoreLogger.get().isWarnEnabled()) {
                Object[] logClosure = { "renderer-class", "renderer", "renderer-type", rendererType, "component-family", componentFamily };

                String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Therequired0isnotdefinedforthe1wi.2");
                CoreLogger.get().warnp(this, "getRendererClass", msg, logClosure);
            }
            getProblemHandler().handle();
            rendererClass = null;
        } else {
            try {
                rendererClass = ParseUtil.loadClass(configWrapper, rendererClassString);
            } catch (ClassNotFoundException ex) {
                if (CoreLogger.get().isWarnEnabled()) {
                    Object[] logClosure = { "renderer-class", rendererClassString, "renderer", "renderer-type", rendererType, "component-family", componentFamily };

                    String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Couldnotresolvetherequired01forth");
                    CoreLogger.get().warnp(this, "getRendererClass", msg, logClosure);
                }
                getProblemHandler().handle(ex);
                rendererClass = null;
            }
            // isAssignableFrom accepts Renderer itself and any subclass.
            if ((rendererClass != null) && (!Renderer.class.isAssignableFrom(rendererClass))) {
                if (CoreLogger.get().isWarnEnabled()) {
                    Object[] logClosure = { "renderer-class", "renderer", "renderer-type", rendererType, "component-family", componentFamily, Renderer.class.getName() };

                    String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.The0specifiedforthe1with23and45do");
                    CoreLogger.get().warnp(this, "getRendererClass", msg, logClosure);
                }
                getProblemHandler().handle();
                rendererClass = null;
            }
        }
        return rendererClass;
    }

    /**
     * The namespace may come from the configuration or from renderer-extension; with neither, the
     * renderer is rejected. Otherwise getRequiredFragment is called with the renderer's own
     * namespace and prefix, which may be null when only the configuration supplies one. Its result
     * is not used here; the fragment returned is the one the wrapper holds for renderKitId.
     */
    private FacesRenderKitFragmentImpl getRenderKitFragment(String renderKitId, ConfigWrapper configWrapper, Element renderer, String namespaceUri, String defaultPrefix, String rendererType, String componentFamily) {
        if ((configWrapper.getNamespaceUri() == null) && (namespaceUri == null)) {
            if (CoreLogger.get().isWarnEnabled()) {
                Object[] logClosure = { "namespace-uri", "renderer", "renderer-type", rendererType, "component-family", componentFamily };

                String msg = ResourceHandler.getLoggingString("warn.RendererParserImpl.Therequired0wasnotdefinedforthe1w");
                CoreLogger.get().warnp(this, "getRenderKitFragment", msg, logClosure);
            }
            getProblemHandler().handle();
            return null;
        }
        configWrapper.getRequiredFragment(namespaceUri, defaultPrefix, getProblemHandler());

        // A null lookup result passes through the cast and makes parse return null.
        return (FacesRenderKitFragmentImpl) configWrapper.getRenderKitFragment(renderKitId);
    }

    private ConfigParserHandler getProblemHandler() {
        return getConfigParser().getProblemHandler();
    }

    /**
     * Only attribute and facet children are handled here; renderer-type, renderer-extension and
     * any other tag are skipped, and a null result from the config parser is simply not
     * registered.
     */
    private void processChildElement(ConfigWrapper configWrapper, RendererDefinitionImpl rendererDef, ConfigParserImpl configParser, Element element, String tagName) {
        if ("attribute".equals(tagName)) {
            FacesProperty property = configParser.createProperty(rendererDef, configWrapper, element);
            if (property != null) {
                rendererDef.register(property);
            }
        } else if ("facet".equals(tagName)) {
            FacesFacet facet = configParser.createFacet(rendererDef, configWrapper, element);
            if (facet != null) {
                rendererDef.registerFacet(facet);
            }
        }
    }
}
