/*
 * Builds a Designer preference page with two groups: page editor options, and automatic recompile
 * after a custom control changes. Most settings are bound through addField, which returns a
 * PreferenceWidget that links a preference key to its control. Three checkboxes are kept as fields
 * so their listeners can call updateComposites, which enables or disables the child composite
 * holding the dependent setting. For the recompile choice, only the automatic radio button is
 * bound to the preference. The manual button is set by hand: from the stored value when the page
 * is built, and from the default value in performDefaults.
 */
package com.ibm.designer.domino.ide.preferences;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.controls.custom.CustomComposite;
import com.ibm.commons.swt.controls.custom.CustomLabel;
import com.ibm.commons.swt.controls.custom.CustomRadioButton;
import com.ibm.commons.swt.util.UIUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.designer.domino.preferences.DominoPreferencePage;
import com.ibm.designer.domino.preferences.PreferenceWidget;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

public class PageEditorPreferencePage extends DominoPreferencePage {

	public static String VIRTUAL_ALL_CATEGORY_LABEL = ResourceHandler.getString("DefaultOptionsPreferencePage2.All"); //$NON-NLS-1$
	public static String VIRTUAL_ALL_CATEGORY_ID = "All"; //$NON-NLS-1$
	
	/**
	 * The label at each index is shown for the code at the same index in OPEN_EDITOR_CODE, so both
	 * arrays must keep the same length and order when an option is added or moved.
	 */
	public static final String[] OPEN_EDITOR_LABL = {ResourceHandler.getString("PageEditorPreferencePage.AlwaysopeninSourcetab"), //$NON-NLS-1$
				ResourceHandler.getString("PageEditorPreferencePage.AlwaysopeninDesigntab"), //$NON-NLS-1$
				ResourceHandler.getString("PageEditorPreferencePage.Openinlastusedtab") }; //$NON-NLS-1$
	/**
	 * These are the values paired with the labels above, and both arrays are passed together to
	 * the open mode field.
	 */
	public static final String[] OPEN_EDITOR_CODE = new String[] { "source_tab", "design_tab", "last_used_tab" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	/**
	 * Holds the snippet length field, so the field can be enabled only while snippetCheck is
	 * selected.
	 */
	private CustomComposite charLengthComposite;
	private Button snippetCheck;

	/**
	 * Holds the All Properties popup delay field, which is enabled from allPropsCheck.
	 */
	private CustomComposite allPropsHoverParent;
	private Button allPropsCheck;
	/**
	 * Holds the source editor hover delay field, which is enabled from xspEditorHoverCheck.
	 */
	private CustomComposite xspEditorHoverParent;
	private Button xspEditorHoverCheck;
	/**
	 * Kept as a field because performDefaults must reset it; it is not registered as a
	 * PreferenceWidget.
	 */
	private CustomRadioButton manual;

	/**
	 * The editor group is created before the recompile group, so it appears first; the help
	 * context is then attached to the page control.
	 */
	protected void createPageContents() {
        createEditorOptions();
        createCompilationOptions();
		UIUtils.setInfoHelp(getControl(), "com.ibm.designer.domino.ui.doc.designerPrefs"); //$NON-NLS-1$
    }
    
    private void createEditorOptions(){
    	// The delay labels are collected here and aligned with an indent at the end of the method,
    	// once every field exists.
    	List<Control> toAlign = new ArrayList<Control>();
    	
        Group group = createGroup(ResourceHandler.getString("UiControlsPreferencePage2.PageEditorOptions")); //$NON-NLS-1$
        // Width hint of 70 for the two delay input fields.
        GridData textd = SWTLayoutUtils.createGDFillHorizontalNoGrab();
        textd.widthHint = 70;
        
        // Designer options
        addField("domino.prefs.editor.xsp.editor.open.mode", ResourceHandler.getString("PageEditorPreferencePage.Whentheeditoropens"), 5, createChildComposite(group, 2, 0),OPEN_EDITOR_LABL,OPEN_EDITOR_CODE); //$NON-NLS-1$ //$NON-NLS-2$
		PreferenceWidget wid = addField("domino.prefs.script.snippet.enable", ResourceHandler.getString("UiControlsPreferencePage2.Showscriptsnippetforlabelsinstead"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
		// The cast relies on addField returning a Button for this field; the listener below needs
		// it to read the checkbox state.
		snippetCheck = (Button) wid.getWidget();
		snippetCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateComposites();
			}
		});
		wid.setNotify(true, 24);
		// The length field gets its own composite so that unchecking the snippet box can disable
		// it as one unit, apart from the rest of the group.
		charLengthComposite = createChildComposite(group);
		wid = addField("domino.prefs.script.snippet.length", ResourceHandler.getString("UiControlsPreferencePage2.Numberofcharactersofscripttoshow1"), 2, charLengthComposite, 10, 100); //$NON-NLS-1$ //$NON-NLS-2$
		wid.setNotify(true, 24);
		wid = addField("domino.prefs.editor.show.returns", ResourceHandler.getString("PageEditorPreferencePage.Showlinebreaksineditor"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
		wid.setNotify(true, 25);
        addField("domino.prefs.show.balloon.help.prop.panels", ResourceHandler.getString("PageEditorPreferencePage.ShowbubblehelponDatapanels"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
        addField("domino.prefs.editor.show.xsp.content.assist", ResourceHandler.getString("PageEditorPreferencePage.Enablecontentassistontagnamesinso"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
        // Pop up hover help for the All Properties view
    	wid = addField("domino.prefs.show.tooltip.prop.panels", ResourceHandler.getString("PageEditorPreferencePage.ShowhoverhelpinXPagesAllPropertie"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
    	allPropsCheck = (Button)wid.getWidget();
		allPropsCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateComposites();
			}
		});
		// Child composite so that the delay field can be disabled as a unit when the hover box is
		// unchecked.
		allPropsHoverParent = createChildComposite(group);
		wid = addField("domino.prefs.editor.xsp.all.props.popup.delay", ResourceHandler.getString("PageEditorPreferencePage.AllPropertiesViewpopupdelay"), 2, allPropsHoverParent); //$NON-NLS-1$ //$NON-NLS-2$
		// The first delay control receives a copy of textd and the second receives textd itself,
		// so the two controls never share one GridData instance.
		toAlign.add(wid.getLabel());
		((Control)wid.getWidget()).setLayoutData(GridDataFactory.copyData(textd));
		wid.setNotify(true, 99);
		
		// Pop up balloon help for XPage editor
		wid = addField("domino.prefs.editor.show.xsp.popups", ResourceHandler.getString("PageEditorPreferencePage.ShowhoverhelpinXPagessourceeditor"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$
		xspEditorHoverCheck = (Button)wid.getWidget();
		xspEditorHoverCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateComposites();
			}
		});
		// Same pattern as above: this composite is enabled from xspEditorHoverCheck.
		xspEditorHoverParent = createChildComposite(group);
		wid = addField("domino.prefs.editor.xsp.editor.props.popup.delay", ResourceHandler.getString("PageEditorPreferencePage.XPagessourceeditorhoverhelpdelay"), 2, xspEditorHoverParent); //$NON-NLS-1$ //$NON-NLS-2$
		toAlign.add(wid.getLabel());
		((Control)wid.getWidget()).setLayoutData(textd);
        
		addField("domino.prefs.editor.xsp.editor.disable.resource.vizualization", ResourceHandler.getString("PageEditorPreferencePage.PreventloadingofStyleSheetCSSreso"), 0, group); //$NON-NLS-1$ //$NON-NLS-2$

		// Alignment runs only after both delay labels have been added to the list.
		SWTLayoutUtils.alignControlsWithIndent(toAlign);
    }

    private void createCompilationOptions(){
    	List<Control> toAlign = new ArrayList<Control>();
    	
        Group group = createGroup(ResourceHandler.getString("PageEditorPreferencePage.AutomaticRecompile")); //$NON-NLS-1$
        
        new CustomLabel(group, SWT.NONE, "instrux.id").setText(ResourceHandler.getString("PageEditorPreferencePage.Whenacustomcontrolismodified")); //$NON-NLS-1$ //$NON-NLS-2$
        
        CustomComposite comp = createChildComposite(group, 1, 20);
        
		CustomRadioButton auto = new CustomRadioButton(comp, SWT.RADIO, "pref.auto.recompile.id"); //$NON-NLS-1$
		auto.setText(ResourceHandler.getString("PageEditorPreferencePage.AutomaticallyrecompiledependentXP")); //$NON-NLS-1$
		// Only the automatic button is bound to the key. Because SWT radio buttons in one
		// composite select exclusively, the manual button acts as its opposite.
		PreferenceWidget wid = new PreferenceWidget(auto, "domino.prefs.keys.recompile.cc.modify"); //$NON-NLS-1$
		savePreferenceWidget(wid);
		wid.setNotify(true, 93);
		toAlign.add(auto);
		
		manual = new CustomRadioButton(comp, SWT.RADIO, "pref.manual.recompile.id"); //$NON-NLS-1$
		manual.setText(ResourceHandler.getString("PageEditorPreferencePage.ManuallyrecompileXPages")); //$NON-NLS-1$
		// Manual is selected when the value read is not a true value. The false flag matches the
		// useDefault argument that PalettePreferenceWidget.load passes to getValue. Example: a
		// stored "true" leaves manual unselected.
		manual.setSelection(!StringUtil.isTrueValue(DominoPreferenceManager.getInstance().getValue("domino.prefs.keys.recompile.cc.modify", false))); //$NON-NLS-1$
		toAlign.add(manual);
		
		String text = ResourceHandler.getString("PageEditorPreferencePage.Manualrecompileisrecommendedforte"); //$NON-NLS-1$
		new CustomLabel(group, SWT.NONE, "explanation.id").setText(text); //$NON-NLS-1$
		
        SWTLayoutUtils.alignControlsWithIndent(toAlign);
    }
    
    /**
     * Recomputes all three composites from the current state of their checkboxes; each of the
     * three checkbox listeners calls this. Example: unchecking snippetCheck disables
     * charLengthComposite, while the other two composites follow their own boxes.
     */
    protected void updateComposites() {
		enableControls(charLengthComposite, snippetCheck.getSelection());
		enableControls(xspEditorHoverParent, xspEditorHoverCheck.getSelection());
		enableControls(allPropsHoverParent, allPropsCheck.getSelection());
	}
	

	@Override
	protected void performDefaults() {
		// super resets the registered widgets, but manual is not registered. The next line
		// therefore sets it from the default value, reading with the flag true, to keep the radio
		// pair consistent.
		super.performDefaults();
		manual.setSelection(!StringUtil.isTrueValue(DominoPreferenceManager.getInstance().getValue("domino.prefs.keys.recompile.cc.modify", true))); //$NON-NLS-1$
	}
}
