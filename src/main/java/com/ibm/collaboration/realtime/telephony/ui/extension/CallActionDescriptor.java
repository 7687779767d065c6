package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.ext.Condition;
import com.ibm.collaboration.realtime.telephony.core.strings.LogMessages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * CallActionDescriptor represents extension-point defined actions for call
 * actions(toolbar buttons, menus, dropdowns etc)
 */
public class CallActionDescriptor
{
    /**
     * Named after this class, so its log output can be told apart from the tray descriptor's.
     */
    private static final Logger logger = Logger.getLogger(CallActionDescriptor.class.getName());
    
    private final IConfigurationElement element;
    private final String parentNamespace;
    /**
     * Defaults to a call button; setButtonType keeps this value when the "type" attribute is
     * missing or unrecognised.
     */
    private int buttonType = CallAction.CALL_ACTION;
    private final String id;
    /**
     * Set only when the "anyStyledText" attribute is exactly "true"; any other value or a missing
     * attribute leaves it false.
     */
    private boolean useInAnyStyledText = false;
    private String _toolbarPath;
    private String _menupath;
    private String _gearMenuPath;
    
	/**
	 * HashMap of action modification delegates, indexed by plugin ID.
	 * Note that we store the configuration element rather than the actual delegate. This is
	 * because the call action is not dependent on the error configuration - we can still use the action 
	 * even if there's an error with a modification plugin but we can not instantiate that plugin at this point.
	 */
	private HashMap<String, IConfigurationElement> _modifyElements = null; 

    /**
     * Create an instances of a <calltoolbar action> element
     * 
     * @param namespace parent element name space (typically the plugin id that
     *            defines the actions
     * @param element configuration element that represents the <calltoolbar
     *            action>
     */
    public CallActionDescriptor(String namespace, IConfigurationElement element)
    {
        // The element is kept because the action itself is created on each getAction call, not
        // here.
        this.element = element;
        this.parentNamespace = namespace;

        String type = element.getAttribute("type");
        if (type != null)
        {
            setButtonType(type);
        }

        // The toolbar path is lower-cased so that path comparisons ignore case, e.g. "Extras"
        // becomes "extras".
        _toolbarPath = element.getAttribute("path");
        if(_toolbarPath != null) // default is defined by validity check below
        {
        	// normalize the toolbar path.
        	_toolbarPath = _toolbarPath.toLowerCase();
        }
        if(_menupath != null) // if the menu path is empty, it will default to the same path 
								// as the toolbar path, below
        {
        	_menupath = _menupath.toLowerCase();
        }
        
        // if the toolbar path is invalid, put it in the extras section
		if (!CallAction.isValidPath(_toolbarPath))
		{
			_toolbarPath = "extras";
		}

		// The menu path is read after the toolbar path is settled because an invalid menu path
		// falls back to the final toolbar path.
		_menupath = element.getAttribute("menubarPath");
		// The gear menu path is stored as given, with no validation and no default, so it may be
		// null.
		_gearMenuPath = element.getAttribute("gearMenuPath");
        if (!CallAction.isValidPath(_menupath))
        {
        	// validity check includes check for null/empty
        	_menupath = _toolbarPath;
        }

        id = element.getAttribute("id");
		String useInAnyString = element.getAttribute("anyStyledText");
		if (Boolean.TRUE.toString().equals(useInAnyString))
		{
			useInAnyStyledText = true;
		}
    }

    /**
     * Sets the button type of this action.
     * 
     * @param type String representating a button type ("call", "menu",
     *            "video")
     */
    public void setButtonType(String type)
    {
        if ("call".equals(type))
        {
            buttonType = CallAction.CALL_ACTION;
        }
        else if ("menu".equals(type))
        {
            buttonType = CallAction.MENU_ACTION;
        }
        else if ("video".equals(type))
        {
            buttonType = CallAction.VIDEO_ACTION;
        } // else the current button type is kept
    }

