package com.ibm.collaboration.realtime.orgtree;

import com.ibm.collaboration.realtime.orgtree.strings.LogMessages;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A factory class which constructs the {@link OrgTreeProvider} specified by the {@link OrgTreeProps#PROP_ORGTREE_PROVIDER}
 * property. If the provider also implements {@link Initializable} or {@link Validatable} the {@code init()} and
 * {@code validate()} methods are called automatically.
 * 
 */
public class OrgTreeProviderFactory {

	private static final Logger logger = Logger.getLogger(OrgTreeProviderFactory.class.getPackage().getName());

	/**
	 * Created once and shared by every caller; not guarded against concurrent first calls, which
	 * may build two instances.
	 */
	private static OrgNodeProvider onp;

	/**
	 * Gets the OrgTreeProvider specified via the {@link OrgTreeProps#PROP_ORGTREE_PROVIDER} property. If the provider
	 * implements
	 * {@link Initializable} then its {@code init()} method is called automatically. If the provider implements {@link Validatable}
	 * then its {@code validate()} method is automatically called.
	 * <P>
	 * Once loaded the provider is responsible for building the {@link OrgTree} based upon data provided by the {@link #getOrgNodeProvider() node provider}.
	 * 
	 * @return The specified OrgTreeProvider.
	 * @throws OrgTreeException
	 *           Thrown if no {@link OrgTreeProps#PROP_ORGTREE_PROVIDER} property is specified or the provider throws an
	 *           exception.
	 */
	public static OrgTreeProvider createOrgTreeProvider() throws OrgTreeException {
		OrgTreeProvider provider = null;
		String otpClassName = OrgTreeProps.getProperty(OrgTreeProps.PROP_ORGTREE_PROVIDER);

		if (null != otpClassName) {
			if(logger.isLoggable(Level.FINE)){
				logger.fine(MessageFormat.format("Loading OrgTreeProvider [{0}]", new Object[] {otpClassName}));
			}
			try {
				Class<?> otpClass = Class.forName(otpClassName);
				// The class must have an accessible no-argument constructor; a class that does not
				// implement OrgTreeProvider fails this cast and is reported as a loading error.
				provider = (OrgTreeProvider) otpClass.newInstance();
				if(logger.isLoggable(Level.FINE)){
					logger.fine(MessageFormat.format("Loaded OrgTreeProvider [{0}]", new Object[] {otpClassName}));
				}
			} catch (Throwable e) {
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_errorLoadingClass, new Object[] {otpClassName}), e);
			}

			// If the provider implements Initializable, call its init() method
			if (provider instanceof Initializable) {
				try {
					if(logger.isLoggable(Level.FINE)){
						logger.fine(MessageFormat.format("Initializing OrgTreeProvider [{0}]", new Object[] {otpClassName}));
					}
					Initializable init = (Initializable) provider;
					// Initialization runs before validation, so validate() can rely on state that
					// init() sets up.
					init.init();
					if(logger.isLoggable(Level.FINE)){
						logger.fine(MessageFormat.format("Initialized OrgTreeProvider [{0}]", new Object[] {otpClassName}));
					}
				} catch (Throwable e) {
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_errorInitingObject, new Object[]{otpClassName}), e);
				}
			}

			// If the provider implements Validatable, call its validate() method
			if (provider instanceof Validatable) {
				Validatable v = (Validatable) provider;
				List<String> errors = v.validate();
				if (null != errors && errors.size() > 0) {
					StringBuilder message = new StringBuilder();
					message.append(MessageFormat.format(LogMessages.err_orgTreeValidationFailed, otpClassName));
					for(String error : errors){
						message.append(OrgTreeValidator.lineSeparator);
						message.append(error);
					}
					// The full list of errors goes only to the log; the exception carries just the
					// header message.
					logger.severe(message.toString());
					throw new OrgTreeException(MessageFormat.format(LogMessages.err_orgTreeValidationFailed, otpClassName));
				}
				if(logger.isLoggable(Level.FINE)){
					logger.fine(MessageFormat.format("OrgTreeProvider [{0}] returned no validation errors", new Object[] {otpClassName}));
				}
			}

		} else {
			// Unlike the node provider, the tree provider has no default, so a missing property is
			// an error.
			throw new OrgTreeException(MessageFormat.format(LogMessages.err_missingRequiredPropGeneric,
					new Object[] { OrgTreeProps.PROP_ORGTREE_PROVIDER }));
		}

		return provider;
	}
	
	public static OrgNodeProvider getOrgNodeProvider() throws OrgTreeException {
		if(null == onp){
			onp = createOrgNodeProvider();
		}
		return onp;
	}
	
	/**
	 * Gets the OrgNodeProvider specified via the {@link OrgTreeProps#PROP_ORGNODE_PROVIDER} property, or a
	 * {@link DefaultOrgNodeProvider} if that property is not specified. If the provider
	 * implements
	 * {@link Initializable} then its {@code init()} method is called automatically. 
	 * <P>
	 * Once created, the node provider serves as a bridge between an OrgTreeProvider and the OrgNodes used in an
	 * organization tree.
	 * 
	 * @return The specified OrgNodeProvider.
	 * @throws OrgTreeException
	 *           Thrown if the provider cannot be loaded or its initialization throws an exception.
	 */
	private static OrgNodeProvider createOrgNodeProvider() throws OrgTreeException {
		OrgNodeProvider provider = null;
		String onpClassName = OrgTreeProps.getProperty(OrgTreeProps.PROP_ORGNODE_PROVIDER);

		if (null != onpClassName) {
			if(logger.isLoggable(Level.FINE)){
				logger.fine(MessageFormat.format("Loading OrgNodeProvider {0}", new Object[] {onpClassName}));
			}
			try {
				Class<?> onpClass = Class.forName(onpClassName);
				provider = (OrgNodeProvider) onpClass.newInstance();
				if(logger.isLoggable(Level.FINE)){
					logger.fine(MessageFormat.format("Loaded OrgNodeProvider {0}", new Object[] {onpClassName}));
				}
			} catch (Throwable e) {
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_errorLoadingClass, new Object[] {onpClassName}), e);
			}
		} else {
			// The default provider is still passed through the Initializable check below, just
			// like a configured one.
			provider = new DefaultOrgNodeProvider();
		}

		// If the provider implements Initializable, call its init() method
		if (provider instanceof Initializable) {
			try {
				if(logger.isLoggable(Level.FINE)){
					// When the default provider is used the class name is null, so these messages
					// show a null name.
					logger.fine(MessageFormat.format("Initializing OrgNodeProvider {0}", new Object[] {onpClassName}));
				}
				Initializable i = (Initializable) provider;
				i.init();
				if(logger.isLoggable(Level.FINE)){
					logger.fine(MessageFormat.format("Initialized OrgNodeProvider {0}", new Object[] {onpClassName}));
				}
			} catch (Throwable e) {
				throw new OrgTreeException(MessageFormat.format(LogMessages.err_errorInitingObject, new Object[]{onpClassName}), e);
			}
		}

		return provider;
	}
	
}// OrgTreeProviderFactory
