/*
 * Checks whether the Sametime Unified Telephony feature is usable and shows the result in a
 * diagnostics panel. getDiagnosticState, updateText and dump walk the same checks in the same
 * order: enabled, service available, telephony initialised, then settings. The first check that
 * fails decides the state number, the panel text or the log text. notifySTIEvent keeps the STI
 * events seen since the last service-available event, so dump can list them if initialisation
 * fails, and it refreshes the panel on the UI thread whenever a service event arrives.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sti.STIService;
import com.ibm.collaboration.realtime.telephony.sti.event.PreferredTargetEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEvent;
import com.ibm.collaboration.realtime.telephony.sti.event.ServiceEvent;
import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.sti.service.STIUtil;
import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * This tests basic Sametime Unified Telephony connectivity.
 */
@SuppressWarnings("restriction")
public class SUTFeatureDiagnostic extends BaseCallDiagnostic
{
   /**
    * Created by createContents. updateText writes to it without a null check, so createContents
    * must run before refresh. notifySTIEvent skips the UI update while it is null or disposed.
    */
   private FormText  _formText;
   /**
    * Turned on by a service-available event and off by a service-unavailable event. It is also
    * turned off once a preferred-target event arrives while telephony is available.
    */
   private boolean   _trackInitEvents;
   /**
    * Events recorded since the last service-available event. It ends up empty after a successful
    * initialisation, so dump only has entries to list when initialisation stalls.
    */
   private List<STIEvent> _initEvents = new ArrayList<STIEvent>();

   final String EVENT_SERVICE_AVAILABLE   = "serviceAvailable";
   final String EVENT_SERVICE_UNAVAILABLE = "serviceUnavailable";

