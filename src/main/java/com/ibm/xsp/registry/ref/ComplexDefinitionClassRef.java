/*
 * References the complex-type definition registered for a given Java class, as
 * SimplePropertyParser attaches to complex-typed properties. A search with no matching complex
 * definition only writes a debug trace and leaves the reference unresolved, without calling the
 * problem handler.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

public class ComplexDefinitionClassRef extends AbstractDefinitionRef implements ComplexDefinitionRef {
    private final Class<?> _referenceClass;

    public ComplexDefinitionClassRef(FacesLibraryFragment closest, ConfigParserHandler problemHandler, Class<?> doubleTypeClass)
            throws IllegalArgumentException {
        super(closest, problemHandler);
        // The field is set before the null check, but a null class still aborts construction with
        // a localized IllegalArgumentException.
        _referenceClass = doubleTypeClass;
        if (doubleTypeClass == null) {
            String msg = ResourceHandler.getString("ComplexDefinitionClassRef.ThecomplexClassmustnotbenull");
            throw new IllegalArgumentException(msg);
        }
    }

    public FacesComplexDefinition getComplexDefinition() {
        // The cast cannot fail because the stored definition is either null or came from
        // searchForDefinition, which returns only values passing isCorrectType.
        return (FacesComplexDefinition) getDefinition();
    }

    protected boolean isCorrectType(FacesDefinition def) {
        return def instanceof FacesComplexDefinition;
    }

    private void logDefinitionNotFound() {
        // The message is only built when debug tracing is on, so no string concatenation happens
        // otherwise.
        if (CoreLogger.get().isTraceDebugEnabled()) {
            CoreLogger.get().traceDebugp(ComplexDefinitionRef.class, "searchForDefinition", //$NON-NLS-1$
                    "A complex-type definition was not found for the class " + getComplexClass().getName() + ".");//$NON-NLS-1$
        }
    }

    protected FacesDefinition searchForDefinition() {
        FacesRegistry reg = RegistryUtil.getRegistry(getClosest());
        FacesDefinition def = RegistryUtil.getFirstComplexDefinition(reg, getComplexClass());
        if (!isCorrectType(def)) {
            logDefinitionNotFound();
            return null;
        }
        return def;
    }

    private Class<?> getComplexClass() {
        return _referenceClass;
    }
}
