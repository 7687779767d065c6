package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;

/*****************************************
 * Registers plug-in for actions to be enabled when calls on the notification icon is active
 */
public class CallEventListenerAction
{
    /** Used to get the unique id of the action **/
    private final IConfigurationElement element;

    /**	Unique id of the action as specified in their plugin xml file */
    private final String id;

    /** A delegate for CallEventListeners. */
    private CallEventListenerActionRunnable delegate;

    /**
     * This logs under the CallMenuAction logger name, not this class's name.
     */
    private static final Logger logger = Logger.getLogger(CallMenuAction.class.getName());

    /**
     * Constructs a CallEventListenerAction from a configuration element. The delegate
     * will be extracted from the <b>class </b> attribute.
     * 
     * @param configElement the Eclipse configuration element
     * 
     */
    public CallEventListenerAction(String parentNamespace, IConfigurationElement configElement)
    {
        this.element = configElement;
        this.id = element.getAttribute("id"); //$NON-NLS-1$

        // A failed or wrongly typed class leaves the delegate null; the action is still built, and
        // getRunnable and getType then return null.
        try
        {
            this.delegate = (CallEventListenerActionRunnable) element.createExecutableExtension("class"); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            if (logger.isLoggable(Level.WARNING))
            {
                logger.log(Level.WARNING, e.getMessage(), e);
            }
        }

    }

    /**
     * May be null when the delegate could not be created.
     */
    public CallEventListenerActionRunnable getRunnable()
    {
        return delegate;
    }

    /*****************************************
     * Gets the unique id of the action as mentioned in the plugin xml
     * 
     * @return the unique id of the action.
     */
    public String getId()
    {
        return id;
    }

    /*****************************************
     * Method to get the type of the action from its delegate
     * 
     * @return type description of the action, or null if there is no delegate.
     */
    public String getType()
    {
        // Returns null when there is no delegate or when the delegate reports no type.
        String type = null;
        if (null != delegate)
        {
            type = delegate.getType();
            if (type != null)
            {
                return type;
            }
        }

        return null;
    }
}