   /**
    * Builds a one-column panel with the info background colour on the handler's parent. It then
    * fills the text at once, so the panel shows the current state before any STI event arrives.
    */
   @Override
   public void createContents(CallDiagnosticsHandler handler)
   {
      super.createContents(handler);
      
      Composite parent = handler.getParent();

      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(new GridLayout(1, false));
      panel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

      // Create the text object
      _formText = createFormText(panel, handler);
      // Reports the form text to assistive technology as a label, because it is read-only status
      // text and not an editable field.
      _formText.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
         public void getRole(AccessibleControlEvent e) {
            e.detail = ACC.ROLE_LABEL;
         }
      });

      updateText();
   }

   /**
    * The first failing check decides the result, and 1 is returned only when every check passes.
    * If the service is unavailable, the result depends on login. Example: with SUT host "h"
    * configured, 3 is returned if any community on h is logged in, otherwise 2. With no host
    * configured, 3 is returned if any community at all is logged in, otherwise 2.
    */
   @Override
   public int getDiagnosticState()
   {
      if(!PlatformUtil.isSutEnabled())
         return 2;
      
      // Check the SUT service availability
      if(!isSUTServiceAvailable())
      {
         String sutHost = com.ibm.collaboration.realtime.telephony.sti.Activator.getDefault().getSUTHost();
         if(sutHost == null || sutHost.length() == 0)
         {
            if(CommunityUtil.isAnyCommunityLoggedIn())
               return 3;
         }
         else
         {
            String[] communityIds = CommunityUtil.getCommunityIdsByHost(sutHost);
            if(isCommunityLoggedIn(communityIds))
               return 3;
         }
         
         return 2;
      }

      // Check telephony availability
      if(isSUTServiceAvailable() && !isSUTTelephonyAvailable())
         return 3;
      
      // Check the settings
      if(isUsingMultipleSUTCommunities())
      {
         String sutHost = com.ibm.collaboration.realtime.telephony.sti.Activator.getDefault().getSUTHost();
         if(sutHost == null || sutHost.length() == 0)
            return 2;
      }
      
      // A directory number that does not match the unified number lowers the state only when
      // advanced diagnostics are shown.
      if(Activator.isShowAdvancedDiagnostics() && isDirectoryNumberInvalid())
         return 2;

      return 1;
   }
   
   @Override
   public void refresh()
   {
      // The text is rebuilt first, so the base refresh works with current content.
      updateText();
      super.refresh();
   }

   /**
    * Call events do not affect this diagnostic.
    */
   public void notifyCallEvent(CallEvent event)
   {
   }

   public void notifySTIEvent(STIEvent event)
   {
      // The service event itself is added below only when it reports availability. An unavailable
      // event empties the list and stops tracking.
      if(event instanceof ServiceEvent)
      {
         _trackInitEvents = ((ServiceEvent)event).isAvailable();
         _initEvents.clear();
      }
      
      if(_trackInitEvents)
         _initEvents.add(event);
      
      // This runs after the add, so the preferred-target event is recorded and then cleared along
      // with everything else. Example: available, then A, then preferred target: the list grows to
      // three entries and then ends empty.
      if(event instanceof PreferredTargetEvent && isSUTTelephonyAvailable())
      {
         _trackInitEvents = false;
         _initEvents.clear();
      }
      
      // Only service events change what the panel shows, so other events skip the UI update.
      if (event instanceof ServiceEvent)
      {
         if (_formText == null || _formText.isDisposed())
            return;
         
         // asyncExec queues the update on the display's UI thread, as SWT requires for widget
         // access, without blocking the caller that delivers the event.
         _formText.getDisplay().asyncExec(new Runnable() {
            public void run()
            {
               // Update the text
               updateText();

               // Update the left hand side icon
               _handler.updateDiagnosticState(SUTFeatureDiagnostic.this);
               
               // This is needed to handle updates of the right hand side text
               _handler.refreshPage();
            }
         });
      }
   }
   
   /**
    * Writes plain-text lines in the same branch order as updateText, for the diagnostics log.
    */
   public void dump(Logger logger)
   {
      StringBuilder data = new StringBuilder();
      
      if(!PlatformUtil.isSutEnabled())
         data.append("  Warning: Sametime Unified Telephony is not enabled").append(lineSeparator);
      else if(!isSUTServiceAvailable())
      {
         data.append("  Error: Sametime Unified Telephony service is not available").append(lineSeparator);

         // This is null when the reflective lookup fails, and then only the error line is written.
         HashMap<String, STIService> serviceMap = getServiceMap();
         if(serviceMap != null)
         {
            data.append("  Waiting on service from following communities:").append(lineSeparator);
            Iterator<Map.Entry<String, STIService>> iter = serviceMap.entrySet().iterator();
            while(iter.hasNext())
            {
               Map.Entry<String, STIService> entry = iter.next();
               Community community = CommunityUtil.getCommunity(entry.getKey());
               // Falls back to the map key when no community is registered under that id.
               String stiHost = community != null ? community.getHost() : entry.getKey();
               data.append("    Community:").append(stiHost).append(" available:").append(entry.getValue().isServiceAvailable()).append(lineSeparator);
            }
         }
      }
      else if(!isSUTTelephonyAvailable())
      {
         data.append("  Error: Sametime Unified Telephony initialisation has failed").append(lineSeparator);

         data.append("  Received the folowing events during intialisation:").append(lineSeparator);
         // This holds entries only if a service-available event arrived and no preferred-target
         // event with telephony available followed it.
         Iterator<STIEvent> iter = _initEvents.iterator();
         while(iter.hasNext())
            data.append("    ").append(CallUtil.getDetails(iter.next())).append(lineSeparator);
      }
      else 
      {
         CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
         data.append("  Service available from: ").append(community.getHost()).append(lineSeparator);
         data.append("  Feature version:        ").append(getVersion()).append(lineSeparator);
         // Unlike the state and panel checks, the mismatch warning here is written whether or not
         // advanced diagnostics are shown.
         if(isDirectoryNumberInvalid())
            data.append(NLS.bind("  Warning: Directory number {1} does not match Unified Number {0}", getUnifiedNumber(), getDirectoryNumber())).append(lineSeparator);
         else
         {
            data.append("  Unified number:         ").append(getUnifiedNumber()).append(lineSeparator);
            data.append("  Directory number:       ").append(getDirectoryNumber()).append(lineSeparator);
         }
         
         // The Properties object is appended through its string form, as one line of key=value
         // pairs.
         Properties config = getConfiguration();
         if(config != null)
            data.append("  Configuration:          ").append(config).append(lineSeparator);
      }
      
      // Dump the sub-panel information
      dump(logger, "Sametime Unified Telephony Feature", data.toString());
   }
   
   /**
    * Dispatches on the link's href. Any href not listed here goes to the base class.
    */
   protected void handleLinkActivated(HyperlinkEvent e)
   {
      if("enableSUT".equals(e.getHref()))
         showEnableDialog();
      else if("requestSUT".equals(e.getHref()))
         CallDiagnosticsHandler.requestSUTAccess();
      else if("sutSettings".equals(e.getHref()))
         showSettingsDialog();
      else if("showProvisionedResult".equals(e.getHref()))
         showProvisionedResult();
      else if("systemStatus".equals(e.getHref()))
         showSystemStatus();
      else if("adminMessage".equals(e.getHref()))
         showAdminMessage();
      else
         super.handleLinkActivated(e);
   }
   
   /**
    * The URL itself serves as the header when no header preference is set.
    */
   private void showAdminMessage()
   {
      String url    = Activator.getDefault().getPref("adminMsgUrl");
      String header = Activator.getDefault().getPref("adminMsgHeader");
      showURL(header == null ? url : header, url);
   }
   
   private void showSystemStatus()
   {
      String url = Activator.getDefault().getPref("systemStatusUrl");
      String title = Activator.getDefault().getPref("systemStatusHeader");
      ExplorerWindow.launchBrowser(title == null ? url : title, url);
   }
   
   /**
    * The provisioned URL and header preferences are NLS patterns. When a local telephony person
    * exists, {0} becomes the contact id in the URL and the display name in the header. Example: a
    * pattern ending "id={0}" with contact id "abc" becomes "id=abc". Without such a person, both
    * patterns are used unchanged.
    */
   private void showProvisionedResult()
   {
      String url = Activator.getDefault().getPref("provisionedUrl");
      PersonInternal person = getLocalTelephonyPerson();
      if(person != null)
         url = NLS.bind(url, person.getContactId());

      String header = Activator.getDefault().getPref("provisionedHeader");
      if(person != null)
         header = NLS.bind(header, person.getDisplayName());
      
      showURL(header, url);
   }

   /**
    * Builds FormText markup wrapped in a form element. Message strings are appended in the same
    * check order as getDiagnosticState.
    */
   private void updateText()
   {
      // Compute the link text
      StringBuilder message = new StringBuilder();
      message.append("<form>");
      
      if(!PlatformUtil.isSutEnabled())
         message.append(Messages.htmlSutNotEnabled);
      else if(!isSUTServiceAvailable())
      {
         // Stays true when the relevant community is logged in but the service is still missing.
         // The generic not-available message then replaces the login hint.
         boolean unknown = true;
         String sutHost = com.ibm.collaboration.realtime.telephony.sti.Activator.getDefault().getSUTHost();
         if(sutHost == null || sutHost.length() == 0)
         {
            if(!CommunityUtil.isAnyCommunityLoggedIn())
            {
               unknown = false;
               message.append(Messages.htmlSutNotLoggedIn);
            }
         }
         else
         {
            String[] communityIds = CommunityUtil.getCommunityIdsByHost(sutHost);
            if(!isCommunityLoggedIn(communityIds))
            {
               unknown = false;
               message.append(NLS.bind(Messages.htmlSutHostNotLoggedIn, sutHost));
            }
         }
         
         if(unknown)
            message.append(Messages.htmlSutNotAvailable);
      }
      else if(!isSUTTelephonyAvailable())
         message.append(Messages.htmlSutInitialisationFailed);
      else 
      {
         CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
         message.append(NLS.bind(Messages.htmlSutAvailable, community.getHost()));
         message.append(NLS.bind(Messages.htmlSutVersion, getVersion()));
         message.append(NLS.bind(Messages.htmlUnifiedNumber, getUnifiedNumber()));
         message.append(NLS.bind(Messages.htmlDirectoryNumber, getDirectoryNumber()));
         
         // Warns when several SUT communities are in use and no SUT host has been configured.
         if(isUsingMultipleSUTCommunities())
         {
            String sutHost = com.ibm.collaboration.realtime.telephony.sti.Activator.getDefault().getSUTHost();
            if(sutHost == null || sutHost.length() == 0)
               message.append(Messages.htmlSutMultipleCommunities);
         }
         
         if(Activator.isShowAdvancedDiagnostics() && isDirectoryNumberInvalid())
            message.append(NLS.bind(Messages.htmlDirectoryNumberInvalid, getUnifiedNumber(), getDirectoryNumber()));
      }
      
      message.append("</form>");
      
      // Update the text of the form
      _formText.setText(message.toString(), true, false);
   }
   
   /**
    * No unified number means there is nothing to compare, so this returns false. A unified number
    * with no directory number counts as a mismatch. Otherwise the two numbers are compared with
    * isSamePhoneNumber.
    */
   private boolean isDirectoryNumberInvalid()
   {
      // Perform the diagnostics
      String unifiedNumber = getUnifiedNumber();
      if(unifiedNumber == null)
         return false;
      
      String directoryNumber = getDirectoryNumber();
      if(directoryNumber == null)
         return true;
      
      return !TelephonyCoreUtil.isSamePhoneNumber(unifiedNumber, directoryNumber); 
   }
   
   private String getVersion()
   {
      String version = STIUtil.getSutVersion();
      // "Unknown" is shown when no SUT version is reported.
      return version == null ? "Unknown" : version;
   }
   
   /**
    * True as soon as any id is logged in. An empty array yields false.
    */
   private boolean isCommunityLoggedIn(String[] communityIds)
   {
      for(String communityId : communityIds)
      {
         if(CommunityUtil.isCommunityLoggedIn(communityId))
            return true;
      }
      
      return false;
   }
   
   /**
    * Reads the private static field _serviceMap of STICallServiceProvider; get(null) works only
    * because the field is static. Any failure, including a missing field, denied access or a value
    * that is not a HashMap, is logged and turns into a null return.
    */
   @SuppressWarnings("unchecked")
   private HashMap<String, STIService> getServiceMap()
   {
      // We need to get the field via reflection
      try
      {
         Field field = STICallServiceProvider.class.getDeclaredField("_serviceMap");
         field.setAccessible(true);
         return (HashMap<String, STIService>) field.get(null);
      }
      catch(Throwable e)
      {
         logger.log(Level.SEVERE, "Unable to get service map", e);
      }
      
      return null;
   }
}
