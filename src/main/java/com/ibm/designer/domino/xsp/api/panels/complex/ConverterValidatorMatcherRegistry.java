/*
 * Maps each converter tag to the validator tag paired with it, read once from the
 * converterValidatorMatcher extension point when the singleton is first requested. When several
 * matchers name the same converter, the one with the smallest priority number wins, after each
 * priority is clamped into 0 to 3. Missing URI or tag attributes are only logged, and the matcher
 * is still registered. getValidatorForConverter answers lookups from the resulting map.
 */
package com.ibm.designer.domino.xsp.api.panels.complex;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.xsp.api.util.XPagesKey;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/***
 *<extension point="com.ibm.designer.domino.xsp.editor.converterValidatorMatcher">
 *  <matcher validatorURI="http://www.ibm.com/xsp/core" 
 *           validatorTagName="basicValidator"
 *           converterURI="http://www.ibm.com/xsp/core" 
 *           converterTagName="converterInteger"
 *           priority="2">
 *    </matcher>
 *           
 */
public class ConverterValidatorMatcherRegistry extends PluginRegistryReader {
	private static ConverterValidatorMatcherRegistry instance = null;
	
	/**
	 * Static, but filled by the constructor, so it stays null until getInstance first runs.
	 */
	private static Map<XPagesKey,XPagesKey> converterToValidatorKeyMap = null;
	
	/**
	 * Clamped priority of the matcher currently kept for each converter key, used to settle later
	 * duplicates.
	 */
	private static Map<XPagesKey,Integer> mappingPriority = null;
	
	

	private final String CONVERTER_URI = "converterURI";
	private final String CONVERTER_TAG_NAME = "converterTagName";
	private final String VALIDATOR_URI = "validatorURI";
	private final String VALIDATOR_TAG_NAME = "validatorTagName";
	private final String PRIORITY = "priority";
	
	/**
	 * Lower numbers are stronger: 0 beats everything and 3 is the weakest.
	 */
	private final int LOWEST_PRIORITY = 3;
	private final int HIGEST_PRIORITY = 0;
	

	
	
	private ConverterValidatorMatcherRegistry(){
		super();
		converterToValidatorKeyMap = new HashMap<XPagesKey,XPagesKey>();
		mappingPriority = new HashMap<XPagesKey, Integer>();
		readPluginRegistry("com.ibm.designer.domino.xsp.editor.converterValidatorMatcher"); //$NON-NLS-1$
	}

	protected void readElement(IConfigurationElement aElement) {
		if ("matcher".equalsIgnoreCase(aElement.getName())){//$NON-NLS-1$			
			String converterUri = aElement.getAttribute(CONVERTER_URI);
			String converterTagName = aElement.getAttribute(CONVERTER_TAG_NAME);
			String validatorUri = aElement.getAttribute(VALIDATOR_URI);
			String validatorTagName = aElement.getAttribute(VALIDATOR_TAG_NAME);
			String priority = aElement.getAttribute(PRIORITY);
			// These checks only log; the matcher below is registered whatever they find.
			if (DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled()) {
				if (StringUtil.isEmpty(converterUri)) {
					DesignerLoggerAdapter.XPAGES_LOG.error(
							ResourceHandler
									.getLoggingString("err.ConverterValidatorMatcherRegistry.Theconverter0andvalidator1pairing"), //$NON-NLS-1$
							new Object[]{converterTagName, validatorTagName});
				}
				if (StringUtil.isEmpty(validatorUri)) {
					DesignerLoggerAdapter.XPAGES_LOG.error(
							ResourceHandler
									.getLoggingString("err.ConverterValidatorMatcherRegistry.Theconverter0andvalidator1pairing.1"), //$NON-NLS-1$
							new Object[]{converterTagName, validatorTagName});
				}

				if (StringUtil.isEmpty(converterTagName)) {
					DesignerLoggerAdapter.XPAGES_LOG
							.error(ResourceHandler
									.getLoggingString("err.ConverterValidatorMatcherRegistry.Thevalidator0pairingismissingacon"), //$NON-NLS-1$
									new Object[]{validatorTagName});				
				}
				if (StringUtil.isEmpty(validatorTagName)) {
					DesignerLoggerAdapter.XPAGES_LOG
							.error(ResourceHandler
									.getLoggingString("err.ConverterValidatorMatcherRegistry.Theconverter0ismissingavalidatorT"), //$NON-NLS-1$
									new Object[]{converterTagName});
				}
			}
			
			// The key is built even when its URI or tag name is missing.
			XPagesKey converterKey = new XPagesKey(converterUri, converterTagName);
			XPagesKey validatorKey = converterToValidatorKeyMap.get(converterKey);
			if (validatorKey == null){
				// The priority attribute must be integer text, or Integer.valueOf throws
				// NumberFormatException; out-of-range values are clamped, so 7 becomes 3 and -2
				// becomes 0.
				int p = Integer.valueOf(priority);
				if (p > LOWEST_PRIORITY) p = LOWEST_PRIORITY;
				if (p < HIGEST_PRIORITY) p = HIGEST_PRIORITY;
				
				converterToValidatorKeyMap.put(converterKey, new XPagesKey(validatorUri, validatorTagName));	
				mappingPriority.put(converterKey, p);
			} else {
				Integer currentPriority = mappingPriority.get(converterKey);
				int p = Integer.valueOf(priority);
				if (p > LOWEST_PRIORITY) p = LOWEST_PRIORITY;
				if (p < HIGEST_PRIORITY) p = HIGEST_PRIORITY; 
				// Replace only on a strictly smaller number: a stored 2 gives way to 1 but not to
				// another 2, so among equal priorities the first matcher read stays.
				if (currentPriority > p) {
					converterToValidatorKeyMap.remove(converterKey);
					mappingPriority.remove(converterKey);		
					converterToValidatorKeyMap.put(converterKey, new XPagesKey(validatorUri, validatorTagName));	
					mappingPriority.put(converterKey, p); 
				}
			}									
		}
	}
		
	
	
	public static ConverterValidatorMatcherRegistry getInstance(){		
		if (instance == null)
			instance = new ConverterValidatorMatcherRegistry();
		
		return instance;
	}
	
	/**
	 * Returns null both when no matchers were registered and when this converter has none.
	 */
	public XPagesKey getValidatorForConverter(XPagesKey currentConverterKey){		
		if (converterToValidatorKeyMap != null && !converterToValidatorKeyMap.isEmpty())
			return converterToValidatorKeyMap.get(currentConverterKey);
		else 
			return null;
	}
}
