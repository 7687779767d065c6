package com.ibm.collaboration.realtime.ui.managedprefs;

import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.rcp.managedsettings.ManagedSettings;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Scoped preference store that honours managed settings. When the store context is a
 * ManagedSettingsScope, locked preferences are not changed, their current value is
 * reported as the default, and input widgets bound to them can be disabled.
 * <dl>
 * <dt><b>Preconditions:</b></dt>
 * <dd>
 *  	1. The qualifier of the node for which this preference store is associated <br/>
 *  	2. Any preference that you want to manage in the Properties dialog <br/>
 *  	3. The form input selectable UI control <br/>
 * </dd>
 *<dt><b>Sample Code:</b></dt>
 *<dd>
 * <pre>
 * 		final Text t2 = new Text(comp, SWT.SINGLE | SWT.BORDER);
 * 		t2.setEditable(ieps.setEditable(t2, inputKey));
 *</pre>
 *</dd>
 *</dl>
 */
public class ManagedPreferenceStore extends ScopedPreferenceStore {

    /** Default value for non-existent boolean preferences */
    public static final boolean BOOLEAN_DEFAULT_DEFAULT = false;
    /** Default value for non-existent double preferences */
    public static final double DOUBLE_DEFAULT_DEFAULT = 0.0;
    /** Default value for non-existent float preferences */
    public static final float FLOAT_DEFAULT_DEFAULT = 0.0f;
    /** Default value for non-existent int preferences */
    public static final int INT_DEFAULT_DEFAULT = 0;
    /** Default value for non-existent long preferences */
    public static final long LONG_DEFAULT_DEFAULT = 0L;
    /** Default value for non-existent string preferences */
    public static final String STRING_DEFAULT_DEFAULT = ""; //$NON-NLS-1$

    /** Boolean value representing true in the managed settings preference store*/
    public static final String TRUE = "true"; //$NON-NLS-1$
    /** Boolean value representing false in the managed settings preference store*/
    public static final String FALSE = "false"; //$NON-NLS-1$

    private static final Logger logger =  Logger.getLogger(ManagedPreferenceStore.class.getPackage().getName());
    private final IScopeContext storeContext;
    private final String nodeQualifier;
    /**
     * Fixed at construction; every managed-settings branch depends only on the context's type.
     */
    private final boolean isManagedSettingsScope;
    
    /**
     * @return the storeContext
     */
    public IScopeContext getStoreContext() {
		return storeContext;
	}

	/**
	 * @return the nodeQualifier
	 */
	public String getNodeQualifier() {
		return nodeQualifier;
	}

	/**
     * Constructor
     * @param context should be a ManagedSettingsScope context if managed settings is desired.
     * @param qualifier is the qualifier of the preference node
     */
    public ManagedPreferenceStore(final IScopeContext context, final String qualifier) {
    	super(context, qualifier);
    	storeContext = context;
        nodeQualifier = qualifier;
        isManagedSettingsScope = storeContext instanceof ManagedSettingsScope;
    }

	/**
     * Constructor
     * @param context should be a ManagedSettingsScope context if managed settings is desired.
     * @param qualifier is the qualifier of the preference node
     * @param defaultPreferencesPath  
     */
    public ManagedPreferenceStore(final IScopeContext context, final String qualifier, final String defaultPreferencesPath) {
    	super(context, qualifier, defaultPreferencesPath);
    	storeContext = context;
        nodeQualifier = qualifier;
        isManagedSettingsScope = storeContext instanceof ManagedSettingsScope;
    }

	/**
     * Runs the managed settings update process to check for new settings,
     * if this store is backed by a managed settings scope.
     * @param skipMsg passed on to the managed settings update
     * @param updateSynchronously passed on to the managed settings update
     */
	public void sync(final boolean skipMsg, final boolean updateSynchronously) {
		// Does nothing unless the store is backed by a ManagedSettingsScope.
		if (isManagedSettingsScope) {
			ManagedSettings.runUpdate(skipMsg, updateSynchronously);
		} 
	}

	/**
     * 
     * @param wdgt - widget to act upon, checked to be valid
     * @param key - preference to check to set the enablement of a user-input widget
     * @return true if enabled, and false if disabled
     */
    public boolean setEditable(final Widget wdgt, final String key) {
        return setEditable(wdgt, nodeQualifier, key);
    }