    /**
     * Get the unique ID of the call action
     * 
     * @return string ID of the call action
     */
    public String getId()
    {
        return id;
    }

    /**
     * Gets the button type of this action.
     * 
     * @return the value of button type ("call action", "menu", "video")
     */
    public int getButtonType()
    {
        return buttonType;
    }
    
	/**
	 * Get the tool bar path of this action.  (The action will be added to the
	 * toolbar category with this path).
	 * 
	 * @return the toolbar path
	 */
	public String getToolbarPath()
	{
		return _toolbarPath;
	}

	/**
	 * Get the menu path of this action.  (The action will be added to the
	 * menu bar category with this path).
	 * 
	 * @return the menubar path
	 */
	public String getMenubarPath()
	{
		return _menupath;
	}

	/**
	 * Get the gear menu path of this action.  (The action will be added to the
	 * gear menu category with this path).
	 * 
	 * @return the gear menu path
	 */
	public String getGearMenuPath()
	{
		return _gearMenuPath;
	}

    /**
     * Gets the call ui action or null in case of exception,
     * note: this method is kept here to maintain backward compatibility and should no longer be used internally
     * @deprecated
     * @see CallActionDescriptor#getAction(String)
     */
	@Deprecated
	public CallAction getAction()
	{
		return getAction(TelephonyUIPlugin.getDefault().getId());
	}

