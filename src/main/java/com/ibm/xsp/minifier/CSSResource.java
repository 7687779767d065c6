package com.ibm.xsp.minifier;

import com.ibm.commons.Platform;
import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.context.DojoLibrary;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * CSS Resource.
 */
public abstract class CSSResource extends Resource {
	
	private String urlPrefix;
	private CacheManager.Entry minifiedBytes;
	
	public CSSResource(DojoLibrary dojoLibrary, String name) {
		super(dojoLibrary,name);
		// The prefix is computed once, so the proxy property is read only when the resource is
		// built.
		this.urlPrefix = handleProxyPrefix(calculateUrlPrefix());
	}

	/**
	 * Calculate the prefix for all the resources pointed from this CSS resource 
	 */
	protected String calculateUrlPrefix() {
		// "dijit/themes/claro.css" gives "dijit/themes/". A name with no '/' gives "", so relative
		// urls are left as written.
		int index = getName().lastIndexOf('/');
		if(index>=0) {
			return getName().substring(0,index+1);
		}
		return "";
	}

	protected String handleProxyPrefix(String urlPrefix) {
		String proxyPrefix = Platform.getInstance().getProperty("xsp.application.context.proxy");
        // A missing or empty proxy property leaves the prefix unchanged.
        if ( StringUtil.isNotEmpty(proxyPrefix) ) {
        	urlPrefix = "/" + proxyPrefix + urlPrefix;
        }
        return urlPrefix;
	}

	/**
	 * The url must not be empty, since its first char is read. A url starting with '/' is returned
	 * untouched.
	 */
	public String composeUrl(String url) {
		// Are we absolute url?
		if(url.charAt(0)=='/') {
			return url; // absolute url
		}
		// Compose the urls...
		String prefix = urlPrefix;
		while(StringUtil.isNotEmpty(prefix)) {
			// ./ => same as no dot..
			if(url.startsWith("./")) {
				url = url.substring(2);
				continue; 
			}
			// ../ => one level down
			if(url.startsWith("../")) {
				// Searching from length-2 skips the prefix's trailing '/'. With prefix
				// "dijit/themes/claro/", "../images/x.png" becomes "dijit/themes/" +
				// "images/x.png". When the prefix has no earlier '/', the "../" is kept and the
				// loop stops.
				int p = prefix.lastIndexOf('/',prefix.length()-2);
				if(p>=0) {
					prefix = prefix.substring(0,p+1);
					url = url.substring(3);
					continue;
				}
			}
			break;
		}
		if(StringUtil.isNotEmpty(prefix)) {
			return prefix+url;
		}
		return url;
	}
	
    protected Resource loadResource(ResourceFactory factory, String name) throws IOException {
        return factory.getCSSResource(name, getDojoLibrary());
    }

    protected List<String> calculateDirectDependencies() throws IOException {
		return null; // there is no dependencies for a CSS resource
	}

 	protected List<String> calculateProvidedList() throws IOException {
 		return null; // a CSS resource do not provide module names
 	}

 	/**
 	 * Bytes are built once per instance. The locale of the first call decides the content, and
 	 * later calls with another locale get the same cached bytes.
 	 */
 	public InputStream getMinifiedInputStream(String locale) throws IOException {
		// Make sure that the file is in the cache...
		if(minifiedBytes==null) {
			// double-checked lock to make sure that only one thread is loading
			synchronized (this) {
				if(minifiedBytes==null) {
					loadBytes(locale);
				}
			}
		}
		return minifiedBytes.getInputStream();
	}

 	/**
 	 * A null stream still caches an empty entry. The field is set only after processing succeeds,
 	 * so an exception leaves it null and the next call loads again.
 	 */
 	private void loadBytes(String locale) throws IOException {
		// Load the CSS local as bytes and process the resource
		CSSBuffer bb = new CSSBuffer();
 		InputStream is = getInputStream(locale);
 		if(is!=null) {
 			try {
 				bb.read(is);
 				bb.process();
 			} finally {
 				StreamUtil.close(is);
 			}
 		}
 		this.minifiedBytes = CacheManager.get().createEntry(getDebugFileName(locale),bb.toBytes());
	}
	
