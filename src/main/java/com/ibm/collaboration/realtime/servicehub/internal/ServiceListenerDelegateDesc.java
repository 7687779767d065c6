package com.ibm.collaboration.realtime.servicehub.internal;

import com.ibm.collaboration.realtime.core.strings.LogMessages;
import com.ibm.collaboration.realtime.ext.Condition;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * Represents metadata about a registered listener delegate. This allows for
 * classes/plugins that register as such listeners to decide whether they need
 * the designated event being propagated.
 * <p>The extension can also specify a service-level condition and one (or more)
 * loadRules. See the LoadRule class for additional information.
 * <p>If LoadRules are defined, the loading of the delegate object will be 
 * deferred until at least one of the loadRules is matched. The LoadRule will
 * be evaluated in the defined order. Once a matching rule is found, evaluation
 * of additional load rules will not be performed.
 */
public abstract class ServiceListenerDelegateDesc
{
    private static final Logger logger = Logger.getLogger(ServiceListenerDelegateDescMgr.class.getPackage().getName());
    private static final String ANY_TYPE_WILDCARD = "*";

    protected final IConfigurationElement  configElmt;
    protected String                       clazz;
    protected String                       bundleId ;
    protected Object                       svcListener; // Object cached when it is loaded & instantiated
    protected LoadRule[]                   loadRules;
    private ArrayList<Condition>           conditions;
    private HashMap<LoadRule, List<Condition>> conditionsByLoadRule;
    
    public ServiceListenerDelegateDesc(IConfigurationElement element)
    {
        this.configElmt = element;
        clazz           = element.getAttribute("class");
        bundleId        = element.getDeclaringExtension().getNamespaceIdentifier();
        
        // Service Level Condition Processing
        IConfigurationElement[] conditionsElmts = element.getChildren("condition");
        if (conditionsElmts != null && conditionsElmts.length > 0) {
            processConditions(conditionsElmts);
        }
        
        // LoadRule processing
        IConfigurationElement[] loadRuleElmts = element.getChildren("loadRule");
        // One LoadRule per loadRule child, in declaration order, which is the order getLoadRule()
        // tries them; no children gives an empty array, meaning load subject only to service-level conditions.
        loadRules       = new LoadRule[loadRuleElmts.length];
        for (int i = 0; i < loadRuleElmts.length; i++)
        {
            IConfigurationElement loadRuleElmt = loadRuleElmts[i];
            loadRules[i] = new LoadRule(loadRuleElmt);

            // LoadRule level condition processing
            IConfigurationElement[] loadRuleConditionsElmts = loadRuleElmt.getChildren();
            if (loadRuleConditionsElmts != null && loadRuleConditionsElmts.length > 0) {
                ArrayList<Condition> loadRuleConditions = new ArrayList<Condition>(loadRuleConditionsElmts.length);
                for (IConfigurationElement conditionElmt : loadRuleConditionsElmts) {
                    // Instantiate a Condition
                    Condition condition = new Condition(conditionElmt);
                    loadRuleConditions.add(condition);
                }
                // LoadRule does not override equals or hashCode, so this map is keyed by identity
                // and only the instances in loadRules will find their conditions.
                this.getLoadRuleConditions().put(loadRules[i], loadRuleConditions);
            }
        }
    }
    /**
     * Process service listener level conditions.
     * <p>
     * @param conditionElmts
     *            Required Conditions
     */
    private void processConditions(IConfigurationElement[] conditionElmts) {
        conditions = new ArrayList<Condition>(conditionElmts.length);

        for (IConfigurationElement conditionElmt : conditionElmts) {
            // Instantiate a Condition
            Condition condition = new Condition(conditionElmt);
            conditions.add(condition);
        }
    }
    
    /**
     * Created lazily so descriptors without load-rule conditions keep conditionsByLoadRule null,
     * which checkConditions() uses to skip that step.
     */
    private HashMap<LoadRule, List<Condition>> getLoadRuleConditions() {
        if (conditionsByLoadRule == null)
            conditionsByLoadRule = new HashMap<LoadRule, List<Condition>>();
        
        return conditionsByLoadRule;
    }
    
    protected String getBundleId () { return bundleId; }
    
    protected String getClassName () { return clazz; }
    
