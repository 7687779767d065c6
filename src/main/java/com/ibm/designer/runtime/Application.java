package com.ibm.designer.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import com.ibm.commons.Platform;
import com.ibm.designer.runtime.directory.DirectoryServer;

/**
 * A running application: its execution context, class loaders, directory and settings (read from
 * the context's properties file).
 */
public abstract class Application {

	public static final String PROP_PROFILER = "xsp.profiler"; //$NON-NLS-1$

	private final IAppExecutionContext executionContext;
	/**
	 * Loaded on the first getProperty and then kept; later edits to the file are not seen.
	 */
	private Properties properties;

	protected Application(IAppExecutionContext executionContext) {
		this.executionContext = executionContext;
	}

	public IAppExecutionContext getExecutionContext() {
		return executionContext;
	}

	public ClassLoader getClassLoader() {
		return executionContext.getContextClassLoader();
	}

	/** True when the class belongs to the application rather than to the runtime. */
	public abstract boolean isApplicationClass(Class<?> appClass);

	/** The directory that the application's users are looked up in. */
	public abstract DirectoryServer getDirectoryServer();

	/** The class loader that services of the application are loaded through. */
	protected abstract ClassLoader getClassLoaderForServices();

	/** Runs the following code with the rights of the named design element. */
	public abstract void setSecurity(String security);

	/** A setting of the application's properties file; null when it is not set. */
	public synchronized String getProperty(String name) {
		// Loading happens once even when the file is missing or unreadable. The empty set is kept,
		// and later calls return null without retrying.
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream is = executionContext.getVFS().getInputStream(executionContext.getPropertiesFileName());
				if (is != null) {
					try {
						properties.load(is);
					} finally {
						// Closed in finally so the stream is released even when load throws.
						is.close();
					}
				}
			} catch (IOException e) {
				// A read failure is logged, not thrown; callers then see null for missing
				// settings.
				Platform.getInstance().log(e);
			}
		}
		return properties.getProperty(name);
	}

	/** True when the application's settings turn the profiler on ("xsp.profiler=true"). */
	public boolean isProfilerEnabled() {
		// Case is ignored, so "TRUE" also enables it; any other value, or none, leaves it off.
		return "true".equalsIgnoreCase(getProperty(PROP_PROFILER)); //$NON-NLS-1$
	}
}