	protected final class  CSSBuffer extends ByteBuffer {
		int ptr;
		
		public CSSBuffer() {
		}
		
		public void process() {
			// Starting at 1 keeps the "byte before the keyword" index at 0 or above. A keyword at
			// offset 0 is never rewritten.
			ptr = 1;
			while(ptr<count-3) {
				// Look for url(...
				if( buffer[ptr]=='u' && buffer[ptr+1]=='r' && buffer[ptr+2]=='l') {
					ptr+=3;
					// buffer[ptr-4] is the byte just before "url". Requiring a separator there
					// skips words that merely end in "url".
					if(isBeforeUrl(buffer[ptr-4])) {
						processUrl();
					}
					continue;
				}
				// Look for @import...
				if( buffer[ptr]=='@' && 
					buffer[ptr+1]=='i' && buffer[ptr+2]=='m' && buffer[ptr+3]=='p' && 
					buffer[ptr+4]=='o' && buffer[ptr+5]=='r' && buffer[ptr+6]=='t') {
					ptr+=7;
					if(isBeforeUrl(buffer[ptr-8])) {
						processImport();
					}
					continue;
				}
				// Next char
				ptr++;
			}
		}

		/**
		 * ptr is just past "url". Without a '(' nothing is replaced. An unquoted url ends at a
		 * quote, a space or ')'.
		 */
		private void processUrl() {
			// Make sure that we have the '('
			while(ptr<count && isSpace(buffer[ptr])) {
				ptr++;
			}
			if(ptr<count && buffer[ptr++]=='(') {
				while(ptr<count && isSpace(buffer[ptr])) {
					ptr++;
				}
				// Starting quote?
				if(ptr<count && (buffer[ptr]=='\'' || buffer[ptr]=='\"')) {
					ptr++;
				}
				int s = ptr;
				while(ptr<count && !isEndOfUrl(buffer[ptr])) {
					ptr++;
				}
				int e = ptr;
				try {
					String oldUrl = new String(buffer,s,ptr-s,"UTF-8");
					String newUrl = composeUrl(oldUrl);
					replace(s,e-s,newUrl.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					// should never occur
				}
			}
		}

		private void processImport() {
			// Make sure that we have the quote
			while(ptr<count && isSpace(buffer[ptr])) {
				ptr++;
			}
			if(ptr<count && (buffer[ptr]=='\'' || buffer[ptr]=='\"')) {
				ptr++;
				int s = ptr;
				while(ptr<count && !isEndOfString(buffer[ptr])) {
					ptr++;
				}
				int e = ptr;
				try {
					String oldUrl = new String(buffer,s,ptr-s,"UTF-8");
					String newUrl = composeUrl(oldUrl);
					replace(s,e-s,newUrl.getBytes("UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					// should never occur
				}
			}
		}
		

		private boolean isEndOfUrl(byte b) {
			if(b=='\'' || b=='\"' || b==' ' || b==')') {
				return true;
			}
			return false;
		}

		private boolean isEndOfString(byte b) {
			if(b=='\'' || b=='\"') {
				return true;
			}
			return false;
		}

		private boolean isSpace(byte b) {
			if(b==' ' || b=='\t' || b=='\n' || b=='\r') {
				return true;
			}
			return false;
		}

		private boolean isBeforeUrl(byte b) {
			if(b==' ' || b=='.' || b==':' || b=='\t' || b=='\n' || b=='\r') {
				return true;
			}
			return false;
		}
		
		
		/**
		 * delta may be negative. Example: s=10, l=5, 8 new bytes gives delta 3, so the tail moves
		 * from 15 to 18, the new bytes fill 10..17 and count grows by 3.
		 */
		private void replace(int s, int l, byte[] bytes) {
			int delta = bytes.length-l;
			ensureFree(delta);
			System.arraycopy(buffer,s+l,buffer,s+bytes.length,count-s-l);
			System.arraycopy(bytes,0,buffer,s,bytes.length);
			count+=delta;
		}
	}

}