    /**
     * Creates a new action on each call, or returns null when a condition fails, when the class is
     * neither delegate kind, or when creation throws. The plugin ID selects which modify delegate,
     * if any, is attached.
     */
    public CallAction getAction(String pluginID)
    {
        // Evaluate the <condition> expressions and if any evaluate to false,
        // then specify that this button is
        // not to be created.
        if (!getConditionsResult())
        {
            return null;
        }

        Object object;
        try
        {
            object = element.createExecutableExtension("class");
            String actionId = element.getAttribute("id");
            String name = element.getAttribute("displayName");
            String requiredCaps = element.getAttribute("requiredCapabilities");            
            String activity = element.getAttribute("activity");
            if (object instanceof CallUIActionDelegate)
            {
                CallActionDelegate extension = (CallActionDelegate) object;

                String style = element.getAttribute("style");
                // A missing or unrecognised "style" attribute gives a push button.
                int styleInt = IAction.AS_PUSH_BUTTON;
                if (style != null)
                {
                    if (style.compareTo("dropdown") == 0)
                    {
                        styleInt = IAction.AS_DROP_DOWN_MENU;

                    }
                    else if (style.compareTo("check") == 0)
                    {
                        styleInt = IAction.AS_CHECK_BOX;
                    }
                    else if (style.compareTo("unspecified") == 0)
                    {
                        styleInt = IAction.AS_UNSPECIFIED;
                    }
                }

                // The framework's CallAction wraps the plugin's delegate here; in the branch
                // below, the plugin's class is itself the action.
                CallAction ui_action = new CallAction(styleInt);
                ui_action.setActionDelegate(extension);
                ui_action.setId(actionId);
                ui_action.setText(name);
                String toolTipText = SwtUtils.removeMnemonic(element.getAttribute("tooltipText"));
                ui_action.setToolTipText(toolTipText);
                ui_action.setRequiredCapabilities(requiredCaps);
                ui_action.setToolbarPath(getToolbarPath());
                ui_action.setMenubarPath(getMenubarPath());
                ui_action.setActivity(activity);

                // Each image attribute is optional; the matching descriptor is set only when the
                // attribute is present, and loading is resolved against the defining plugin's
                // namespace.
                if (element.getAttribute("image") != null)
                {
                    ImageDescriptor image = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("image"));
                    ui_action.setImageDescriptor(image);
                }
                if (element.getAttribute("disabledImage") != null)
                {
                	ImageDescriptor disabledImage = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("disabledImage"));
                    ui_action.setDisabledImageDescriptor(disabledImage);
                }
                if (element.getAttribute("hoverImage") != null)
                {
                	ImageDescriptor hoverImage = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("hoverImage"));
                    ui_action.setHoverImageDescriptor(hoverImage);
                }
                ui_action.setShowsFor(element.getAttribute("showsFor"));
                ui_action.setButtonType(getButtonType());
                return ui_action;
            }
            else if (object instanceof CallAction)
            {
                CallAction action = (CallAction) object;
                action.setId(actionId);
                action.setText(name);
                String toolTipText = SwtUtils.removeMnemonic(element.getAttribute("tooltipText"));
                action.setToolTipText(toolTipText);
                action.setRequiredCapabilities(requiredCaps);
                action.setToolbarPath(getToolbarPath());
                action.setMenubarPath(getMenubarPath());
                action.setActivity(activity);

                if (element.getAttribute("image") != null)
                {
                    ImageDescriptor image = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("image"));
                    action.setImageDescriptor(image);
                }
                if (element.getAttribute("disabledImage") != null)
                {
                	ImageDescriptor disabledImage = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("disabledImage"));
                    action.setDisabledImageDescriptor(disabledImage);
                }
                if (element.getAttribute("hoverImage") != null)
                {
                	ImageDescriptor hoverImage = ImageUtils.loadImageInJob(parentNamespace, element.getAttribute("hoverImage"));
                    action.setHoverImageDescriptor(hoverImage);
                }
                action.setShowsFor(element.getAttribute("showsFor"));
                action.setButtonType(getButtonType());
                
                // add the action modify delegate
                if((_modifyElements != null) && (pluginID != null))
                {
                	IConfigurationElement mod = _modifyElements.get(pluginID);
                	if(mod != null)
                	{
		                // The delegate is instantiated now rather than at registration, so a
		                // failure here falls into the catch below and discards the whole action.
		                CallActionModifyDelegate modEx = (CallActionModifyDelegate)mod.createExecutableExtension("class");
		                if(modEx != null)
		                {
		                	action.setActionModifyDelegate(modEx);
		                }
                	}
                }
                return action;
            }

        }
        catch (Throwable e)
        {
            // some thing wrong while creating/loading the button extension
            // discard it from showing in the toolbar
            if (logger.isLoggable(Level.INFO))
            {
                logger.log(Level.INFO, LogMessages.CallActionDescriptor_39 + id, e);
            }         
        }
        return null;

    }
    
    /**
     * Return whether the call action can be used, regardless of how many
     * styles there are in a StyledText.
     */
    public boolean canUseInAnyStyledText()
    {
    	return useInAnyStyledText;
    }

	/**
	 * Add an action modification delegate configuration element when the flag
	 * for multiple plugins is set in the configuration.
	 * 
	 * @param pluginID plugin ID for the action modification delegate
	 * @param element configuration element corresponding to that plugin
	 */
	public void addActionModifyElement(String pluginID, IConfigurationElement element)
	{
		if(_modifyElements == null)
		{
			_modifyElements = new HashMap<String, IConfigurationElement>();
		}
		_modifyElements.put(pluginID, element);
		
	}
	
	/**
	 * Check the conditions under this action to see if all evaluate to true. If any
	 * are false, the action will not be created in the toolbar.
	 * 
	 * @return true unless there is a condition that evaluates to false.
	 */
	private boolean getConditionsResult()
	{
		// With no condition children the action is always created.
		boolean shouldCreate = true;
		IConfigurationElement[] conditions = element.getChildren("condition"); //$NON-NLS-1$
		if (conditions != null && conditions.length > 0)
		{
			for (int i = 0; i < conditions.length; i++)
			{
				IConfigurationElement condition = conditions[i];
				Condition cond = new Condition(condition);
				// Conditions are checked in declared order and the first one not met stops the
				// loop, so later conditions are not evaluated.
				shouldCreate = cond.isMet();

				if (!shouldCreate)
				{
					return shouldCreate;
				}
			}
		}
		return shouldCreate;
	}
    
}
