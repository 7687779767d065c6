package com.ibm.collaboration.realtime.servicehub;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service hub outside the platform: an empty extension registry, services registered by the
 * client's own parts.
 */
public class ServiceHubTest {

	/** the extension points of the client core that the service hub reads */
	private static final String CORE_POINTS = "<plugin><extension-point id=\"services\" name=\"services\"/>"
			+ "<extension-point id=\"serviceListeners\" name=\"serviceListeners\"/></plugin>";

	/**
	 * Give the platform an extension registry of its own, with the core's extension points, when it
	 * has none (no OSGi in unit tests).
	 */
	public static synchronized void extensionRegistry() {
		// The registry is created only once, so every test class can call this. It is synchronized
		// so that two callers cannot both create one.
		if (RegistryFactory.getRegistry() == null) {
			// The same token is passed to createRegistry and to addContribution; the contribution
			// is accepted only with it.
			Object token = new Object();
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, new Object());
			// The contributor id puts these extension points in the core's namespace, where the
			// service hub looks them up.
			registry.addContribution(new ByteArrayInputStream(CORE_POINTS.getBytes(StandardCharsets.UTF_8)),
					ContributorFactorySimple.createContributor("com.ibm.collaboration.realtime.core"), false,
					"core", null, token);
			try {
				// The default registry provider can be set only once per JVM, which the null check
				// above respects.
				RegistryFactory.setDefaultRegistryProvider(() -> registry);
			} catch (CoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@BeforeClass
	public static void setUp() {
		extensionRegistry();
	}

	@Test
	public void registeredServiceIsFoundByType() throws Exception {
		Object service = new Object();
		// Registering a service is enough to initialise the hub; isInitialized is checked right
		// after.
		ServiceHub.registerService("test.Service", service);
		assertTrue(ServiceHub.isInitialized());
		assertTrue(ServiceHub.isServiceRegistered("test.Service"));
		assertSame(service, ServiceHub.getService("test.Service"));
		ServiceHub.unregisterService("test.Service", "test.Service");
		assertFalse(ServiceHub.isServiceRegistered("test.Service"));
	}

	@Test
	public void unknownServiceIsAnError() {
		try {
			ServiceHub.getService("test.NoSuchService");
			fail();
		} catch (ServiceException e) {
			// expected
		}
	}
}
