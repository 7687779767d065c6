package com.ibm.xsp.minifier;

import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.extsn.ExtsnLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This abstract class holds the list of dependencies.
 */
public abstract class DependencyList<T extends Resource> implements Iterable<T> {
	
	/**
	 * Unique ID for the global aggregated file.
	 */
	public static final String GLOBAL_MINIFIED_NAME = "xsp/minified/global";

	private ResourceFactory factory;
	/**
	 * Kept in dependency-first order. Both collections stay null until the first addResource,
	 * which is also what isEmpty checks.
	 */
	private ArrayList<T> resourcesList;
	/**
	 * Maps each name to true when it was requested directly, or false when it is only needed as a
	 * dependency.
	 */
	private HashMap<String,Boolean> resourcesSet;
	
	public DependencyList(ResourceFactory factory) {
		this.factory = factory;
	}

	/**
	 * Return the current locale 
	 */
	public String getLocale() {
		return null;
	}
	
	/**
	 * Return the resource factory
	 */
	public ResourceFactory getFactory() {
		return factory;
	}
	
	/**
	 * Return true if the list is empty 
	 */
	public boolean isEmpty() {
		if(resourcesList==null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return the list of resources as an url parameter.
	 * <p>
	 * The list is a list of absolute resource name separated by '&'.
	 */
	public String getUrlParameter() {
		StringBuilder out = new StringBuilder(Constants.OPTIMIZED_NAMES ? 256 : 1024);
		buildUrlParameters(out,resourcesList);
		return out.toString();
	}
	
	protected void buildUrlParameters(StringBuilder out, List<T> list) {
		int l = out.length();
		for(int i=0,c=list.size();i<c;i++) {
			T r = list.get(i);
			// Only add it if it is requested...
			if(resourcesSet.get(r.getName()).booleanValue()) {
				// l is the starting length, so text already present, such as a locale prefix, is
				// not followed by '&'. ".fr/" then gives ".fr/-a&-b".
				if(out.length()>l) {
					out.append(Constants.URLPARAM_SEPARATOR);
				}
				appendResourceUrl(out,r);
			}
		}
	}
	
	/**
	 * Add a new resource to the list. 
	 * <p>
	 * The resource is added if it was not already added.
	 * </p>
	 * @param r
	 */
	public void addResource(T r) throws IOException {
		if(resourcesList==null) {
			resourcesList = new ArrayList<T>();
			resourcesSet = new HashMap<String, Boolean>();
		}
		_addResource(r,true);
	}

	/**
	 * Append a specific resource to the current resource.
	 * <p>The name must be added to the StringBuilder without leading or trailing '&' as
	 * these characters are already added by buildUrlParameters().</p>
	 * 
	 * @param out
	 * @param r
	 */
	public void appendResourceUrl(StringBuilder out, Resource r) {
		out.append(Constants.URLPARAM_STARTNAME);
		out.append(r.getName());
	}
	
	/**
	 * The name is registered before recursing, so dependency cycles terminate. Dependencies are
	 * appended before r, so the list keeps load order.
	 */
	private void _addResource(T r, boolean requested) throws IOException {
		// If the resource is not already added...
		if(!resourcesSet.containsKey(r.getName())) {
			resourcesSet.put(r.getName(), requested);
			// ...get the dependencies...
			Resource[] dependencies = r.findDependencies(factory);
			// ...add the dependencies before the resource
			if(dependencies!=null) {
				for(int i=0;i<dependencies.length;i++) {
					_addResource((T)dependencies[i],false);
				}
				// If a dependency marked the resource as dependency only, mark it as requested again
				if(requested && !resourcesSet.get(r.getName())) {
					resourcesSet.put(r.getName(), requested);
				}
			}
			resourcesList.add(r);
		}else{
			// Once anything depends on a resource it becomes dependency-only, even if it was
			// requested before. A repeated request never raises it back to true.
			if(!requested && resourcesSet.get(r.getName())) {
				resourcesSet.put(r.getName(), false);
			}
		}
	}
	
	public Iterator<T> iterator() {
		return resourcesList.iterator();
	}
	
	public void writeMinifiedContent(OutputStream out) throws IOException {
		if(resourcesList!=null) {
			// Write the resources as comments first
			if(Constants.DEBUG) {
				PrintStream s = new PrintStream(out);
				s.println("/*************************************");
				for(Resource r: resourcesList) {
					if(shouldWriteResource(r)) {
						s.println(r.getName()+", library="+r.getDojoLibrary().getVersionTag());
					}
				}
				s.println("*************************************/");
			}

			// Header
			writeMinifiedBegin(out);
			
			// Process the resources
			int ir = 0;
			for(Resource r: resourcesList) {
				if(shouldWriteResource(r)) {
					// ir counts only the resources that are written, so the first emitted one gets
					// index 0.
					writeMinifiedResource(out,r,ir++);
				}
			}
			// Trailer
			writeMinifiedEnd(out);
			
			// Debug log
			if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
				ExtsnLogger.MINIFIER_DEP.traceDebug("Generating aggregated list of resources, ",new Object[]{getUrlParameter()});
				for(Resource r: resourcesList) {
					if(shouldWriteResource(r)) {
						Resource[] dependencies = r.findDependencies(factory);
						ExtsnLogger.MINIFIER_DEP.traceDebug("    Resource: {0} [{1}]",new Object[]{r.getName(),r.getDebugFileName(null)});
						if(dependencies!=null&&dependencies.length>0) {
							StringBuilder deps = new StringBuilder();
							for(int j=0;j<dependencies.length;j++) {
								if(j>0){
									deps.append(",");
								}
								deps.append(dependencies[j].getName());
							}
							ExtsnLogger.MINIFIER_DEP.traceDebug("           {0}",new Object[]{deps.toString()});
						}
					}
				}
			}
		}
	}

	/**
	 * Return true if the specific resource has to be written
	 * @param r
	 */
	protected boolean shouldWriteResource(Resource r) {
		return true;
	}
	
	protected void writeMinifiedBegin(OutputStream out) throws IOException {		
	}

	/**
	 * skipInitialCharacters sees only the first chunk of up to 8192 bytes. An empty stream writes
	 * nothing and skips both hooks.
	 */
	protected void writeMinifiedResource(OutputStream out, Resource r, int index) throws IOException {
		InputStream is = r.getMinifiedInputStream(getLocale());
		if(is!=null) {
			try {
				byte[] bytes = new byte[8192];
				int len = StreamUtil.fillBuffer(bytes, is);
				if(len>0) {
					int ds = skipInitialCharacters(bytes,len);
					beforeCode(r,out,bytes);
					if(ds==0) {
						out.write(bytes,0,len);
					}else{
						out.write(bytes,ds,len-ds);
					}
					while( (len=is.read(bytes))>0 ) {
						out.write(bytes,0,len);
					}
					afterCode(r,out,bytes);
				}
			} finally {
				StreamUtil.close(is);
			}
		}
	}

	protected void beforeCode(Resource r, OutputStream out, byte[] bytes) throws IOException {
	}

	protected void afterCode(Resource r, OutputStream out, byte[] bytes) throws IOException {
	}
	
	protected int skipInitialCharacters(byte[] bytes, int len) throws IOException { 
		return 0;
	}

	protected void writeMinifiedEnd(OutputStream out) throws IOException {
	}

	protected int skipCStyleComment(byte[] bytes, int len) throws IOException {
		int a = 0;
		nextComment: for(;;) {
			a = skipBlanks(bytes,a,len);
			if(a>=len-4 || bytes[a]!='/' || bytes[a+1]!='*') {
				return a;
			}
			a+=2;
			// Look for the end of the comment
			while(a<len-2) {
				if(bytes[a]=='*' && bytes[a+1]=='/') {
					a+=2;
					continue nextComment;
				}
				a++;
			}
			return a;
		}
	}

	/**
	 * Returns e when every byte in the range is blank.
	 */
	protected int skipBlanks(byte[] bytes, int s, int e) throws IOException {
		while(s<e) {
			byte b = bytes[s];
			if(b!=' ' && b!='\t' && b!='\n' && b!='\r') {
				break;
			}
			s++;
		}
		return s;
	}
	
}
