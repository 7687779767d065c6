/*
 * Provides a command component that ties a page event to a server-side action, client-side
 * handlers and named parameters. Properties such as event, submit and handlers resolve from a
 * locally set value first and then from a value binding. During encodeBegin the declared
 * parameters are evaluated and cached in _parameterValues under this component's client id. When
 * an event sourced by this component is broadcast, those cached values are pushed through the
 * DataPublisher so the action can read them by name, and are revoked afterwards. getAction
 * supplies a constant success outcome when no action is set and the submit, save, immediate and
 * refresh settings match one combination, and every field is carried across requests in a
 * nine-slot state array.
 */
package com.ibm.xsp.component;

import com.ibm.xsp.binding.ConstantMethodBinding;
import com.ibm.xsp.complex.Parameter;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.event.ClientEventHandler;
import com.ibm.xsp.util.DataPublisher;
import com.ibm.xsp.util.StateHolderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.NamingContainer;
import javax.faces.component.UICommand;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

public class UIEventHandler extends UICommandEx2 implements NamingContainer, FacesParentReliantComponent {
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UIEventHandler";
    public static final String RENDERER_TYPE = "com.ibm.xsp.EventHandler";
    
    // property vars
    private String _event;
    private List<ClientEventHandler> _handlers;
    private boolean _submit;
    private boolean _submit_set;
    private List<Parameter> _parameters;
    private Map<String,Map<String,Object>> _parameterValues;
    private MethodBinding _script;
    /**
     * Starts as the shared immutable empty list; addFor swaps in an ArrayList on the first add,
     * and saveState writes null while it is still empty.
     */
    private List<String> _forIds = Collections.emptyList();
    
    public UIEventHandler() {
        setRendererType(RENDERER_TYPE); 
    }
    
    // =========================================================================
    // Complex object: Parameter
    // =========================================================================
    
    public void addParameter(Parameter parameter) {
        if(_parameters==null) {
            _parameters = new ArrayList<Parameter>();
        }
        _parameters.add(parameter);
    }
    
    public List<Parameter> getParameters() {
        return _parameters;
    }

    // =========================================================================
    // Complex object: For
    // =========================================================================
    
    public void addFor(String forId) {
        // The empty starting list can't be added to, so the first call replaces it with a mutable
        // list before adding.
        if(_forIds.isEmpty()) {
            _forIds = new ArrayList<String>();
        }
        _forIds.add(forId);
    }
    
    public List<String> getFor(){
        return _forIds;
    }
    
    // =========================================================================
    // Complex object: Script
    // =========================================================================
    
    public MethodBinding getScript() {
        return _script;
    }
    
    public void setScript(MethodBinding script) {
        _script = script;
    }

    // =========================================================================
    // Complex object: EventHandler
    // =========================================================================

