package com.ibm.xsp.component;

/**
 * A component that creates a form around its contents unless the page has its own form.
 */
public interface FacesAutoForm {

    /**
     * True when the component wraps its contents in a form of its own.
     */
    boolean isCreateForm();

    void setCreateForm(boolean createForm);
}
