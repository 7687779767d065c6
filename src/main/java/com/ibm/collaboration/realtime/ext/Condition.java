package com.ibm.collaboration.realtime.ext;

import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Condition.  A set of conditions that must be met or not met for an extension 
 * to load.
 * 
 * A Condition is identified by an 'id' and contains {@link Pref}s and 
 * {@link Property}s.  
 * The properties "isStandalone" and "isNotes" are special and are evaluated
 * from the platform rather than from a system property.
 * 
 * e.g.
 *   <condition id="conditionFFPref" type="or">
 *      <property name="isStandalone" type="notEquals" value="true"/>
 *      <property name="-DmyProperty" type="existential"/>
 *      <pref qualifier="com.ibm.collaboration.mac" name="SUT.Instant Share" 
 *            value="true" type="equals"/>
 *   </condition> 
 *      
 */
public class Condition {
    
    // elements / attrs
    //  condition
    public static final String CONDITION_ELMT = "condition";

    // conditions/condition
    public static final String PREF_ELMT = "pref";
    public static final String PROP_ELMT = "property";

    // condition/*
    public static final String TYPE_OR = "or";
    public static final String TYPE_AND = "and";
    public static final String PREF_TYPE_EQUALS = "equals";
    public static final String PREF_TYPE_NOT_EQUALS = "notEquals";
    public static final String PREF_TYPE_EXISTENTIAL = "existential";

    /**
     * With no "type" attribute a condition defaults to "and". Any value other than "and" or "or"
     * makes isMet fall through to the result of the prefs loop alone.
     */
    private String type = TYPE_AND;
    private ArrayList<Pref> prefs;
    private ArrayList<Property> props;
    private final String id;
    
    public Condition(IConfigurationElement element) {
        // The id may be null if the attribute is absent; nothing here checks it.
        this.id = element.getAttribute("id"); 
        String type = element.getAttribute("type"); 
        if (type != null) {
            this.type = type;
        }
        
        processCondition(element);
    }
    
    /*
     * Process a condition element.
     * <condition>
     *    <pref qualifier="" name="" value=""/>
     *    <property name="" value=""/>
     * </condition>
     */
    private void processCondition(IConfigurationElement element) {
        // Child elements other than pref and property are ignored without error.
        IConfigurationElement prefChildren[] = element.getChildren();
        for (int i = 0; i < prefChildren.length; i++) {
            IConfigurationElement child = prefChildren[i];
            
            if (PREF_ELMT.equals(child.getName())) {
                Pref pref = new Pref(child);
                getPrefs().add(pref);
            }
            else if (PROP_ELMT.equals(child.getName())) {
                Property prop = new Property(child);
                getProperties().add(prop);
            }
        }
    }
    
    public String getId() {
        return id;
    }

    /**
     * @return Returns the prefs.
     */
    private List<Pref> getPrefs() {
        if (prefs == null) {
            prefs = new ArrayList<Pref>();
        }

        return prefs;
    }
    
    private List<Property> getProperties() {
        if (props == null) {
            props = new ArrayList<Property> ();
        }
        return props;
    }
    
    /**
     * Determine if this Condition is met.
     * 
     * A Condition is met if ALL its Prefs OR Properties are met (when type is 
     * 'and') or if ANY of its Prefs OR Properties are met (when type is 'or').
     *  
     * @return boolean - true if this condition is met.
     */
    public boolean isMet() {
        
        // Starts true, so a condition with no prefs and no properties is met. With only
        // properties, "or" still evaluates the property loop.
        boolean met = true; // used to break early

        if (prefs != null) {
            for (Iterator<Pref> iter = prefs.iterator(); iter.hasNext();) {
                Pref pref = iter.next();

                if (!pref.isMet()) {
                    met = false;
                    // For "and", one unmet pref decides the result, so the rest are not evaluated.
                    if (type.equals(TYPE_AND)) {
                        break;
                    }
                } else {
                    met = true;
                    // For "or", the first met pref decides the result; prefs after it are not
                    // evaluated.
                    if (type.equals(TYPE_OR)) {
                        break;
                    }
                }
            }   
        }
        
        if (props != null) {
            // Properties are checked only while the outcome is still open: "and" only if all prefs
            // passed, and "or" only if no pref passed.
            if (type.equals(TYPE_AND) && met) {
                for (Iterator<Property> iter = props.iterator(); iter.hasNext();) {
                    Property prop = iter.next();
                    if (prop.isMet()) {
                        continue;
                    }
                    // Any unmet property fails an "and" condition at once.
                    return false;
                }
            } else if (type.equals(TYPE_OR) && (!met || prefs == null)) {
                met = false;
                for (Iterator<Property> iter = props.iterator(); iter.hasNext();) {
                    Property prop = iter.next();
                    if (prop.isMet()) {
                        met = true;
                        break;
                    }
                }
            }
        }

        return met;
    }

