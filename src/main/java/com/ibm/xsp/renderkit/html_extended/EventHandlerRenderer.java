package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.FacesExceptionEx;
import com.ibm.xsp.component.FacesDataIterator;
import com.ibm.xsp.component.FacesNestedDataTable;
import com.ibm.xsp.component.FacesRefreshableComponent;
import com.ibm.xsp.component.UIEventHandler;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.event.ClientEventHandler;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JavaScriptUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.event.ActionEvent;
import javax.faces.render.Renderer;

/**
 * EventHandler Render
 */
public class EventHandlerRenderer extends Renderer {

	// TODO: relocate these constants to base class?
	private static final String JAVASCRIPT = "text/javascript"; //$NON-NLS-1$
	
	@Override
	public void decode(FacesContext context, UIComponent component) {
		// An action event is queued only when the submitted hidden field names this handler's
		// client id.
		super.decode(context, component);
        String hiddenFieldValue = FacesUtil.getHiddenFieldValue(context);
        if (StringUtil.equals(component.getClientId(context), hiddenFieldValue)) {
            ActionEvent actionEvent = new ActionEvent(component);
            component.queueEvent(actionEvent); 
            
            // disable validation when the handler asks for it
            if ((context instanceof FacesContextEx) && ((UIEventHandler)component).isDisableValidators()) {
                ((FacesContextEx)context).setDisableValidators(true);
            }
        }
	}
	
