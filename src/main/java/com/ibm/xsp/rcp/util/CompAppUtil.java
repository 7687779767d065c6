/*
 * Loads widget definitions for composite application components from a Notes database and wires
 * them to the property broker. On the main path, loadAndRegisterComponent calls loadComponent,
 * which opens the database on an initialized Notes thread. readWidget then finds the design entry
 * whose title matches the component name and parses its file content into a Widget.
 * registerComponentProperties turns the widget's published events into broker properties, and into
 * actions for in-events. getComponentParameters renders the widget's parameters, valued from the
 * component's preferences, as a JavaScript object literal, and publishProperty pushes a value for
 * a registered property to the broker.
 */
package com.ibm.xsp.rcp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.commons.util.io.json.JsonGenerator;
import com.ibm.commons.util.io.json.JsonJavaFactory;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesCollection;
import com.ibm.designer.domino.napi.NotesCollectionEntry;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.NotesSession;
import com.ibm.designer.domino.napi.design.FileAccess;
import com.ibm.designer.domino.napi.util.NotesIterator;
import com.ibm.designer.domino.napi.util.NotesUtils;
import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.ActionController;
import com.ibm.rcp.propertybroker.property.Direction;
import com.ibm.rcp.propertybroker.property.Parameter;
import com.ibm.rcp.propertybroker.property.ParameterController;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyController;
import com.ibm.rcp.propertybroker.property.PropertyFactory;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerException;
import com.ibm.rcp.propertybroker.service.PropertyBrokerFactory;
import com.ibm.rcp.topology.ComponentData;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.mum.Widget;
import com.ibm.xsp.mum.WidgetParameter;
import com.ibm.xsp.mum.WidgetPayloadDef;
import com.ibm.xsp.mum.WidgetPublishedEvent;
import com.ibm.xsp.mum.io.MumXStream;
import com.ibm.xsp.rcp.IWidgetPBHandler;
import com.ibm.xsp.rcp.RcpLogger;
import com.ibm.xsp.rcp.ResourceHandler;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.Platform;

public class CompAppUtil {

	// On Mac OS and Linux, backslashes in the Notes URL are turned into forward slashes
	public static String getComponentUrl(ComponentData comp) {
		
		// Stays null when comp is null or its notes URL preference has no values. Only the first
		// preference value is used.
		String notesURL = null;
		if(comp != null) {
			String[] notesURLs = (String[])comp.getPreference("com.ibm.notes.notesurl");
			if(notesURLs.length != 0) {
				notesURL = notesURLs[0];
			}
			if ((Platform.getOS().equalsIgnoreCase("macosx")
					|| Platform.getOS().equalsIgnoreCase("linux")) 
					&& StringUtil.isNotEmpty(notesURL) && notesURL.contains("\\")){
				
				String url  = notesURL.substring("notes://".length(), notesURL.length());
				
				String invProt = notesURL.substring(0, "notes://".length());
				
				notesURL = invProt + url.replace('\\', '/');
			}

		
	}
		return notesURL;
	}

	/**
	 * Method to get the Widget object from the Notes database
	 * 
	 * @param componentName
	 * @param db
	 * @return
	 * @throws NotesAPIException
	 */
	public static Widget readWidget(String componentName, NotesDatabase db)
			throws NotesAPIException {
		// Stays null when no entry matches, and loadAndRegisterComponent treats that as a load
		// failure.
		Widget widget = null;
		NotesCollection view = db.openCollection(-65504,
				0);
		try {
			NotesIterator entries = view.readEntries(
					32775, 0,
					32);
			try {
				while (entries.hasNext()) {
					NotesCollectionEntry entry = (NotesCollectionEntry) entries
							.next();
					try {
						String flags = entry.getItemValueAsString(
								"$Flags");
						// Only entries whose flags match are considered
						String flag = "(+-n*g_";
						if (NotesUtils.CmemflagTestMultiple(flags, flag)) {
							String entryTitle = entry
									.getItemValueAsString("$TITLE");
							// Titles are cut after their last ".component" before the comparison,
							// which is an exact, case-sensitive match against componentName.
							entryTitle = fixComponentName(entryTitle);
							if (entryTitle.equals(componentName)) {
								NotesNote note = db.openNote(
										entry.getNoteID(), 0);
								try {
									InputStream in = null;
									in = FileAccess
											.readFileContentAsInputStream(note);
									try {
										// Parses the note's file content as the widget definition.
										// The stream is closed even if parsing fails.
										widget = MumXStream.get()
												.load(in);
									} finally {
										StreamUtil.close(in);
									}
								} finally {
									note.recycle();
								}
								// The first matching entry wins. The enclosing finally blocks
								// still recycle this entry, the iterator and the collection.
								break;
							}
						}
					} finally {
						entry.recycle();
					}
				}

			} finally {
				entries.recycle();
			}
		} finally {
			view.recycle();
		}
		return widget;
	}

