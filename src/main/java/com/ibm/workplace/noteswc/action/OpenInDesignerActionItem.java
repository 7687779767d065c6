/*
 * Supplies a menu contribution that asks the dispatcher to run a command against a window handle
 * stored on the menu. getItem is the only way to build one, because the constructor is private; it
 * creates the Action, sets its id and localized label, and wraps it. The handle is read from the
 * parent Menu's "hwnd" data at run time, so whoever builds the menu must store a nonzero Integer
 * there first.
 */
package com.ibm.workplace.noteswc.action;

import com.ibm.workplace.notes.ipc.common.requests.ExecuteCommandRequest;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class OpenInDesignerActionItem extends ActionContributionItem {
    

    /**
     * Command id passed to ExecuteCommandRequest when the item fires.
     */
    private static final int LOAD_DESIGN_CMD_ID = 0x60020031;
    
    public static final String OPEN_IN_DESIGNER_MENU = "com.ibm.notes.client.openInDesigner";
    
    private OpenInDesignerActionItem(Action action) {
        super(action);
    }
    

    
    static public IContributionItem getItem() {
        Action designerAction = new Action() {
            
            public void runWithEvent(Event event) {
                // Events from widgets other than menu items are ignored.
                if(event.widget instanceof MenuItem) {
                    MenuItem menuItem = (MenuItem)event.widget;
                    Menu menu = menuItem.getParent();
                    String hwndStr = "hwnd"; //$NON-NLS-1$
                    Object data = menu.getData(hwndStr);
                    // A missing, non-Integer or zero handle means nothing is posted.
                    if(data instanceof Integer) {
                        int hwnd = ((Integer)data).intValue();
                        if(hwnd != 0) {
                            ExecuteCommandRequest request = new ExecuteCommandRequest(LOAD_DESIGN_CMD_ID);
                            // The handle travels as a decimal string under the same "hwnd" key,
                            // e.g. 4660 becomes "4660".
                            request.addParameter(hwndStr, hwnd+""); //$NON-NLS-1$
                            NotesDispatcherService.getInstance().postMessage(request.toXmlString());
                        }
                    }
                }
            }
        };
        designerAction.setId(OPEN_IN_DESIGNER_MENU);
        designerAction.setText(NoteswcPlugin.getResourceString("str.notes.menu.openindesigner"));
        
        return new OpenInDesignerActionItem(designerAction);
    }
}