    @Override
    public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
    	if(context==null || component==null) {
    		throw new NullPointerException();
    	}
        if (!component.isRendered()) {
            return;
        }
        UIEventHandler eventHandler = (UIEventHandler)component;
        processHandlers( context, 
        	eventHandler, 
        	eventHandler.getEvent(), 
        	eventHandler.isSubmit(), 
        	true );
    }
    
    /**
     * Builds the script that fires the event directly instead of attaching it on load. The
     * component must be a UIEventHandler, or the cast fails.
     */
    public static String getFireEventFunction(FacesContext context, UIComponent component) {
    	if(context==null||component==null) {
    		throw new NullPointerException();
    	}
        UIEventHandler eventHandler = (UIEventHandler)component;
        return processHandlers( context, eventHandler,
                eventHandler.getEvent(), eventHandler.isSubmit(), false );
    }
    
    // client-side script handler support: setup JS for client-side handler
    private static String processHandlers( FacesContext context, UIEventHandler eventHandler,
            String event, boolean submit, boolean attachFlag ) {
        // Stays null when there is neither a script binding nor handlers, so the submit script
        // refers to no client function.
        String attachedFuncName = null;

        // get client side handler script
        ClientEventHandler[] handlers = eventHandler.getHandlers();
        MethodBinding handlerScript = eventHandler.getScript();
        // All client-side code is wrapped in one function named from "clientSide_" plus the event
        // name, and that function is added to the page scripts.
        if((handlerScript!=null)||(handlers!=null)) {
            StringBuilder buffer = new StringBuilder();
            attachedFuncName = JavaScriptUtil.startMethodJS( context, eventHandler,
                    "clientSide_"+event, buffer);
            // add the compatible mode handler
            if(handlerScript!=null) {
                // FIXME: should we pass some arguments to the script?
                Object script = handlerScript.invoke(context, null);
                // A binding that returns null adds nothing to the function body.
                if(script!=null) {
                    buffer.append(script.toString());
                    buffer.append("\n");
                }
            }
            // add all the event handlers
            if(handlers!=null) {
                for(int i=0; i<handlers.length; i++) {
                    ClientEventHandler h = handlers[i];
        
                    // check renderer kind
                    if(!isApplicableHandler(h, context))    continue;
                    
                    buffer.append(h.getScript());
                    buffer.append("\n");
                }
            }
            JavaScriptUtil.endMethodJS( buffer );
            JavaScriptUtil.addScript(buffer.toString());
        }
        StringBuilder buffer = new StringBuilder();
        // With attachFlag the script is queued to run on page load. Either way it is also returned
        // to the caller.
        appendSubmitJS( context, eventHandler, true, buffer, event, attachedFuncName, attachFlag );
        String ret = buffer.toString();
        if(attachFlag) {
            JavaScriptUtil.addScriptOnLoad(ret);
        }
        return ret;
    }
    
    /**
     * A handler with no renderkit applies to every kit. Otherwise the kit must match the view's
     * kit, ignoring case, the type must be null or text/javascript, and the trimmed script must be
     * longer than one character.
     */
    private static boolean isApplicableHandler(ClientEventHandler h, FacesContext ctx) {
        // check renderkit id
        String currentKitId = h.getRenderkit();
        String viewKitId = ctx.getViewRoot().getRenderKitId();
        if (currentKitId==null) {// Event should pertain to all renderKits
            return true;
        }
        if(currentKitId.equalsIgnoreCase(viewKitId)) {
            // check script type
            String type = h.getType();
            String script = h.getScript();
            // A handler whose kit does not match, or whose type is some other language, is
            // skipped, not rejected.
            if( (type==null) || (type.equalsIgnoreCase(JAVASCRIPT))) {
                // script shall not be empty
                if((script!=null)&&(script.trim().length()>1)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void appendSubmitJS(FacesContext context,
            UIEventHandler eventHandler, boolean submitValue,
            StringBuilder buffer, String event, String attachedFuncName,
            boolean attachFlag) {
        
        String currentCompId = eventHandler.getClientId(context);
        boolean submit = eventHandler.isSubmit();
        
        UIComponent overridenCurrentComp = null;
        // The cast assumes a FacesContextEx whenever submit is true.
        if (submit) {
            // At this stage, this is render phase and so the overriden component 
            // info has been saved into the context if it exists. So, if it does exist
            // we now retrieve the overriden component info from the context and will 
            // use it as the current component instead of the event handler itself
            overridenCurrentComp = ((FacesContextEx)context).getSubTreeComponent();
        }

        String execCompId = null;
        // In partial-execute mode, an empty execId executes the handler's parent. An id that
        // cannot be resolved throws, rather than falling back to a full execute.
        if (StringUtil.equals(eventHandler.getExecMode(),"partial")) {
        	UIComponent execComp = null;
        	String execId = eventHandler.getExecId();
        	if (StringUtil.isNotEmpty(execId)) {
        		UIComponent parent = eventHandler.getParent();
        		execComp = FacesUtil.getComponentFor(parent,execId);
        	}else {
        		execComp = eventHandler.getParent();
        	}
        	if (execComp==null) {
                // could find component for partial execute
                throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("eventHandlerRenderer.Invalidcomponentidforpartialexecut"), new Object[] {execId}));
            }
            execCompId = execComp.getClientId(context);
        } else if (overridenCurrentComp!=null) {
        	execCompId = overridenCurrentComp.getClientId(context);
        }

        boolean isPartialRefresh = eventHandler.isPartialRefresh();
		String refreshCompId = null;

        // A partial refresh is done either when one is asked for or when a sub-tree component is
        // set in the context.
        if (isPartialRefresh || (overridenCurrentComp != null)) {
            if (isPartialRefresh) {
                // The "norefresh" mode sends "@none", so the request runs but no area is
                // refreshed.
                if(StringUtil.compareTo(eventHandler.getRefreshMode(), "norefresh")==0) {
                    refreshCompId = "@none"; //$NON-NLS-1$
                } else {
                    String refreshId = eventHandler.getRefreshId();
                    UIComponent form = null;
                	// An empty refreshId refreshes the enclosing form. A refreshId that cannot be
                	// resolved throws.
                	if(StringUtil.isEmpty(refreshId)) {
                		form = FacesUtil.getForm(eventHandler);
                	}else {
                		UIComponent parent = eventHandler.getParent();
                		form = FacesUtil.getComponentFor(parent, refreshId);
                	}
                    if (form == null) {
                        // could find component for given id to refresh
                        throw new FacesExceptionEx(StringUtil.format(ResourceHandler.getString("eventHandlerRenderer.Invalidcomponentidforpartialrefre"), new Object[] {refreshId}));
                    }
                    // A target inside a data iterator that does not contain the event source is
                    // widened to that iterator.
                    UIComponent compToRefresh = getIteratorToRefresh(eventHandler, form);
                    if (compToRefresh instanceof FacesNestedDataTable) {
                    	refreshCompId = ((FacesNestedDataTable)compToRefresh).getOuterTableClientId(context);
                    } else if(compToRefresh instanceof FacesRefreshableComponent) {
                        refreshCompId = ((FacesRefreshableComponent)compToRefresh).getNonChildClientId(context);
                    } else {
                        refreshCompId = compToRefresh.getClientId(context);
                    }
                }
            } else if (overridenCurrentComp != null) {
                // Partially refresh the previous current view root
                refreshCompId = overridenCurrentComp.getClientId(context);
            }
        }

    	boolean hasForAttr = true;
    	List<String> forList = eventHandler.getFor();
    	// Explicitly check not null; to handler case where "for" attr has empty string binding
    	if ((forList == null) || (forList.isEmpty())) {
    		// Setting the parent as default for attribute
    		hasForAttr = false;
    		forList = new ArrayList<String>(1);
    		UIComponent parent = eventHandler.getParent();
    		forList.add(parent.getClientId(context));
    	}

    	// Append attach/fire JS event for each event target. If multiple targets
    	// exist, then the JS events should be separated by new line.
    	int forListLen = forList.size();
    	for(int i=0; i<forListLen; i++) {
    		String targetCompId = forList.get(i);
        	if(hasForAttr) {
        		// An id that cannot be resolved is passed to the client unchanged, not dropped.
        		UIComponent targetComp = FacesUtil.getComponentFor(eventHandler, forList.get(i));
        		if(targetComp!=null) {
        			targetCompId = targetComp.getClientId(context);
        		}
        	}
        	// Validation level sent to the client: 0 when immediate, 1 when validators are
        	// disabled, 2 for full validation. Immediate wins over disabled.
        	int validations;
        	if (eventHandler.isImmediate()) {
            	validations = 0;
            } else if (eventHandler.isDisableValidators()) {
            	validations = 1;
            } else {
            	validations = 2;
            }
            
            if (isPartialRefresh || overridenCurrentComp != null) { // Do a partial refresh
                        if (attachFlag) {
	            	JavaScriptUtil.appendAttachPartialRefreshEvent(
	            			buffer,
	            			currentCompId,
	            			targetCompId,
	            			execCompId,
	            			event,
	            			attachedFuncName,
	            			validations,
	            			refreshCompId,
	            			eventHandler.getOnStart(), 
	            			eventHandler.getOnComplete(), 
                            eventHandler.getOnError());
                        } else {
	            	JavaScriptUtil.appendFirePartialRefreshEvent(
	            			buffer,
	            			currentCompId,
	            			targetCompId,
	            			execCompId,
	            			event,
	            			attachedFuncName,
	            			validations,
	            			refreshCompId,
	            			eventHandler.getOnStart(), 
	            			eventHandler.getOnComplete(), 
                              eventHandler.getOnError());
	            }
            } else {
                        if (attachFlag) {
                            JavaScriptUtil.appendAttachEvent(
                            		buffer, 
                            		currentCompId, 
                            		targetCompId, 
                            		execCompId, 
                            		event,
                                    attachedFuncName,
                            		submit, 
                                    validations);
                        } else {
	            	JavaScriptUtil.appendFireEvent(
            			buffer,
            			currentCompId,
            			targetCompId,
            			execCompId,
            			event,
            			attachedFuncName,
            			submit, 
            			validations);
	            }
            }
            // A newline separates the script for each target, with none after the last one.
            if(i<(forListLen-1)) {
            	buffer.append("\n"); //$NON-NLS-1$
            }
    	}  
    }
    
    /**
     * Climbs to outer iterators one at a time, stopping at the first that holds the source or when
     * there are none left. This ends because each step moves strictly up the tree.
     */
    private static UIComponent getIteratorToRefresh(UIComponent source, UIComponent form) {
        // Go up the tree looking for iterators, and if one exists, and it doesn't contain the source,
        // then use that iterator to refresh - note there cannot be an iterator within eventTarget 
        // and outside source.
        while (true) {
            UIComponent i = getDataIterator(form);
            if (i==null || isInEventHierachy(source, i)) {
                break;
            }
            form = i;
        }
        return form;
    }

    // If event source is inside an iterator and partial refresh target is outside iterator
    // then refresh source will be transformed to <form> and event will be blocked as not
    // partialRefresh is not supported in such situatuion. To allow partial refresh in such
    // situation we will use the first enclosing iterator of the event source as the refresh
    // target.
    private static UIComponent getDataIterator(UIComponent form) {
        // Loop through form's parents
        UIComponent parent = form.getParent();
        while(parent != null) {
            if (parent instanceof FacesDataIterator) {
                return parent;
            }
            parent = parent.getParent();
        }
        return null;
    }
    /**
     * Returns true if potentialDescendant is potentialHigher itself or one of its ancestors
	 * @param potentialHigher the component whose ancestry is walked
	 * @param potentialDescendant the component looked for
	 * @return true if potentialDescendant is found in the ancestry of potentialHigher
     */
	private static boolean isInEventHierachy(UIComponent potentialHigher, UIComponent potentialDescendant) {
        // Walks up from potentialHigher, so it returns true when potentialDescendant is that
        // component or one of its ancestors, not a descendant.
        UIComponent parent = potentialHigher;
        while(parent!=null) {
            if (parent == potentialDescendant) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
	}

}