    public String getEvent(){
        if(_event != null){
            return _event;
        }
        ValueBinding vb = getValueBinding("event");
        if(vb!=null) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    
    public void setEvent(String event){
        _event = event;
    }

    public ClientEventHandler[] getHandlers(){
        if (_handlers != null) {
            // Returns a new array copy of the locally added handlers; these take precedence over a
            // handlers binding, which must yield a ClientEventHandler array.
            return _handlers.toArray(new ClientEventHandler[_handlers.size()]);
        }
        ValueBinding vb = getValueBinding("handlers");
        if(vb != null) {
            return (ClientEventHandler[]) vb.getValue(getFacesContext());
        }
        return null;
    }
    
    public void addHandler(ClientEventHandler handler){
        if(_handlers == null) {
            _handlers = new ArrayList<ClientEventHandler>();
        }
        _handlers.add(handler);
    }

    //submit property
    public boolean isSubmit(){
        // _submit_set tells an explicit false apart from the unset state, which the primitive
        // _submit alone can't.
        if(_submit_set) {
            return _submit;
        }
        ValueBinding vb = getValueBinding("submit");
        if(vb != null) {
            Object value = vb.getValue(getFacesContext());
            // submit defaults to true when the binding yields no value
            if(value==null) {
                return true;
            }
            return (Boolean)value;
        }
        // With no local value and no binding, submit defaults to true.
        return true;
        
        } 
    
    public void setSubmit(boolean submit){
        this._submit = submit;
        this._submit_set = true;
    }

    protected boolean isSuccessOutcome() {
        boolean outcomeSuccess = false;
        
        String refreshMode = getRefreshMode();
        boolean complete = "complete".equals(refreshMode);

        boolean submit = isSubmit();
        boolean save = isSave();
        boolean immediate = isImmediate();
        // Only this exact combination counts as success: submit on, save off, immediate on and
        // refresh mode "complete". For example submit=true, save=false, immediate=true with
        // refreshMode "partial" gives false.
        if (submit && !save && immediate && complete) {
            outcomeSuccess = true;            
        }
        return outcomeSuccess;
    }
    
    public MethodBinding getAction() {
        MethodBinding action = super.getAction();
        // An action that is set is returned unchanged; otherwise, when isSuccessOutcome holds, the
        // constant binding yielding OUTCOME is used, and if not, null is returned.
        if (action==null){
            if (isSuccessOutcome()) {
                action = BINDING;
            }
        }
        return action;
    }
    
    public void queueEvent( FacesEvent event )
    {
        UIComponent parent = getParent();
        // Copies this handler's immediate flag onto a UICommand parent before the event is queued;
        // any other kind of parent is left untouched.
        if (parent instanceof UICommand ){
            ((UICommand)parent).setImmediate(isImmediate());
        }
        super.queueEvent(event);
    }
    
    public Object saveState(FacesContext context) {
        Object state[] = new Object[9];
        state[0] = super.saveState(context);
        state[1] = _event;
        state[2] = StateHolderUtil.saveList(context, _handlers);
        // Both the value and its _set flag are saved so an explicit false survives the round trip.
        state[3] = _submit ? Boolean.TRUE : Boolean.FALSE;
        state[4] = _submit_set ? Boolean.TRUE : Boolean.FALSE;
        state[5] = StateHolderUtil.saveList(context, _parameters);
        // The parameter values evaluated at encode time are kept in state so broadcast can find
        // them when the next request is processed.
        state[6] = _parameterValues;
        state[7] = StateHolderUtil.saveMethodBinding(context, _script);
        // An empty for-list is saved as null rather than as a list.
        state[8] = _forIds.isEmpty() 
                ? null 
                : StateHolderUtil.saveList(context, _forIds, false);
        return state;
    }
    
    public void restoreState(FacesContext context, Object s){
        Object state[] = (Object[])s;
        super.restoreState(context,state[0]);
        _event = (String)state[1];
        _handlers = StateHolderUtil.restoreList(context, this, state[2]);
        _submit = ((Boolean)state[3]).booleanValue();
        _submit_set = ((Boolean)state[4]).booleanValue();
        _parameters = StateHolderUtil.restoreList(context, this, state[5]);
        _parameterValues = (Map<String,Map<String,Object>>) state[6];
        _script = StateHolderUtil.restoreMethodBinding(context, this, state[7]);
        // A null slot means no for ids were added, so the shared empty list is restored, which is
        // the starting state addFor expects.
        if (state[8] == null) {
            _forIds = Collections.<String>emptyList();
        } else {
            _forIds = StateHolderUtil.restoreList(context, this, state[8]);
        }
    }
    
    private static final String OUTCOME = "xsp-success";
    /**
     * Fallback action used by getAction when isSuccessOutcome holds.
     */
    private static final ConstantMethodBinding BINDING = new ConstantMethodBinding(OUTCOME);
    
    /**
     * Empty: moving this component to a new parent triggers no extra work here.
     */
    public void changedParent(FacesContext context, UIComponent oldParent,
            UIComponent newParent) {
    }
    

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        // Parameters are evaluated after the superclass begins encoding, and each value is stored
        // by name in the map for this client id.
        super.encodeBegin(context);
        List<Parameter> params = getParameters();
        if (params!=null) {
            Map<String, Object> map = createParametersMap(context);
            for(Parameter param: params) {
                // A later parameter with the same name replaces the earlier value in the map.
                map.put(param.getName(), param.getValue());
            }
        }
    }

    
    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // Only events this handler is the source of get the parameter values published; other
        // events are broadcast normally.
        if(event.getSource() == this) {
            // Parameters computed during the encode phase are published while the event is broadcast
            Map<String,Object> parameters = getParametersMap(FacesContext.getCurrentInstance());
            if(parameters!=null) {
                DataPublisher dp = ((FacesContextEx)FacesContext.getCurrentInstance()).getDataPublisher();
                // Values go into one shadowed list so they can be revoked together when the
                // broadcast ends.
                List shadowList = dp.createShadowedList();
                for(String p: parameters.keySet()) {
                    dp.pushObject(shadowList, p, parameters.get(p));
                }
                // The finally block revokes the published values even if the broadcast throws, so
                // the parameter names don't stay visible after this event.
                try {
                    super.broadcast(event);
                } finally {
                    dp.revokeControlData(shadowList, this);
                }
                // Returns here so the event isn't broadcast a second time by the call below.
                return;
            }
        }
        super.broadcast(event);
    }
    

    private Map<String,Object> getParametersMap(FacesContext context) {
        if(_parameterValues!=null) {
            // Values are looked up by the current client id, so they are found only when it
            // matches the id used at encode time; otherwise null comes back and broadcast runs
            // without publishing anything.
            String clientId = getClientId(context);
            return _parameterValues.get(clientId);
        }
        return null;
    }

    private Map<String,Object> createParametersMap(FacesContext context) {
        // Both the outer map and the per-id map are created on demand; an existing map for the
        // same client id is reused, so earlier values are overwritten name by name rather than
        // cleared.
        if(_parameterValues==null) {
            _parameterValues = new HashMap<String,Map<String,Object>>();
        }
        String clientId = getClientId(context);
        Map<String,Object> map = _parameterValues.get(clientId);
        if(map==null) {
            map = new HashMap<String,Object>();
            _parameterValues.put(clientId, map);
        }
        return map;
    }
}
