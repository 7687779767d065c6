package com.ibm.rcp.ca.utils.internal.caapi;

import com.ibm.rcp.ca.utils.internal.caapi.model.IComponent;
import com.ibm.rcp.ca.utils.internal.caapi.model.ICompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPage;
import com.ibm.rcp.ca.utils.internal.caapi.model.IPreferenceManager;
import com.ibm.rcp.ca.utils.internal.caapi.model.IWire;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Component;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.CompositeApplication;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Page;
import com.ibm.rcp.ca.utils.internal.caapi.model.impl.Wire;
import com.ibm.rcp.ca.utils.internal.caapi.util.CAUtil;
import com.ibm.rcp.ca.utils.internal.caapi.util.Constants;

import java.util.logging.Logger;

/**
 * Provides factory methods related to Composite Application(CA) structure manager 
 * This class is intended for creating different components of a CA
 *  
 */
public final class CompositeApplicationFactory {
 	/**
 	 * Logger is named after the package, so every class in this package logs under one shared
 	 * logger name.
 	 */
 	private static Logger logger = Logger.getLogger(CompositeApplicationFactory.class.getPackage().getName());
	private static final String CLAZZ = CompositeApplicationFactory.class.getName();
	
	/**
	 * Private so that instances come only from newFactory().
	 */
	private CompositeApplicationFactory() {
        // Prevent instantiation
    }
    				
	/**
	 * Creates composite application with the given title
	 *  
	 */
	public ICompositeApplication createCompositeApplicaiton(String title) {
		// Entry and exit tracing is logged at FINER level and is normally invisible unless that
		// level is enabled.
		logger.entering( CLAZZ, "createCompositeApplicaiton", new Object[] { title });

		// The application is created with only a title; pages, GUID and description are left for
		// the caller to set.
		ICompositeApplication compositeApplication = new CompositeApplication();

		compositeApplication.setTitle(title);

		logger.exiting( CLAZZ, "createCompositeApplicaiton", compositeApplication );
		return compositeApplication;
	}
	
	/**
	 * Creates new instance of composite application factory
	 *
	 */
	public static CompositeApplicationFactory newFactory() {
		logger.finest("returning new instanse of CompositeApplicationFactory");
		return new CompositeApplicationFactory();
	}

	/**
	 * Creates an <code>IComponent</code> object with new GUID.
	 * 
	 * @param title
	 * @return
	 */
	public IComponent createComponent(String title) {
		logger.entering( CLAZZ, "createComponent", new Object[] { title });

		// Delegates with a freshly generated id, so two calls with the same title still give two
		// distinct components.
		IComponent component = createComponent(CAUtil.createUniqueId(),title);

		logger.exiting( CLAZZ, "createComponent", component );
		return component;
	}

	/**
	 * Creates an <code>IComponent</code> object with given portlets unique id.
	 * 
	 * The title is used as default description also.
	 * 
	 * @param uniqueId
	 * @param title
	 * @return
	 */
	public IComponent createComponent(String uniqueId, String title) {
		logger.entering( CLAZZ, "createComponent", new Object[] { uniqueId, title });

		// Only the component id comes from the caller. The portlet definition, entity and
		// definition object ids are always newly generated here.
		Component component = new Component();
		component.setId(uniqueId);
		component.setPortletDefId(CAUtil.createUniqueId());
		component.setPortletEntId(CAUtil.createUniqueId());
		component.setPortletDefObjectId(CAUtil.createUniqueId());
		component.setTitle(title);
		// The title doubles as the initial description until a caller sets one explicitly.
		component.setDescription(title);

		IPreferenceManager preferenceManager = component.getPreferenceManager();

		// Default window behaviour for new components: not closeable, no title bar and not
		// moveable, but visible.
		preferenceManager.setPreference("com.ibm.rcp.closeable", Constants.FALSE);
		preferenceManager.setPreference("com.ibm.rcp.showTitle", Constants.FALSE);
		preferenceManager.setPreference("com.ibm.rcp.moveable", Constants.FALSE);
		preferenceManager.setPreference("com.ibm.rcp.visible", Constants.TRUE);

		logger.exiting( CLAZZ, "createComponent", component );
		return component;
	}

	/**
	 * Creates a new page with the given alias id.
	 * 
	 * @param id
	 * @return
	 */
	public IPage createPage(String id) {
		// An empty string is passed rather than null, so the page always gets a title value.
		return createPage(id, "");
	}

	/**
	 * Creates a new page with the given alias id and a title.
	 * 
	 * @param id
	 * @param title
	 */
	public IPage createPage(String id, String title) {
		logger.entering( CLAZZ, "createPage", new Object[] { id, title });

		// The generated unique id goes to the page factory, while the caller's id is set
		// separately as the page id.
		Page page = Page.newPage(CAUtil.createUniqueId());
		page.setId(id);
		page.setTitle(title);

		logger.exiting( CLAZZ, "createPage", page );
		return page;
	}

	/**
	 * Not implemented; always returns <code>null</code>.
	 * 
	 * @param component
	 * @return
	 */
	public IWire createSideShelfWire(IComponent component) {

		return null;
	}

	/**
	 * Creates a default wire between given compositions, with
	 * the ordinal = 0
	 * 
	 * @param source
	 * @param sourcePoint
	 * @param target
	 * @param targetPoint
	 * @param param
	 */
	public IWire createWire(Component source, String sourcePoint, Component target, String targetPoint,
			String param) {
		logger.entering(CLAZZ, "createWire", new Object[] { source, sourcePoint, target, targetPoint, param });

		// The wire's id and object id are always new, and its ordinal is the string "0". The
		// endpoints are the portlet entity ids of the components, not their component ids.
		IWire wire = new Wire(CAUtil.createUniqueId(), CAUtil.createUniqueId(), String.valueOf(0), source
				.getPortletEntId(), sourcePoint, target.getPortletEntId(), targetPoint, param);

		logger.exiting( CLAZZ, "createWire", wire );
		return wire;
	}

	/**
	 * Creates a wire with the given data.
	 * 
	 * @param id
	 * @param objectId
	 * @param ordinal
	 * @param sourceId
	 * @param property
	 * @param targetId
	 * @param action
	 * @param param
	 * @return
	 */
	public IWire createWire(String id, String objectId, String ordinal, String sourceId, String property,
			String targetId, String action, String param) {
		logger.entering(CLAZZ, "createWire", new Object[] { id, objectId, ordinal, sourceId, property, targetId, action, param });

		// Values are passed through unchanged, in this argument order. Nothing here checks them
		// for null or emptiness.
		IWire wire = new Wire(id, objectId, ordinal, sourceId, property, targetId, action, param);

		logger.exiting( CLAZZ, "createWire", wire );
		return wire;
	}

	/**
	 * Creates a label page with the given title and new GUID.
	 * 
	 * @param title
	 * @return
	 */
	public IPage createLabel(String title) {
		logger.entering( CLAZZ, "createLabel", new Object[] { title });

		// newLabel is used rather than newPage, so the result reports itself as a label page.
		Page page = Page.newLabel(CAUtil.createUniqueId());

		page.setTitle(title);

		logger.exiting( CLAZZ, "createLabel", page );
		return page;
	}

}
