/*
 * Preference page that shows notification extensions in a tree with two columns: a label, and the
 * sound file name of each NotifyWindowPreference. The constructor installs the label provider.
 * createContents adds intro text and a container, then createTabContents builds the base tree,
 * adds the sound column and refreshes the rows. OK saves through the base class and then the
 * plugin preferences, while Defaults clears the static globalSoundFile and restores the base
 * defaults. resetAllAlertSettings walks the top-level extensions and one level of children.
 */
package com.ibm.collaboration.realtime.alertmanager.notifications.preferences;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.alertmanager.NotifyWindowPreference;
import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListNode;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListTableTreePage;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public class NotificationsPreferences extends PreferenceListTableTreePage  {
	
	public static final String[] eventNames = {Messages.notification_preferences_tab2_table_item1,
		Messages.notification_preferences_tab2_table_item2,
		Messages.notification_preferences_tab2_table_item3,
		Messages.notification_preferences_tab2_table_item4,
		Messages.notification_preferences_tab2_table_item7,
		Messages.notification_preferences_tab2_table_item8};
	
	/**
	 * Index-parallel to eventNames; every entry is the default-sound label.
	 */
	public static final String[] eventSounds = {Messages.notification_preferences_tab2_default_sound,
		Messages.notification_preferences_tab2_default_sound,
		Messages.notification_preferences_tab2_default_sound,
		Messages.notification_preferences_tab2_default_sound,
		Messages.notification_preferences_tab2_default_sound,
		Messages.notification_preferences_tab2_default_sound};

	
	public TableItem tItem[] = new TableItem[7];
	
	/**
	 * Static, so every instance shares it. The constructor and performDefaults set it back to
	 * null, which the default handling uses to mean the default sound.
	 */
	public static String globalSoundFile = null;
	
	public boolean[] bPlaySound = {true, true, true, true, true, true, true};

	public boolean[][] bOptions = 
	{
			{true, true, true},
			{true, true, false},
			{true, true, false},
			{true, true, false},
			{true, true, false},
			{true, true, false},			 
			{true, true, true}
	};
	
	public NotificationsPreferences()
	{
		super("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences",
			  Messages.notification_preferences_tab2_label1);
		globalSoundFile = null;
		setUseScrollPage(false);
		
		setLabelProvider(new ITableLabelProvider() 
		{
			
			public Image getColumnImage(Object element, int columnIndex) 
			{
				return null;
			}

			// Column 0 shows the label of any PreferenceListExtension. Column 1 shows a sound file
			// name only for a NotifyWindowPreference. The name goes through TextProcessor.process
			// so that path-like text displays in the right order in bidirectional locales. Any
			// other element or column gets null.
			public String getColumnText(Object element, int columnIndex) 
			{
				String label = null;
				if (element instanceof PreferenceListExtension)
				{
					PreferenceListExtension prefExt = (PreferenceListExtension)element;
					switch (columnIndex)
					{						
						case 0: // Column 0 contains Labels
							String machineLabel = prefExt.getLabel();

							label = machineLabel;
							break;
							
						case 1: // Column 1 contains sound file names
							if (prefExt instanceof NotifyWindowPreference) 
							{
								NotifyWindowPreference notifyWindow = (NotifyWindowPreference)prefExt;	

								String soundFile = notifyWindow.getSoundFileName();
								
								label = TextProcessor.process(soundFile);
							}
							break;
					}
				}
				return label;
			}

			public void addListener(ILabelProviderListener listener) {
				
			}

			public void dispose() {
				
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
				
			}			
		});

	}
	
	
	protected void savePreferenceValues() {
		super.savePreferenceValues();
		AlertManagerPlugin.getDefault().savePluginPreferences();
	}

	/**
	 * The intro text is wrapped at a width hint of 400. The method returns the parent it was
	 * given, not the new container.
	 */
	protected Control createContents(Composite parent) {
		// Create container for our stuff		
		final Text text = new Text(parent,
                   SWT.WRAP | SWT.READ_ONLY);
		text.setBackground(parent.getBackground());
		text.setText(Messages.notification_preferences_label);
		GridData textData = new GridData();
		textData.widthHint = 400;
		textData.horizontalIndent = 10;
		text.setLayoutData(textData);		

		Composite container = new Composite(parent, SWT.NONE);
		container.setBackground(parent.getBackground());
		GridLayout gl = new GridLayout();
		int ncol = 1;
		gl.numColumns = ncol;
		gl.verticalSpacing = 15;
		container.setLayout(gl);
		GridData containerGD = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		container.setLayoutData(containerGD);
		createTabContents(container);		
		return parent;
	}
	
	/**
	 * Base disposal runs first, then beforeClose.
	 */
	public void dispose()
	{
		super.dispose();
		beforeClose();
	}
		
	/**
	 * Strips the directory part of a path. Backslash is searched first, and forward slash only
	 * when there is no backslash. For example, "C:\snd\ding.wav" gives "ding.wav". A separator at
	 * index 0, as in "/a.wav", returns the input unchanged, and a null input throws
	 * NullPointerException.
	 */
	public String removePath(String in)
	{
		String sRet = null;
		
		int iIndexOf = in.lastIndexOf("\\"); //$NON-NLS-1$		
		if (iIndexOf < 0)
		{
			iIndexOf = in.lastIndexOf("/"); //$NON-NLS-1$
		}
		
		if (iIndexOf > 0)
		{
			sRet = in.substring(iIndexOf + 1);
		}
		else
		{
			sRet = in;				
		}
		
		return sRet;		
	}
	
	protected void performDefaults() 
	{
		globalSoundFile = null; // Support default
		super.restoreDefaultPrefs();
	}
	
	
	/**
	 * Always returns true after saving.
	 */
	public boolean performOk() 
	{					
		savePreferenceValues();
		return true;
	}
	
	/**
	 * Returns null while the tree control does not exist yet.
	 */
	public TreeItem[] getItems()
	{
		TreeItem[] ret = null;
		Tree table = (Tree)getTableControl();		
		if (table != null)
		{
			ret = table.getItems();
		}				
		return ret;		
	}
	
	/**
	 * The base createContents must run first, because getTableControl returns the tree only after
	 * that. The sound column is appended after the base columns. refreshTableItems then fills the
	 * rows so that column 1 shows the sound names.
	 */
	private Control createTabContents(Composite parent)
	{
		Control c = super.createContents(parent);

		// Add sound column to tree
		TreeColumn column = new TreeColumn((Tree)getTableControl(), SWT.NONE);  
		column.setText(Messages.notification_preferences_tab2_column2_header);
		column.setWidth(100);
			
		refreshTableItems();

		if (OSUtils.isMacYosemite()){
			((Tree)getTableControl()).pack();
		}
		
		return c;
	}
	
	/**
	 * Only top-level NotifyWindowPreference entries and direct children of PreferenceListNode
	 * entries are reset; deeper descendants are not visited. An entry that is both types is reset
	 * itself and has its children reset.
	 */
	public void resetAllAlertSettings()
	{
		PreferenceListExtension[] prefs = getPreferenceExtensions();
		if (prefs != null)
		{			
			for (PreferenceListExtension prefExtension : prefs) {
				if (prefExtension instanceof NotifyWindowPreference)
				{
					((NotifyWindowPreference)prefExtension).resetAlertSettingsData();
				}
				if (prefExtension instanceof PreferenceListNode)
				{
					this.resetChildrenAlertSettings(((PreferenceListNode)prefExtension));
				}
			}			
		}		
	}

	/**
	 * A node without children is skipped.
	 */
	private void resetChildrenAlertSettings(PreferenceListNode prefExtension)
	{
		PreferenceListExtension[] children = prefExtension.getChildren();
		if (children == null)
		{
			return;
		}
		for (PreferenceListExtension thisChild : children) 
		{
			if (thisChild instanceof NotifyWindowPreference)
			{
				((NotifyWindowPreference)thisChild).resetAlertSettingsData();
			}
		}
	}
}
