package com.ibm.domino.xsp.module.nsf;

import java.security.AccessControlContext;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

/**
 * Class loader of a page application kept in a database: the runtime's classes come from the
 * parent, the application's own classes from its dynamic class loader, which defines them from the
 * compiled files of the design ("WEB-INF/classes/...class").
 */
public class ModuleClassLoader extends ClassLoader {

	private final NSFComponentModule module;
	private final DynamicClassLoader dynamicClassLoader;
	private final ProtectionDomain domain;

	public ModuleClassLoader(NSFComponentModule module, ClassLoader parent) {
		super(parent);
		this.module = module;
		// Has no location, no certificates and empty Permissions, so classes defined with this
		// domain are granted nothing by it.
		this.domain = new ProtectionDomain(new CodeSource(null, (Certificate[]) null), new Permissions());
		this.dynamicClassLoader = new DynamicClassLoader(this);
	}

	public ClassLoader getDynamicClassLoader() {
		return dynamicClassLoader;
	}

	/** The rights of the application's code: those of its protection domain, which grants nothing. */
	public AccessControlContext getAccessControlContext() {
		// A new context is made on each call, holding only the application's domain.
		return new AccessControlContext(new ProtectionDomain[] { domain });
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// Reached only after the parent has failed to find the class, because
		// ClassLoader.loadClass delegates to the parent first.
		return dynamicClassLoader.loadClass(name);
	}

	private class DynamicClassLoader extends ClassLoader {
		DynamicClassLoader(ClassLoader parent) {
			// Uses the parent's parent, which is the runtime loader, so the dynamic loader skips
			// ModuleClassLoader. With ModuleClassLoader as parent, a missing class would go
			// findClass, then loadClass, then findClass again without end.
			super(parent.getParent());
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			// For example, "a.b.C" is looked up as "WEB-INF/classes/a/b/C.class".
			RuntimeFileSystem.NSFResource r = module.getRuntimeFileSystem().getResource("WEB-INF/classes/" + name.replace('.', '/') + ".class"); //$NON-NLS-1$ //$NON-NLS-2$
			// A missing path or a resource that is not an NSFFile has no class bytes, so either
			// one is reported as not found.
			if (!(r instanceof RuntimeFileSystem.NSFFile)) {
				throw new ClassNotFoundException(name);
			}
			// The content is stored as MIME Base64 text. The MIME decoder skips line breaks and
			// other characters outside the alphabet.
			byte[] b = java.util.Base64.getMimeDecoder().decode(((RuntimeFileSystem.NSFFile) r).getContent());
			// The dynamic loader becomes the defining loader, so the class's own references
			// resolve through the runtime parent first, then the design.
			return defineClass(name, b, 0, b.length, domain);
		}
	}
}
