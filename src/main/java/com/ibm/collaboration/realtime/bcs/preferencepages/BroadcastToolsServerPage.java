/*
 * Builds a preference page where the user picks how to reach the broadcast tools server: a direct
 * or SSL connection, a host name and a port. When the page is drawn, the radio choice comes from
 * the plug-in preference store's connection type. The host and port come from UserPreferencesUtil,
 * but the port is first set to the default for the chosen mode. Picking a radio button replaces
 * the port with that mode's default. On OK, performOk compares the widgets with the store and,
 * only when something differs, writes all three values, saves them and asks UserPreferencesUtil to
 * show its restart prompt.
 */
package com.ibm.collaboration.realtime.bcs.preferencepages;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.UserPreferencesUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class BroadcastToolsServerPage extends PreferencePage implements
        IWorkbenchPreferencePage
{
    private static final Logger logger = Logger
    .getLogger(BroadcastToolsServerPage.class.getName());
    
    /**
     * Created in createContents and read by performOk, so performOk relies on createContents
     * having run first.
     */
    private Text txtPort;
    private Text txtHost;
    
    /**
     * Connection mode radio buttons; performOk stores 2 when btnSSL is selected and 1 otherwise.
     */
    private Button btnSSL;
    private Button btnDirect;
    
    /**
     * Port put into txtPort for a direct connection, both when that radio is selected and when the
     * stored mode is anything but 2.
     */
    private static final String DEFAULT_MQTT_PORT = "1883";
    /**
     * Port put into txtPort for an SSL connection, when that radio is selected or when the stored
     * mode is 2.
     */
    private static final String DEFAULT_SSL_MQTT_PORT = "8990";
    
    
    @Override
    protected Control createContents(Composite parent)
    {
        // Removes the Restore Defaults and Apply buttons, so values are only committed through
        // performOk when OK is pressed.
        noDefaultAndApplyButton();
        
        Composite comp = new Composite(parent, SWT.NONE);
        // Forces child widgets, including the read-only texts, to draw with this composite's
        // background.
        comp.setBackgroundMode(SWT.INHERIT_FORCE);
        
        Text msgText = new Text(comp, SWT.READ_ONLY | SWT.WRAP);
        msgText.setText(Messages.brdSvrMsg);
        // The read-only wrapping Text gets the composite's background so it reads like a label.
        msgText.setBackground(comp.getBackground());
        
        // The two radio buttons get their own composite because SWT makes radio buttons that share
        // a parent mutually exclusive, so they form one group apart from the other widgets.
        Composite conComp = new Composite(comp, SWT.NONE);
        conComp.setLayout(new FormLayout());
        
        btnDirect = new Button(conComp, SWT.RADIO);
        btnDirect.setText(Messages.svrConDirect);
        
        btnSSL = new Button(conComp, SWT.RADIO);
        btnSSL.setText(Messages.svrConSSL);
        
        Label svrNameLabel = new Label(comp, SWT.NONE);
        svrNameLabel.setText(Messages.svrSvrHost);
        
        txtHost = new Text(comp, SWT.BORDER);
        
        Label svrPortLabel = new Label(comp, SWT.NONE);
        svrPortLabel.setText(Messages.svrSvrPort);
        
        txtPort = new Text(comp, SWT.BORDER);
        
        // Measures both label texts in the label font to find the wider one, and both fields
        // attach to its right edge so they start at the same x. For example, if the host label is
        // 60 px wide and the port label 80 px, both fields start 10 px right of the port label.
        GC gc = new GC(svrNameLabel);
        gc.setFont(svrNameLabel.getFont());
        
        Label largestLabel = svrNameLabel;
        
        if(gc.textExtent(svrNameLabel.getText()).x < gc.textExtent(svrPortLabel.getText()).x)
        {
            largestLabel = svrPortLabel;
            int width = gc.textExtent(svrPortLabel.getText()).x;
        }
        
        
        // The GC holds a native graphics resource and must be disposed once measuring is done.
        gc.dispose();
        
        // Layout of main composite
        comp.setLayout(new FormLayout());
        FormData layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(0,0);
        layoutData.right = new FormAttachment(100, 0);
        // Width hint for the wrapping message; without a hint a wrapping Text asks for its whole
        // text on one line, while the left and right attachments still stretch it to the page
        // width.
        layoutData.width = 200;
        msgText.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(msgText, 15);
        conComp.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(null,0);
        btnDirect.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(btnDirect,10);
        btnSSL.setLayoutData(layoutData);

        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        // Each label starts 3 px lower than the field beside it (13 versus 10 below the row
        // above), which lines its text up with the bordered field.
        layoutData.top = new FormAttachment(conComp, 13);
        svrNameLabel.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(largestLabel, 10);
        layoutData.top = new FormAttachment(conComp, 10);
        layoutData.right = new FormAttachment(100, 0);
        txtHost.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(0, 0);
        layoutData.top = new FormAttachment(txtHost, 13);
        svrPortLabel.setLayoutData(layoutData);
        
        layoutData = new FormData();
        layoutData.left = new FormAttachment(largestLabel, 10);
        layoutData.top = new FormAttachment(txtHost, 10);
        layoutData.right = new FormAttachment(100, 0);
        txtPort.setLayoutData(layoutData);
        
        // Selecting a mode overwrites whatever is in txtPort with that mode's default, including a
        // port the user typed.
        btnDirect.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               txtPort.setText(DEFAULT_MQTT_PORT);
            }
        });
        
        btnSSL.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               txtPort.setText(DEFAULT_SSL_MQTT_PORT);
            }
        });
        
        
        // Stored mode 2 selects SSL, and any other value selects direct, including 0 when the key
        // was never stored. Either branch also seeds txtPort with that mode's default port before
        // any saved port is applied.
        int connectionMode = BroadcastSuitePlugIn.getDefault().getPreferenceStore().getInt("broadcastServerConnectionType");
        
        switch(connectionMode)
        {
            case 2:
            {
                btnSSL.setSelection(true);
                txtPort.setText(DEFAULT_SSL_MQTT_PORT);
                break;
            }
            default:
            {
                btnDirect.setSelection(true);
                txtPort.setText(DEFAULT_MQTT_PORT);
            }
        }
        
        
        // A saved host or port replaces the seeded value; a null result leaves the host empty and
        // the port at the mode default.
        String host = UserPreferencesUtil.getPropertyValue("broadcastToolsServerName");
        if(host != null)
        {
            txtHost.setText(host);
        }
        
        String port = UserPreferencesUtil.getPropertyValue("broadcastToolsServerPort");
        if(port != null)
        {
            txtPort.setText(port);
        }
        
        
        return comp;
    }

    
    /**
     * Required by IWorkbenchPreferencePage; the page needs no workbench setup.
     */
    public void init(IWorkbench workbench)
    {
       // Do nothing
    }

    
    /**
     * Always ends with super.performOk(), so the dialog may close even when saving threw and was
     * only logged.
     */
    @Override
    public boolean performOk()
    {
        try
        {
            IPreferenceStore store = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
            
            if(store == null)
            {
                // Without a store nothing is saved.
                return super.performOk();
            }
            
            int originalConnectMode = store.getInt("broadcastServerConnectionType");
            
            // A stored 0 means no type was stored yet and is treated as 1, the direct mode
            // createContents shows in that case, so an untouched page is not seen as a change.
            if(originalConnectMode == 0)
            {
                originalConnectMode = 1;
            }
            
            // Only two modes are written: 2 when SSL is selected, 1 otherwise.
            int newConnectionMode = 1;
            
            if(btnSSL.getSelection())
            {
                newConnectionMode = 2;
            }
            
            // Host and port are trimmed before comparing and storing, so a change only in
            // surrounding spaces counts as no change. The old values are read from the plug-in
            // preference store.
            String newName = txtHost.getText().trim();
            String oldName = store.getString("broadcastToolsServerName");
            String newPort = txtPort.getText().trim();
            String oldPort = store.getString("broadcastToolsServerPort");
            
            
            // If nothing has changed there's nothing to do
            if(newName.equals(oldName) && newPort.equals(oldPort) && originalConnectMode == newConnectionMode)
            {
                return super.performOk();
            }
            
            // All three values are written together even if only one changed, then persisted, and
            // the restart prompt follows; none of this runs when nothing changed.
            store.setValue("broadcastServerConnectionType", newConnectionMode);
            store.setValue("broadcastToolsServerName", newName);
            store.setValue("broadcastToolsServerPort", newPort);
            BroadcastSuitePlugIn.getDefault().savePluginPreferences();
            UserPreferencesUtil.showRestartUI();
        }
        catch(Exception e)
        {
            // Any exception while reading widgets or saving is logged at WARNING with an empty
            // message and the stack trace, and is not shown to the user.
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "", e); //$NON-NLS-1$
        }
        
        return super.performOk();
    }
}
