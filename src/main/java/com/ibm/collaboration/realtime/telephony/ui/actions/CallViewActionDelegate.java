/*
 * Toolbar and buddy-list delegate that starts a call to the selected people by handing them to a
 * person action looked up by id, and supplies the tooltip and the enabled and disabled icons. The
 * instance initialized for toolbar id 1 is kept in a static field so other code can reach it
 * through getToolBarInstance. Icons are resolved lazily, preferring a path from the current theme
 * when its id matches the one checked, then falling back to a bundled image, and are cached in
 * instance fields.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.themes.ITheme;

public class CallViewActionDelegate extends BaseTelephonyBuddyListDelegate
{
  private PersonAction callAction;

  private static CallViewActionDelegate toolBarInstance;
 
  /**
   * The person action is looked up again on each run and given the current persons before it runs,
   * so it acts on the selection at the moment of the click.
   */
  public void run()
  {
    callAction = PeopleInternalUtil.getPersonAction("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyPersonAction");
    callAction.setPersons(getPersons());
    callAction.run();
  }

  public boolean isVisible()
  {
	  return false;
  }
  
  /**
   * The shared call label may carry a mnemonic marker meant for menus; removing it keeps the
   * marker out of the tooltip text.
   */
  public String getToolTipText()
  {
    return SwtUtils.removeMnemonic(Messages.call);
  }

  
  /**
   * Only a delegate initialized with toolbar id 1 is recorded; a later init with id 1 replaces the
   * earlier instance, and delegates for other ids are not stored.
   */
  public void init(int toolbarId){
  	 super.init(toolbarId);
  	 if (1 == toolbarId) {
           CallViewActionDelegate.setToolBarInstance(this);
  	 }
  }
  
  /**
   * Sets the static instance for one toolbar when the action is initialized.
   * @param instance extension delegate
   */
  private static void setToolBarInstance(CallViewActionDelegate instance) {
    CallViewActionDelegate.toolBarInstance = instance;
  }

  /**
   * toolbars have static initializers to store this value
   * @return extension toolbar delegate
   */
  public static CallViewActionDelegate getToolBarInstance(){
    return toolBarInstance;
  }
  

	/**
	 * Icon descriptor caches, null until first requested; once set they are kept for the life of
	 * the delegate, so a theme change afterwards does not replace them.
	 */
	private ImageDescriptor call_view_action_desc;
	private ImageDescriptor call_view_action_disabledDesc;

	/*
	 * enabled if the user may make voice chat or telephony calls
	 * and the selection is valid for an audio call
	 */
	protected boolean isEnabledForToolBar(List<Person> persons) {
		// The toolbar entry is disabled only when both permissions are off; either voice chat or
		// telephony alone is enough to continue to the selection check.
		if (!CommunityAdapter.isAllowVoiceChat()
				&& !CommunityAdapter.isAllowTelephony()) {
			return false;
		}

		// The selection check reads the persons held by the delegate through getPersons().
		return TelephonyUtil.isValidAudioCallSelection(getPersons());
	}

	public ImageDescriptor getImageDescriptor() {
	
		if (call_view_action_desc == null) {	
			// The theme-supplied path is used only for the theme with the matching id and only
			// when it defines the icon key; any other case leaves the field null so the bundled
			// image below is loaded.
			ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
			if( theme != null && "com.ibm.oneui.theme".equalsIgnoreCase( theme.getId() ) ) {	
				String iconFilePath = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CallIcon");
				if (iconFilePath != null ) {
					call_view_action_desc = TelephonyUIPlugin.getDefault().getImageDescriptor(iconFilePath);
				}
			}
			if (call_view_action_desc == null){
				call_view_action_desc = TelephonyUIPlugin.getDefault().getImageDescriptor(
						"images/call/Call.png"); //$NON-NLS-1$
			}
		}
		// In high-contrast mode a scaled descriptor is returned on each call while the cache keeps
		// the unscaled one, so scaling is never applied to an already scaled image.
		if (SwtUtils.usingHighContrast())
			return SwtUtils.getScaledImageDescriptor(call_view_action_desc);
		return call_view_action_desc;
	}
	
	
	/**
	 * Same resolution as getImageDescriptor, using the disabled-icon theme key and bundled file
	 * and caching into its own field.
	 */
	public ImageDescriptor getDisabledImageDescriptor() {

		if (call_view_action_disabledDesc == null) {
			ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
			if( theme != null && "com.ibm.oneui.theme".equalsIgnoreCase( theme.getId() ) ) {
				String iconFilePath = theme.getString("com.ibm.collaboration.realtime.telephony.ui.CallIconDisabled");
				if (iconFilePath != null) {
					call_view_action_disabledDesc = TelephonyUIPlugin.getDefault().getImageDescriptor(iconFilePath);
				}	
			}
			if (call_view_action_disabledDesc == null){
			
				call_view_action_disabledDesc = TelephonyUIPlugin.getDefault()
						.getImageDescriptor("images/call/Call_d.png"); //$NON-NLS-1$
			}
		}
		if (SwtUtils.usingHighContrast())
			return SwtUtils
					.getScaledImageDescriptor(call_view_action_disabledDesc);
		return call_view_action_disabledDesc;
	}

}
