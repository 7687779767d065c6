package com.ibm.domino.napi.c;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Entry of the native C API of the mail back end: loads its library and tells how it was built.
 * The library itself can't be had here, so the Java side of the bridge hands on to the back end's
 * Java API (lotus.domino, a file-backed store): its objects stand for the native handles, which
 * are numbered in a table kept here, which forgets an object once nothing else holds it.
 */
public class C {

	private static String libraryPath;
	private static final Map<Long,WeakReference<Object>> handles = new HashMap<Long,WeakReference<Object>>();
	private static final Map<Object,Long> handleIds = new WeakHashMap<Object,Long>();
	/**
	 * Only ever grows, so a handle is never given out twice. The first handle is 1, so 0 names no
	 * object.
	 */
	private static long lastHandle;

	/**
	 * Readies the back end for the calling process; path is the folder of its library ("" for the
	 * default one). The store needs no library, so only the path is kept.
	 */
	public static synchronized void initLibrary(String path) {
		libraryPath = path;
	}

	/**
	 * True when the native side was built to always run the page runtime under its security manager:
	 * never here, as there is no native build (the page runtime's security manager follows the
	 * platform's feature setting alone).
	 */
	public static final boolean getCCodeCompileVersion() {
		return false;
	}

	/** The handle that stands for a back-end object, numbered at its first use. */
	public static synchronized long getHandle(Object object) {
		Long h = handleIds.get(object);
		if (h == null) {
			h = ++lastHandle;
			handleIds.put(object, h);
			handles.put(h, new WeakReference<Object>(object));
			// Drops table entries whose objects have been collected, each time a new handle is
			// given out.
			handles.values().removeIf(r -> r.get() == null);
		}
		return h;
	}

	/** The back-end object of a handle, or null for a handle that was never given out. */
	public static synchronized Object getObject(long handle) {
		WeakReference<Object> r = handles.get(handle);
		// Also null once the object has been collected.
		return r != null ? r.get() : null;
	}
}
