/*
 * Parses a render-kit element: it first registers the kit under its id, falling back to
 * HTML_BASIC, then walks the child elements in order. Each renderer child goes to the shared
 * ConfigParserImpl, and render-kit-extension blocks are read for aliases and base kit ids.
 * Problems are logged as warnings when enabled and always reported to the config parser's problem
 * handler, and parsing continues past them.
 */
package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

import org.w3c.dom.Element;

public class RenderKitParserImpl implements RenderKitParser {
    private ConfigParserImpl _configParser;

    public RenderKitParserImpl(ConfigParserImpl configParser) {
        this._configParser = configParser;
    }

    protected ConfigParserImpl getConfigParser() {
        return this._configParser;
    }

    public String parse(ConfigWrapper configWrapper, Element renderKit) {
        String renderKitId = createRenderKitFragment(configWrapper, renderKit);
        if (renderKitId == null) {
            return null;
        }
        ConfigParserImpl configParser = getConfigParser();
        // Children are visited in document order; the kit itself was already registered by
        // createRenderKitFragment above.
        Element element = ElementUtil.getFirstChildElement(renderKit);
        while (element != null) {
            String nodeName = element.getTagName();
            processChildElement(configWrapper, renderKitId, configParser, element, nodeName);
            element = ElementUtil.getNextElement(element);
        }
        return renderKitId;
    }

    /**
     * Only renderer and render-kit-extension children are acted on; any other tag is ignored
     * without a warning.
     */
    protected void processChildElement(ConfigWrapper configWrapper, String renderKitId, ConfigParserImpl configParser, Element element, String nodeName) {
        if ("renderer".equals(nodeName)) {
            configParser.createRenderer(renderKitId, configWrapper, element);
        } else if ("render-kit-extension".equals(nodeName)) {
            processRenderKitExtension(configWrapper, renderKitId, element);
        }
    }

    private void processRenderKitExtension(ConfigWrapper configWrapper, String renderKitId, Element renderKitExtension) {
        Element aliasElement = ElementUtil.getFirstChildElement(renderKitExtension);
        while (aliasElement != null) {
            // An alias is kept only when the configuration itself declares a namespace URI;
            // otherwise it is logged and reported, and parsing goes on.
            if ("render-kit-alias".equals(aliasElement.getTagName())) {
                String alias = ElementUtil.getValue(aliasElement);
                String namespaceUri = configWrapper.getNamespaceUri();
                if (namespaceUri == null) {
                    logAliasNoNamespace(renderKitId, alias);
                } else {
                    configWrapper.addRenderKitAlias(renderKitId, alias);
                }
            }
            // Both tag checks run on each child independently, and several aliases or base ids may
            // be added for one kit.
            if ("base-render-kit-id".equals(aliasElement.getTagName())) {
                String tagValue = ElementUtil.getValue(aliasElement);
                configWrapper.addBaseRenderKitId(renderKitId, tagValue);
            }
            aliasElement = ElementUtil.getNextElement(aliasElement);
        }
    }

    private void logAliasNoNamespace(String renderKitId, String alias) {
        if (CoreLogger.get().isWarnEnabled()) {
            Object[] logClosure = { "namespace-uri", "render-kit-alias", alias, "render-kit-id", renderKitId, "faces-config-extension" };
            String msg = ResourceHandler.getLoggingString("warn.RenderKitParserImpl.No0specifiedforthe12inthe34The0mu");
            CoreLogger.get().warnp(this, "logAliasNoNamespace", msg, logClosure);
        }
        // The handler is called whether or not warn logging is enabled.
        getProblemHandler().handle();
    }

    private String createRenderKitFragment(ConfigWrapper configWrapper, Element renderKit) {
        String renderKitId = ElementUtil.extractValue(renderKit, "render-kit-id");
        if (renderKitId == null) {
            // A render-kit with no render-kit-id child is treated as the HTML_BASIC kit.
            renderKitId = "HTML_BASIC";
        }
        configWrapper.addRenderKitDetails(renderKitId, getProblemHandler());
        return renderKitId;
    }

    private ConfigParserHandler getProblemHandler() {
        return getConfigParser().getProblemHandler();
    }
}
