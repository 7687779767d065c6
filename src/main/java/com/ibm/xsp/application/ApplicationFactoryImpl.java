/*
 * Wraps a delegate ApplicationFactory, either passed in or looked up through Delegation under
 * "application-factory". Until initCompleted() sets the inherited flag, getApplication and
 * setApplication pass through unchanged. After that, any application that is not an ApplicationEx
 * is replaced by one from createApplicationInstance. The new application gets the original's state
 * manager, action listener, render kit id, message bundle, navigation handler, resolvers and view
 * handler. The replacement is stored back into the delegate, so later calls find an ApplicationEx
 * and return it as is.
 */
package com.ibm.xsp.application;

import com.ibm.xsp.util.Delegation;

import javax.faces.FacesException;
import javax.faces.application.Application;
import javax.faces.application.ApplicationFactory;
import javax.faces.application.NavigationHandler;
import javax.faces.application.StateManager;
import javax.faces.application.ViewHandler;
import javax.faces.el.PropertyResolver;
import javax.faces.el.VariableResolver;
import javax.faces.event.ActionListener;

/**
 * ApplicationFactory implementation
 * <p>
 * 
 * Once the initialization is completed, this implementation always returns
 * an extended application wrapping the original one.
 * </p>
 */
@SuppressWarnings("deprecation")
public class ApplicationFactoryImpl extends ApplicationFactoryEx {

    // The delegate application factory
    private ApplicationFactory _factory;

    public ApplicationFactoryImpl(ApplicationFactory factory) {
        _factory = factory;
    }

    /**
     * A FacesException is rethrown untouched and any other failure is wrapped in one, so callers
     * only ever see FacesException.
     */
    public ApplicationFactoryImpl() {
        try {
            _factory = (ApplicationFactory) Delegation.getImplementation("application-factory"); // $NON-NLS-1$
        } catch (FacesException fe) {
            throw fe;
        } catch (Exception e) {
            throw new FacesException(e);
        }
    }

    /**
     * After init, the first call wraps and stores the application; each later call then sees an
     * ApplicationEx and returns it directly.
     */
    public Application getApplication() {
        Application application = _factory.getApplication();
        if (isInitCompleted()) {
            if (application instanceof ApplicationEx) {
                return application;
            } else {
                application = createApplicationEx(application);
                _factory.setApplication(application);
            }
        }
        return application;
    }

    /**
     * Applies the same upgrade rule as getApplication, so once init has completed the delegate
     * only ever receives ApplicationEx instances.
     */
    public void setApplication(Application application) {
        if (isInitCompleted()) {
            if (!(application instanceof ApplicationEx)) {
                application = createApplicationEx(application);
            }
        }
        _factory.setApplication(application);
    }

    // Create an extended Application carrying the attributes of the original one.
    private Application createApplicationEx(Application application) {
        // Save the original attributes
        StateManager stateManager = application.getStateManager();
        // All settings are read before createApplicationInstance runs, so they come from the
        // original application, not from the new one.
        ActionListener actionListener = application.getActionListener();
        String defaultRenderKitId = application.getDefaultRenderKitId();
        String messageBundle = application.getMessageBundle();
        NavigationHandler navigationHandler = application.getNavigationHandler();
        PropertyResolver propertyResolver = application.getPropertyResolver();
        VariableResolver variableResolver = application.getVariableResolver();
        ViewHandler viewHandler = application.getViewHandler();

        // Create the extended application
        Application appEx = createApplicationInstance(application);

        // Restore the original attributes
        if (stateManager != null) {
            // Only non-null values are copied, so a setting the original lacks keeps whatever
            // default the new instance starts with.
            appEx.setStateManager(stateManager);
        }
        if (actionListener != null) {
            appEx.setActionListener(actionListener);
        }
        if (defaultRenderKitId != null) {
            appEx.setDefaultRenderKitId(defaultRenderKitId);
        }
        if (messageBundle != null) {
            appEx.setMessageBundle(messageBundle);
        }
        if (navigationHandler != null) {
            appEx.setNavigationHandler(navigationHandler);
        }
        if (propertyResolver != null) {
            appEx.setPropertyResolver(propertyResolver);
        }
        if (variableResolver != null) {
            appEx.setVariableResolver(variableResolver);
        }
        if (viewHandler != null) {
            appEx.setViewHandler(viewHandler);
        }
        return appEx;
    }

    /**
     * Subclasses can override this to return another ApplicationEx type; createApplicationEx still
     * copies the saved settings onto whatever it returns.
     */
    protected ApplicationEx createApplicationInstance(Application application) {
        return new ApplicationExImpl(application);
    }

}