	// Cuts anything following the last ".component" from the name
	private static String fixComponentName(String name) {
		// For example, "Orders.component.xsp" gives "Orders.component". "Orders.Component" is left
		// as is because the end test ignores case. Names without ".component", null names and
		// empty names are returned unchanged.
		if (StringUtil.isNotEmpty(name) && !name.toLowerCase().endsWith(".component")) {
			int index = StringUtil.lastIndexOfIgnoreCase(name, ".component");
			if (index != -1) {
				return name.substring(0, index + ".component".length());
			}
		}
		return name;
	}

	public static void registerComponentProperties(String compAppNotesURL , Widget widget) throws PropertyBrokerException{
		PropertyBroker broker = PropertyBrokerFactory.getBroker();
		// Everything previously registered for this owner is cleared first, so a repeat call for
		// the same URL replaces the earlier registrations instead of adding to them.
		broker.unregisterActions(compAppNotesURL);
		broker.unregisterProperties(compAppNotesURL);  
		for (int i=0; i<widget.getPublishedEvents().size(); i++){
			WidgetPublishedEvent pubEvent = widget.getPublishedEvents().get(i);
			PropertyController prop = PropertyFactory.createProperty();
			prop.setName(pubEvent.getName());
			prop.setDirection(pubEvent.isInEvent() ? Direction.IN: Direction.OUT);
			prop.setNamespace(XSD_NAMESPACE);
			// Payload data types map to broker types: 0, 3 and 4 to string, 1 to number, and 2 to
			// boolean. If several definitions share the event's payload name, the last one in the
			// list decides.
			if (widget.getPayloadDef().size() != 0){
				List payloadDefList = widget.getPayloadDef();
				for (int j=0; j< payloadDefList.size(); j++){
					WidgetPayloadDef wpd = (WidgetPayloadDef) payloadDefList.get(j);
					if (wpd.getName().equals(pubEvent.getPayloadDefName())){
						if (wpd.getDataType() == 0 || wpd.getDataType() == 3||wpd.getDataType() ==  4){
							prop.setType("string");
						}
						if (wpd.getDataType() == 1){
							prop.setType("number");
						}
						if (wpd.getDataType() == 2 ){
							prop.setType("boolean");
						}

					}
				}
			}
			// Where no type was derived above, a named payload definition gives its name as the
			// type; string is the fallback when no type is set.
			if (prop.getType() == null && pubEvent.getPayloadDefName() != null){
				prop.setType(pubEvent.getPayloadDefName());
			}
			if (prop.getType() == null){
				prop.setType("string");
			}
			// Each property is registered on its own, before any action that refers to it is
			// built.
			broker.registerProperties(compAppNotesURL, new Property[] {prop});
			if (pubEvent.isInEvent()){
				// If it is an in-event, we need to create an action for it.
				ActionController action = PropertyFactory.createAction();
				action.setInitiallyActive(true);
				action.setInvokeIfMultipleActionsActive(false);
				action.setName(pubEvent.getName());
				action.setTitle(pubEvent.getName());
				action.setOwnerId(compAppNotesURL);
				// The action takes exactly one parameter, bound to the property just registered,
				// and runs through the shared IWidgetPBHandler instance.
				ParameterController parmProp = PropertyFactory.createParameter(prop, action);
				action.setParameters(new Parameter[]{parmProp});
				action.setRunnable(IWidgetPBHandler.INSTANCE);
				broker.registerActions(compAppNotesURL, new Action[] {action});
			}
		}
	}

