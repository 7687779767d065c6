/*
 * Supplies the text, icon and font for each node of the events tree shown in EventsForm: plain
 * strings, event categories, single event properties and data-source nodes. Icons for categories
 * and event states are created once per instance from the plugin's image files, while data-source
 * icons are looked up in the shared icon registry. Whether an event shows the filled or the empty
 * script icon is worked out through EventsModelHelper and the node's events model, so the icon
 * follows the current DOM. Bold and italic fonts are derived lazily from the form's font, and
 * dispose releases every font and image this class created.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.editor.XFacesEditorPlugin;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.designer.domino.xsp.registry.PropertyDesignerExtension;
import com.ibm.designer.domino.xsp.util.XSPIconRegistry;
import com.ibm.xsp.registry.FacesProperty;

import java.util.List;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.w3c.dom.Element;

public class EventsLabelProvider implements ILabelProvider, IFontProvider 
{
    /**
     * Tag name used as the key for the generic data-source icon in the core namespace. It serves
     * both the data-event category and data sources that have no icon of their own.
     */
    private static final String DATA_SOURCE_TAG = "this.data";
    /**
     * Form that owns the tree. It supplies the base font, the display for new fonts, and the faces
     * registry used for event and icon lookups.
     */
    private EventsForm _form;
    /**
     * Created on first request by getBoldFont and released in dispose. It stays null if the form
     * font reports no font data.
     */
    private Font _boldFont;
    private Font _italicFont;
    private static final String EMPTY_IMG_PATH  = "icons/events/noEventScript.gif";
    private static final String NON_EMPTY_IMG_PATH  = "icons/events/eventScript.gif";
    private static final String MOUSE_EVENT_IMG_PATH  = "icons/events/mouseEvent.gif";
    private static final String KEY_EVENT_IMG_PATH  = "icons/events/keyEvent.gif";
    private static final String FOCUS_EVENT_IMG_PATH  = "icons/events/focusEvent.gif";
    private static final String SELECTCHANGE_EVENT_IMG_PATH  = "icons/events/selectChangeEvent.gif";
    private static final String PAGE_EVENT_IMG_PATH  = "icons/events/pageEvent.gif";
    private static final String GENERIC_EVENT_IMG_PATH  = "icons/events/genericEvent.gif";
    private static final String GENERIC_COMP_EVENT_IMG_PATH  = "icons/events/widget_child.png";
    

    /**
     * Each image is created when the provider is constructed, so every instance holds its own
     * copies, and dispose must release them. The nine fields match the nine paths above.
     */
    Image imageForNonEmptyEvent = XFacesEditorPlugin.getImageDescriptor( NON_EMPTY_IMG_PATH ).createImage();
    Image imageForEmptyEvent = XFacesEditorPlugin.getImageDescriptor( EMPTY_IMG_PATH).createImage();
    Image imageForMouseEvent = XFacesEditorPlugin.getImageDescriptor( MOUSE_EVENT_IMG_PATH).createImage();
    Image imageForKeyEvent = XFacesEditorPlugin.getImageDescriptor( KEY_EVENT_IMG_PATH).createImage();
    Image imageForFocusEvent = XFacesEditorPlugin.getImageDescriptor( FOCUS_EVENT_IMG_PATH).createImage();
    Image imageForSelectChangeEvent = XFacesEditorPlugin.getImageDescriptor( SELECTCHANGE_EVENT_IMG_PATH).createImage();
    Image imageForPageEvent = XFacesEditorPlugin.getImageDescriptor( PAGE_EVENT_IMG_PATH).createImage();
    Image imageForGenericEvent = XFacesEditorPlugin.getImageDescriptor( GENERIC_EVENT_IMG_PATH).createImage();
    Image imageForComponentGenericEvent = XFacesEditorPlugin.getImageDescriptor( GENERIC_COMP_EVENT_IMG_PATH).createImage();




    
    /**
     * Takes the form font's data, sets only the first entry to bold and builds a new font once;
     * later calls reuse it. Returns null when the form font reports no font data, and getFont
     * passes that null on so the viewer uses its default font.
     */
    public Font getBoldFont() {
        if( _boldFont == null ) {
            FontData[] fontData = _form.getFont().getFontData();
            if( fontData != null && fontData.length > 0 ) {
                fontData[0].setStyle( SWT.BOLD );
                _boldFont = new Font( _form.getDisplay(), fontData );
            }
        }
        return _boldFont;
    }
    /**
     * Uses the same lazy scheme as getBoldFont, but with the italic style; it is used for the New
     * Event... placeholder row.
     */
    public Font getItalicFont() {
        if( _italicFont == null ) {
            FontData[] fontData = _form.getFont().getFontData();
            if( fontData != null && fontData.length > 0 ) {
                fontData[0].setStyle( SWT.ITALIC );
                _italicFont = new Font( _form.getDisplay(), fontData );
            }
        }
        return _italicFont;
    }
    
    
    public EventsLabelProvider(EventsForm form) {
        _form = form;
    }
    
    /**
     * Picks an icon by node type; plain strings and unknown node types get no icon.
     */
    public Image getImage(Object element) {
        
        if(element instanceof String ) { 
            return null;
        }
        
        if( element instanceof EventsContentProvider.EventCategory ) {
            EventsContentProvider.EventCategory cat = (EventsContentProvider.EventCategory)element;
            
            if(  cat.category.equals( "mouse-event" ) ) {
                return imageForMouseEvent;
            }
            else if (  cat.category.equals( "focus-event" ) ) {
                return imageForFocusEvent;
            }
            else if (  cat.category.equals( "selected-event" ) || cat.category.equals( "change-event" )) {
                return imageForSelectChangeEvent;
            }
            else if (  cat.category.equals( "key-event" ) ) {
                return imageForKeyEvent;
            }
            else if (  cat.category.equals( "page-event" ) ) {
                return imageForPageEvent;
            }
            else if (  cat.category.equals( "data-event" ) ) {
                // This icon comes from the shared icon registry rather than from this class's own
                // images, so dispose does not release it.
                return XSPIconRegistry.getInstance().getSmallIcon(
                        new XPagesKey("http://www.ibm.com/xsp/core", DATA_SOURCE_TAG), false, null); 
            }
            else if (  cat.category.equals( "component-event" ) ) {
                return imageForComponentGenericEvent;
            }
            
     
            // Any category not named above falls back to the generic event icon.
            return imageForGenericEvent;
        }
        
        if( element instanceof EventsContentProvider.EventProperty ) {
            EventsContentProvider.EventProperty prop = (EventsContentProvider.EventProperty)element;
            FacesProperty property = prop.getFacesProperty();
            EventsModelHelper helper = new EventsModelHelper(prop.getElement(), _form.getFacesRegistry() );
            // An event counts as server-side when the element has a this.<eventName>
            // method-binding child, and as client-side when the events model finds an eventHandler
            // for it. Either one gives the filled script icon.
            boolean isServerEvent = null != helper.getMethodBindingHandlerForEvent(property.getName());
       		Element el = prop.getEventsModel().getEventHandler( property.getName() );
       		boolean isClientEvent =  el != null ;
       		
       		// The placeholder row for adding an event is recognised by its literal name and gets
       		// no icon. Other events with no handler of either kind show the empty script icon.
       		if(!isServerEvent && !isClientEvent) {
       			if(StringUtil.equals( property.getName(), "New Event..." )) {
       				return null;
       			}else {
       				return imageForEmptyEvent;
       			}
       		}else {
       			return imageForNonEmptyEvent;
       		}
            
        }
        
        if( element instanceof EventsContentProvider.DataSourceElement ) {
            EventsContentProvider.DataSourceElement dss = (EventsContentProvider.DataSourceElement)element;
            return getDataSourceImage(dss.getElement());
        }
        return null;
    }

    private Image getDataSourceImage(Element el ) {
        String tagName = el.getLocalName();
        // Check if we already have a icon
        Image image = XSPIconRegistry.getInstance().getSmallIcon(
                new XPagesKey("http://www.ibm.com/xsp/core", tagName), true, 
                _form.getFacesRegistry() );
        
        // If no its not a built in component we don't have it in the iconRegistry
        if ( null == image ){
            image = XSPIconRegistry.getInstance().getSmallIcon(
                    new XPagesKey("http://www.ibm.com/xsp/core", DATA_SOURCE_TAG), false, null); 
        }
        
        
        return image;
    }
    /**
     * Event rows show the property name. Deprecated properties are wrapped in the localized
     * obsolete format.
     */
    public String getText(Object element) {
        if( element instanceof EventsContentProvider.EventProperty ) {
            FacesProperty property = ((EventsContentProvider.EventProperty)element).getFacesProperty();
            String name = property.getName();
            PropertyDesignerExtension designerProps = DesignerExtensionUtil.getPropertyExtension(property);
            if(designerProps!=null && designerProps.isDeprecated()){
            	name=StringUtil.format(ResourceHandler.getString("EventsLabelProvider.0Obsolete"), new Object [] {name});
            }
            return name;
        }

        if( element instanceof EventsContentProvider.EventCategory ) {
            EventsContentProvider.EventCategory cat = (EventsContentProvider.EventCategory)element;
            return cat.label;
        }

        if( element instanceof EventsContentProvider.DataSourceElement ) {
            EventsContentProvider.DataSourceElement ds = (EventsContentProvider.DataSourceElement)element;
            List events  = ds.getEventsModel().getDataSourceEvents(ds.getElement());
            // When the events list is not empty, the format leaves a trailing space, which trim
            // removes. So a source named view1 with two events reads view1, and with none it reads
            // view1 followed by the localized no-events text. A null name becomes an empty string
            // first.
            return StringUtil.format("{0} {1}", new Object[] { StringUtil.getNonNullString(ds.getName()) , events.size() == 0 ?  ResourceHandler.getString("EventsLabelProvider.NoEvents") : "" }).trim();
        }
        
        // Any other node, such as a plain string, is labelled by its toString.
        return element.toString();
    }

    /**
     * Listeners are ignored; this provider never fires label change events.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * Releases every font and image created by this instance. The isDisposed checks make a second
     * call harmless.
     */
    public void dispose() {
        if(_boldFont!=null && !_boldFont.isDisposed()){
            _boldFont.dispose();
        }
        if(_italicFont!=null && !_italicFont.isDisposed()){
            _italicFont.dispose();
        }
        if( imageForEmptyEvent != null && !imageForEmptyEvent.isDisposed() ) {
            imageForEmptyEvent.dispose();
        }
        if( imageForNonEmptyEvent != null && !imageForNonEmptyEvent.isDisposed() ) {
            imageForNonEmptyEvent.dispose();
        }
        if( imageForMouseEvent != null && !imageForMouseEvent.isDisposed() ) {
            imageForMouseEvent.dispose();
        }
        if( imageForKeyEvent != null && !imageForKeyEvent.isDisposed() ) {
            imageForKeyEvent.dispose();
        }
        if( imageForFocusEvent != null && !imageForFocusEvent.isDisposed() ) {
            imageForFocusEvent.dispose();
        }
        if( imageForSelectChangeEvent != null && !imageForSelectChangeEvent.isDisposed() ) {
            imageForSelectChangeEvent.dispose();
        }
        if( imageForPageEvent != null && !imageForPageEvent.isDisposed() ) {
            imageForPageEvent.dispose();
        }
        if( imageForGenericEvent != null && !imageForGenericEvent.isDisposed() ) {
            imageForGenericEvent.dispose();
        }
        if( imageForComponentGenericEvent != null && !imageForComponentGenericEvent.isDisposed() ) {
        	imageForComponentGenericEvent.dispose();
        }
    }

    /**
     * Returning false means a property change alone never makes the viewer ask this provider for a
     * new label.
     */
    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
    
    /**
     * Categories are bold and the New Event... placeholder is italic. Returning null leaves every
     * other row in the viewer's default font.
     */
    public Font getFont(Object element) {
        if( element instanceof EventsContentProvider.EventCategory ) {
            return getBoldFont();
        }
        if( element instanceof EventsContentProvider.EventProperty ) {
            FacesProperty property = ((EventsContentProvider.EventProperty)element).getFacesProperty();
            if(StringUtil.equals( property.getName(), "New Event..." )) {
                return getItalicFont();
            }
        }
        return null;
    }


}
