/*
 * Fills the preference store with default values for the page editor. The inherited prefMgr
 * receives fixed defaults for simple-action categories, the script editor, XSP popups, content
 * assist and the XPage editor's open mode. initPalettePrefs then adds one palette visibility
 * default per control, read from the controls registry. Only defaults are set here, so values the
 * user has already saved keep precedence over them.
 */
package com.ibm.designer.domino.xsp.preferences;

import com.ibm.designer.domino.ide.preferences.PageEditorPreferencePage;
import com.ibm.designer.domino.preferences.AbstractDominoPreferenceInitializer;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.internal.api.controls.CategoryDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlDescriptor;
import com.ibm.designer.domino.xsp.internal.api.controls.ControlsRegistry;

import java.util.Iterator;

public class EditorPreferencesInitializer extends AbstractDominoPreferenceInitializer {

    public void initializeDefaultPreferences() {
    	// The virtual "all" category and the basic and document categories of simple actions start
    	// enabled, and basic is recorded as the last used category until another is chosen.
    	prefMgr.setDefault(prefMgr.getSimpleActionPrefKey(PageEditorPreferencePage.VIRTUAL_ALL_CATEGORY_ID),true);
    	prefMgr.setDefault(prefMgr.getSimpleActionPrefKey("complex-category.basic"),true);
    	prefMgr.setDefault(prefMgr.getSimpleActionPrefKey("complex-category.document"),true);
    	prefMgr.setDefault("domino.prefs.simple.actions.last.used", "complex-category.basic");
    	
    	// Palette defaults depend on whatever controls the registry holds at this point; a control
    	// registered later gets no default from this pass.
    	initPalettePrefs();
    	
    	// Script Editor Prefs
    	prefMgr.setDefault("domino.prefs.script.snippet.length","10");
    	prefMgr.setDefault("domino.prefs.editor.show.returns", true);
    	prefMgr.setDefault("domino.prefs.keys.recompile.cc.modify", true);
    	prefMgr.setDefault("domino.prefs.keys.recompile.cc.modify", true);
    	

    	// XSP
    	prefMgr.setDefault("domino.prefs.editor.show.xsp.popups", true);
    	// Delays and the snippet length are stored as strings such as "500" and "10", not as
    	// numbers.
    	prefMgr.setDefault("domino.prefs.editor.xsp.all.props.popup.delay", "500");
    	prefMgr.setDefault("domino.prefs.editor.xsp.editor.props.popup.delay", "500");
    	
    	//	XSP content assist prefs
    	prefMgr.setDefault("domino.prefs.editor.show.xsp.content.assist", true);
        prefMgr.setDefault("domino.prefs.editor.show.xsp.content.assist.delay", "500");
        
    	// XPage editor default open mode
    	prefMgr.setDefault("domino.prefs.editor.xsp.editor.open.mode", "design_tab");
    	// The last used mode starts as the string "0", next to the "design_tab" open mode.
    	prefMgr.setDefault("domino.prefs.editor.xsp.editor.last.used.mode", "0");
    	prefMgr.setDefault("domino.prefs.editor.xsp.editor.disable.resource.vizualization", false);
    }

    private void initPalettePrefs() {
        ControlsRegistry registry = ControlsRegistry.getInstance();
        // The raw iterator forces a cast to CategoryDescriptor, and a category with no control
        // descriptors adds no keys.
        Iterator categories = registry.getCategoryDescriptors().iterator();
        while (categories.hasNext()) {
            CategoryDescriptor category = (CategoryDescriptor) categories.next();
            for (ControlDescriptor control : category.getControlDescriptors()) {
                prefMgr.setDefault(getPalettePrefKey(control.getKey()),
                        control.showInPaletteByDefault());
            }
        }
    }

    /**
     * The key combines namespace URI and tag name, so two controls with the same pair share one
     * palette preference.
     */
    private String getPalettePrefKey(XPagesKey key) {
        return prefMgr.getPalettePrefKey(key.getNamespaceUri(), key.getTagName());
    }

}
