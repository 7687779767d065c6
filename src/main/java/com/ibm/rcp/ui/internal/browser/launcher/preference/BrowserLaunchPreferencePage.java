/*
 * Builds the browser preference page with an optional home page text field, an embedded or
 * external browser radio group, and a history group holding an enable checkbox, a 0 to 90 day
 * spinner and a delete-history button. Field editors load from and save to the activator's
 * preference store, which init sets. The day count and any changed browser choice are kept in
 * fields by widget listeners, and performOk writes them separately to instance preferences.
 * Selecting the "false" radio choice hides the history group, and selecting the other choice shows
 * it again. performDefaults uses the spinner and checkbox, so createFieldEditors must have run
 * first.
 */
package com.ibm.rcp.ui.internal.browser.launcher.preference;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.ui.internal.browser.BrowserHistoryPersisting;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserActivator;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserAppNLS;
import com.ibm.rcp.ui.internal.browser.launcher.BrowserUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * 
 * Preference page to setup the home page value
 * 
 */
public class BrowserLaunchPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	
	private static final String CLASS_NAME = BrowserLaunchPreferencePage.class.getName();
	private static final String PKG = BrowserLaunchPreferencePage.class.getPackage().getName();
	/**
	 * Failures below are logged at FINEST with CLASS_NAME as the source class, so they appear only
	 * when that level is enabled for the package logger.
	 */
	private static Logger       logger = Logger.getLogger(PKG);
	
	StringFieldEditor homePageStringField;
	Spinner spinner;
	Button checkbox;
	Group group;
	
	/**
	 * Set in createFieldEditors. When it is false, homePageStringField stays null, so every use of
	 * that field is guarded by this flag.
	 */
	boolean bAllowUserDefinedHomePage = false;
	boolean bIsEmbeddedBrowserType = false;
	/**
	 * Set by the radio button listener. performOk writes USE_EMBEDDED_BROWSER from
	 * bIsEmbeddedBrowserType only while this is true.
	 */
	boolean bIsRadioButtonChanged = false;
	
	/**
	 * -1 means there is no day count to save, and performOk skips the write in that case. The
	 * constructor and the spinner listeners overwrite it.
	 */
	private int historyDays = -1;
	
	protected void performDefaults() {
    	super.performDefaults();
    	// The radio group is reset without selection events, so the earlier radio choice is dropped.
    	bIsRadioButtonChanged = false;
    	// The default home page is the admin initial URL, not the value stored for the user.
    	if(bAllowUserDefinedHomePage) {
    	    homePageStringField.setStringValue(BrowserUtil.getAdminInitialUrl());
    	}
    	// performOk saves historyDays rather than the spinner value, so both are reset to 30
    	// together. The spinner's enabled state then follows whatever the checkbox was reset to.
    	spinner.setSelection(30);
    	historyDays = 30;
    	spinner.setEnabled(checkbox.getSelection());
	}


	/**
     * Constructor
     */
    public BrowserLaunchPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // Seeds historyDays with the saved count, so performOk writes the same value back if the
        // spinner is never touched.
        historyDays = BrowserUtil.getPersistingHistoryDays();
    }




	public void init(IWorkbench workbench) {
        setPreference();
    }

    private void setPreference() {
        // Field editors added by this page load their values from this store and save them back to
        // it.
        IPreferenceStore store = BrowserActivator.getDefault()
                .getPreferenceStore();
        setPreferenceStore(store);
    }

    protected void initialize() {
        // super.initialize loads each added field editor from the store. The home page text is
        // then replaced with the value from BrowserUtil.getHomePage.
        super.initialize();
        
        if(bAllowUserDefinedHomePage) {
            homePageStringField.setStringValue(BrowserUtil.getHomePage());
        }
    }

    protected void createFieldEditors() {

        Composite composite = getFieldEditorParent();
        
        // Both calls return the page's field editor parent. The radio group and the history group
        // go into composite, and the spacer label goes into myParent.
        Composite myParent = getFieldEditorParent();
        
        bAllowUserDefinedHomePage = BrowserUtil.isHomePageAllowed();
        
        if(bAllowUserDefinedHomePage) {
            // Add a string field editor for the home page
            homePageStringField = new StringFieldEditor(BrowserLauncherPreferenceConstants.USER_DEFINED_HOME_PAGE,BrowserAppNLS.browserApp_PreferencePage_homepage, StringFieldEditor.UNLIMITED, 1, getFieldEditorParent());
            homePageStringField.getTextControl(getFieldEditorParent()).addModifyListener(new ModifyListener()
            {

                public void modifyText(ModifyEvent e){
                    // An empty home page makes the page invalid, which blocks OK. Any non-empty
                    // text, even one character, makes it valid again.
                    setValid(homePageStringField.getTextControl(getFieldEditorParent()).getText().length() != 0);
                }

            });
            addField(homePageStringField);
        }

        
       RadioGroupFieldEditor myRadioGroup = new RadioGroupFieldEditor(BrowserLauncherPreferenceConstants.USE_EMBEDDED_BROWSER, 
        		BrowserAppNLS.browserApp_PreferencePage_2, 1,
        		new String[][] {{BrowserAppNLS.browserApp_PreferencePage_1, "true"}, {BrowserAppNLS.browserApp_PreferencePage_3, "false"} }, 
        		composite);
        
        //If com.ibm.rcp.ui.browser.launcher,USE_EMBEDDED_BROWSER is controlled through group policy,
        //then disable the radio buttons
		ManagedSettingsScope managedSettingsScope = new ManagedSettingsScope();
		// The radio buttons are disabled when the managed settings scope reports this key as
		// read-only.
		myRadioGroup.setEnabled(!managedSettingsScope.isReadOnly("com.ibm.rcp.ui.browser.launcher", "USE_EMBEDDED_BROWSER"), composite);

        Control[] myContolArray = myRadioGroup.getRadioBoxControl(composite).getChildren();
        // The radio buttons follow the order of the label/value pairs, so index 1 is the "false"
        // choice.
        final Button externalBrowserButton = (Button)myContolArray[1];
        //The history group is only shown for the embedded browser
        
	    externalBrowserButton.addSelectionListener(new SelectionListener(){


			public void widgetDefaultSelected(SelectionEvent e) {
			}


	    
	    // SWT sends selection events both to the radio button being selected and to the one being
	    // deselected. This one listener therefore sees both directions: when the button is
	    // selected, the "false" choice was picked, and when it is deselected, the "true" choice
	    // was picked.
	    public void widgetSelected(SelectionEvent e){
	        bIsRadioButtonChanged = true;
	         
	        if(externalBrowserButton.getSelection()) {
	            group.setVisible(false);
	            bIsEmbeddedBrowserType = false;
	            
	        }
	        else {
	            group.setVisible(true);
	            bIsEmbeddedBrowserType = true;
	        }
	    }
	
	});
        
        addField(myRadioGroup);

        
        GridData labelGD = new GridData(GridData.FILL_HORIZONTAL);
        labelGD.horizontalSpan = 2;
        
        // The group spans three columns of the page grid and wraps a sub-composite that holds the
        // history controls.
        group = new Group(composite,SWT.FILL);
        group.setText(BrowserAppNLS.browserApp_PreferencePage_historyManagement);
        GridData groupLayoutData = new GridData(GridData.FILL_HORIZONTAL);
        groupLayoutData.horizontalSpan = 3;
        group.setLayoutData(groupLayoutData);
        
        GridLayout groupLayout = new GridLayout();
        group.setLayout(groupLayout);
        
        Composite groupSubComposite = new Composite(group,SWT.NONE);
        
        GridData groupSubCompositeGridData = new GridData();
        groupSubCompositeGridData.horizontalIndent = 10;
        groupSubCompositeGridData.verticalIndent = 5;
        groupSubCompositeGridData.horizontalSpan = 3;
        groupSubCompositeGridData.verticalAlignment = SWT.CENTER;
        groupSubComposite.setLayoutData(groupSubCompositeGridData);
        
        final SpeicfyBooleanFieldEditor historyEditor = new SpeicfyBooleanFieldEditor(BrowserLauncherPreferenceConstants.ENABLE_HISTORY,
        		BrowserAppNLS.browserApp_PreferencePage_enableHistory, groupSubComposite);
        
        
        spinner = new Spinner (groupSubComposite, SWT.BORDER);
        // The range is 0 to 90 days. A page increment of 10 moves 30 to 40, and from 85 it stops
        // at 90.
        spinner.setMinimum(0);
        spinner.setMaximum(90);
        spinner.setSelection(BrowserUtil.getPersistingHistoryDays());
        spinner.setIncrement(1);
        spinner.setPageIncrement(10);
        // The starting enabled state comes from the saved enable-history setting, not from the
        // checkbox.
        spinner.setEnabled(Boolean.valueOf(BrowserUtil.getEnableHistory()));
        spinner.pack();
        	
        addField(historyEditor);
        // Creating the boolean field editor gave its parent a GridLayout, which is why this cast
        // works. Widening it to three columns puts the checkbox, spinner and delete button on one
        // row.
        GridLayout rowLayout = (GridLayout)groupSubComposite.getLayout();     
        rowLayout.numColumns = 3;
        
  
        spinner.addSelectionListener(new SelectionListener(){


			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e){
				historyDays = spinner.getSelection();
			}
		});
        spinner.addKeyListener(new KeyListener(){

		
			public void keyPressed(KeyEvent e) {
				
			}

			public void keyReleased(KeyEvent e){
				// Copying the value on key release lets typed digits reach historyDays, not only
				// arrow or mouse changes.
				historyDays = spinner.getSelection();
			}
		});

        // Returns the checkbox the editor already created, so its listener can toggle the spinner.
        checkbox =  historyEditor.getCheckBoxControl();
        if(checkbox!= null){
        	checkbox.addSelectionListener(new SelectionListener(){
			
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			
				public void widgetSelected(SelectionEvent e){
					// getBooleanValue reads the checkbox directly, so the spinner follows it at
					// once, before anything is stored.
					if(historyEditor.getBooleanValue()){
                        spinner.setEnabled(true);
					}else{
						spinner.setEnabled(false);
					}

				}
        	});
        }
        
        
        // An empty label spanning two columns acts as a spacer below the groups.
        Label myLabel = new Label(myParent, SWT.LEFT);
        myLabel.setLayoutData(labelGD);
        
        Button deleteButton = new Button (groupSubComposite, SWT.LEFT);
		deleteButton.setText(BrowserAppNLS.browserApp_PreferencePage_deleteHistoryRecord);
		deleteButton.addSelectionListener(new SelectionListener(){
	         
	        public void widgetDefaultSelected(SelectionEvent e) {
	        	// Do nothing on default selection
	        }

	        public void widgetSelected(SelectionEvent e){
	            MessageDialog dialog = new MessageDialog(null,BrowserAppNLS.browserApp_ConfirmDlg_ClearHistory_Title,null,
	                    BrowserAppNLS.browserApp_ConfirmDlg_ClearHistory_Message,
	                    MessageDialog.QUESTION,new String[]{BrowserAppNLS.browserApp_ConfirmDlg_ClearHistory_Yes,
	                    		BrowserAppNLS.browserApp_ConfirmDlg_ClearHistory_No},0); 
	        	// open returns the index of the pressed button. Yes is index 0, which equals
	        	// MessageDialog.OK, so any other result cancels.
	        	if(dialog.open()!=MessageDialog.OK){
	        		return;
	        	}
	        	Preferences pPref=null;
	        	try{
	        		pPref = BrowserUtil.getInstancePref();
			    	// The DELETE_HISTORY flag is flushed as true before ClearHistoryData runs, and
			    	// the finally block flushes it back to false. The stored flag is therefore
			    	// raised only around the clear, even if the clear throws.
			    	pPref.putBoolean(BrowserLauncherPreferenceConstants.DELETE_HISTORY,true);
			    	pPref.flush();
	        		
					BrowserHistoryPersisting.ClearHistoryData();
	            } catch(Exception e1 ){
	            	logger.logp(Level.FINEST,CLASS_NAME,
					"widgetSelected", "Exception from BrowserLaunchPreferencePage.SelectionListener", e1);
	            }
	            finally{
	            	// If getInstancePref failed, pPref is still null and no reset is attempted.
	            	if(pPref!=null){
	    				pPref.putBoolean(BrowserLauncherPreferenceConstants.DELETE_HISTORY,false);
	    				try {
							pPref.flush();
						} catch (BackingStoreException e1) {
				            logger.logp(Level.FINEST,CLASS_NAME,
							"widgetSelected", "BackingStoreException from BrowserLaunchPreferencePage:pPref.flush()", e1);
						}
	            	}					
	            }	            		
        	}       
		});        
        
        // Hides the history group at start when getWhichBrowser is false. After that, the radio
        // listener controls its visibility.
        if(!BrowserUtil.getWhichBrowser()){
        	group.setVisible(false);
        }

        
    }
    
    class SpeicfyBooleanFieldEditor extends BooleanFieldEditor
    {
    	private Composite parent;
    	
    	public SpeicfyBooleanFieldEditor(String name, String labelText,
				Composite parent) {
			super(name, labelText, parent);
			this.parent=parent;
			
		}
    	
    	/**
    	 * Exposes the protected getChangeControl, which returns the checkbox already built for
    	 * this parent.
    	 */
    	public Button getCheckBoxControl(){
    		return super.getChangeControl(parent);
    	}
    	
    }
    
    @Override
    public boolean performOk() {

    	// super.performOk stores the field editor values in the page store. The day count and the
    	// browser choice are then written to instance preferences.
    	boolean bRet = super.performOk();
    	try{
        	if(this.historyDays!=-1){
        		Preferences pPref = BrowserUtil.getInstancePref();
        		pPref.putInt(BrowserLauncherPreferenceConstants.PERSISTING_HISTORY_DAYS,historyDays); 
        		pPref.flush();
        	}

            if(this.bIsRadioButtonChanged) {
                Preferences pPref = BrowserUtil.getInstancePref();
                pPref.put(BrowserLauncherPreferenceConstants.USE_EMBEDDED_BROWSER, bIsEmbeddedBrowserType?"true":"false"); 
                pPref.flush();
            }
    	}catch(Exception e){
    		logger.logp(Level.FINEST,CLASS_NAME,
    				"performOk", "Exception from BrowserLaunchPreferencePage", e);
    	}
    	return bRet;

    }
    
}