	/**
     * 
     * @param wdgt - widget to act upon, checked to be valid
     * @param qualifier - node qualifier for the preference
     * @param key - preference to check to set the enablement of a user-input widget
     * @return true if enabled, and false if disabled
     */
    public boolean setEditable(final Widget wdgt, final String qualifier, final String key) {
        // enabled unless the setting turns out to be locked
        boolean enableUiWidget = true;
        // only act on a live widget
        if (wdgt != null && !wdgt.isDisposed()) {
            // compute the status of the user setting first
            enableUiWidget = isEditable(qualifier, key);
            // Only disables a widget, never re-enables one. Callers apply the returned flag
            // themselves, as in the class sample. Widgets other than Control, MenuItem and
            // ToolItem are left untouched. A null or disposed widget yields true.
            if (!enableUiWidget) {
                if (wdgt instanceof Control) {
                    ((Control) wdgt).setEnabled(enableUiWidget);
                } else if (wdgt instanceof MenuItem) {
                    ((MenuItem) wdgt).setEnabled(enableUiWidget);
                } else if (wdgt instanceof ToolItem) {
                    ((ToolItem) wdgt).setEnabled(enableUiWidget);
                }
            }
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.IsUiControlEnabled, new String[] { wdgt.toString(), key });
            }

        }// end if

        return enableUiWidget;
    }

    /**
     * Outside a managed scope nothing is checked or disabled.
     */
    public void setEditable(final Map<Control, String> usrMap) {
        if (isManagedSettingsScope) {
            for (Map.Entry<Control, String> e: usrMap.entrySet()) {
                setEditable(e.getKey(), e.getValue());
            }// end for
        }// end if
    }
    
    public void setEditable(final List<UIPreferencePair> usrState) {
        if (isManagedSettingsScope) {
            for (UIPreferencePair e: usrState) {
                setEditable(e.getInputWidget(), e.getPreferenceKey());
            }// end for
        }// end if
    }

	/**
     * Checks whether a preference is editable by the user in the context of the default node qualifier
     * @param prefId The bundle/preference ID of interest
     * @return true if the preference can be edited in the UI.
     */
    public boolean isEditable(final String prefId) {
        return isEditable(nodeQualifier, prefId);
    }

	/**
     * Checks whether a preference is editable by the user.
     * @param qualifier node qualifier for the preference
     * @param prefId The bundle/preference ID of interest
     * @return true if the preference can be edited in the UI.
     */
    public boolean isEditable(final String qualifier, final String prefId) {
        // Outside a managed scope every preference counts as editable. Inside one, the preference
        // must pass isPubSettings and must not be read-only. The non-short-circuit & means
        // isReadOnly is queried even when the first test fails.
        boolean isSettingValueEditable = true;
        // whether the preference is a public setting; under managed settings only these can be edited
        boolean prefStoreTypeIsInternal = InternalPrefSettings.isPubSettings(prefId);
        if (isManagedSettingsScope) {
            // the preference setting is editable and qualifies as public UI-only setting
            isSettingValueEditable = prefStoreTypeIsInternal & !((ManagedSettingsScope) storeContext).isReadOnly(qualifier, prefId);
        }// end if
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.IsSettingEditable2, new String[] { prefId, qualifier, String.valueOf(isSettingValueEditable) });
        }
        return isSettingValueEditable;
    }

    @Override
    public void setToDefault(String name) {
        // A locked preference is left as it is; the attempt is only logged.
        if (isEditable(name)) {
            super.setToDefault(name);
        } else {
            if (logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, LogMessages.warn_CannotSetToDefaultAsSettingIsLocked, name);
            }
        }
    }

    @Override
    public boolean getDefaultBoolean(String name) {
        // For a locked preference the current value is reported as the default, so restoring
        // defaults leaves the locked value in place. The same applies to the other getDefault
        // methods.
        return isEditable(name) ? super.getDefaultBoolean(name) : super.getBoolean(name);
    }

    @Override
    public double getDefaultDouble(String name) {
        return isEditable(name) ? super.getDefaultDouble(name) : super.getDouble(name);
    }

    @Override
    public float getDefaultFloat(String name) {
        return isEditable(name) ? super.getDefaultFloat(name) : super.getFloat(name);
    }

    @Override
    public int getDefaultInt(String name) {
        return isEditable(name) ? super.getDefaultInt(name) : super.getInt(name);
    }

    @Override
    public long getDefaultLong(String name) {
        return isEditable(name) ? super.getDefaultLong(name) : super.getLong(name);
    }

    @Override
    public String getDefaultString(String name) {
        return isEditable(name) ? super.getDefaultString(name) : super.getString(name);
    }

    @Override
    public void putValue(String name, String value) {
        // A locked preference is never written. The stored node value is read directly: an equal
        // value logs at FINE, any other at WARNING. A missing key is compared as the empty string.
        if (isEditable(name)) {
            super.putValue(name, value);
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.get(name, STRING_DEFAULT_DEFAULT).equals(value)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, value });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, value });
                }
            } // end else

        }// end else
    }

    @Override
    public void setValue(String name, boolean value) {
        // ScopedPreferenceStore does not keep a value equal to the default in the node. The
        // default is changed briefly so the value is stored explicitly, then put back. For
        // example, with default false, setting false makes the default true, stores false, and
        // restores false.
        if (isEditable(name)) {
            boolean defValue = getDefaultBoolean(name);
            if (defValue == value) {
                super.setDefault(name, !value);
            }
            super.setValue(name, value);
            if (defValue == value) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.getBoolean(name, BOOLEAN_DEFAULT_DEFAULT) == value) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, Boolean.toString(value) });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, Boolean.toString(value) });
                }
            }// end else
        }
    }

    @Override
    public void setValue(String name, double value) {
        if (isEditable(name)) {
            double defValue = getDefaultDouble(name);
            if (defValue == value) {
                // The same default swap as for boolean. With default 0, setting 0 makes the
                // default 1, stores 0, and restores 0.
                super.setDefault(name, defValue + 1);
            }
            super.setValue(name, value);
            if (defValue == value) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.getDouble(name, DOUBLE_DEFAULT_DEFAULT) == value) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, Double.toString(value) });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, Double.toString(value) });
                }
            }// end else
        }
    }

    @Override
    public void setValue(String name, float value) {
        if (isEditable(name)) {
            float defValue = getDefaultFloat(name);
            if (defValue == value) {
                // The same default swap as for boolean; the default is moved to defValue + 1 for
                // the write.
                super.setDefault(name, defValue + 1);
            }
            super.setValue(name, value);
            if (defValue == value) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.getFloat(name, FLOAT_DEFAULT_DEFAULT) == value) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, Float.toString(value) });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, Float.toString(value) });
                }
            }// end else
        }
    }

    @Override
    public void setValue(String name, int value) {
        if (isEditable(name)) {
            int defValue = getDefaultInt(name);
            if (defValue == value) {
                // The same default swap as for boolean. For Integer.MAX_VALUE, defValue + 1 wraps
                // to Integer.MIN_VALUE, which still differs from the value.
                super.setDefault(name, defValue + 1);
            }
            super.setValue(name, value);
            if (defValue == value) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.getInt(name, INT_DEFAULT_DEFAULT) == value) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, Integer.toString(value) });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, Integer.toString(value) });
                }
            }// end else
        }
    }

    @Override
    public void setValue(String name, long value) {
        if (isEditable(name)) {
            long defValue = getDefaultLong(name);
            if (defValue == value) {
                // The same default swap as for boolean. Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE
                // and still differs.
                super.setDefault(name, defValue + 1);
            }
            super.setValue(name, value);
            if (defValue == value) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.getLong(name, LONG_DEFAULT_DEFAULT) == value) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, Long.toString(value) });
                }
            }// end if
            else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, Long.toString(value) });
                }
            }// end else
        }
    }

    @Override
    public void setValue(String name, String value) {
        if (isEditable(name)) {
            String defValue = getDefaultString(name);
            if (defValue.equals(value)) {
                // Appending "1" always gives a longer string, so the temporary default never
                // equals the value being stored.
                super.setDefault(name, defValue + "1"); //$NON-NLS-1$
            }
            super.setValue(name, value);
            if (defValue.equals(value)) {
                super.setDefault(name, defValue);
            }
        } else {
            // check if still set to the same value
            IEclipsePreferences prefs = storeContext.getNode(nodeQualifier);
            if (prefs != null && prefs.get(name, STRING_DEFAULT_DEFAULT).equals(value)) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.SettingIsLockedOk, new String[] { name, value });
                }
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[] { name, value });
                }
            }
        }
    }

	/**
	 * Only newValue is converted, and only exact, case-sensitive "true" or "false" strings become
	 * Boolean. Other strings and oldValue are passed on unchanged.
	 */
	@Override
	public void firePropertyChangeEvent(String name, Object oldValue, Object newValue) {
		/** PropertyChangeEvents should convert the boolean types to Java object boolean values, not keep them as strings.
		 */
		if ((newValue != null) && (newValue instanceof String)) {
			
		    String newValVal = (String)newValue;
		    if(newValVal.equals(TRUE)) {
		        newValue = Boolean.TRUE;
		    } else if (newValVal.equals(FALSE)) {
		        newValue = Boolean.FALSE;
		    }
		}// endif
		super.firePropertyChangeEvent(name, oldValue, newValue);
	}// end method


}// end ManagedPreferenceStore
