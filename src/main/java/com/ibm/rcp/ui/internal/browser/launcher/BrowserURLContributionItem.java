/*
 * Provides a Launcher menu item that carries a single URL. When the item is launched, it hands
 * that URL as a command parameter to a handler that is shared by all items. The first constructor
 * that finds a LauncherManager registers that handler. Before the menu is shown, the two
 * open-in-new-window entries are hidden when BrowserUtil.getWhichBrowser returns false.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.ui.launcher.LauncherContributionItem;
import com.ibm.rcp.ui.launcher.LauncherItemParameter;
import com.ibm.rcp.ui.launcher.LauncherManager;

import java.util.HashMap;
import java.util.Vector;

import org.eclipse.core.commands.Parameterization;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;

/**
 * A contribution item for the Launcher menu that encapsulates browser URL behavior.
 * 
 */
public class BrowserURLContributionItem extends LauncherContributionItem
{

    //Command stuff	
    final static String URL_ITEM_COMMAND_ID =
        "com.ibm.rcp.ui.browser.launcher.actions.urlcommand";

    // Parameter.  Its value is read in the BrowserUrlLauncherHandler.
    protected static final String URL_ITEM_ATTRIBUTE_URL= "url";    
    /**
     * This lists the parameter names that getParameters offers, and getValue supplies the value
     * for each one.
     */
    private String[] params = { URL_ITEM_ATTRIBUTE_URL };
    /**
     * Maps each parameter name to the description handed to LauncherItemParameter; it is filled
     * once, when the class loads.
     */
    private final static HashMap paramNames = new HashMap();
    static {
        paramNames.put(URL_ITEM_ATTRIBUTE_URL,"Launcher URL item URL attribute.");
    }

    // Part value.
    private String urlString;

    // The handler is used for executing a command.  
    // It is registered with the LauncherManager.
    protected static BrowserUrlLauncherHandler urlLauncherItemHandler = null;
    
    /**
     * Registers the URL command handler once.
     *
     */
    public BrowserURLContributionItem()
    {
        // The handler is static, so it is registered once for all items; if no LauncherManager
        // exists, the next construction tries again.
        if(urlLauncherItemHandler == null) {
            LauncherManager man = LauncherManager.getInstance(getWindow());

            if(man != null)
            {
                urlLauncherItemHandler = new BrowserUrlLauncherHandler();
                man.setCommandHandler(getClass().getName(),
                					  "URLCommand",
                                      "Command for launching URLs.",
                                      urlLauncherItemHandler);
            }
        }
    }

    /**
     * @return Parameterization[]
     */
    public Parameterization[] getParameters()
    {
        Parameterization[] pza = null;

        Vector v = new Vector();
        for(int i = 0; i < params.length; i++)
        {
            String sVal = getValue(params[i]);
            if(sVal != null)
            {
                LauncherItemParameter pm = new LauncherItemParameter(
                    params[i],(String)paramNames.get(params[i]));
                Parameterization prmz = new Parameterization(pm,sVal);
                v.add(prmz);
            }
        }

        if(v.size() > 0)
        {
            Object[] objs = v.toArray();
            pza = new Parameterization[objs.length];
            for(int i = 0; i< objs.length; i++)
            {
                pza[i] = (Parameterization)objs[i];
            }
        }

        return pza;
    }


    /**
     * The name is matched case-insensitively, and only "url" yields a value; any other name gives
     * null.
     */
    private String getValue(String varName){
    	String value = null;
    	if (varName.compareToIgnoreCase(URL_ITEM_ATTRIBUTE_URL) == 0)
    		value = getUrl();
    	return value;
    }


    /**
     * @param ul
     */
    public void setUrl(String ul) {
    	urlString = ul;
    }


    /**
     * @return String
     */
    public String getUrl() {
    	return urlString;
    }
    
    public void menuAboutToShow(IMenuManager menu) {
    	if (menu instanceof MenuManager){
    		MenuManager mm = (MenuManager)menu;
    		IContributionItem item1 = mm.find("com.ibm.rcp.jfaceex.launcher.alwaysOpenInNewWindowAction");    		    		
    		if (item1 != null){
    			// Items are only ever hidden here and never made visible again, so once hidden
    			// they stay hidden for this menu.
    			if (!BrowserUtil.getWhichBrowser()){
    				item1.setVisible(false);
    			}
    		}
    		IContributionItem item2 = mm.find("com.ibm.rcp.jfaceex.launcher.openInNewWindowAction");    		    		
    		if (item2 != null){
    			if (!BrowserUtil.getWhichBrowser()){
    				item2.setVisible(false);
    			}
    		}
    	}
    	// The superclass is called after the visibility changes, so it sees the updated items.
    	super.menuAboutToShow(menu);
    }
}
