/*
 * Connects portlets through a property broker and reports portlet activity to an OSGi EventAdmin,
 * by intercepting action and render calls in a collaborator chain. On an action, a value may first
 * be placed on the request, either read from the request body or taken from wired invocation data.
 * The rest of the chain then runs, unless that first step reports the action as already handled.
 * Afterwards the action's outgoing parameters are collected, matched against wires leaving this
 * window, and each wired target portlet's action is invoked directly. A render registers the
 * window instance as an owner in the broker, runs the chain, then publishes a title update event.
 * PortletSessionManager.processPortletSession is called with 1 before and 2 after every chain
 * call, and the broker is looked up lazily and cached in a field.
 */
package com.ibm.rcp.internal.portletcontainer.communication;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.rcp.internal.portletcontainer.wrappers.ActionRequestWrapper;
import com.ibm.rcp.internal.portletcontainer.wrappers.ActionResponseWrapper;
import com.ibm.rcp.propertybroker.property.Action;
import com.ibm.rcp.propertybroker.property.Parameter;
import com.ibm.rcp.propertybroker.property.Property;
import com.ibm.rcp.propertybroker.property.PropertyFactory;
import com.ibm.rcp.propertybroker.property.PropertyValue;
import com.ibm.rcp.propertybroker.service.PropertyBroker;
import com.ibm.rcp.propertybroker.service.PropertyBrokerService;
import com.ibm.rcp.propertybroker.wire.Wire;
import com.ibm.ws.portletcontainer.PortletContainerServices;
import com.ibm.ws.portletcontainer.core.CoreUtils;
import com.ibm.ws.portletcontainer.core.InternalActionResponse;
import com.ibm.ws.portletcontainer.core.impl.ActionResponseImpl;
import com.ibm.ws.portletcontainer.factory.PortletObjectAccess;
import com.ibm.ws.portletcontainer.invoker.PortletInvoker;
import com.ibm.ws.portletcontainer.invoker.PortletInvokerAccess;
import com.ibm.ws.portletcontainer.om.OMAccess;
import com.ibm.ws.portletcontainer.om.window.PortletWindow;
import com.ibm.ws.portletcontainer.portletserving.core.ObjectIDFactory;
import com.ibm.ws.portletcontainer.portletserving.core.PortletWindowIdentifier;
import com.ibm.ws.portletcontainer.portletserving.core.PortletWindowIdentifierImpl;
import com.ibm.ws.portletcontainer.portletserving.services.title.DynamicTitleServiceImpl;
import com.ibm.wsspi.portletcontainer.IdentifierNamespace;
import com.ibm.wsspi.portletcontainer.collaborator.PortletServletCollaborator;
import com.ibm.wsspi.portletcontainer.collaborator.PortletServletCollaboratorChain;
import com.ibm.wsspi.portletcontainer.services.title.DynamicTitleService;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The only state kept across requests is the cached broker; all per-request data travels in
 * request parameters, request attributes and the portlet session.
 */
public class PropertyBrokerCollaborator implements PortletServletCollaborator {

	/**
	 * Request parameter names read by processEclipsePortletCommunication: the source entity id,
	 * the name the body value is stored under, and how it is bound (request-parameter,
	 * request-attribute or session-attribute).
	 */
	public static final String PORTLET_SOURCE_ENTITY_ID_ATTR_NAME = "sourceentityid";
	public static final String PORTLET_TARGET_PARAMETER_ATTR_NAME = "targetparameter";
	public static final String PORTLET_PROPERTY_BOUND_TO = "propertyboundto";
	public static final String PORTLET_RENDER_PARAMETERS = "renderparameters";
	/**
	 * The presence of this request parameter, whatever its value, makes doAction read a serialized
	 * value from the request body.
	 */
	public static final String PORTLET_ECLIPSE_COMMUNICATION_ATTR_NAME = "eclipseportletcommunication";
	protected static TraceComponent tc = Tr.register(
			PropertyBrokerCollaborator.class, "Portlet Container",
			"com.ibm.rcp.portletcontainer.resources.messages");
	/**
	 * Filled by getPropertyBrokerService on the first successful lookup; while the service is
	 * missing it stays null and every call looks it up again.
	 */
	private PropertyBroker broker = null;

	/**
	 * Dispatch needs no broker work, so the call passes straight down the chain.
	 */
	public void doDispatch(HttpServletRequest request, HttpServletResponse response,
			PortletServletCollaboratorChain chain) throws ServletException, IOException {
		chain.doCollaborator(request, response);
	}

