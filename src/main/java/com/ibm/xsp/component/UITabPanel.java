/*
 * A single tab inside a UITabbedPanel that also acts as a naming container. During decode,
 * validation and model update, a rendered tab processes all its facets and children only when it
 * is the selected tab; in other tabs only UIEventHandler children are processed. It finds its
 * position by scanning its parent's children for other UITabPanel instances, and it takes its
 * theme family from the parent's themeId attribute. select() writes its id into the nearest
 * UITabbedPanel ancestor. Label, image, alt text and href resolve from the local value first, then
 * from a binding. State is saved in a six-slot array.
 */
package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.stylekit.ThemeControl;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

public class UITabPanel extends UIPanel implements NamingContainer, ThemeControl, FacesAttrsObject {

    public static final String COMPONENT_TYPE = "com.ibm.xsp.UITabPanel";
    public static final String COMPONENT_FAMILY = "javax.faces.Panel";

    // Attributes
    private String _label;
    private String _image;
    private String _imageAlt;
    private String _href;
    private List<Attr> _attrs;

    public UITabPanel() {
        // No renderer type is assigned, so JSF looks up no renderer for this component.
        setRendererType(null);
    }
    public String getStyleKitFamily() {
        // Example: a UITabbedPanel parent with themeId "Flat" gives "Tab.Flat". Any other parent,
        // or an empty themeId, gives "Tab.TabbedPanel".
        String baseFamily = "Tab.TabbedPanel";
        UIComponent parent = getParent();
        if(parent instanceof UITabbedPanel) {
            String themeId = (String)parent.getAttributes().get("themeId");
            if(StringUtil.isNotEmpty(themeId)) {
                return "Tab."+themeId;
            }
        }
        return baseFamily;
    }
    
    
    public void processDecodes(FacesContext context) {
        // Only in the current tab
        if(!isRendered()) {
            return;
        }
        
        // The current-tab check runs once, before the loop. Children of a non-selected tab are
        // skipped, except UIEventHandler instances, which are decoded whichever tab is selected.
        boolean current = isCurrentTab();
        Iterator<UIComponent> children = TypedUtil.getFacetsAndChildren(this);
        while(children.hasNext()) {
            UIComponent component = children.next();
            if(current ||  component instanceof UIEventHandler) {
                component.processDecodes(context);
            }
        }
      
        // The tab decodes itself only after its children. If that throws, renderResponse makes JSF
        // skip to rendering once this phase ends, and the exception is then rethrown.
        try {
            decode(context);
        } catch(RuntimeException e) {
            context.renderResponse();
            throw e;
        }
    }
    public void processValidators(FacesContext context) {
        // Only in the current tab
        if(!isRendered()) {
            return;
        }
        
        // Validation uses the same filter as decode. The panel has no own validate step because it
        // holds no value.
        boolean current = isCurrentTab();
        Iterator<UIComponent> children = TypedUtil.getFacetsAndChildren(this);
        while(children.hasNext()) {
            UIComponent component = children.next();
            if(current ||  component instanceof UIEventHandler) {
                component.processValidators(context);
            }
        }
    }
    public void processUpdates(FacesContext context) {
        // Only in the current tab
        if(!isRendered()) {
            return;
        }
        
        // Model updates use the same filter, so values entered in a hidden tab are not pushed to
        // the model, apart from event handlers.
        boolean current = isCurrentTab();
        Iterator<UIComponent> children = TypedUtil.getFacetsAndChildren(this);
        while(children.hasNext()) {
            UIComponent component = children.next();
            if(current ||  component instanceof UIEventHandler) {
                component.processUpdates(context);
            }
        }
    }

    @Override
    public String getFamily() {
        return COMPONENT_FAMILY;
    }
    
    public String getLabel() {
        if(null != _label) return _label;
        // Test databinding
        ValueBinding vb = getValueBinding("label");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }
    public void setLabel(String label) {
        this._label = label;
    }

    public String getImage() {
        if(null != _image) return _image;
        // Test databinding
        ValueBinding vb = getValueBinding("image");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }
    public String getImageAlt() {
        if(null != _imageAlt) return _imageAlt;
        // Test databinding
        ValueBinding vb = getValueBinding("imageAlt");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null;
    }
    public void setImage(String image) {
        this._image = image;
    }
    public void setImageAlt(String imageAlt) {
        this._imageAlt = imageAlt;
    }

