package com.ibm.xsp.minifier;

import com.ibm.commons.Platform;
import com.ibm.commons.util.DoubleMap;
import com.ibm.commons.util.QuickSort;
import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.extsn.ExtsnLogger;
import com.ibm.xsp.extsn.ResourceHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class DojoDependencyList extends DependencyList<DojoResource> {

	/**
	 * The dojo locale
	 */
	private String dojoLocale;
	/**
	 * The dojo library to use to resolve dependencies of dojo modules.
	 */
	private DojoLibrary dojoLibrary;
	
	/**
	 * Parse an url and return a dependency list...
	 * @param url
	 */
	public static DojoDependencyList createFromUrl(ResourceFactory factory, String url, DojoLibrary dojoLibrary) {
		String dojoLocale = null;
		// ".en-us/a&b" gives locale "en-us" and url "a&b". Searching from 2 requires at least one
		// locale char. With no '/', the url is kept whole and no locale is set.
		if(Constants.OPTIMIZE_LOCALE && url.startsWith(Constants.URL_DOJOLOCALEPREFIX)) {
			int s = url.indexOf('/',2);
			if(s>=0) {
				dojoLocale = url.substring(1,s);
				url = url.substring(s+1);
			}
		}
		DojoDependencyList aggr = new DojoDependencyList(factory,dojoLibrary,dojoLocale);
		aggr.readUrl(factory,url);
		return aggr;
	}

	public DojoDependencyList(ResourceFactory factory, DojoLibrary dojoLibrary, String dojoLocale) {
		super(factory);
		this.dojoLocale = dojoLocale;
		this.dojoLibrary = dojoLibrary;
	}
	
	public DojoLibrary getDojoLibrary() {
		return dojoLibrary;
	}
		
	@Override
	public String getLocale() {
		return dojoLocale;
	}
	
	@Override
	protected boolean shouldWriteResource(Resource r) {
		// Check if this resource is provided by the dojoLibrary
		boolean provided = r.getDojoLibrary().getDojoJsModules().contains(r.getName());
		if(provided && ExtsnLogger.MINIFIER_DOJO.isTraceDebugEnabled()) {
			ExtsnLogger.MINIFIER_DOJO.traceDebug("Dojo module {0} is not emitted as it is layered in dojo.js", new Object[]{r.getName()});
		}
		return !provided;
	}

	@Override
	protected void writeMinifiedBegin(OutputStream out) throws IOException {		
		out.write(header);
		// In require syntax, all modules go into one cache object literal. writeMinifiedEnd closes
		// it and then issues a second require with an empty cache.
		if(dojoLibrary.isSyntaxRequire()) {
			out.write("require({cache:{\n".getBytes());
		}
	}
	
    final static byte[] header = "/* XPages Aggregated JavaScript */\n".getBytes();
	
	@Override
	protected void writeMinifiedEnd(OutputStream out) throws IOException {
		if(dojoLibrary.isSyntaxRequire()) {
			// Close the require cache
			out.write("}});\nrequire({cache:{}});\n\n".getBytes());
		}
	}

	@Override
	protected void writeMinifiedResource(OutputStream out, Resource r, int index) throws IOException {
		if(Constants.DEBUG) {
			StringBuilder b = new StringBuilder();
			b.append("\n");
			if(r instanceof DojoLocaleResource) {
				b.append("/* Dojo Locale Resource: ");
			}else{
				b.append("/* Dojo Resource: ");
			}
			b.append(r.getName());
			b.append("*/\n");
			out.write(b.toString().getBytes("UTF-8"));
		}

		// Put the module name in the script
		if(dojoLibrary.isSyntaxRequire()) {
			// Begin the register of the package
			String comma = "";
			// index counts only written modules, so every cache entry but the first is preceded by
			// a comma.
			if(index>0) {
				comma = ",\n";
			}
			String jsName = ((DojoResource)r).getRequireName();
			out.write((comma+"'"+jsName+"':function(){\n").getBytes());
		}
		// Call the parent method
		super.writeMinifiedResource(out,r,index);

		// End the register of the package
		if(dojoLibrary.isSyntaxRequire()) {
			out.write("}\n".getBytes());
		}
		out.write('\n');
	}

    @Override
	protected void beforeCode(Resource r, OutputStream out, byte[] bytes) throws IOException {
	}
	
    @Override
	protected void afterCode(Resource r, OutputStream out, byte[] bytes) throws IOException {
	}

    @Override
	protected int skipInitialCharacters(byte[] bytes, int len) throws IOException {
		// Drops leading blanks and block comments from each module before it is wrapped.
		int ix = skipCStyleComment(bytes,len);
		return ix;
	}

    @Override
	protected void buildUrlParameters(StringBuilder out, List<DojoResource> list) {
		// Add the locale
		String locale = getLocale();
		if(StringUtil.isNotEmpty(locale)) {
			out.append(Constants.URL_DOJOLOCALEPREFIX);
			out.append(locale);
			out.append('/');
		}
		// Sort the url so that they are generated in always with the same 
		// order and the browser caching can be used...
		QuickSort qs = new QuickSort.JavaList(list);
		qs.sort();
		// call the parent;
		super.buildUrlParameters(out, list);
    }


	@Override
	public void appendResourceUrl(StringBuilder out, Resource r) {
		// Do not add localization utils to the combo box
		// So, when you compose more pages in one page, you always
		// have only one version of those files.
		if(r instanceof DojoLocaleResource) {
			return;
		}
		// Check for the alias...
		if(appendOptimizedName(out,r.getName())) {
			return;
		}
		// Call the super class for the default parsing.
		super.appendResourceUrl(out, r);
	}
	
	/**
	 * Optimize the Dojo name if possible using the dojo aliases and prefixes.
	 * <p>
	 * Try to use aliases on the first hand, and if one alias is matching then return its value.<br>
	 * If no alias is found then look for prefixes, if one is found, add the value + the rest of the
	 * original name.<br>
	 * Else, return the original name.
	 * </p>
	 * @param name the module name to find in the aliases.
	 */
	protected boolean appendOptimizedName(StringBuilder out, String name) {
		// An exact alias wins. Otherwise prefixes ending in '/' are tried, longest first:
		// "dijit/form/Button", then "dijit/form/", then "dijit/". The unmatched tail is appended
		// after the prefix alias.
		DoubleMap aliases = getFactory().getDojoAliases();
		if(aliases!=null) {
			String alias = (String)aliases.getIdByValue(name);
			if(alias!=null) {
				out.append(alias);
				return true;
			}
		}
		DoubleMap prefixes = getFactory().getDojoPrefixes();
		if(prefixes!=null) {
			String prefix = name;
			while(prefix!=null) {
				String alias = (String)prefixes.getIdByValue(prefix);
				if(alias!=null) {
					out.append(alias);
					out.append(name.substring(prefix.length()));
					return true;
				}
				if(prefix.length()<=2) {
					return false;
				}
				// index>0 stops before a '/' at position 0, which would leave a bare "/" prefix.
				int index = prefix.lastIndexOf('/',prefix.length()-2);
				if(index>0) {
					prefix = prefix.substring(0,index+1);
				}else{
					prefix = null;
				}
			}
		}
		return false;
	}
	
	/**
	 * Entries are split on '&'. '-' gives a plain name and '@' an alias key. Otherwise a leading
	 * digit n takes the first n+1 chars as the prefix key: "2xyform/B" looks up "2xy" and appends
	 * "form/B". Any other first char is a one-char key.
	 */
	protected void readUrl(ResourceFactory factory, String url) {
		// Unalias dojo urls
		DoubleMap aliases = getFactory().getDojoAliases();
		// Unprefix dojo urls
		DoubleMap prefixes = getFactory().getDojoPrefixes();
		// Parse individual resources
		int bix = 0;
		int l = url.length();
		while(bix<l) {
			int ws = bix;
			int ix = url.indexOf('&',ws);
			bix = ix<0 ? l : ix+1;
			String rn = ix<0 ? url.substring(ws) : url.substring(ws,ix);
			if(rn.charAt(0)=='-') {
				// Non aliased names, just copy the name
				addResource(factory,rn.substring(1));
				continue;
			}
			if(aliases!=null && rn.charAt(0)=='@') {
				// Look for the resource in aliases
				String realName = (String)aliases.getNameByKey(rn);
				if(realName!=null) {
					addResource(factory, realName);
					continue;
				}
			}
			if(prefixes!=null){
				// Look for the resource in prefixes
				String px = null;
				switch(rn.charAt(0)) {
				case '1': px = rn.substring(0,2); break;
				case '2': px = rn.substring(0,3); break;
				case '3': px = rn.substring(0,4); break;
				case '4': px = rn.substring(0,5); break;
				case '5': px = rn.substring(0,6); break;
				case '6': px = rn.substring(0,7); break;
				case '7': px = rn.substring(0,8); break;
				case '8': px = rn.substring(0,9); break;
				case '9': px = rn.substring(0,10); break;
				default:
					px = rn.substring(0,1);
				}
				if(px!=null) {
					String realName = (String)prefixes.getNameByKey(px);
					if(realName!=null) {
						addResource(factory, realName+rn.substring(px.length()));
						continue;
					}
				}
			}
			// An entry that resolves to nothing is logged and skipped, and parsing goes on.
			Platform.getInstance().log(ResourceHandler.getLoggingString("warn.DojoDependencyList.Internalerrorunknownresourceid0"), new Object[]{rn});
		}
	}
	
	/**
	 * A null resource is ignored and an IOException is only logged, so one bad name never aborts
	 * the whole list.
	 */
	protected void addResource(ResourceFactory factory, String url) {
		try {
			DojoResource r = factory.getDojoResource(url,dojoLibrary);
			if(r!=null) {
				addResource(r);
			}
		} catch (IOException ex) {
			Platform.getInstance().log(ex);
		}
	}
}