	/**
	 * Returns an empty string when there is no widget or it has no parameters. Otherwise it
	 * returns one name:value pair per parameter inside braces. The first pair is written before
	 * the loop, which starts at index 1, so commas fall only between pairs.
	 */
	static String getComponentParameters(ComponentData compData, Widget widget) {
		String parmString = "";
		if (widget != null){
			ArrayList parmList = (ArrayList) widget.getParameter();
			if (parmList.size() != 0){
				StringBuilder builder = new StringBuilder();
				builder.append("{");
				WidgetParameter parm = (WidgetParameter) parmList.get(0);
				JavaScriptUtil.addString(builder, parm.getName());
				builder.append(":");
				builder.append(getParamValue(compData, parm));

				for (int i=1; i < parmList.size(); i++)
				{
					parm = (WidgetParameter) parmList.get(i);
					builder.append(",");
					JavaScriptUtil.addString(builder, parm.getName());
					builder.append(":");
					builder.append(getParamValue(compData, parm));
				}
				builder.append("}");
				parmString += builder.toString();
			}
		}
		return parmString;
	}

	private static String getParamValue(ComponentData compData,
			WidgetParameter parm) {
		String value = null;
		// A preference named after the parameter overrides the parameter's default whenever it
		// holds at least one value.
		String[] prefValue = (String[]) compData.getPreference(parm.getName());
		// Data type "0": string
		if (parm.getDataType().equals("0")){
			try {
				// String values go through the JSON generator, so they come out quoted and
				// escaped.
				value = (prefValue.length != 0)? prefValue[0]: parm.getDefValue();
				return generateJsonValue(value);
			} catch (Exception e) {
				throw new FacesExceptionEx(ResourceHandler.getString("ComponentParameters.ErrorwhilegeneratingJSONstring"), e); //$NON-NLS-1$
			}
		}
		// Data type "1": number
		if(parm.getDataType().equals("1")){
			// Numbers are written bare. For example, "007" accepted by RcpUtil.isInt gives "7",
			// and "1.50" accepted by isDouble gives "1.5". Text accepted by neither check leaves
			// value null, which String.valueOf turns into "null".
			if (prefValue.length != 0){
				if(RcpUtil.isInt(prefValue[0])){
					value = Integer.toString(Integer.parseInt(prefValue[0]));
				}
				else if (RcpUtil.isDouble(prefValue[0])){
					value = Double.toString(Double.parseDouble(prefValue[0]));
				}
			} else {
				if(RcpUtil.isInt(parm.getDefValue())){
					value = Integer.toString(Integer.parseInt(parm.getDefValue()));
				}
				else if (RcpUtil.isDouble(parm.getDefValue())){
					value = Double.toString(Double.parseDouble(parm.getDefValue()));
				}
			}
			try {
				return String.valueOf(value);
			} catch (Exception e) {
				throw new FacesExceptionEx(ResourceHandler.getString("ComponentParameters.ErrorwhilegeneratingJSONstring"), e); //$NON-NLS-1$
			}
		}
		// Data type "2": boolean
		if(parm.getDataType().equals("2")){
			// Boolean.parseBoolean treats anything except a case-insensitive "true" as false, so
			// "yes" yields false.
			value = (prefValue.length != 0)? Boolean.toString(Boolean.parseBoolean(prefValue[0])): Boolean.toString(Boolean.parseBoolean(parm.getDefValue()));
			try {
				return generateJsonValue(Boolean.valueOf(value));
			} catch (Exception e) {
				throw new FacesExceptionEx(ResourceHandler.getString("ComponentParameters.ErrorwhilegeneratingJSONstring"), e); //$NON-NLS-1$
			}
		}
		// Reached only for a data type other than "0", "1" or "2", and then null is returned.
		return value;
	}
	private static String generateJsonValue(Object o) {
		// Any generator failure is rethrown as a FacesExceptionEx carrying the localized JSON
		// error message.
		JsonJavaFactory factory = new JsonJavaFactory();
		try {
			return JsonGenerator.toJson(factory, o);
		} catch (Exception e) {
			throw new FacesExceptionEx(ResourceHandler.getString("ComponentParameters.ErrorwhilegeneratingJSONstring"), e); //$NON-NLS-1$
		}
	}

