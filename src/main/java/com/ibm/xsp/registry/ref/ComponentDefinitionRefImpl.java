/*
 * References a component definition by its component-type id. It accepts only
 * FacesComponentDefinition results from the inherited id lookup, and both logs and reports a
 * missing or wrong-typed target.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

public class ComponentDefinitionRefImpl extends AbstractDefinitionNonTagIdRef implements ComponentDefinitionRef {
    public ComponentDefinitionRefImpl(FacesLibraryFragment closest, ConfigParserHandler problemHandler, String reference)
            throws IllegalArgumentException {
        super(closest, problemHandler, reference);
        // A null id is rejected after the superclass stores it, with the message naming the
        // component-type element.
        if (reference == null) {
            throw createNullElementArgEx("component-type");
        }
    }

    protected boolean isCorrectType(FacesDefinition def) {
        return def instanceof FacesComponentDefinition;
    }

    protected void logRefNotExist() {
        if (CoreLogger.get().isWarnEnabled()) {
            String key = ResourceHandler.getLoggingString("warn.ComponentDefinitionRefImpl.Thecomponentreference0referstoano");
            CoreLogger.get().warnp(this, "logRefNotExist", key, new Object[] { getComponentType()});
        }
        // The problem handler is told even when warn logging is off, so reporting does not depend
        // on the log level.
        getProblemHandler().handle();
    }

    public FacesComponentDefinition getComponentDefinition() {
        return (FacesComponentDefinition) getDefinition();
    }

    public String getComponentType() {
        return getReferenceId();
    }
}
