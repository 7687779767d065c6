/*
 * Common designer metadata for any registry node: display name, description and icon.
 */
package com.ibm.designer.domino.xsp.registry;

public interface DesignerExtension {
    public String getDisplayName();
    public String getDescription();
    public Icon getIcon();
}
