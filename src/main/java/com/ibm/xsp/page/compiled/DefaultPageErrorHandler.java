/*
 * Error handler whose every callback builds a localized message from its arguments and throws
 * FacesPageException, so none of them returns normally. Values shown in messages go through
 * exPrintable. It turns null into the text "null" and, when toString itself throws, falls back to
 * the class name followed by "@???", so a throwing toString does not replace the intended error.
 */
package com.ibm.xsp.page.compiled;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.binding.PropertyMap;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.page.FacesPageException;

/**
 * Default implementation that is used when no other page error handler is set. 
 */
public class DefaultPageErrorHandler extends PageErrorHandler {
    
    private static String exPrintable(Object value) {
        String toStr = null;
        if ( null == value ) {
            toStr = "" + null;  
        } else {
            // Catches only Exception; an Error thrown from toString still propagates.
            try {
                toStr = value.toString();
            } catch( Exception e ) {
                toStr = value.getClass().getName() + "@???";
            }
        }
        return toStr;
    }

    public void handleCollectionProperty(Object collection, String property, Object itemAdd, Class<?> objectClass, Class<?> collectionClass) {
        final String msg = ResourceHandler.getString("AbstractCompiledPage.Couldnotaddthevalue0tothecollecti");
        // The item and the collection go through exPrintable; the property name is inserted as is.
        throw new FacesPageException(StringUtil.format(msg, new Object[]{exPrintable(itemAdd), property, exPrintable(collection)}));
    }

    public void handleCompositeComponentNotAvailable(String library, String tag) {
        final String msg = ResourceHandler.getString("AbstractCompiledPage.Thelibrary0couldnotcreatethecompo");
        throw new FacesPageException( StringUtil.format(msg, library, tag) );
    }

    public void handleContainerUncreatable(PropertyMap container, String property, Class<?> instanceClass) {
        final String msg = ResourceHandler.getString("AbstractCompiledPage.Cannotcreateaninstanceoftheclass0");
        // instanceClass must be non-null because its name is read directly.
        throw new FacesPageException( StringUtil.format(msg, new Object[]{instanceClass.getName(), property}) );
    }

    public void handleContainerUnexpected(PropertyMap container, String property, Object unsupportedValue, Class<?> containerClass) {
        final String msg = ResourceHandler.getString("AbstractCompiledPage.Thevalueoftheproperty0wasexpected");
        // Both containerClass and unsupportedValue must be non-null, since their class names are
        // read directly; only the value itself goes through exPrintable.
        throw new FacesPageException( StringUtil.format(msg, new Object[]{property,containerClass.getName(),unsupportedValue.getClass().getName(),exPrintable(unsupportedValue)}) );
    }

    public void handleMapProperty(Object map, String property, String key, Object value, Class<?> valueClass, Class<?> mapClass) {
        final String msg = ResourceHandler.getString("AbstractCompiledPage.Couldnotaddanentrytothemappropert");
        throw new FacesPageException( StringUtil.format(msg, new Object[]{property, exPrintable(map), key, exPrintable(value)}) );
    }
}
