package com.ibm.xsp.page.parse.types;

import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.ValueBindingUtil;

/**
 * This class represents JSF EL_Expressions and constant values.
 */
public class FacesBindingInstance implements PersistenceTreeContent, FacesItemInstance {

    private String _binding;
    private String _sourceId;
    private boolean _loadTime;
    private String _runtimeConverted;

    public FacesBindingInstance(String binding, String sourceId) {

        // The text is trimmed before it is checked and stored, so getExpression and toString never
        // return leading or trailing whitespace. A null binding throws NullPointerException from
        // trim.
        String trimmedBinding = binding.trim();
        if (!isBindingString(trimmedBinding)) {
            throw new IllegalArgumentException(ResourceHandler.getString("FacesBindingInstance.Thestringargumentisnotabindingstr")); //$NON-NLS-1$
        }

        this._binding = trimmedBinding;

        _sourceId = sourceId;

        // Computed once here. _runtimeConverted is set only for load-time expressions and
        // otherwise stays null, which is why getRuntimeExpression falls back to _binding.
        _loadTime = ValueBindingUtil.isLoadtimeExpression(trimmedBinding);

        if (_loadTime) {
            _runtimeConverted = ValueBindingUtil.convertLoadtimeExpression(_binding);
        }
    }

    /**
     * Return the binding expression text that is evaluated.
     * 
     * @see #getRuntimeExpression()
     */
    public String getExpression() {
        return this._binding;
    }

    /**
     * Return if this binding is a Load time expression or not.
     * 
     * The output from this value is undefined if the expression is a constant.
     * 
     * @return true if the binding is a load time expression or false if
     *         runtime expression or a constant.
     */
    public boolean isLoadTime() {
        return _loadTime;
    }

    public String getSourceReferenceId() {
        return _sourceId;
    }

    public String toString() {
        return this._binding;
    }

    /**
     * Return a binding string that is expected to execute (i.e. convert any
     * load time expressions).
     */
    public String getRuntimeExpression() {
        if (_loadTime) {
            return _runtimeConverted;
        }
        return _binding;
    }

    /**
     * Trims again so callers can pass raw attribute text. A null argument throws
     * NullPointerException.
     */
    public static boolean isBindingString(String possible) {
        String trimmedBinding = possible.trim();
        return ValueBindingUtil.isValueBindingExpression(trimmedBinding);
    }
}
