/*
 * Fills the public static String fields of a message class from a resource bundle, using each
 * field's name as its key.
 */
package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.Logger;

public class ResourceBundleUtil
{
	private final static Logger logger = Logger.getLogger(LogMessages.class.getPackage().getName());

    public static void initializeMessages(final String bundleName, Class<?> clazz)
    {
        // getBundle throws MissingResourceException when the bundle is absent. It is not caught
        // here, so it fails the calling class's static initialization.
        ResourceBundle resourceBundle = ResourceBundle.getBundle (bundleName);

        // initialize fields
        final Field[] fields = clazz.getFields();
        for (final Field field : fields)
        {
            final String fieldName = field.getName();
            String fieldValue = null;
        
            try
            {
            	fieldValue = resourceBundle.getString (fieldName);
            }
            catch (Exception e)
            {
            	// A missing key yields a visible placeholder, e.g. err_loadingOrgTreeProps (error
            	// retrieving bundle value), instead of leaving the field null.
            	fieldValue = fieldName + " (error retrieving bundle value)";
            }
            
            if (null != fieldValue)
            {
                try
                {
                	// The null target works only for static fields. An instance field or a
                	// non-String public field makes set throw, which is logged and skipped.
                	field.set(null, fieldValue);
                }
                catch (Exception e)
                {
                	logger.warning(MessageFormat.format("Failed to set field [{0}] to value [{1}]", fieldName, fieldValue));
                }            
            }
            else
            {
            	logger.warning(MessageFormat.format("No resource key found for field ", fieldName));
            }
        }
    }
}