	/**
	 * Existing wrappers are reused rather than wrapped again, so parameters set through reqWrapper
	 * are the ones the next collaborator sees.
	 */
	public void doAction(ActionRequest request, ActionResponse response,
			PortletServletCollaboratorChain chain) throws PortletException, IOException {
		ActionRequestWrapper reqWrapper = null;
		if (request instanceof ActionRequestWrapper) {
			reqWrapper = (ActionRequestWrapper) request;
		} else {
			reqWrapper = new ActionRequestWrapper(request);
		}
		ActionResponseWrapper respWrapper = null;
		if (response instanceof ActionResponseWrapper) {
			respWrapper = (ActionResponseWrapper) response;
		} else {
			respWrapper = new ActionResponseWrapper(response);
		}

		// Read from the unwrapped request so a parameter added by the wrapper cannot trigger the
		// body-reading path.
		String eclipseComm = request.getParameter(PORTLET_ECLIPSE_COMMUNICATION_ATTR_NAME);
		boolean preActionAlreadyDone = false;
		if (eclipseComm != null) {
			preActionAlreadyDone = processEclipsePortletCommunication(reqWrapper);
		}
		// preDoAction returns true only for a WIRED_ACTION request to which modifyAction added no
		// wired value; a true result here skips the chain, the render event and postDoAction.
		boolean alreadyDone = preDoAction(reqWrapper, response);

		// The container stores its own request object under this attribute; the window is taken
		// from its internal request, not from the wrapper.
		PortletRequest portletReqImpl = (PortletRequest) reqWrapper
				.getAttribute("javax.portlet.request");
		PortletWindow portletWindow = CoreUtils.getInternalRequest(portletReqImpl).getPortletWindow();
		PortletSession session = request.getPortletSession();
		// Either source of "already done" suppresses the chain, but the first session processing
		// call below still runs.
		if (preActionAlreadyDone)
			alreadyDone = preActionAlreadyDone;
		// call the process portlet session first
		PortletSessionManager.processPortletSession(portletWindow.getPortletWindowIdentifier()
				.getId(IdentifierNamespace.SESSION), session, 1);
		if (!alreadyDone) {
			// Call the next collaborator in the chain.
			chain.doCollaborator(reqWrapper, respWrapper);
			// call process portlet session next
			PortletSessionManager.processPortletSession(portletWindow.getPortletWindowIdentifier()
					.getId(IdentifierNamespace.SESSION), session, 2);

			// The response is cast to the container's internal type so the render parameters the
			// portlet set during the chain can be read back and published.
			InternalActionResponse internalResponse = (InternalActionResponse) response;
			// Only actions that did not come through the body-reading path carry the
			// "actionRefresh" marker in the event.
			if (eclipseComm != null)// called from the eclipse portal context
				publishOSGiEvent("RENDER_EVENT", (PortletWindowIdentifier) portletWindow
						.getPortletWindowIdentifier(), portletReqImpl, internalResponse
						.getRenderParameters(), null);
			else
				publishOSGiEvent("RENDER_EVENT", (PortletWindowIdentifier) portletWindow
						.getPortletWindowIdentifier(), portletReqImpl, internalResponse
						.getRenderParameters(), "actionRefresh");
		}

		// postDoAction runs after the portlet's own action has completed, so any failure in the
		// wiring is logged and never propagated to the caller.
		try {
			if (!alreadyDone) {
				postDoAction(request, response, portletWindow, reqWrapper.getParameterMap());
			}
		} catch (Throwable t) {
			Tr.error(tc, "PropertyBrokerCollaborator.Unable_to_process_postdoaction", t);
		}
	}

	/**
	 * Order matters: the window instance is registered with the broker before the portlet renders,
	 * and the title event is sent last so it reflects a title set during this render.
	 */
	public void doRender(RenderRequest request, RenderResponse response,
			PortletServletCollaboratorChain chain) throws PortletException, IOException {
		PortletSession session = request.getPortletSession();
		PortletRequest portletReqImpl = (PortletRequest) request
				.getAttribute("javax.portlet.request");
		PortletWindow portletWindow = CoreUtils.getInternalRequest(portletReqImpl).getPortletWindow();

		// add the portlet window instance to the Eclipse Property Broker
		// one time.
		addPortletInstanceToPBActionOwner(portletWindow);
		// call the process portlet session first
		PortletSessionManager.processPortletSession(portletWindow.getPortletWindowIdentifier()
				.getId(IdentifierNamespace.SESSION), session, 1);
		chain.doCollaborator(request, response);
		// call process portlet session next
		PortletSessionManager.processPortletSession(portletWindow.getPortletWindowIdentifier()
				.getId(IdentifierNamespace.SESSION), session, 2);
		publishOSGiEvent("PORTLET_TITLE_UPDATE_EVENT", (PortletWindowIdentifier) portletWindow
				.getPortletWindowIdentifier(), portletReqImpl, null, null);
	}

	/**
	 * Initialisation needs no broker work and is passed down unchanged.
	 */
	public void doInit(PortletConfig config, PortletServletCollaboratorChain chain)
			throws PortletException {
		chain.doCollaborator(config);
	}

	/**
	 * Reads one serialized object from the request body; if reading fails the error is logged and
	 * obj stays null, yet processing continues. Returns true, making doAction skip the chain, when
	 * the source entity id parses into a window identifier (at least a context root and a portlet
	 * name). Otherwise it stores obj under the target parameter name as chosen by the bound-to
	 * parameter and returns false.
	 */
	private boolean processEclipsePortletCommunication(ActionRequestWrapper request) {
		ActionRequest req = request.getActionRequest();
		Object obj = null;
		ObjectInputStream inputFromMid;
		try {
			inputFromMid = new ObjectInputStream(new BufferedInputStream(((HttpServletRequest) req)
					.getInputStream()));
			obj = inputFromMid.readObject();
		} catch (Exception e1) {
			Tr.error(tc,
					"PropertyBrokerCollaborator.Error_to_read_the_value_object_from_inputstream", e1);
		}
		String sourceEntityId = request.getParameter(PORTLET_SOURCE_ENTITY_ID_ATTR_NAME);
		if (sourceEntityId != null
				&& constructPortletWindowIdentifier(sourceEntityId) != null)
		{
			return true;
		}

		String targetParam = request.getParameter(PORTLET_TARGET_PARAMETER_ATTR_NAME);
		String boundTo = request.getParameter(PORTLET_PROPERTY_BOUND_TO);

		if (boundTo.equalsIgnoreCase("request-parameter")) {
			// Request parameters are strings, so the object is concatenated with an empty string;
			// a null obj becomes the text "null".
			request.setParameter(targetParam, obj + "");
		} else if (boundTo.equalsIgnoreCase("request-attribute")) {
			request.setAttribute(targetParam, obj);
		} else if (boundTo.equalsIgnoreCase("session-attribute")) {
			request.getPortletSession().setAttribute(targetParam, obj);
		}
		return false;
	}

