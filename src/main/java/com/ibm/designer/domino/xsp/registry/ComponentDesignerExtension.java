/*
 * Contract for designer metadata on component definitions: category, selected event, visibility,
 * palette and id-generation flags, render markup and deprecation.
 */
package com.ibm.designer.domino.xsp.registry;

public interface ComponentDesignerExtension extends DefinitionDesignerExtension {
    public String getCategoryId();
    public String getSelectedEvent();
    public boolean  isVisible();
    public boolean  isInPalette();
    public boolean  isGenerateId();
    public String   getRenderMarkup();
    public boolean  isDeprecated();
}
