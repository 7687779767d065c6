/*
 * A selector only reports whether it is valid; its nested ControlCreator builds a group area in a
 * parent composite and supplies title, image, id and refresh.
 */
package com.ibm.designer.domino.scripting.swt.script;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public interface IScriptingSelector {
    public boolean isValid();
    
    public static interface ControlCreator {
        public void createGroupArea(Composite parent);
        public String getTitle();
        public Image getImage();
        public String getId();
        public void refresh();
    }
}
