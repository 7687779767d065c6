package com.ibm.xsp.page.translator;

import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesDataProvider;
import com.ibm.xsp.component.FacesPageProvider;

import javax.faces.component.UIComponent;

/**
 * Like the super class except it also acts as a data provider, page provider and attrs object wrapper.
 */
public class UnknownComponentWrapper extends ValueWrapper {

    /**
     * The default alias type is UIComponent. The aliases below are fixed extra views of the same
     * wrapped value.
     */
    public UnknownComponentWrapper(String protoValue) {
        super(protoValue, UIComponent.class);
    }

    //----------------------------------------------------------------
    // methods for data provider alias of the wrapped alias
    //----------------------------------------------------------------

    public Class<?> getDataProviderAliasClass() {
        return FacesDataProvider.class;
    }

    public ValueWrapper getDataProviderAlias(MethodCreationInfo mCI) {
        // Aliases are built on demand in the given method, so each MethodCreationInfo gets its own
        // alias variable.
        return Variables.getAsDataProvider(mCI, this);
    }

    //----------------------------------------------------------------
    // methods for page provider alias of the wrapped alias
    //----------------------------------------------------------------

    public Class<?> getPageProviderAliasClass() {
        return FacesPageProvider.class;
    }

    public ValueWrapper getPageProviderAlias(MethodCreationInfo mCI) {
        return Variables.getAsPageProvider(mCI, this);
    }

    //----------------------------------------------------------------
    // methods for convert the wrapped alias to an attrs object
    //----------------------------------------------------------------

    private Class<?> getAttrsObjectAliasClass() {
        return FacesAttrsObject.class;
    }

    private ValueWrapper getAttrsObjectAlias(MethodCreationInfo mCI) {
        return Variables.getAsAttrsObject(mCI, this);
    }

    //----------------------------------------------------------------
    // assemble all the aliases into a common alias list
    //----------------------------------------------------------------

    public int getAliasCount() {
        // data provider, page provider and attrs object aliases
        return 3;
    }

    /**
     * Index 0 is the data provider, 1 the page provider and 2 the attrs object, matching getAlias
     * and the count of 3. Other indexes return null.
     */
    public Class<?> getAliasClass(int i) {
        if (i == 0) {
            return getDataProviderAliasClass();
        }
        if (1 == i) {
            return getPageProviderAliasClass();
        }
        if (2 == i) {
            return getAttrsObjectAliasClass();
        }
        return null;
    }

    public ValueWrapper getAlias(MethodCreationInfo mCI, int i) {
        if (i == 0) {
            return getDataProviderAlias(mCI);
        }
        if (1 == i) {
            return getPageProviderAlias(mCI);
        }
        if (2 == i) {
            return getAttrsObjectAlias(mCI);
        }
        return null;
    }

}
