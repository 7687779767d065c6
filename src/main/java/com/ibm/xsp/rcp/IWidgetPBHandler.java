/*
 * Eclipse command handler that forwards property-broker wire events to XPages views. execute acts
 * only when the trigger is a PropertyChangeEvent that carries a wire definition. It then queues
 * work on the default SWT display, which finds the wire's target view and, if that view is an
 * XspViewPart, passes it the action name and the property value. The handler keeps no state and
 * has no listeners, so one shared instance serves every caller.
 */
package com.ibm.xsp.rcp;

import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.propertybroker.wire.Wire;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;

public class IWidgetPBHandler implements IHandler {

    /**
     * Single shared instance; the handler holds no per-call state.
     */
    public static IWidgetPBHandler INSTANCE = new IWidgetPBHandler();
    
    public void dispose() {
        // Nothing
    }

    /**
     * Always returns null; the action runs later, after this method has returned.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (event.getTrigger() instanceof PropertyChangeEvent) {
            // Looking up the view and running the action are posted with asyncExec, so they happen
            // on the UI thread, whatever thread fired the event.
            final Display display = Display.getDefault();
            final PropertyChangeEvent pce = (PropertyChangeEvent)event.getTrigger();
            final Wire wire = pce.getWireDefinition();
            if (wire != null) {

                // Send the event off to the target
                display.asyncExec(new Runnable(){
                    public void run() {
                        IViewPart part = SWTHelper.locateView(wire.getTargetEntityId());
                        if (part instanceof XspViewPart) {
                            // Then send the event to the XspViewPart
                            String action = pce.getActionDefinition().getName();
                            // Stays null when the event has no property value or the value itself
                            // is null.
                            Object value = null;
                            PropertyValue pv = pce.getPropertyValue();
                            if (pv != null && pv.getValue() != null) {
                                value = pv.getValue();
                            }
                            ((XspViewPart)part).executeAction(action, value);
                        }
                    }
                });
                
            }
        }
        return null;
        
    }

    /**
     * Always enabled and handled, so the command framework never filters this handler out.
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean isHandled() {
        return true;
    }

    public void addHandlerListener(IHandlerListener handlerListener) {
        // Nothing
    }

    public void removeHandlerListener(IHandlerListener handlerListener) {
        // Nothing
    }
}
