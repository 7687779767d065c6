/*
 * Wraps another ValueWrapper's value reference and class. It records that the initialization if is
 * closed once closeInitializationIf has closed the open block in the given writer.
 */
package com.ibm.xsp.page.translator;

public class ComplexComputeLoadedValueWrapper extends ValueWrapper {

    private boolean initializationIfClosed=false;
    
    public ComplexComputeLoadedValueWrapper(ValueWrapper inner) {
        super(inner.getValueRef(), inner.getJavaClass());
    }

    public boolean isInitializationIfClosed() {
        return initializationIfClosed;
    }
    public void closeInitializationIf(MethodCreationInfo mi) {
        mi.closeBlock();
        initializationIfClosed=true;
    }
}
