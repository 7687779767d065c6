/*
 * A container of tab panels that tracks which tab is selected and changes it through
 * TabChangeEvent. queueEvent moves such events to the INVOKE_APPLICATION phase. broadcast, after
 * the superclass has notified listeners, stores the event's tab id as the local selectedTab.
 * getSelectedTabPanel resolves that id against the rendered XspTabPanel children and falls back to
 * the first rendered one; UITabPanel relies on it to decide which tab's children run through the
 * lifecycle. The partial execute and refresh flags and refreshId resolve from the local value
 * first, then a binding, defaulting to false or null. State is saved in a six-slot array.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.xp.XspTabPanel;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

public class UITabbedPanel extends UIPanel implements ThemeControl, FacesAttrsObject {
    
    // Event binding to a tab change
    public static class TabChangeEvent extends ActionEvent {
        private static final long serialVersionUID = 1L;
        /**
         * The id of the tab to select, passed unchanged to setSelectedTab when the event is
         * broadcast.
         */
        private String tabId;
        public TabChangeEvent(UITabbedPanel source, String tabId) {
            super(source);
            this.tabId = tabId;
        }
        public String getTabId() {
            return tabId;
        }
    }
    
    
    public static final String COMPONENT_TYPE = "com.ibm.xsp.UITabbedPanel";
    public static final String COMPONENT_FAMILY = "javax.faces.Panel";
    public static final String RENDERER_TYPE = "com.ibm.xsp.TabbedPanel";

    // Attributes
    private String _selectedTab;
    /**
     * Boxed so that null can mean "unset". The setters take a primitive, so once either flag is
     * set, its binding is no longer read.
     */
    private Boolean partialExecute;
    private Boolean partialRefresh;
    private String refreshId;
    private List<Attr> _attrs;

    public UITabbedPanel() {
        setRendererType(RENDERER_TYPE);
    }
    public String getStyleKitFamily() {
        return "TabbedPanel";
    }

    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }

    public boolean isPartialExecute() {
        // A binding that yields null falls through to the false default, the same as having no
        // binding.
        if(null != partialExecute) return partialExecute;
        ValueBinding vb = getValueBinding("partialExecute");
        if(null != vb) {
            FacesContext context = FacesContext.getCurrentInstance();
            Boolean b = (Boolean)vb.getValue(context);
            if(null != b) {
                return b;
            }
        }
        return false; 
    }
    public void setPartialExecute(boolean partialExecute) {
        this.partialExecute = partialExecute;
    }
    public boolean isPartialRefresh() {
        if(null != partialRefresh) return partialRefresh;
        ValueBinding vb = getValueBinding("partialRefresh");
        if(null != vb) {
            FacesContext context = FacesContext.getCurrentInstance();
            Boolean b = (Boolean)vb.getValue(context);
            if(null != b) {
                return b;
            }
        }
        return false; 
    }
    public void setPartialRefresh(boolean partialRefresh) {
        this.partialRefresh = partialRefresh;
    }
    public String getRefreshId() {
        // Resolves the local value first, then the "refreshId" binding; with neither, the result
        // is null.
        if(null != refreshId) return refreshId;
        ValueBinding vb = getValueBinding("refreshId");
        if(null != vb) {
            FacesContext context = FacesContext.getCurrentInstance();
            return (String)vb.getValue(context);
        }
        return null; 
    }
    public void setRefreshId(String refreshId) {
        this.refreshId = refreshId;
    }
    
    // Selected tab
    public String getSelectedTab() {
        // setSelectedTab and broadcast write this local value, and once it is non-null the
        // "selectedTab" binding is no longer consulted.
        if(null != _selectedTab) return _selectedTab;
        // Test databinding
        ValueBinding vb = getValueBinding("selectedTab");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }
    public void setSelectedTab(String value) {
        _selectedTab = value;
    }
    
    public XspTabPanel getSelectedTabPanel() {
        // Test if the selected is a valid visible component
        String st = getSelectedTab();
        // A null or empty id skips straight to the fallback. Example: if selectedTab is "tab2" but
        // tab2 is not rendered, the first rendered XspTabPanel is returned. Only direct
        // XspTabPanel children count.
        if(StringUtil.isNotEmpty(st)) {
            List children = getChildren();
            for(Object child: children) {
                if(child instanceof XspTabPanel) {
                    XspTabPanel tv = (XspTabPanel)child;
                    if(st.equals(tv.getId())) {
                        if(tv.isRendered()) {
                            return tv;
                        }
                    }
                }
            }
        }
        
        // Else return the first rendered tab
        List children = getChildren();
        for(Object child: children) {
            if(child instanceof XspTabPanel) {
                XspTabPanel tv = (XspTabPanel)child;
                if(tv.isRendered()) {
                    return tv;
                }
            }
        }
        // This is reached only when no direct child is a rendered XspTabPanel.
        return null;
    }
    
    public List<Attr> getAttrs() {
        return _attrs;
    }
    public void addAttr(Attr a) {
        if(null==_attrs) {
            _attrs = new ArrayList<Attr>();
        }
        _attrs.add(a);
    }
    public void setAttrs(List<Attr> attrs) {
        this._attrs = attrs;
    }

    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // The superclass broadcasts first, so listeners still see the old selection through
        // getSelectedTab before the new tab id is stored.
        super.broadcast(event);
        if(event instanceof TabChangeEvent) {
            TabChangeEvent tp = (TabChangeEvent) event; 
            setSelectedTab(tp.getTabId());
        }
    }
    public void queueEvent(FacesEvent event) {
        // Tab changes are executed on INVOKE_APPLICATION
        if(event instanceof TabChangeEvent) {
            // Only tab changes are moved; every other event keeps the phase it was queued with.
            event.setPhaseId(PhaseId.INVOKE_APPLICATION);
        }
        super.queueEvent(event);
    }

    
    public void restoreState(FacesContext context, Object state ) {
        // Slots are read in saveState's order. The flags are restored as boxed values, so an unset
        // null stays unset and bindings still apply.
        Object[] values = (Object[]) state;
        super.restoreState( context, values[0] );
        _selectedTab = (String)values[1];
        partialExecute = (Boolean)values[2];
        partialRefresh = (Boolean)values[3];
        refreshId = (String)values[4];
        _attrs = (List<Attr>)StateHolderUtil.restoreList(context, this, values[5]);
    }
    public Object saveState(FacesContext context) {
        Object values[] = new Object[6];
        values[0] = super.saveState(context);
        values[1] = _selectedTab;
        // The boxed flags are stored directly, which keeps null as the "unset" marker.
        values[2] = partialExecute;
        values[3] = partialRefresh;
        values[4] = refreshId;
        values[5] = StateHolderUtil.saveList(context, _attrs);
        return ((Object) (values));
    }
}
