/*
 * Loads NLS message bundles and then lets plug-in supplied NLS subclasses override single
 * messages. initializeMessages first fills the target class's fields through NLS, then walks each
 * custom NLS object held by UiPlugin. For each object it scans the class for public static
 * non-final fields whose names encode a bundle name and a target field name separated by '$'.
 * Matching values are copied by reflection into the target class's static field. A failure on one
 * field is logged and skipped, so the remaining overrides still apply.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

public class RtcMessages extends NLS {

    private static char CLAZZ_NAME_SEPARATOR = '$';

    /**
     * Underscores in a field's prefix become dots before it is compared with the bundle name; e.g.
     * field com_x_msgs$title with bundle com.x.msgs overrides the field title.
     */
    private static char BUNDLE_NAME_SEPARATOR_OLD = '.', BUNDLE_NAME_SEPARATOR_NEW = '_';

    private final static Logger _logger = Logger.getLogger(RtcMessages.class.getPackage().getName());
    
    public static void initializeMessages(String bundleName, Class<?> clazz) {
        // Must run first: the standard load assigns every message field, so running it afterwards
        // would overwrite the custom values.
        NLS.initializeMessages(bundleName, clazz);
        initializeCustomMessages(bundleName, clazz);
    }
    
    protected static void initializeCustomMessages(String bundleName, Class<?> clazz) {
        // A null list means no overrides; each element contributes only its runtime class, not its
        // instance.
        final ArrayList customMessages = UiPlugin.getDefault().getCustomMessages();
        if( customMessages != null ) {
            for( int i = 0; i < customMessages.size(); i++ ) {
                setCustomMessages( clazz, ((NLS)customMessages.get(i)).getClass(), bundleName ); 
            } 
        }
    }
    
    private static void setCustomMessages(Class<?> resourceClass, Class<?> customResourceClass, String bundleName) {
        
        final boolean debugEnabled = _logger.isLoggable( Level.FINE );
        // Gates the warning-level messages below.
        final boolean traceEnabled = _logger.isLoggable( Level.WARNING );
        
        // Declared outside the loop so the catch blocks can report which field failed.
        String customName = "";
        String resourceName = "";
        
        final Field[] fields = customResourceClass.getDeclaredFields();        
        for (int i = 0; i < fields.length; i++) {
            try {
                final Field field = fields[i];
                // only public static fields that are not final
                if ((field.getModifiers() & (Modifier.PUBLIC | Modifier.STATIC | Modifier.FINAL)) == (Modifier.PUBLIC | Modifier.STATIC)) {
                    customName = field.getName();
                    final int fieldIndex = customName.indexOf( CLAZZ_NAME_SEPARATOR );
                    // Fields without a '$' are not overrides and are skipped.
                    if( fieldIndex != -1 && fieldIndex < customName.length() ) {
                        final String customClazzName = customName.substring( 0, fieldIndex ).replace( BUNDLE_NAME_SEPARATOR_NEW, BUNDLE_NAME_SEPARATOR_OLD );
                        if( customClazzName.equals( bundleName ) ) {
                            resourceName = customName.substring( fieldIndex + 1 );
                            // A target field missing from resourceClass makes this throw
                            // NoSuchFieldException, reported below together with the bundle name.
                            final Field resourceField =  resourceClass.getDeclaredField( resourceName );
                            if( resourceField != null ) {
                                // Both fields are static, so the receiver arguments are ignored;
                                // the custom field's value is written into the same-named field of
                                // resourceClass.
                                resourceField.set( null, field.get(String.class) );
                                if( debugEnabled ) {
                                    _logger.fine( LogMessages.RtcMessages_2 + customName );
                                }
                            }
                            else {
                                // no field in the main message bundle..
                                if( traceEnabled ) { 
                                    _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_3, customName));
                                }
                            }
                        }
                    }
                }
            } catch (IllegalAccessException e) {
                if( traceEnabled ) { 
                    _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_4, customName));
                }
            } catch (NoSuchFieldException e) {
                if( traceEnabled ) {
                    _logger.log(Level.WARNING, NLS.bind(LogMessages.warn_RtcMessages_5, resourceName, bundleName));
                }
            } catch (Exception e) {
                // Catches other reflection failures, such as a value whose type does not fit the
                // target field, and adds the exception message at FINE.
                if( traceEnabled ) {
                    _logger.warning(NLS.bind(LogMessages.warn_RtcMessages_8, customName));
                }
                if( debugEnabled ) {
                    _logger.fine( e.getMessage() );
                }
            }
        }
    }


    

}