	/**
	 * Each render parameter becomes "/rparam=" plus its key plus "=value" for every value, with
	 * the entries concatenated and no separator between them; for example {page: ["2","3"]} gives
	 * "/rparam=page=2=3". The event is then sent synchronously on one topic with the event name in
	 * "eventtype".
	 */
	private void publishOSGiEvent(String eventName, PortletWindowIdentifier sourceIdentifier,
			PortletRequest request, Map renderParameters, String actionRefresh)
	{
		StringBuffer renderParamStrBuf = new StringBuffer();

		if (renderParameters != null) {
			Set keySet = renderParameters.keySet();
			Iterator keyItr = keySet.iterator();
			while (keyItr.hasNext()) {
				String key = (String) keyItr.next();
				String[] values = (String[]) renderParameters.get(key);
				key = "/rparam=" + key;
				if (values != null) {
					for (int i = 0; i < values.length; i++)
						key += "=" + values[i];
				}
				renderParamStrBuf.append(key);
			}
		}

		EventAdmin eventAdmin = null;

		// EventAdmin is only fetched when the tracker helper reports the bundle started; otherwise
		// eventAdmin stays null and an error is logged below instead of an event being sent.
		if (ServiceTrackers.startEventAdminBundle()) {
			ServiceTracker eventAdminTracker = (ServiceTracker) ServiceTrackers
					.getTracker(EventAdmin.class.getName());
			eventAdmin = (EventAdmin) eventAdminTracker.getService();
		}

		try {
			if (eventAdmin != null) {
				String contextRoot = sourceIdentifier.getContextRoot();
				String portletName = sourceIdentifier.getPortletName();
				String currentPortletMode = request.getPortletMode().toString();
				String portletWindowId = sourceIdentifier.getId(IdentifierNamespace.SESSION)
						.toString();
				// The instance part is the session id without the "portletName_" prefix: portlet
				// "Foo" with id "Foo_3" gives "3", an id lacking the prefix is used whole, and a
				// null id gives "default". getAllWiresForWindow and
				// addPortletInstanceToPBActionOwner derive it the same way and must stay in step.
				String portletWindowInstance = "default";
				if (portletWindowId != null) {
					if (portletWindowId.startsWith(portletName + "_")) {
						portletWindowInstance = portletWindowId.substring(
								(portletName + "_").length(), portletWindowId.length());
					} else {
						portletWindowInstance = portletWindowId;
					}
				}
				// Lists only the modes the portal supports that this request also allows, as
				// strings.
				Vector supportedPortletModes = new Vector();
				Enumeration supportedPortletModeEnum = request.getPortalContext()
						.getSupportedPortletModes();
				while (supportedPortletModeEnum.hasMoreElements()) {
					PortletMode portletMode = (PortletMode) supportedPortletModeEnum.nextElement();
					if (request.isPortletModeAllowed(portletMode))
						supportedPortletModes.add(portletMode.toString());
				}
				Hashtable data = new Hashtable();
				data.put("contextroot", contextRoot);
				data.put("portletname", portletName);
				data.put("portletwindowid", portletWindowInstance);
				data.put("eventtype", eventName);
				if (actionRefresh != null) {
					data.put("actionRefresh", actionRefresh);
				}
				if (renderParamStrBuf != null) {
					data.put("renderparameters", renderParamStrBuf.toString());
				}
				// The mode, the supported mode list and any dynamic title are only attached to
				// title update events, not to render events.
				if (eventName.equalsIgnoreCase("PORTLET_TITLE_UPDATE_EVENT")) {
					data.put("currentmode", currentPortletMode);
					data.put("supportedmodes", supportedPortletModes);

					String portletTitle = getPortletDynamicTitle(sourceIdentifier, request);
					if (portletTitle != null) {
						data.put("javax.portlet.title", portletTitle);
					}
				}
				Event event = new Event("portlet/browserrefreshing", data);
				eventAdmin.sendEvent(event);
			} else {
				Tr.error(tc, "PropertyBrokerCollaborator.Unable_to_get_eventadminservice");
			}
		} catch (Exception e) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_publishing_osgi_event", e);
		}
	}

	/**
	 * Returns null when the dynamic title service is not registered or no identifier is given; the
	 * request is passed on cast to HttpServletRequest.
	 */
	private String getPortletDynamicTitle(PortletWindowIdentifier sourceIdentifier,
			PortletRequest request) {
		String portletTitle = null;
		DynamicTitleServiceImpl dynamicTitleService = (DynamicTitleServiceImpl) PortletContainerServices
				.get(DynamicTitleService.class);
		if (dynamicTitleService != null && sourceIdentifier != null)
			portletTitle = dynamicTitleService.getDynamicTitle(sourceIdentifier,
					(HttpServletRequest) request);
		return portletTitle;
	}

	/**
	 * The action marker is trimmed before comparing, so " WIRED_ACTION " also matches. The result
	 * is true only when the marker matches and modifyAction added nothing; any other request
	 * returns false.
	 */
	private boolean preDoAction(ActionRequest request, ActionResponse response) {
		boolean callPortletFirst = false;

		if (request != null) {
			String actionString = request
					.getParameter("com.ibm.pvc.propertybroker.action");
			if (actionString != null) {
				actionString = actionString.trim();
				if (actionString
						.equals("WIRED_ACTION")) {
					callPortletFirst = true;
					// Once the wired parameters have been put on the request,
					// the portlet handles the action normally.
					if ( modifyAction(request, response) )
						callPortletFirst = false;
					
				}
			}
		}
		return callPortletFirst;
	}

	/**
	 * Copies wired values into the request for an action started by dispatchAction, which put the
	 * ActionInvocationData[] attribute on the new request. The target action is taken from the
	 * first entry and applied to all of them, since dispatchAction passes entries grouped by one
	 * action. For each entry the input parameter whose property name equals the wire's target
	 * parameter gets the property value converted by TypeSupport.transformValue. Returns true as
	 * soon as one value is stored.
	 */
	private boolean modifyAction(ActionRequest request, ActionResponse response) {
		boolean wiredParamAdded = false;

		if ((request != null) && (request instanceof ActionRequestWrapper)) {
			// retrieve ActionInvocationData[] from request
			ActionInvocationData[] targetActions = (ActionInvocationData[]) request
					.getAttribute("com.ibm.portal.propertybroker.targetAction");
			// retrieve target action
			Action targetAction = null;

			if ((targetActions != null) && (targetActions.length > 0)) {
				targetAction = targetActions[0].getAction();
			}

			if (targetAction != null) {
				// get input parameters
				Parameter[] inputParams = getParametersForAction(targetAction, 41);
				String actionNameParam = targetAction.getActionNameParameter();
				String actionName = targetAction.getName();

				if ((inputParams != null) && (inputParams.length > 0) && (actionName != null)
						&& (actionNameParam != null)) {
					for (int i = 0; i < targetActions.length; i++) {

						Wire wire = targetActions[i].getWire();
						PropertyValue propValue = targetActions[i].getPropertyValue();

						// get input param for wire
						String targetParamName = wire.getTargetParam();
						Parameter targetParam = null;
						for (int j = 0; j < inputParams.length; j++) {
							Parameter original = inputParams[j];
							if (original.getProperty().getName().equals(targetParamName)) {
								targetParam = original;
								break;
							}
						}
						if (targetParam != null) {
							// transform value
							Object transformedValue = TypeSupport.transformValue(propValue
									.getProperty(), targetParam.getProperty(), propValue.getValue());

							// A null converted value is still applied when the parameter is marked
							// present-if-null; otherwise that entry is skipped.
							if ((transformedValue != null)
									|| ((transformedValue == null) && targetParam
											.isPresentIfNullValue())) {
								wiredParamAdded = true;
								// The action name is set under the action's name parameter every
								// time a value is added, so the portlet sees which action was
								// requested.
								String targetParamStr = targetParam.getProperty().getName();
								((ActionRequestWrapper) request).setParameter(actionNameParam,
										actionName);
									
								String boundTo = targetParam.getBoundTo();
								if (boundTo.equalsIgnoreCase("request-parameter")) {
									((ActionRequestWrapper) request).setParameter(targetParamStr,
											(String) transformedValue);
								} else if (boundTo.equalsIgnoreCase("request-attribute")) {
									request.setAttribute(targetParamStr, transformedValue);
								} else if (boundTo.equalsIgnoreCase("session-attribute")) {
									((ActionRequestWrapper) request).getPortletSession()
											.setAttribute(targetParamStr, transformedValue);
								} else if (boundTo.equalsIgnoreCase("render-parameter")) {
									// render parameters can only be set when no redirect is pending
									Object internalResponse = CoreUtils
											.getInternalResponse(response);
									String loc = ((ActionResponseImpl) internalResponse)
											.getRedirectLocation();
									if (loc == null) {
										response.setRenderParameter(
												targetParamStr, (String) transformedValue);
									}
								}
							}
						}
					}
				}
			}
		}
		return wiredParamAdded;
	}

	/**
	 * Runs the outgoing side of wiring: the action name, then the parameters with direction 42,
	 * then their current values, then wires whose source is this window, then the target actions
	 * grouped by action, then dispatch. Last, the broker is told about the changed values. A
	 * missing result at any step ends the chain quietly.
	 */
	private void postDoAction(ActionRequest request, ActionResponse response,
			PortletWindow portletWindow, Map parameterMap) {
		PortletWindow portletWindowImpl = CoreUtils.getInternalRequest(
				(PortletRequest) request.getAttribute("javax.portlet.request")).getPortletWindow();
		try {
			String actionName = getPortletActionName(request, portletWindowImpl);
			if (actionName != null) {
				// Now find out the param descriptions for the property broker definition
				// corresponding to this portlet/action
				Parameter[] outputParams = getOutputParameters(request, portletWindowImpl,
						actionName);

				if (outputParams != null && outputParams.length > 0) {
					// Now get the output parameters and see if these are specified in the request
					// object
					PropertyValue[] propValues = getPropertyValuesFromParams(request, response,
							outputParams, parameterMap);
					if (propValues != null && propValues.length > 0) {
						Wire[] allWires = getAllWiresForWindow(request, portletWindowImpl);
						Map targetActions = filterWiresAndGetTargetActions(request, allWires,
								propValues);
						dispatchTargetActions(request, response, targetActions, portletWindow);
						// Finally, dispatch the changed propertyValues to the broker.
						try {
							// The broker is notified only when this window has wires; the first
							// wire's source id stands for the window, since getAllWiresForWindow
							// only returns wires whose source matches it.
							PropertyBroker broker = getPropertyBrokerService();
							if (allWires != null && allWires.length > 0) {
								broker.changedProperties(propValues,
										allWires[0].getSourceEntityId());
							}
						} catch (Throwable t) {
							Tr.error(tc,
									"PropertyBrokerCollaborator.Error_to_process_changedproperties", t);
						}
					}
				}
			}
		} catch (Exception e) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_to_process_changedproperties", e);
		}
	}

	/**
	 * Calls dispatchAction once per distinct target action with all invocation data for that
	 * action; the order of the actions follows HashMap iteration and is not fixed.
	 */
	private void dispatchTargetActions(ActionRequest request, ActionResponse response,
			Map targetActions, PortletWindow portletWindow) {
		if (targetActions != null) {
			Set actions = targetActions.keySet();
			Iterator itr = actions.iterator();
			while (itr.hasNext()) {
				Action targetAction = (Action) itr.next();
				ArrayList arr = (ArrayList) targetActions.get(targetAction);
				ActionInvocationData[] actionInvData = (ActionInvocationData[]) arr
						.toArray(new ActionInvocationData[0]);
				dispatchAction(request, response, targetAction, actionInvData, portletWindow);
			}
		}
	}

	/**
	 * Invokes a target action on every wired target window, but only while the loop counter allows
	 * it; a null counter map means the limit for this action name was reached and nothing is
	 * dispatched. A target whose identifier or invoker cannot be obtained is skipped, since a null
	 * identifier also makes the invoker lookup throw.
	 */
	private void dispatchAction(ActionRequest request, ActionResponse response,
			Action targetAction, ActionInvocationData[] actionInvData, PortletWindow portletWindow) {
		PortletInvoker invoker = null;
		PortletWindow targetWindow = null;
		ActionRequest actionRequest = null;
		ActionResponse actionResponse = null;

		// verify recursion before dispatching this action
		// Typically allow max X queue looping. Configurable defaulting to 1
		HashMap tabStateData = null;
		tabStateData = testAndGetLoopCounter(request, targetAction.getName());

		if ((tabStateData != null) && (actionInvData != null)) {
			for (int i = 0; i < actionInvData.length; i++) {
				ActionInvocationData data = actionInvData[i];
				Action action = data.getAction();
				Wire wire = data.getWire();
				String targetEntityId = wire.getTargetEntityId();
				String actionParam = action.getActionNameParameter();

				String actionName = action.getName();
				PortletWindowIdentifier portletWindowId = constructPortletWindowIdentifier(targetEntityId);
				try {
					invoker = PortletInvokerAccess.getPortletInvoker(portletWindowId
							.getInternalPortletDefinition());
				} catch (Exception t2) {
					continue;
				}

				try {
					targetWindow = OMAccess.createPortletWindow(portletWindowId);
					ActionInformation actionInfo = new ActionInformation(targetWindow);
					PortletRequest portletRequest = (PortletRequest) request
							.getAttribute("javax.portlet.request");
					PortletSession session = request.getPortletSession();
					// The new request carries the action's constant parameters, the WIRED_ACTION
					// marker that sends the target through modifyAction, and the action name under
					// both the action's own name parameter and the portal action parameter.
					Set actionParams = action.getConstantParameters().entrySet();
					Iterator paramItr = actionParams.iterator();
					while (paramItr.hasNext()) {
						Map.Entry entry = (Map.Entry) paramItr.next();
						actionInfo.setParameter(entry.getKey().toString(), entry.getValue()
								.toString());
					}

					actionInfo.setParameter("com.ibm.pvc.propertybroker.action",
							"WIRED_ACTION");
					actionInfo.setParameter(actionParam, actionName);
					actionInfo.setParameter("com.ibm.portal.propertybroker.action", actionName);
					// Every request attribute is removed; the enumeration is fetched again after
					// each removal so iteration never continues over a collection that has just
					// changed.
					Enumeration attrNames = request.getAttributeNames();
					while (attrNames.hasMoreElements()) {
						request.removeAttribute((String) attrNames.nextElement());
						attrNames = request.getAttributeNames();
					}

					// remove all session attributes of the wiring portlet
					Enumeration sessionAttrNames = request.getPortletSession().getAttributeNames();
					// Removes every attribute from the wiring portlet's own session in the same
					// re-fetching way; the session reference taken earlier is still used for the
					// session processing call after the target's action.
					while (sessionAttrNames.hasMoreElements()) {
						String sessionAttrName = (String) sessionAttrNames.nextElement();
						request.getPortletSession().removeAttribute(sessionAttrName);
						sessionAttrNames = request.getPortletSession().getAttributeNames();
					}
					// The target request is built over the same HTTP request and response, with
					// only the collected parameters, so the target never sees this portlet's
					// parameters.
					actionRequest = new ParameterOverrideActionRequestImpl(actionInfo
							.getPortletWindow(), (HttpServletRequest) request,
							(HttpServletResponse) response, actionInfo.getParameters());
					// To make sure re-entrancy of actions is controlled, set the tabstate data in
					// the
					// action req attribute
					actionRequest
							.setAttribute("com.ibm.portal.propertybroker.wire.action_invocation_ctr",
									tabStateData);
					actionRequest.setAttribute("com.ibm.portal.propertybroker.targetAction",
							actionInvData);
					actionResponse = (ActionResponse) PortletObjectAccess.getActionResponse(
							targetWindow, (HttpServletRequest) request,
							(HttpServletResponse) response);
					InternalActionResponse actionRespImpl = (InternalActionResponse) actionResponse;
					// The target's action runs in this thread; afterwards session processing runs
					// with 2 for the target's id, and a render event reports the render parameters
					// the target set.
					invoker.action(actionRequest, actionResponse);
					PortletSessionManager.processPortletSession(portletWindowId
							.getId(IdentifierNamespace.SESSION), session, 2);
					publishOSGiEvent("RENDER_EVENT", portletWindowId, portletRequest,
							actionRespImpl.getRenderParameters(), null);

				} catch (Throwable t2) {
					// A failure is logged per target, and the loop goes on with the remaining
					// invocation data.
					t2.printStackTrace();
					Tr.error(tc,
							"PropertyBrokerCollaborator.Error_to_dispatching_action_to_targetportlet",
							t2);
				}
			}
		}

	}

	/**
	 * Collects the broker actions whose owner string equals "contextRoot/portletName", ignoring
	 * case. For each one it reads the action's name parameter from the request, falling back to
	 * the portal action parameter, and the first non-null value wins. Any text from the first '?'
	 * on is dropped when '?' is not the first character: "save?x=1" gives "save", while "?x" is
	 * returned whole. Returns null when no owned action yields a name or the lookup throws.
	 */
	private String getPortletActionName(ActionRequest request, PortletWindow portletWindow) {
		String contextRoot = (String) portletWindow.getPortletWindowIdentifier().getContextRoot();
		String portletName = (String) portletWindow.getPortletWindowIdentifier().getPortletName();
		String portletKey = contextRoot + "/" + portletName;
		PropertyBroker pbObject = null;
		Vector actionVector = new Vector();
		String actionName = null;
		ActionRequestWrapper reqWrapper = new ActionRequestWrapper(request);

		try {
			pbObject = (PropertyBroker) getPropertyBrokerService();
			if (pbObject != null) {
				Action[] actions = null;
				actions = pbObject.getActions();
				for (int i = 0; i < actions.length; i++) {
					Action action = actions[i];
					Object actionOwnerObj = action.getOwnerId();
					if (actionOwnerObj instanceof String) {
						if (((String) actionOwnerObj).equalsIgnoreCase(portletKey)) {
							actionVector.add(action);
						}
					}
				}
				Iterator actionItr = actionVector.iterator();
				while (actionItr.hasNext()) {
					Action action = (Action) actionItr.next();
					actionName = reqWrapper.getParameter(action.getActionNameParameter());
					if (actionName == null)
						actionName = request
								.getParameter("com.ibm.portal.propertybroker.action");
					if (actionName != null) {
						// strip any query string from the action name
						int indVal = -1;
						indVal = actionName.indexOf("?");
						if (indVal > 0) {
							return actionName.substring(0, indVal);
						}
						return actionName;
					}
				}
			}
		} catch (Exception e) {
			Tr
					.error(tc, "PropertyBrokerCollaborator.Error_to_getting_actioname",
							e);
		}
		return actionName;
	}

	/**
	 * After a successful lookup the cached broker is returned without using the tracker again; a
	 * lookup failure is logged and null is returned.
	 */
	private PropertyBroker getPropertyBrokerService() {
		if (broker != null)
			return broker;
		PropertyBrokerService propertyBrokerService;
		try {
			ServiceTracker tracker = (ServiceTracker) ServiceTrackers
					.getTracker(PropertyBrokerService.class.getName());
			propertyBrokerService = (PropertyBrokerService) tracker.getService();

			if (propertyBrokerService != null) {
				broker = propertyBrokerService.getBroker();
			}
		} catch (Exception t) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_to_getting_propertybrokerservice", t);
		}
		return broker;
	}

	/**
	 * The action is looked up by the window's "contextRoot/portletName" key and the given name;
	 * any exception is logged and null returned, and a missing action also gives null through
	 * getParametersForAction.
	 */
	private Parameter[] getOutputParameters(ActionRequest request, PortletWindow targetWindow,
			String actionName) {
		PropertyBroker broker;
		Parameter[] outputParams = null;
		try {
			String targetContextRoot = targetWindow.getPortletWindowIdentifier().getContextRoot();
			String targetPortletName = targetWindow.getPortletWindowIdentifier().getPortletName();
			String targetPortletKey = targetContextRoot + "/" + targetPortletName;
			broker = getPropertyBrokerService();
			Action action = broker.getAction(targetPortletKey, actionName);
			outputParams = getParametersForAction(action, 42);
		} catch (Exception t) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_to_getting_outputparameters", t);
		}
		return outputParams;
	}

	/**
	 * Returns null for a null action or a null parameter array, and an empty array when no
	 * parameter matches; parameters without a property are skipped.
	 */
	private Parameter[] getParametersForAction(Action action, int direction) {
		Parameter[] inputParams = null;
		if (action != null) {
			ArrayList list = new ArrayList();
			Parameter[] params = (Parameter[]) action.getParameters();
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					Parameter param = params[i];
					Property property = param.getProperty();
					if (property != null && property.getDirection() == direction) {
						list.add(param);
					}
				}
				inputParams = (Parameter[]) list.toArray(new Parameter[0]);
			}
		}
		return inputParams;
	}

	/**
	 * Parameters with no value are skipped. The "NULL_VALUE" marker from getValueForParam becomes
	 * a real null value, so a parameter that is declared present-if-null and is present still gets
	 * a PropertyValue. Returns null, not an empty array, when nothing was collected.
	 */
	private PropertyValue[] getPropertyValuesFromParams(ActionRequest request,
			ActionResponse response, Parameter[] inputParams, Map parameterMap) {
		PropertyValue[] propertyValues = null;
		ArrayList list = new ArrayList();
		for (int paramIndex = 0; paramIndex < inputParams.length; paramIndex++) {
			Parameter parameter = inputParams[paramIndex];
			Object value = getValueForParam(request, response, parameter, parameterMap);
			if (value != null) {
				if (value.equals("NULL_VALUE")) {
					value = null;
				}
				PropertyValue propertyValue = PropertyFactory.createPropertyValue(parameter
						.getProperty(), value);
				list.add(propertyValue);
			}
		}
		if (!list.isEmpty()) {
			propertyValues = (PropertyValue[]) list.toArray(new PropertyValue[0]);
		}
		return propertyValues;
	}

	/**
	 * Looks a parameter up according to its bound-to kind; any other kind yields null. For request
	 * parameters the request is checked first, then the parameter map doAction captured from the
	 * wrapper. For every kind, the string "NULL_VALUE" is returned when the value is null but the
	 * name exists and the parameter is present-if-null.
	 */
	private Object getValueForParam(ActionRequest request, ActionResponse response,
			Parameter parameter, Map parameterMap) {
		Object value = null;
		String name = parameter.getProperty().getName();
		String boundTo = parameter.getBoundTo();
		if (boundTo.equalsIgnoreCase("request-parameter")) {
			value = request.getParameter(name);
			if (value == null && parameterMap != null) {
				value = parameterMap.get(name);
			}
			if (value == null && parameter.isPresentIfNullValue()) {
				if (isStringInEnumeration(request.getParameterNames(), name)) {
					value = "NULL_VALUE";
				}
			}
		} else if (boundTo.equalsIgnoreCase("request-attribute")) {
			value = request.getAttribute(name);
			if (value == null && parameter.isPresentIfNullValue()) {
				if (isStringInEnumeration(request.getAttributeNames(), name)) {
					value = "NULL_VALUE";
				}
			}
		} else if (boundTo.equalsIgnoreCase("session-attribute")) {
			value = request.getPortletSession().getAttribute(name);
			if (value == null && parameter.isPresentIfNullValue()) {
				if (isStringInEnumeration(request.getPortletSession().getAttributeNames(), name)) {
					value = "NULL_VALUE";
				}
			}
		} else if (boundTo.equalsIgnoreCase("render-parameter")) {
			// Render parameters are read through the wrapper, wrapping the response first when it
			// is not one already.
			ActionResponseWrapper respWrapper = (response instanceof ActionResponseWrapper)
					? (ActionResponseWrapper) response : new ActionResponseWrapper(response);
			value = respWrapper.getRenderParameter(name);
			if (value == null && parameter.isPresentIfNullValue()) {
				if (isStringInEnumeration(respWrapper
						.getRenderParameterNames(), name)) {
					value = "NULL_VALUE";
				}
			}
		}
		return value;
	}

	/**
	 * Builds the window's entity name as contextRoot + "/" + portletName + "/" + instance, so
	 * portlet "Foo" with session id "Foo_3" ends in "/Foo/3". Returns the broker's wires whose
	 * source entity id equals that name, ignoring case, or null when none match or the lookup
	 * throws.
	 */
	private Wire[] getAllWiresForWindow(ActionRequest request, PortletWindow targetWindow) {
		Wire[] allWires = null;
		String targetEntityName = null;
		ArrayList resultList = new ArrayList();
		String portletWindowInstance = null;
		try {
			Wire[] wires = getPropertyBrokerService().getWires();
			if (targetWindow != null) {
				String contextRoot = targetWindow.getPortletWindowIdentifier().getContextRoot();
				String portletName = targetWindow.getPortletWindowIdentifier().getPortletName();
				String portletWindowId = targetWindow.getId(IdentifierNamespace.SESSION).toString();
				if (portletWindowId != null) {
					if (portletWindowId.startsWith(portletName + "_")) {
						portletWindowInstance = portletWindowId.substring((portletName + "_")
								.length(), portletWindowId.length());
					} else {
						portletWindowInstance = portletWindowId;
					}
				}
				targetEntityName = contextRoot + "/" + portletName + "/"
						+ portletWindowInstance;
			}
			if (wires != null) {
				for (int i = 0; i < wires.length; i++) {
					Wire wire = wires[i];
					String sourceId = wire.getSourceEntityId();
					if (sourceId != null && targetEntityName != null
							&& sourceId.equalsIgnoreCase(targetEntityName)) {
						resultList.add(wire);
					}
				}
			}
		} catch (Exception t) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_to_filtering_wires", t);
		}
		if (!resultList.isEmpty()) {
			allWires = (Wire[]) resultList.toArray(new Wire[0]);
		}
		return allWires;
	}

	/**
	 * For each wire, the first property value whose name equals the wire's source name is matched.
	 * The wire's target action is recorded only if the broker reports it active for the derived
	 * owner, and results are grouped in a map from Action to a list of ActionInvocationData. Each
	 * wire yields at most one entry, errors are logged per wire and the rest continue, and null is
	 * returned when nothing matched.
	 */
	private Map filterWiresAndGetTargetActions(ActionRequest request, Wire[] allWires,
			PropertyValue[] propValues) {
		Map targetActions = null;

		if ((allWires != null) && (allWires.length > 0)) {
			HashMap targetActionsMap = new HashMap();
			for (int i = 0; i < allWires.length; i++) {
				Wire wire = allWires[i];
				try {
					for (int j = 0; j < propValues.length; j++) {
						PropertyValue propertyValue = propValues[j];
						String propName = propertyValue.getProperty().getName();
						if (wire.getSourceName().equals(propName)) {
							String targetActionName = wire.getTargetName();
							String targetEntityId = wire.getTargetEntityId();

							StringTokenizer st = new StringTokenizer(targetEntityId, "/");
							// owner of the target action, "/contextRoot/portletName" for portlets
							Object targetOwnerId = "";

							// A target id without '/' is treated as a bare action name: the owner
							// comes from the broker action with the same name, and when several
							// match, the last one wins.
							if (targetEntityId.indexOf("/") == -1) {
								Action[] targetActions1;
								targetActions1 = getPropertyBrokerService().getActions();
								for (int actCount = 0; actCount < targetActions1.length; actCount++) {

									if (targetActions1[actCount].getName()
											.equals(wire.getTargetName())) {
										targetOwnerId = targetActions1[actCount]
												.getOwnerId();
									}
								}
							} else if (st != null) {
								if (st.hasMoreTokens()) {
									// Otherwise only the first two segments are kept, each with a
									// leading '/': "app/Foo/3" gives "/app/Foo".
									targetOwnerId = "/" + st.nextToken();
								}

								if (st != null && st.hasMoreTokens()) {
									targetOwnerId = targetOwnerId + "/" + st.nextToken();
								}
									
							}
							if (getPropertyBrokerService().isActionActive(targetOwnerId,
									targetActionName)) {

								Action targetAction = getPropertyBrokerService().getAction(
										targetOwnerId, targetActionName);
								ArrayList actionList = null;
								if (targetActionsMap.containsKey(targetAction)) {
									actionList = (ArrayList) targetActionsMap.get(targetAction);
								} else {
									actionList = new ArrayList();
									targetActionsMap.put(targetAction, actionList);
								}

								ActionInvocationData data = new ActionInvocationData(targetAction,
										propValues[j], wire);
								actionList.add(data);

							}
							// Stops after the first matching property so one wire never produces
							// two invocations.
							break;
						}
					}
				} catch (Exception e) {
					Tr.error(tc, "PropertyBrokerCollaborator.Error_to_filtering_wires", e);
				}
			}
			if (!targetActionsMap.isEmpty()) {
				targetActions = targetActionsMap;
			}
		}
		return targetActions;
	}

	/**
	 * Splits the id on '/', where empty segments are skipped, into context root, portlet name and
	 * instance, and ignores further segments. "app/Foo/3" gives context root "/app", name "Foo"
	 * and window id "Foo_3"; "app/Foo" or "app/Foo/default" gives "Foo_default". Returns null for
	 * a null id, fewer than two segments, or a failing identifier creation.
	 */
	private PortletWindowIdentifier constructPortletWindowIdentifier(String targetEntityId) {
		String targetContextRoot = null;
		String targetPortletName = null;
		String targetPortletWindowId = null;

		if (targetEntityId != null) {
			StringTokenizer st = new StringTokenizer(targetEntityId, "/");
			int counter = 0;
			while (st.hasMoreTokens()) {
				switch (counter) {
				case 0:
					targetContextRoot = st.nextToken();
					counter++;
					continue;
				case 1:
					targetPortletName = st.nextToken();
					counter++;
					continue;
				case 2:
					targetPortletWindowId = st.nextToken();
					counter++;
					continue;
				default:
					// further segments are ignored
					st.nextToken();
				}
			}
			PortletWindowIdentifier identifier = null;

			if (targetContextRoot != null && targetPortletName != null) {
				if (!targetContextRoot.startsWith("/")) {
					targetContextRoot = "/" + targetContextRoot;
				}
				if (targetPortletWindowId != null
						&& !targetPortletWindowId
								.equalsIgnoreCase("default")) {
					targetPortletWindowId = targetPortletName + "_" + targetPortletWindowId;
				} else {
					targetPortletWindowId = targetPortletName + "_"
							+ "default";
				}
				try {
					identifier = new PortletWindowIdentifierImpl(targetContextRoot,
							targetPortletName, ObjectIDFactory
									.createObjectID(targetPortletWindowId));
				} catch (Exception t) {
				}
			}
			return identifier;
		}
		return null;
	}

	/**
	 * Counters are kept per action name in a map carried in a request attribute. The first time a
	 * name is seen it gets a fresh counter, with its limit taken from the max wired invocations
	 * attribute, which must be an Integer, or 1 by default, and the map is returned without
	 * incrementing. Later calls increment the counter and return null once it reaches the limit.
	 * With a limit of 1, the first dispatch is allowed and the second gets null; with 3, three are
	 * allowed. The map is not stored on this request here; dispatchAction puts it on the new one.
	 */
	private HashMap testAndGetLoopCounter(ActionRequest request, String actionName) {
		HashMap loopCounters = null;
		boolean exceededValue = false;
		Integer numWPCActions = null;
		Object maxInvocations = null;

		Object storedCounters = request
				.getAttribute("com.ibm.portal.propertybroker.wire.action_invocation_ctr");

		if (storedCounters != null) {
			loopCounters = (HashMap) storedCounters;
		} else {
			loopCounters = new HashMap();
		}
		if (loopCounters.containsKey(actionName)) {
			ActionInvocationLoopCounter current = (ActionInvocationLoopCounter) loopCounters
					.get(actionName);
			exceededValue = !current.incrementLoopCounterAndTest();
		} else {
			// new action, set up counter
			ActionInvocationLoopCounter current = new ActionInvocationLoopCounter();
			maxInvocations = request.getAttribute("com.ibm.portal.max_wired_invocations");
			if (maxInvocations != null) {
				numWPCActions = (Integer) maxInvocations;
				current.setMaxNumberOfLoops(numWPCActions.intValue());
			}
			loopCounters.put(actionName, current);
		}

		if (exceededValue == false) {
			return loopCounters;
		} else {
			return null;
		}
	}

	/**
	 * Consumes the enumeration up to the first match and compares by exact, case-sensitive
	 * equality; null arguments raise IllegalArgumentException.
	 */
	private boolean isStringInEnumeration(Enumeration enumer, String str) {
		boolean result = false;

		if ((enumer == null) || (str == null)) {
			throw new IllegalArgumentException("A required parameter is missing");
		} else {
			for (; enumer.hasMoreElements();) {
				String element = (String) enumer.nextElement();

				if (element.equals(str)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Counts how many times one action name has been dispatched within a single chain of wired
	 * actions; the limit defaults to 1.
	 */
	private class ActionInvocationLoopCounter implements Serializable {

		private static final long serialVersionUID = 1L;
		private int loopCtr = 0;
		private int maxNumLoops = 1;

		public ActionInvocationLoopCounter() {

		}

		public void setMaxNumberOfLoops(int numLoops) {
			this.maxNumLoops = numLoops;
		}

		/**
		 * Increments first, then reports false once the count has reached the limit.
		 */
		public boolean incrementLoopCounterAndTest() {
			boolean testVal = true;
			this.loopCtr++;
			if (loopCtr >= this.maxNumLoops) {
				testVal = false;
			}
			return testVal;
		}
	}

	/**
	 * Only portlets that own broker actions are registered. Two instance keys are mapped to the
	 * "contextRoot/portletName" owner: the entity name "contextRoot/portletName/instance" and the
	 * viewer key "com.ibm.rcp.portletviewer.portletview:" plus the instance. Each is added only
	 * when it has no owner yet, so repeated renders never replace an existing mapping. Failures
	 * are logged and the render continues.
	 */
	private void addPortletInstanceToPBActionOwner(PortletWindow portletWindow) {
		PropertyBroker propertyBroker = getPropertyBrokerService();
		String owner = portletWindow.getPortletWindowIdentifier().getContextRoot() + "/"
				+ portletWindow.getPortletWindowIdentifier().getPortletName();
		try {
			Action[] actions = propertyBroker.getActions(owner);
			if (actions != null && actions.length > 0) {
				String contextRoot = portletWindow.getPortletWindowIdentifier().getContextRoot();
				String portletName = portletWindow.getPortletWindowIdentifier().getPortletName();
				String portletWindowId = portletWindow.getId(IdentifierNamespace.SESSION)
						.toString();
				String portletWindowInstance = "default";
				if (portletWindowId != null) {
					if (portletWindowId.startsWith(portletName + "_")) {
						portletWindowInstance = portletWindowId.substring((portletName + "_")
								.length(), portletWindowId.length());
					} else {
						portletWindowInstance = portletWindowId;
					}
				}
				String tmpInstance = contextRoot + "/" + portletName + "/" + portletWindowInstance;
				String currentOwner = propertyBroker.getOwnerByInstance(tmpInstance);

				if (currentOwner == null) {
					propertyBroker.addInstanceToOwner(tmpInstance, owner);
				}
				tmpInstance = "com.ibm.rcp.portletviewer.portletview:" + portletWindowInstance;
				currentOwner = propertyBroker.getOwnerByInstance(tmpInstance);
				if (currentOwner == null) {
					propertyBroker.addInstanceToOwner(tmpInstance, owner);

				}
			}
		} catch (Exception t) {
			Tr.error(tc, "PropertyBrokerCollaborator.Error_to_add_portletinstance_to_propertybroker_owner", t);
		}

	}

}