	public static Widget loadComponent(String notesURL, String compName) throws NotesAPIException{
		Widget widget = null;
		// Initialize for use of the Domino API 
		NotesSession.notesInitThread();
		try {
			NotesSession session=new NotesSession();
			try{
				NotesDatabase widgetsDB = session.getDatabase(notesURL);
				widgetsDB.open();
				try {
					widget = readWidget(compName, widgetsDB);            
				}finally{
					widgetsDB.recycle();
				}
			} finally {
				session.recycle();
			}
		} finally {
			// notesTermThread sits in the outermost finally, so notesInitThread is always paired
			// with a termination even when opening or reading fails. The database is recycled
			// before the session.
			NotesSession.notesTermThread();
		}
		return widget;
	}

	public static void publishProperty(String compAppNotesURL,
			String eventName, Object eventData, String eventDataType) {
		// A missing event name or null data makes this a silent no-op.
		if(StringUtil.isEmpty(eventName) || eventData == null) {
			return;
		}
		
		try {
			PropertyBroker propBroker = PropertyBrokerFactory.getBroker();
			// The property is looked up in the same XML Schema namespace that
			// registerComponentProperties uses, so an unregistered name publishes nothing.
			Property property = propBroker.getProperty(XSD_NAMESPACE, eventName);
			if(property != null) {
				PropertyValue propValue = PropertyFactory.createPropertyValue(
						property, eventData);
				propBroker.changedProperties(new PropertyValue[] {propValue}, compAppNotesURL);
			}
		} catch (PropertyBrokerException e) {
			// Broker failures are only logged, so the caller never sees an exception from
			// publishing.
			if (RcpLogger.RCP.isErrorEnabled()) {
				RcpLogger.RCP.errorp(CompAppUtil.class, "publishProperty", e,
						ResourceHandler.getLoggingString("err.XspViewPart.PublishPropertyException"),
						new Object[] { eventName });
			}
		}
		return;
	}
	
	public static Widget  loadAndRegisterComponent(String compAppNotesURL,
			String notesURL, String compName, Vector<String> errors)  {
		
		Widget widget = null;

        try {
			widget = loadComponent(notesURL, compName);
		} catch (NotesAPIException e) {
			// log error to RCP logger
			if (RcpLogger.RCP.isErrorEnabled()) {
				RcpLogger.RCP.errorp(CompAppUtil.class, "parseWidget", e,
						ResourceHandler.getLoggingString("err.XspViewPart.ParseComponentError"),
						new Object[] { e.getMessage() });
			}
        }
        
		// if widget is null at this point - add the component to errors and return;
		if (widget == null) {
			// A load exception and an absent widget both end here, so each load failure adds
			// exactly one formatted message naming the component and URL.
			errors.add(StringUtil.format(ResourceHandler.getString("XspViewPart.Anerroroccurredwhenattemptingtore"),  //$NON-NLS-1$
					compName, notesURL));

			return null;
		}

		//register component properties here with the broker
		try {
			CompAppUtil.registerComponentProperties(compAppNotesURL,  widget);

		} catch (PropertyBrokerException e) {
			// log error to RCP logger
			if (RcpLogger.RCP.isErrorEnabled()) {
				RcpLogger.RCP.errorp(CompAppUtil.class, "parseWidget", e,
						ResourceHandler.getLoggingString("err.XspViewPart.RegisterPBError"),
						new Object[] { e.getMessage() });
			}
			// A registration failure also discards the loaded widget: the caller gets null and one
			// message in errors.
			errors.add(StringUtil.format(ResourceHandler.getString("XspViewPart.ComponentRegistrationError"), compName)); //$NON-NLS-1$
			return null;
		}
		
		return widget;
	}
	
	/**
	 * Namespace shared by registration and publishing. Both must use it for getProperty to find
	 * registered properties.
	 */
	private final static String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema"; //$NON-NLS-1$
}
