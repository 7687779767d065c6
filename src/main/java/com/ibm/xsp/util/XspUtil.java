package com.ibm.xsp.util;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.CoreLogger;
import com.ibm.xsp.core.ResourceHandler;

/**
 * Static methods that help determine whether current XPages application has development mode enabled.
 * <p>
 * Development mode is off by default. It can be enabled with either the xsp.extlib.dvlp platform property
 * or JVM option -Dxsp.extlib.dvlp=true
 * </p>
 */
public class XspUtil {
    public static String PROP_DVLPMODE = "xsp.extlib.dvlp";

    /**
     * Written without synchronization by setDevelopmentMode; other threads may see the change
     * late.
     */
    private static boolean DVLP_MODE = false;

    static {
        try {
            // The platform property wins; the JVM system property is read only when it is empty.
            String v = Platform.getInstance().getProperty(PROP_DVLPMODE);
            if (StringUtil.isEmpty(v)) {
                v = System.getProperty(PROP_DVLPMODE); //$NON-NLS-1$
            }
            if (StringUtil.isNotEmpty(v)) {
                // Only "true" or "1" enable it, compared exactly, so "TRUE" leaves it off.
                if (StringUtil.equals(v, "true") || StringUtil.equals(v, "1")) { //$NON-NLS-1$
                    DVLP_MODE = true;
                }
            }
        } catch (Throwable t) {
            DVLP_MODE = false;
        }
        
        if (DVLP_MODE && CoreLogger.CORE.isInfoEnabled()) {
            CoreLogger.CORE.info(ResourceHandler.getLoggingString("info.XspUtil.XPagesRunningInDevMode")); //$NON-NLS-1$
        }
    }

    /**
     * Returns true if XPages is running in development mode, and false otherwise.
     * <p>
     * The default is false (production mode)
     * </p>
     * 
     * @return true for development mode on
     */
    public static final boolean isDevelopmentMode() {
        return DVLP_MODE;
    }
    
    /**
     * Sets whether XPages is running in development mode.
     * 
     * @param dvlp true for development mode, false for production mode
     */
    public static final void setDevelopmentMode(boolean dvlp) {
        DVLP_MODE = dvlp;
    }
}