    /**
     * Returns true if the agent should load the listener delegate for the
     * received event. It should be called any time a service listener is 
     * being evaluated which could result in the loading of the listener 
     * delegate.
     * 
     * @param event             community event or service object that serves
     *                          as the criteria for the load decision making
     * @return                  true if loaded should load the delegate
     */
    protected boolean shouldLoad (Object event)
    {
        boolean matched = false;
        if (loadRules != null && loadRules.length > 0)
        {
            LoadRule rule = getLoadRule(event);
            if (rule != null) {
                if (checkConditions(rule)) {
                    matched = true;
                }
            }
        }
        else matched = checkConditions(null);
        
        return matched;
    }
    
    /**
     * Returns the first rule whose eventClass equals the event's exact runtime class name;
     * subclasses do not match. Returns null if none matches.
     */
    protected LoadRule getLoadRule (Object event)
    {
        if (loadRules != null && loadRules.length > 0)
        {
            for (int i = 0; i < loadRules.length; i++)
            {
                LoadRule rule = loadRules[i];
                Class clazz = event.getClass();
                // Match on class first
                if (clazz.getName().equals(rule.getEventClass()) == false)
                    continue;
                
                try
                {
                    // Any type is okay, no need to check the rest
                    if (ANY_TYPE_WILDCARD.equals(rule.getEventType()) == true)
                        return rule;
                    
                    // This throws an exception if the field doesn't exist
                    Field field = clazz.getField(rule.getEventType());
                    if (field != null && field.getInt(event) == getEventType(event)) {
                        return rule;
                    }
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Exception processing service listener delegate loadRule logic", e);
                }
            }
        }
        return null;
    }
    
    /**
     * Checks the service listener level conditions and the conditions of the
     * given load rule.
     * <p>
     * @return True if all conditions are met or there are no required
     *         conditions.
     */
    private boolean checkConditions(LoadRule rule) {
        // Service-level conditions are checked first; load-rule conditions are checked only if all
        // of them pass.
        boolean met = true;

        // Check Conditions
        if (conditions != null) {
            for (Condition condition : conditions) {
                met = condition.isMet();
                if (!met) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.finest(NLS.bind(LogMessages.failedToMeetCondition, new String[] { condition.getId(), clazz }));
                    }
                    return met;
                }
            }
        }
        
        // Check LoadRule Conditions
        if (conditionsByLoadRule != null && met) {
            // Some loadRules have conditions to check
            if (logger.isLoggable(Level.FINEST)) {
                logger.finest(NLS.bind(LogMessages.checkingLoadRuleConditions, new String[] { rule.toString(), clazz }));
            }
            List<Condition> loadRuleConditions = conditionsByLoadRule.get(rule);
            if (loadRuleConditions != null) {
                for (Condition condition : loadRuleConditions) {
                    met = condition.isMet();
                    if (!met) {
                        if (logger.isLoggable(Level.FINEST)) {
                            logger.finest(NLS.bind(LogMessages.failedToMeetCondition, new String[] { condition.getId(), clazz }));
                        }
                        return met;
                    }
                }
            }
        }

        return met;
    }
    
    /**
     * Returns the integer type of the service event object, compared
     * against the value of the load rule's eventType field.
     * 
     * @param event
     * @return                      int value of the event's type
     */
    protected abstract int getEventType (Object event);
    
    /**
     * Loads the listener delegate and calls its init() method.
     */
    protected synchronized Object getServiceListenerDelegate ()
    {
        if (svcListener == null) {
        	
            try {
                if(logger.isLoggable(Level.FINE)) {
                    String[] args = new String[] {  clazz, 
                    								bundleId, 
                    								PlatformUtil.getBundleStateDesc(bundleId)
                    							};
                    logger.fine(NLS.bind("Loading service listener delegate [{0}] Bundle [{1}] state [{2}]:", args));
                }
                
                svcListener = configElmt.createExecutableExtension("class");
            }
            catch (Throwable e) {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.log(Level.WARNING, NLS.bind("Exception creating service listener delegate {0}", clazz), e);
                }
            }
            if (svcListener instanceof Initializable) {
                try {
                    ((Initializable)svcListener).init();
                }
                catch (Throwable e) {
                    if (logger.isLoggable(Level.WARNING)) {
                        logger.log(Level.WARNING, NLS.bind("Exception initializing service listener delegate: {0}", clazz), e);
                    }
                }
            }
        }
        
        return svcListener;
    }
    
    public String toString()
    {
        StringBuilder   buf = new StringBuilder(String.valueOf(bundleId));
        
        buf.append("::").append(clazz);
        return buf.toString();
    }
}
