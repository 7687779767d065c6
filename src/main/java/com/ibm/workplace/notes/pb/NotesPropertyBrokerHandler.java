/*
 * Forwards a property-broker wire action to a Notes view as an XML request. execute takes the
 * PropertyChangeEvent trigger and, on a background thread, finds the wire's input parameter, turns
 * its value into a string and a numeric datatype code, and builds a PBaction element. It then
 * looks for the target by the wire's target entity ID. It checks native Notes views from the
 * NotesView handle table first, then Java view parts from NotesMenuHandler, and posts the XML
 * through NotesDispatcherService with the window handle attached. When nothing matches yet, it
 * registers a ViewCreationNotifier listener that posts once the view is created.
 */
package com.ibm.workplace.notes.pb;

import com.ibm.rcp.propertybroker.event.PropertyChangeEvent;
import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.swt.SWTHelper;
import com.ibm.rcp.propertybroker.wire.Wire;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.noteswc.NotesNativeCalls;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.ipc.NotesDispatcherService;
import com.ibm.workplace.noteswc.menus.NotesMenuHandler;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.noteswc.views.NotesView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.logging.Level;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

public class NotesPropertyBrokerHandler extends AbstractHandler {

    /**
     * Returns null at once on every path, because the publishing runs on a separate thread, so
     * callers get no result or error from it. Triggers other than PropertyChangeEvent, or a failed
     * Notes version check, do nothing.
     */
    @Override
    public Object execute(final ExecutionEvent executionEvent) throws ExecutionException {
        // Final copy so the worker thread and the deferred listener can hand the same event to
        // view parts that are IHandlers.
        final ExecutionEvent fExecutionEvent = executionEvent;
        final Object event = executionEvent.getTrigger();

        if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent e = (PropertyChangeEvent) event;

            if (NotesNativeCalls.isCorrectNotesVersion()) {
                // The thread name comes from a localized resource string. Any error inside run is
                // caught by the Throwable handler at the end and only logged at FINE.
                Thread thread = new Thread(NotesWcLogger.getResourceString("str.notes.propertybroker.publishtonotes")) {

                    public void run() {
                        try {
                            PropertyValue propValue = e.getPropertyValue();
                            Action act = e.getActionDefinition();
                            Wire w = e.getWireDefinition();
                            Property inProp = null;
                            // The wire's target parameter name picks which action parameter
                            // receives the value.
                            String targetParam = w.getTargetParam();
                            // Only the first parameter with direction 41 whose name equals
                            // targetParam is kept. With no match, inProp stays null and the
                            // dereference below throws into the Throwable handler, so nothing is
                            // sent.
                            if (act.getParameters() != null) {
                                for (int i = 0; i < act.getParameters().length; i++) {
                                    Property property = act.getParameters()[i].getProperty();
                                    // 41 marks an input parameter
                                    if (property.getDirection() == 41) {
                                        if (property.getName().equals(targetParam)) {
                                            inProp = property;
                                            break;
                                        }
                                    }
                                }
                            }
                            String propNamespace = inProp.getNamespace();
                            String propName = inProp.getName();
                            String propType = inProp.getType();
                            String actionName = act.getName();

                            String value = null;

                            // A null value sends a null value attribute with datatype code 3,
                            // which is also the code used for any type not listed below.
                            Object data = propValue.getValue();
                            int type = 3;

                            if (data != null) {
                                value = data.toString();
                                // The checks go by the property's declared type, not by the
                                // runtime class of data. If the cast to Date fails, the exception
                                // is swallowed, and value stays data.toString() with code 3.
                                try {
                                    if ("date".equalsIgnoreCase(propType)) {
                                        value = NotesPropertyBrokerHandler.formatDate((Date) data);
                                        type = 8;
                                    }
                                    // The time branch keeps only the time of day in GMT. For
                                    // example, a moment at 14:05:09 GMT becomes T140509,00-00.
                                    if ("time".equalsIgnoreCase(propType)) {
                                        value = NotesPropertyBrokerHandler.formatTime((Date) data);
                                        type = 9;
                                    }
                                    // Datetime sends the same full formatDate text as date and
                                    // differs only in its code.
                                    if ("datetime".equalsIgnoreCase(propType)) {
                                        value = NotesPropertyBrokerHandler.formatDate((Date) data);
                                        type = 5;
                                    } else if ("integer".equalsIgnoreCase(propType)) {
                                        value = data.toString();
                                        type = 1;
                                    } else if ("double".equalsIgnoreCase(propType)) {
                                        value = data.toString();
                                        type = 2;
                                    }
                                } catch (Exception t) {
                                }
                            }

                            XMLText request = null;
                            XMLElement PBaction = null;
                            // This ID is compared case-insensitively with each candidate's full
                            // view ID, both for native views and for Java view parts.
                            String viewID = w.getTargetEntityId();

                            IViewPart part = null;

                            // The request is built once. Only the nativeHwnd and headless
                            // attributes are added later, depending on which target is found.
                            request = new XMLText("request");
                            PBaction = request.addChild("PBaction");
                            PBaction.addAttr("name", actionName);
                            PBaction.addAttr("ipname", propName);
                            PBaction.addAttr("namespace", propNamespace);
                            PBaction.addAttr("value", value);
                            PBaction.addAttr("datatype", "" + type);

                            Hashtable nativeToViewPart = null;
                            Integer winHandle = null;

                            boolean doRequest = true;

                            // Keys are Integer native window handles, each resolved to its
                            // workbench part through NotesView.getNotesView.
                            nativeToViewPart = NotesView.getHandleTableCopy();

                            for (Enumeration e = nativeToViewPart.keys(); e.hasMoreElements();) {
                                winHandle = (Integer) e.nextElement();
                                IWorkbenchPart wbPart = NotesView.getNotesView(winHandle.intValue());
                                if (wbPart instanceof IViewPart) {
                                    part = (IViewPart) wbPart;
                                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                        NotesWcLogger.get().finest(
                                                "Got a NotesView with viewID from the wire. " + "viewID : " + viewID
                                                        + " nativeHwnd : " + winHandle.intValue());
                                    }
                                    if (SWTHelper.getFullViewID(part).equalsIgnoreCase(viewID)) {
                                        break;
                                    }
                                }
                                // Reached only when this handle did not match, because break skips
                                // this reset. After the loop, part and winHandle are therefore
                                // both non-null only for the matching native view.
                                part = null;
                                winHandle = null;
                            }

                            // Fallback for Java view parts: the first part with a matching view ID
                            // supplies a control ID that stands in for the handle. A control ID of
                            // -1 suppresses the Notes request.
                            if (part == null) {
                                String runtimeID = null;
                                Object[] viewParts = NotesMenuHandler.getInstance().getAllJavaViewParts();
                                if (viewParts != null) {
                                    for (int i = 0; i < viewParts.length; i++) {
                                        if (SWTHelper.getFullViewID((IViewPart) viewParts[i])
                                                .equalsIgnoreCase(viewID)) {
                                            int headlessDbId = NotesMenuHandler.getInstance().getControlIdForPart(
                                                    (IViewPart) viewParts[i]);

                                            if (headlessDbId == -1) {
                                                doRequest = false;
                                            }
                                            // Example: control ID 7 gives runtimeID "7", which is
                                            // later sent as nativeHwnd 7 with headless set to
                                            // true.
                                            runtimeID = "" + headlessDbId;
                                            part = (IViewPart) viewParts[i];
                                            if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                                NotesWcLogger.get().finest(
                                                        "Got a CSIViewPart with viewID from the PB wire. "
                                                                + "viewID : " + viewID + " runtimeID : " + runtimeID);
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (runtimeID != null) {
                                    winHandle = Integer.valueOf(runtimeID);
                                    PBaction.addAttr("headless", "true");
                                    // A part that is itself a command handler gets the original
                                    // event first. If it returns Boolean.TRUE, the Notes request
                                    // is skipped; any other result lets the request go ahead. An
                                    // ExecutionException here falls to the outer Throwable
                                    // handler.
                                    if (part instanceof IHandler) {
                                        Boolean handled = (Boolean) ((IHandler) part).execute(fExecutionEvent);
                                        if (handled != null && handled.booleanValue()) {
                                            doRequest = false;
                                        }
                                    }

                                }
                            }

                            // No target exists yet, so the work is deferred to a listener
                            // registered under the view ID. doRequest is cleared so nothing is
                            // posted now.
                            if (part == null) {
                                final XMLElement finalPBaction = PBaction;
                                final XMLText finalRequest = request;
                                ViewCreationNotifier.getInstance().registerListener(viewID, new Listener() {
                                    public void handleEvent(Event event) {
                                        // event.detail carries the new view's native handle and
                                        // event.data the part. Events with doit false or no data
                                        // are ignored and leave the listener registered.
                                        if (event.doit == true && event.data != null) {
                                            Object part = event.data;
                                            Integer winHandleLcl = null;
                                            winHandleLcl = new Integer(event.detail);
                                            if (part instanceof IViewPart) {
                                                // A text of "headless" marks the request as
                                                // headless, the same way the immediate Java-part
                                                // path does.
                                                if ("headless".equals(event.text)) {
                                                    finalPBaction.addAttr("headless", "true");
                                                }
                                                boolean runAction = true;
                                                if (part instanceof IHandler) {
                                                    try {
                                                        Boolean handled = (Boolean) ((IHandler) part)
                                                                .execute(fExecutionEvent);
                                                        if (handled != null && handled.booleanValue()) {
                                                            runAction = false;
                                                        }
                                                    } catch (ExecutionException ee) {
                                                        if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                                            NotesWcLogger
                                                                    .get()
                                                                    .fine("Error occurred while trying to execute action to a PIM Component : "
                                                                            + ee);
                                                        }
                                                    }
                                                }

                                                // A handle of 0 posts nothing, although the part may
                                                // already have run the action as a handler.
                                                if (event.detail != 0) {
                                                    if (runAction) {
                                                        finalPBaction.addAttr("nativeHwnd", winHandleLcl.toString());
                                                        String xmlReq = finalRequest.toString();
                                                        if (NotesNativeCalls.isCorrectNotesVersion()) {
                                                            NotesDispatcherService.getInstance().postMessage(xmlReq);
                                                        }
                                                    }
                                                }
                                                // The listener unregisters itself after the first
                                                // view-part event, keyed by the created part's full
                                                // view ID, so later creations of the view do not
                                                // resend the request.
                                                ViewCreationNotifier.getInstance().unregisterListener(
                                                        SWTHelper.getFullViewID((IViewPart) event.data), this);
                                            }
                                        }
                                    }
                                });

                                doRequest = false;
                            }

                            // Posts only when a target handle was found and doRequest was not
                            // cleared by a -1 control ID, a handling part or the deferred path.
                            if (winHandle != null && doRequest) {
                                // nativeHwnd is added just before serialization, so the XML
                                // carries the chosen handle.
                                PBaction.addAttr("nativeHwnd", winHandle.toString());

                                String xmlReq = request.toString();
                                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                                    NotesWcLogger.get().finest(
                                            "Invoking Action : " + actionName + " Property : " + propName
                                                    + " and Value : " + value + " on View : " + viewID);
                                }
                                // The Notes version is checked again before posting, as in the
                                // deferred listener.
                                if (NotesNativeCalls.isCorrectNotesVersion()) {
                                    NotesDispatcherService.getInstance().postMessage(xmlReq);
                                }
                            }

                        } catch (Throwable t) {

                            if (NotesWcLogger.get().isLoggable(Level.FINE)) {
                                NotesWcLogger
                                        .get()
                                        .fine("Error occurred while trying to Publish properties to a Notes Component : "
                                                + t);
                            }
                        }

                    }
                };
                thread.start();
            }

        }
        return null;
    }

    /**
     * Formats only the time of day in GMT as T plus six digits with the literal suffix ,00-00, for
     * example T093000,00-00 for 09:30:00 GMT. A new formatter per call avoids sharing
     * SimpleDateFormat state between threads.
     */
    private static String formatTime(Date date) {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat dateFmt = new SimpleDateFormat("'T'HHmmss',00-00'");
        dateFmt.setTimeZone(zone);
        return dateFmt.format(date);
    }

    /**
     * Works like formatTime with the yyyyMMdd digits in front, giving 21 characters: eight date
     * digits, T, six time digits and ,00-00. PublishingHandler.parseDate recognises exactly this
     * length and layout.
     */
    private static String formatDate(Date date) {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat dateFmt = new SimpleDateFormat("yyyyMMdd'T'HHmmss',00-00'");
        dateFmt.setTimeZone(zone);
        return dateFmt.format(date);
    }

}
