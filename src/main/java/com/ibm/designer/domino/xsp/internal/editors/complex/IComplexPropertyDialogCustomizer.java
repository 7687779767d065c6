/*
 * Supplies the titles, labels and messages a complex property dialog shows. The registry's
 * implementation returns fixed values read from plugin configuration.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

/**
 * Contains text for a complex property dialog.
 */
public interface IComplexPropertyDialogCustomizer {
    public String getTitleText();
    public String getEditTitleText();
    public String getCategoryText();
    public String getPropertyNameText();
    public String getGroupTitleText();
    public String getNoPropertiesText();
    public String getMessage();
}