    private class Pref {
        String qualifier;
        String name;
        String value;
        String type = PREF_TYPE_EQUALS;

        Pref(IConfigurationElement element) {    
            qualifier = element.getAttribute("qualifier");
            name = element.getAttribute("name");
            value = element.getAttribute("value");
            // A pref with no type attribute keeps the default "equals".
            String attrType = element.getAttribute("type");
            if (attrType != null) {
                type = attrType;
            }
        }

        boolean isMet() {
            boolean met = false;

            // get the actual value defined for this qualifier, name
            String actualValue = 
                Platform.getPreferencesService().getString(qualifier, name, null, null); 

            // example: '<pref qualifier="com.ibm.collaboration.mac" name="SUT.Chat_meeting" 
            //                 value="org.eclipse.collaboration.timcore" type="equals"/>
            // 'org.eclipse.collaboration.timcore' is the expected value - meaning the extension 
            // that should be loaded if the SUT Preference 'SUT.Chat_meeting' is set to this 
            // value 'org.eclipse.collaboration.timcore'
            if (PREF_TYPE_EQUALS.equals(type)) {
                // The comparison ignores case; a null actual value never equals, so a missing
                // preference fails "equals".
                if ((value!=null) && value.equalsIgnoreCase(actualValue)) {
                    met = true;
                }
            } else if (PREF_TYPE_NOT_EQUALS.equals(type)) {
                // A missing preference counts as not equal, so "notEquals" is met when the
                // preference is unset, but never when the expected value itself is absent.
                if ((value!=null) && !value.equalsIgnoreCase(actualValue)) {
                    met = true;
                }
            } else if (PREF_TYPE_EXISTENTIAL.equals(type) && actualValue!=null) {
                // if this preference exists
                met = true;
            }

            return met;
        }
    }
    
    private class Property {
        String name;
        String value;
        String type = PREF_TYPE_EQUALS;
        
        final static String isStandalone = "isStandalone";
        final static String isNotes = "isNotes"; 

        Property(IConfigurationElement element) {
            name = element.getAttribute("name");
            value = element.getAttribute("value");
            // As with Pref, a missing type attribute keeps the default "equals".
            String attrType = element.getAttribute("type");
            if (attrType != null) {
                type = attrType;
            }
        }
        
        boolean isMet() {
            boolean met = false;
            
            // The names are matched without regard to case, so "ISNOTES" also reads the platform
            // flag.
            if (isStandalone.equalsIgnoreCase(name)) {
                met = isMet(String.valueOf(PlatformUtil.isStandalone()));
            } else if (isNotes.equalsIgnoreCase(name)) {
                met = isMet(String.valueOf(PlatformUtil.isNotes()));
            } else if ((name.toLowerCase()).startsWith("-d")) {
                // If the system property is unset, actualValue is null: "existential" then fails
                // and "notEquals" passes.
                met = isMet(System.getProperty(name.substring(2)));
            }
            
            return met;
        }
        
        boolean isMet(String actualValue) {
            boolean met = false; 
            
            // example: '<property name="isStandalone" value="true" type="equals"/>
            // value is the expected value of the property, 'isStandalone' (the 
            // name of the property).  type is how the value is compared to the 
            // actual value.
            //
            // e.g. 
            //  - if the actualValue is 'false' and value is 'true' then the 
            //   condition is not met because actual is not equal to expected
            //  - if type is 'notEquals' then we are checking that values are not 
            //   the same
            //
            // name="-dmyProperty" value="value" 
            //  - if name starts with '-d', the property obtained for the leading
            //    -d value, ie -Dvalue.
            //    if <code>-DmyProperty=value</code>
            if (PREF_TYPE_EQUALS.equals(type)) {
                if ((value != null) && value.equalsIgnoreCase(actualValue)) {
                    met = true;
                }
            } else if (PREF_TYPE_NOT_EQUALS.equals(type)) {
                if ((value != null) && !value.equalsIgnoreCase(actualValue)) {
                    met = true;
                }
            } else if (PREF_TYPE_EXISTENTIAL.equals(type) && actualValue != null) {
                
                // example: <property name="isStandalone"/>
                // if actual value of property (name, in this example isStandalone) is not null,
                // then we consider the condition met.
                
                //for example, we may want to check if a java system property such as -DmyProperty exists 
                //Condition id="myCondition">
                // <property name="-DmyProperty" type="existential"/>
                //</condition>
          
                met = true;
            }
            
            return met;
        }
    }
}