    public String getHref() {
        if(null != _href) return _href;
        // Test databinding
        ValueBinding vb = getValueBinding("href");
        if(null != vb) {
            return (String)vb.getValue(getFacesContext());
        }
        return null; 
    }
    public void setHref(String href) {
        this._href = href;
    }

    
    public String getStyleClass() {
        // Styleclass is disabled on this component
        return null;
    }
    public void setStyleClass(String styleClass) {
        // Nothing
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

    
    public boolean isCurrentTab() {
        // The check compares identity with the parent's selected panel. It is false when the
        // parent is not a UITabbedPanel. Because getSelectedTabPanel only returns XspTabPanel
        // instances, a UITabPanel that is not an XspTabPanel is never current.
        UIComponent p = getParent();
        if(p instanceof UITabbedPanel) {
            UITabPanel sp = ((UITabbedPanel)p).getSelectedTabPanel();
            return (sp == this);
        }
        return false;
    }
    public boolean isStartTab() {
        UIComponent p = getParent();
        // The scan runs from the first child and is true only if this tab comes before every other
        // UITabPanel. Example: for children [text, tabA, tabB], tabA is true and tabB is false.
        List children = p.getChildren();
        int count = children.size();
        for(int i=0; i<count; i++) {
            Object child = children.get(i);
            if(child == this) {
                return true;
            }
            if(child instanceof UITabPanel) {
                return false;
            }
        }
        return false;
    }
    public boolean isEndTab() {
        UIComponent p = getParent();
        // This mirrors isStartTab, scanning from the last child. For [tabA, tabB, text], tabB is
        // true.
        List children = p.getChildren();
        for(int i=children.size()-1; i>=0; i--) {
            Object child = children.get(i);
            if(child == this) {
                return true;
            }
            if(child instanceof UITabPanel) {
                return false;
            }
        }
        return false;
    }
    public boolean isMiddleTab() {
        UIComponent p = getParent();
        List children = p.getChildren();
        int count = children.size();
        // The first loop returns false if this tab comes before any other tab; otherwise it breaks
        // at the earlier tab. The second loop does the same from the end. Example: for [tabA,
        // tabB, tabC], tabB breaks at tabA and at tabC and returns true, while a lone tab returns
        // false.
        for(int i=0; i<count; i++) {
            Object child = children.get(i);
            if(child == this) {
                return false;
            }
            if(child instanceof UITabPanel) {
                break;
            }
        }
        for(int i=count-1; i>=0; i--) {
            Object child = children.get(i);
            if(child == this) {
                return false;
            }
            if(child instanceof UITabPanel) {
                break;
            }
        }
        return true;
    }
    
    // Select this tab panel
    public void select() {
        // The walk goes up past any intermediate components to the first UITabbedPanel. If there
        // is none, nothing changes. The id is set as a local value, which takes priority over a
        // selectedTab binding.
        UIComponent c = getParent();
        while(null != c) {
            if(c instanceof UITabbedPanel) {
                ((UITabbedPanel)c).setSelectedTab(getId());
                break;
            }
            c = c.getParent();
        }
    }

    public void restoreState(FacesContext context, Object state ) {
        Object[] values = (Object[]) state;
        // Slot 0 goes to the superclass, then the four strings and the attribute list are read in
        // saveState's order.
        super.restoreState( context, values[0] );
        _label = (String)values[1];
        _image = (String)values[2];
        _imageAlt = (String)values[3];
        _href = (String)values[4];
        _attrs = (List<Attr>)StateHolderUtil.restoreList(context, this, values[5]);
    }
    public Object saveState(FacesContext context) {
        // The six slots are superclass state, label, image, imageAlt, href and the saved attribute
        // list.
        Object values[] = new Object[6];
        values[0] = super.saveState(context);
        values[1] = _label;
        values[2] = _image;
        values[3] = _imageAlt;
        values[4] = _href;
        values[5] = StateHolderUtil.saveList(context, _attrs);
        return ((Object) (values));
    }
}
