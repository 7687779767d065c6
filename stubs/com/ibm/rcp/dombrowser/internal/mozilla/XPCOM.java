/* Stand-in for the client platform's embedded browser engine (XULRunner/XPCOM; a renderer, not rebuilt): called members only. */
package com.ibm.rcp.dombrowser.internal.mozilla;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The engine's calling layer. There is no native engine here: "addresses" are offsets into one
 * in-process memory block, and a call through an interface pointer goes to the XPCOMObject that
 * lives at that address. The engine's own services (component manager, observer service, cache,
 * cookies) are XPCOMObjects made by EngineServices.
 */
public class XPCOM {
	public static final int NS_OK = 0;
	public static final int NS_ERROR_NOT_IMPLEMENTED = 0x80004001;
	public static final int NS_ERROR_NO_INTERFACE = 0x80004002;
	public static final int NS_ERROR_NULL_POINTER = 0x80004003;
	public static final int NS_ERROR_FAILURE = 0x80004005;
	public static final int NS_ERROR_FACTORY_NOT_REGISTERED = 0x80040154;

	private static byte[] memory = new byte[64 * 1024];
	private static int top = 8; // 0 stays the null address
	private static final Map<Integer, Integer> sizes = new HashMap<Integer, Integer>();
	private static final Map<Integer, java.util.ArrayDeque<Integer>> freed = new HashMap<Integer, java.util.ArrayDeque<Integer>>();

	/** Reserves size bytes (zeroed) and returns their address. */
	public static synchronized int malloc(int size) {
		int n = (Math.max(size, 4) + 7) & ~7;
		java.util.ArrayDeque<Integer> q = freed.get(n);
		int p;
		if (q != null && !q.isEmpty()) {
			p = q.pop();
			java.util.Arrays.fill(memory, p, p + n, (byte) 0);
		} else {
			p = top;
			top += n;
			if (top > memory.length)
				memory = java.util.Arrays.copyOf(memory, Math.max(top, memory.length * 2));
		}
		sizes.put(p, n);
		return p;
	}

	public static synchronized void free(int ptr) {
		Integer n = sizes.remove(ptr);
		if (n != null)
			freed.computeIfAbsent(n, k -> new java.util.ArrayDeque<Integer>()).push(ptr);
	}

	/**
	 * An address outside the allocated block throws here, where a native memmove does no bounds
	 * check.
	 */
	private static void check(int ptr, int bytes) {
		if (ptr <= 0 || ptr + bytes > top)
			throw new IllegalArgumentException("bad address " + ptr);
	}

	public static synchronized void memmove(int dest, int[] src, int bytes) {
		check(dest, bytes);
		for (int i = 0; i < bytes / 4; i++)
			writeInt(dest + 4 * i, src[i]);
	}

	public static synchronized void memmove(int[] dest, int src, int bytes) {
		check(src, bytes);
		for (int i = 0; i < bytes / 4; i++)
			dest[i] = readInt(src + 4 * i);
	}

	public static synchronized void memmove(int dest, byte[] src, int bytes) {
		check(dest, bytes);
		System.arraycopy(src, 0, memory, dest, bytes);
	}

	public static synchronized void memmove(byte[] dest, int src, int bytes) {
		check(src, bytes);
		System.arraycopy(memory, src, dest, 0, bytes);
	}

	public static synchronized void memmove(nsID dest, int src, int bytes) {
		byte[] b = new byte[16];
		memmove(b, src, Math.min(bytes, 16));
		dest.read(b);
	}

	public static synchronized void memmove(int dest, nsID src, int bytes) {
		memmove(dest, src.bytes(), Math.min(bytes, 16));
	}

	private static void writeInt(int p, int v) {
		memory[p] = (byte) v;
		memory[p + 1] = (byte) (v >> 8);
		memory[p + 2] = (byte) (v >> 16);
		memory[p + 3] = (byte) (v >> 24);
	}

	private static int readInt(int p) {
		return (memory[p] & 0xff) | (memory[p + 1] & 0xff) << 8 | (memory[p + 2] & 0xff) << 16 | (memory[p + 3] & 0xff) << 24;
	}

	/** Copies a null-terminated byte string into memory. */
	public static int strdup(byte[] s) {
		int n = 0;
		while (n < s.length && s[n] != 0)
			n++;
		int p = malloc(n + 1);
		memmove(p, s, n);
		return p;
	}

	/** Reads the null-terminated (UTF-8) string at ptr. */
	public static synchronized String strget(int ptr) {
		if (ptr == 0)
			return null;
		int end = ptr;
		while (end < top && memory[end] != 0)
			end++;
		return new String(memory, ptr, end - ptr, StandardCharsets.UTF_8);
	}

	/** Calls slot index of the interface at ppVtbl. */
	public static int VtblCall(int index, int ppVtbl, int... args) {
		XPCOMObject o = XPCOMObject.at(ppVtbl);
		// An address with no object behind it returns NS_ERROR_NULL_POINTER, where a native vtable
		// call through it would crash.
		if (o == null)
			return NS_ERROR_NULL_POINTER;
		return o.call(index, args);
	}

	public static int NS_GetComponentManager(int[] result) {
		return EngineServices.addRefInto(EngineServices.componentManager(), result);
	}

	public static int NS_GetComponentRegistrar(int[] result) {
		return EngineServices.addRefInto(EngineServices.componentManager(), result);
	}

	public static int NS_GetServiceManager(int[] result) {
		return EngineServices.addRefInto(EngineServices.serviceManager(), result);
	}
}
