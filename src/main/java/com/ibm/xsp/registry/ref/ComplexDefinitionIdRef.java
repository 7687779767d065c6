/*
 * References a complex definition by id. The reference type chosen at construction decides both
 * which definition class is accepted (converter, validator or any complex) and which element name
 * appears in error messages, while the lookup itself is inherited from
 * AbstractDefinitionNonTagIdRef.
 */
package com.ibm.xsp.registry.ref;

import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesConverterDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibraryFragment;
import com.ibm.xsp.registry.FacesValidatorDefinition;
import com.ibm.xsp.registry.parse.ConfigParserHandler;

public class ComplexDefinitionIdRef extends AbstractDefinitionNonTagIdRef implements ComplexDefinitionRef {
    private final int _refType;

    public ComplexDefinitionIdRef(FacesLibraryFragment closest, ConfigParserHandler problemHandler, String referenceComplexId)
            throws IllegalArgumentException {
        // Without an explicit type the reference accepts any FacesComplexDefinition and names
        // itself complex-id.
        this(closest, problemHandler, referenceComplexId, ANY_COMPLEX_REF);
    }

    public ComplexDefinitionIdRef(FacesLibraryFragment closest, ConfigParserHandler problemHandler, String referenceComplexId, int refType)
            throws IllegalArgumentException {
        super(closest, problemHandler, referenceComplexId);
        _refType = refType;
        // The check runs after the super call, so a null id is first stored and then rejected,
        // with the message naming the element for this reference type.
        if (referenceComplexId == null) {
            throw createNullElementArgEx(getIdElementName(refType));
        }
    }

    private String getIdElementName(int refType) {
        String typeName = null;
        switch (refType) {
        case CONVERTER_REF:
            typeName = "converter-id";
            break;
        case VALIDATOR_REF:
            typeName = "validator-id";
            break;
        case ANY_COMPLEX_REF:
        // Unknown type codes fall back to complex-id, matching the fallback in isCorrectType.
        default:
            typeName = "complex-id";
            break;
        }
        return typeName;
    }

    protected boolean isCorrectType(FacesDefinition def) {
        switch (_refType) {
        case CONVERTER_REF:
            return def instanceof FacesConverterDefinition;
        case VALIDATOR_REF:
            return def instanceof FacesValidatorDefinition;
        case ANY_COMPLEX_REF:
        default:
            return def instanceof FacesComplexDefinition;
        }
    }

    public String getComplexId() {
        return getReferenceId();
    }

    public FacesComplexDefinition getComplexDefinition() {
        return (FacesComplexDefinition) getDefinition();
    }

    /**
     * Example: a CONVERTER_REF reference whose id resolves to a validator fails isCorrectType, so
     * the warning names converter-id and the id. The handler is notified whether or not warnings
     * are enabled.
     */
    protected void logRefNotExist() {
        String id = getComplexId();

        if (CoreLogger.get().isWarnEnabled()) {
            String key = ResourceHandler.getLoggingString("warn.ComplexDefinitionIdRef_CannotResolveComplexIdReference");
            String idTypeName = getIdElementName(_refType);
            CoreLogger.get().warnp(this, "logRefNotExist", key, new Object[] { idTypeName, id});
        }
        getProblemHandler().handle();
    }
}
