/*
 * Collects the RegistryAnnotater objects contributed to an Eclipse extension point and hands the
 * same list to later callers. The first call to getRegistryAnnotaters runs findAnnotaters. That
 * method instantiates the class named by each contributed element and keeps the objects that
 * implement RegistryAnnotater. An element whose class cannot be created, or creates an object of
 * the wrong type, is skipped after a warning that names the element's id and name attributes.
 */
package com.ibm.xsp.extensions;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.parse.RegistryAnnotater;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class RegistryAnnotatersLoader {
    private static final String ID_ATTRIBUTE = "id";
    
    private static final String NAME_ATTRIBUTE = "name";
    
    private static final String CLASS_ATTRIBUTE = "class";
    
    private static final String ANNOTATER_EXTENSION_POINT = "com.ibm.xsp.core.xspRegistryAnnotater";
    
    private static final String ANNOTATER_ELEMENT = "annotater";
    
    /**
     * Cached result; null until the first lookup and never reset afterwards, so extensions that
     * appear later are not picked up.
     */
    private static List<RegistryAnnotater> _annotaters;
    
    /**
     * The cache is tested only for null, so an empty result from a missing registry is also stored
     * and the registry is not queried again.
     */
    public static List<RegistryAnnotater> getRegistryAnnotaters() {
        if (_annotaters == null) {
            _annotaters = findAnnotaters();
        }
        return _annotaters;
    }
    
    private static List<RegistryAnnotater> findAnnotaters() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        if (registry == null) {
            return Collections.emptyList();
        }
        List<RegistryAnnotater> annotaters = new ArrayList<RegistryAnnotater>();
        IConfigurationElement[] contributionElements = registry.getConfigurationElementsFor(ANNOTATER_EXTENSION_POINT);
        for (int i = 0; i < contributionElements.length; i++) {
            IConfigurationElement contributionElement = contributionElements[i];
            Object annotaterObject;
            
            try {
                // createExecutableExtension loads and instantiates the class named by the
                // element's class attribute; a CoreException means that failed, so the element is
                // logged and skipped instead of ending the whole scan.
                annotaterObject = contributionElement.createExecutableExtension(CLASS_ATTRIBUTE);
            } catch (CoreException e) {
                logAnnotaterClassNotResolve(contributionElement, e);
                
                continue;
            }
            // Instantiation can yield an object of any class, so this type check is needed before
            // the cast below; a mismatched object is reported with its actual class.
            if (!(annotaterObject instanceof RegistryAnnotater)) {
                logAnnotaterClassNotAnnotater(annotaterObject, contributionElement);
                continue;
            }
            annotaters.add((RegistryAnnotater) annotaterObject);
        }
        // Returns the shared immutable empty list when nothing usable was found, so callers cannot
        // add to that result.
        if (annotaters.size() == 0) {
            return Collections.emptyList();
        }
        return annotaters;
    }
    
    private static void logAnnotaterClassNotResolve(IConfigurationElement contributionElement, CoreException e) {
        
        if (CoreLogger.get().isWarnEnabled()) {
            String name = contributionElement.getAttribute(NAME_ATTRIBUTE);
            String extensionId = contributionElement.getAttribute(ID_ATTRIBUTE);
            // Arguments for the localized message in placeholder order; the attribute lookups and
            // the message are only built when warnings are enabled.
            Object[] data = { ANNOTATER_EXTENSION_POINT, extensionId, name };
            String message = ResourceHandler.getLoggingString("warn.RegistryAnnotatersLoader.Cannotresolvetheclassforanextensi");
            CoreLogger.get().warnp(RegistryAnnotatersLoader.class, "logAnnotaterClassNotResolve", e, message, data);
        }
    }
    
    private static void logAnnotaterClassNotAnnotater(Object annotaterObject, IConfigurationElement contributionElement) {
        if (CoreLogger.get().isWarnEnabled()) {
            String name = contributionElement.getAttribute(NAME_ATTRIBUTE);
            String extensionId = contributionElement.getAttribute(ID_ATTRIBUTE);
            Object[] data = { ANNOTATER_ELEMENT, extensionId, name, ANNOTATER_EXTENSION_POINT, RegistryAnnotater.class.getName(),
                    annotaterObject.getClass() };
            String message = ResourceHandler.getLoggingString("warn.RegistryAnnotatersLoader.The0withid1andname2contributingto");
            CoreLogger.get().warnp(RegistryAnnotatersLoader.class, "logAnnotaterClassNotAnnotater", message, data);
        }
    }
}
