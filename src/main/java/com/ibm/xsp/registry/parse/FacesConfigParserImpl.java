package com.ibm.xsp.registry.parse;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesProjectImpl;
import com.ibm.xsp.registry.LibraryFragmentImpl;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Parses the whole faces-config.xml file into a LibraryFragment.
 * <p>
 * This is the top-level parser for the faces-config.xml entry - It is responsible for parsing that entry, and it
 * delegates the definition elements (component, converter, validator...) and render-kit elements to the ConfigParserImpl.
 */
public class FacesConfigParserImpl implements FacesConfigParser {

    private ConfigParserImpl _configParser;   // the parser that the child elements are delegated to
    /**
     * Each tag here goes to createDefinition. Tags not listed, other than render-kit, are ignored.
     */
    private final List<String> _definitionTagNames;   // the tag names of the elements that are parsed as definitions

    /**
     * Creates an instance of the parser. 
     * 
     * @param parser
     *            - the ConfigParserImpl that will handle the other components inside the faces-config.xml root.
     * 
     */
    public FacesConfigParserImpl(ConfigParserImpl parser) {
        _configParser = parser;
        
        //
        //put all the known bits and pieces that have delegate methods into the list...
        //
        _definitionTagNames = new ArrayList<String>(6);
        _definitionTagNames.add("component");
        _definitionTagNames.add("composite-component");
        _definitionTagNames.add("complex-type");
        _definitionTagNames.add("converter");
        _definitionTagNames.add("validator");
        _definitionTagNames.add("group");
    }


    protected ConfigParserImpl getConfigParser() {
        return _configParser;
    }


    /**
     * {@inheritDoc}
     * <P>
     * This will decompose the root element into sub pieces and delegate back up to the ConfigParserImpl that owns it.
     * The namespace-uri is read first so that the fragment exists for the rest, and the resulting fragment is
     * registered with the project here.
     */
    public FacesLibraryFragment parse(ConfigWrapper cw, Element entity) {

        ConfigParserImpl parser = getConfigParser();
        // Covers every faces-config-extension child of the root, not only the first.
        ElementUtil.ElementIterator libraryIterator = ElementUtil.getExtension(entity, "faces-config-extension");
        if (libraryIterator.hasNext()) {
            // faces-config-extension about the namespace-uri and default prefix
            // for this entity file. Repeated elements are possible, though
            // obscure, so search through.
            String[] namespaceDefaultPrefix = ElementUtil.extractValues(libraryIterator, new String[] { "namespace-uri", "default-prefix" }, null);
            // A default-prefix without a namespace-uri, and with no namespace set earlier, is not
            // applied. With an earlier namespace, a null here simply returns the existing
            // fragment.
            if (namespaceDefaultPrefix[0]!=null || cw.getNamespaceUri()!=null) {
                // we've got a namespace, or have had one set previously.
                // This will fire any problem handler that needs to.
                cw.getRequiredFragment(namespaceDefaultPrefix[0], namespaceDefaultPrefix[1], getConfigParser().getProblemHandler());
            }
        }

        // Now the other children of the entity.
        for (Element next = ElementUtil.getFirstChildElement(entity); next != null; next = ElementUtil.getNextElement(next)) {
            String qualifiedTagName = next.getTagName();
            processChildElements(cw, parser, next, qualifiedTagName);
        }

        // register the fragment with the project, or report the missing
        // namespace-uri if there is no fragment.
        LibraryFragmentImpl fragment = cw.getFragment();
        if (fragment != null) {
            // Assumes the project is a FacesProjectImpl; any other type throws ClassCastException.
            FacesProjectImpl fp = (FacesProjectImpl) cw.getProject();
            fp.register(fragment);
        } else {
            // The method then returns null after the problem handler fires.
            handleNoNamespaceUri(cw);
        }
        return fragment;
    }

    /**
     * Logs a warning that the file has no namespace-uri and fires the problem handler.
     * 
     * @param cw
     *            the ConfigWrapper
     */
    private void handleNoNamespaceUri(ConfigWrapper cw) {
        if (CoreLogger.get().isWarnEnabled()) {
            String methodName = "handleNoNamespaceUri";

            Object[] args = new Object[3];
            args[0] = cw.getFilePath();
            args[1] = cw.getProject().getId();
            args[2] = "namespace-uri";
            String msg = ResourceHandler.getLoggingString("warn.FacesConfigParserImpl.Thefile0intheproject1doesnotconta");
            CoreLogger.get().warnp(this, methodName, msg, args);
        }
        // The handler fires whether or not warn logging is enabled.
        getConfigParser().getProblemHandler().handle();
    }

    /**
     * Passes its arguments onto the parser's createDefinition or createRenderKitFragment method.
     * 
     * @param cw
     *            the ConfigWrapper for this file
     * @param parser
     *            the ConfigParserImpl to delegate back to
     * @param next
     *            the current child element being processed that we want to delegate.
     * @param qualifiedTagName
     *            the tag name to delegate.
     */
    private void processChildElements(ConfigWrapper cw, ConfigParserImpl parser, Element next, String qualifiedTagName) {
        // Any tag not matched in either branch is ignored.
        if (_definitionTagNames.contains(qualifiedTagName)) {
            parser.createDefinition(cw, next, qualifiedTagName);
        } else if ("render-kit".equals(qualifiedTagName)) {
            parser.createRenderKitFragment(cw, next);
        }
    }

}
