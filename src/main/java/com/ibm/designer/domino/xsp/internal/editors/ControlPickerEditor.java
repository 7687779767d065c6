/*
 * Opens ControlPickerDialog with the project and editor context and returns the control id the
 * user picked.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.swt.data.editors.api.CompositeEditor;

public class ControlPickerEditor extends GenericPickerEditor {
   
   public ControlPickerEditor() {
      this(null);
   }

   public ControlPickerEditor(String id) {

   }
   
   protected String getDialogSelection(String current ) {
      CompositeEditor context = getParent();
      ControlPickerDialog dialog = new ControlPickerDialog(context.getShell(),getDesignerProject(context),context );

        int returnCode = dialog.open();
        // 0 is the JFace Window.OK code; cancelling keeps current, and OK with no id selected
        // returns null.
        if(returnCode == 0){
           return dialog.getSelectedControlId();
        }else {
           return current;
        }

   }
}
