/*
 * Builds a preference page for the spell checker with a checkbox that turns checking on or off, a
 * combo for the dictionary language and a button that opens the user dictionary editor. The
 * workbench calls init first, which fills two parallel arrays: supportedDictionaries holds the
 * spell checker's locale codes and dictionaryNames holds their display names, so one combo index
 * picks the same entry in both. createContents builds the widgets from those arrays and the
 * preference store. performOk writes the checkbox and language back, enables or disables the
 * spelling annotation provider, and asks for a restart when the language changes. performApply
 * then closes the dialog if that restart was accepted.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.util.ULocale;
import com.ibm.rcp.textanalyzer.TextAnalyzerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferencePageContainer;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * A preference page to configure the spell checker
 */
public class SpellingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
	private Button check;
	private boolean restart = false;
	private Combo dicLangCombo;
	/**
	 * Display name of en_US in the default locale, so it is the same text the combo shows for that
	 * dictionary.
	 */
	private final static String DEFAULT_DICTIONARY = new ULocale("en_US").getDisplayName();
	private int initSelection;
	private String[] supportedDictionaries;
	private String[] dictionaryNames;
	/**
	 * Static, so it is read from the store once, when the class loads, and is shared by every
	 * instance; performOk and performDefaults overwrite it.
	 */
	public static String selectedDicLang = SpellcheckerPlugin.getDefault().getPreferenceStore()
			.getString("dictionaryLanguage");

	@Override
	protected Control createContents(Composite parent) {
		// Create a composite to lay out widgets
		final Composite comp = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		comp.setLayout(layout);

		FormData fl  = new FormData();
		fl.left  = fl.top = new FormAttachment(0, 0);

		// Create the check button
		check = new Button(comp, SWT.CHECK);
		check.setText(Messages.checkMySpelling);
		check.setSelection(SpellcheckerPlugin.getDefault().getPreferenceStore()
				.getBoolean("checkSpelling"));
		check.setEnabled(SpellcheckerPlugin.getDefault().isEditable("checkSpelling") );
		check.setLayoutData(fl);
		
		FormData dicLangLabelData = new FormData();
		dicLangLabelData.left  = new FormAttachment(0, 0);
		dicLangLabelData.top = new FormAttachment(check, 15, SWT.BOTTOM);
		// Create the dictionary language combo
		Label dicLangLabel = new Label(comp, SWT.NONE);
		dicLangLabel.setText(Messages.dicLangLabel);
		dicLangLabel.setLayoutData(dicLangLabelData);
		
		FormData dicLangData = new FormData();
		dicLangData.left = new FormAttachment(dicLangLabel);

		if (SwtUtils.usingHighContrast()) {
			dicLangData.top = new FormAttachment(check, 15, SWT.BOTTOM);
		}
		
		// Sets the combo's top 3 pixels above the label's top; this is the top the layout uses.
		dicLangData.top = new FormAttachment(dicLangLabel,-3, SWT.TOP);

		dicLangCombo = new Combo(comp, SWT.BORDER | SWT.READ_ONLY | SWT.DROP_DOWN);
		dicLangCombo.setLayoutData(dicLangData);
		// Needs init to have run first, because dictionaryNames is only filled there.
		dicLangCombo.setItems(dictionaryNames);
		dicLangCombo.setEnabled(SpellcheckerPlugin.getDefault().isEditable(
				"dictionaryLanguage") );
		// Selects the default entry by its text first; the loop below then replaces that choice
		// with the stored language code if it is in the list, so an unknown code leaves the
		// default selected.
		dicLangCombo.setText(DEFAULT_DICTIONARY);
		for (int i=0; i < supportedDictionaries.length; i++) {
			if (supportedDictionaries[i].equals(selectedDicLang)) {
				dicLangCombo.select(i);
				break;
			}
		}
		// Remembers the starting index so performOk only saves the language and asks about a
		// restart when the user picked a different entry.
		initSelection  = dicLangCombo.getSelectionIndex();
		
		// Create the edit dictionary button
		Button editDict = new Button(comp, SWT.PUSH);
		editDict.setText(Messages.editUserDictionary);
		
		FormData editDictData = new FormData();
		editDictData.left = new FormAttachment(0, 0);
		editDictData.top = new FormAttachment(dicLangLabel, 15, SWT.BOTTOM);
		editDict.setLayoutData(editDictData);
		
		editDict.setEnabled(SpellcheckerPlugin.getDefault().isEditable(
				"showEditUserDictionary") );
		// The button is still created and laid out when hidden, so the space below the label stays
		// the same either way.
		editDict.setVisible(SpellcheckerPlugin.getDefault().getPreferenceStore()
				.getBoolean("showEditUserDictionary"));
		// Add a listener for the edit dictionary button
		editDict.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EditDictionaryDialog d = new EditDictionaryDialog(getShell());
				d.open();
			}
		});
				
		comp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Lays the children out again on each resize so the form attachments follow the
				// new size.
				comp.layout();
			}
		});
			
		return comp;
	}

	@Override
	public boolean performOk() {
		// Set the check spelling preference and save it
		boolean newCheck = check.getSelection();
		// Read before the new value is stored, so the code can tell whether the setting really
		// changed and only then switch the annotation provider.
		boolean checkWas = SpellcheckerPlugin.getDefault().getPreferenceStore()
				.getBoolean("checkSpelling");
		SpellcheckerPlugin.getDefault().getPreferenceStore()
				.setValue("checkSpelling", newCheck);
		SpellcheckerPlugin.getDefault().savePluginPreferences();

		// If necessary, turn spell checking on or off
		if(checkWas != newCheck) {
			if(newCheck == false) {
				AnnotationProviderManager.getInstance().disableAnnotationProvider(SpellingAnnotationProvider.class);
			} else {
				AnnotationProviderManager.getInstance().enableAnnotationProvider(SpellingAnnotationProvider.class);
			}
		}
		
		// Save the selected dictionary language
		int index = dicLangCombo.getSelectionIndex();
		// An index of -1 means nothing is selected; selectedDicLang then keeps its earlier value.
		if (index > -1) {
			selectedDicLang = supportedDictionaries[index];
		} else {
			super.performOk();
		}

		if (dicLangCombo.getSelectionIndex() != initSelection) {
			SpellcheckerPlugin.getDefault().getPreferenceStore()
					.setValue("dictionaryLanguage", selectedDicLang);
			SpellcheckerPlugin.getDefault().savePluginPreferences();

			// we need to re-start Sametime to change the spell check dictionary
			Shell defaultShell = Display.getCurrent().getActiveShell();
			// A standalone client asks before restarting; otherwise the user is only told that a
			// restart is needed.
			if(PlatformUtil.isStandalone()) {
				restart = MessageDialog.openQuestion(defaultShell, Messages.dictionaryChange_title,
						Messages.dictionaryChangeNeedRestart);
				if (restart) {
					UIJob job = new UIJob("Dictionary Restart Job") {

						public IStatus runInUIThread(IProgressMonitor monitor) {
							PlatformUI.getWorkbench().restart();
							return Status.OK_STATUS;
						}
					};
					job.setPriority(Job.INTERACTIVE);
					// A system job is not shown in the progress views.
					job.setSystem(true);
					// Delayed by 250 ms so the restart runs on the UI thread after performOk has
					// returned.
					job.schedule(250l);
				}
			} else {
				MessageDialog.openInformation(defaultShell, Messages.dictionaryChange_title,
						Messages.dictionaryChangeNeedRestart);    				
			}
		}
		return super.performOk(); 
	}
	
	@Override
	protected void performApply() {
		// perform apply
		super.performApply();

		// restart is true only after the user said yes in performOk.
		if (restart) {
			// close the dialog
			IPreferencePageContainer container = getContainer();
			if (container instanceof PreferenceDialog) {
				((PreferenceDialog)container).close();
			}
		}
	}
	@Override
	protected void performDefaults() {
		check.setSelection(SpellcheckerPlugin.getDefault().getPreferenceStore()
				.getDefaultBoolean("checkSpelling"));
		dicLangCombo.setText(DEFAULT_DICTIONARY);
		// Uses the hyphenated code form of supportedDictionaries, while the combo shows a display
		// name.
		selectedDicLang = "en-US"; //$NON-NLS-1$
		super.performDefaults();
	}
	
	public void init(IWorkbench workbench) {
		String[] supportedLocales = TextAnalyzerFactory.getSpellCheckerInstance().getSupportedLocales();
		List<String> filteredList = new ArrayList<String>();
		for (String supportedLocale : supportedLocales) {
			filteredList.add(supportedLocale);
		}
		Iterator<String> iterator = filteredList.iterator();
		while (iterator.hasNext()) {
			String element = iterator.next();
			// Removes every "mul-XX" entry, case-insensitively, so it never shows up in the combo.
			if (element.equalsIgnoreCase("mul-XX")) { //$NON-NLS-1$
				iterator.remove();
			}
		}
		supportedDictionaries = filteredList.toArray(new String[0]);
		dictionaryNames = new String[supportedDictionaries.length];
		for (int i=0; i < supportedDictionaries.length; i++) {
			StringBuilder dictionaryName = new StringBuilder(supportedDictionaries[i]);
			// Each code must be at least five characters, in the form "ll-CC". For example,
			// "de-XX" becomes "de", shown as the language alone, while "en-US" becomes "en_US" for
			// ULocale.
			if (dictionaryName.substring(3, 5).compareToIgnoreCase("XX") == 0) { //$NON-NLS-1$
				dictionaryName = new StringBuilder(dictionaryName.substring(0, 2));
			}
			else {
				dictionaryName.replace(2, 3, "_"); //$NON-NLS-1$
			}
			dictionaryNames[i] = new ULocale(dictionaryName.toString()).getDisplayName();
		}
	}

}
