/*
 * Keeps resource bytes behind the abstract Entry type: the one shared CacheManager's createEntry
 * wraps a file name and byte array in an InMemoryCache, and callers read the content back through
 * getInputStream as often as needed.
 */
package com.ibm.xsp.minifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheManager {
	
	private static CacheManager instance = new CacheManager();
	
	public static CacheManager get() {
		return instance;
	}
	
	public static abstract class Entry {

		public abstract InputStream getInputStream() throws IOException;
		
		public abstract String getInputStreamFileName() throws IOException;
	}
	
	protected CacheManager() {
	}
	
	public Entry createEntry(String fname, byte[] bytes) {
		return new InMemoryCache(fname, bytes);
	}
	
	public static class InMemoryCache extends Entry {
		String fileName;
		byte[] bytes;
		
		public InMemoryCache(String fileName, byte[] bytes) {
			this.fileName = fileName;
			this.bytes = bytes;
		}

		public InputStream getInputStream() throws IOException {
			// Each call builds a new stream over the same array, so every reader starts at offset
			// zero and readers never share a read position.
			return new ByteArrayInputStream(bytes);
		}

		public String getInputStreamFileName() throws IOException {
			return fileName;
		}
	}

}
