package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds filters keyed "application/community". Lookups fall back to wildcard names taken from
 * Messages.all_applications and Messages.all_communities.
 */
public class BCSFilterStore {

	public static final String SEP = "/";

	public static final String MEK_ACTION = "action";
	
	public static final String MEK_ADAPTIVE_INCLUDE = "adaptiveFilterInclude";
	public static final String MEK_ADAPTIVE_EXCLUDE = "adaptiveFilterExclude";

	//Map of filterKey strings (app/community) to filter instances.
	HashMap<String, BCSFilter> filterHash  = new HashMap<String, BCSFilter>(2);

	String noiseWordsList;
	String noiseWordsPatternTemplate;
	Pattern noiseWordsPattern;
	/**
	 * \W matches any non-word character, so accented letters and other non-ASCII letters are
	 * turned into spaces as well.
	 */
	Pattern punctuationPattern = Pattern.compile("\\W");
	
	public BCSFilterStore() {
		super();
		setDefaultNoiseWords();
	}

	/**
	 * Load the filters from an XML file.
	 * @param filename a String
	 */
	public void loadFromXMLFile(String filename) {
		// A missing file leaves the store unchanged, keeping the default noise words and any
		// filters already added.
		File fIn = new File(filename);
		if(! fIn.exists()) { 
			MagicCarpet.debugTrace(LogMessages.logCannotFind + filename);
			return; 
		}
		InputStream is;
		try {
			is = new FileInputStream(fIn);
			BCSFilterStoreXMLParser fp = new BCSFilterStoreXMLParser(this);
			// Parse failures are only logged inside parse, and filters finished before an error
			// stay in the store.
			fp.parse(is);
		} catch (FileNotFoundException e) {
			MagicCarpet.debugTrace(e.getMessage());
		}
	}
	
	/**
	 * Serialize the filter store the XML format
	 * @return a string
	 */
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version='1.0' encoding='UTF-8'?>\n" +
		"<filterstore>\n");
		buf.append("\t<noisewords>");
		// Written raw. A comma list with no XML special characters round-trips through the
		// parser's noisewords element.
		buf.append(noiseWordsList);
		buf.append("</noisewords>\n");
		for(Iterator it=filterHash.values().iterator(); it.hasNext();) {
			BCSFilter filter = (BCSFilter)it.next();
			buf.append(filter.toXML());
		}
		buf.append("</filterstore>\n");
		return buf.toString();
	}
	
	/**
	 * Sets the comma-delimited noise words and compiles them into a pattern.
	 * @param listStr a String
	 */
	public void setNoiseWords(String listStr) {
		this.noiseWordsList = listStr;
		this.noiseWordsPatternTemplate = "";
		// Tokens are not trimmed or quoted, so "a, b" gives a pattern containing " b", and regex
		// metacharacters in a word change the pattern's meaning.
		StringTokenizer strtok = new StringTokenizer(listStr, ",");
		while(strtok.hasMoreTokens()) {
			noiseWordsPatternTemplate = noiseWordsPatternTemplate + "(\\b)"
						+strtok.nextToken().toLowerCase()+"(\\b)";
			if(strtok.hasMoreTokens()) {
					noiseWordsPatternTemplate = noiseWordsPatternTemplate + "|";
			}
		}
		// An empty or all-comma list compiles to an empty pattern that matches everywhere.
		noiseWordsPattern = Pattern.compile(noiseWordsPatternTemplate, Pattern.CASE_INSENSITIVE); //compile pattern
	}
	
	protected String removePuncuation(String msg) {
		Matcher matcher=punctuationPattern.matcher(msg);
		msg=matcher.replaceAll(" "); //replace all non-word chars with a space, then followed by a trim()
		return msg.replaceAll("\\s+", " ").trim(); 
	}
	
	/**
	 * Returns the message unchanged; noise words are currently not removed.
	 * 
	 * @param msg a String
	 * @return the same String
	 */
	public String removeNoiseWords(String msg) {
		return msg;
	}
	
	/**
	 * Add a filter to this store under its own filter key
	 * @param filterToAdd a filter
	 */
	public void addFilter(BCSFilter filterToAdd) {
		// Uses the filter's own key, so a filter with the same key replaces the earlier one.
		filterHash.put(filterToAdd.getFilterKey(), filterToAdd);
	}
	
	public void addFilter(String applicationName, String communityName) {
		this.addFilter(applicationName, communityName, null);
	}

	public void addFilter(String applicationName, String communityName, BCSFilter filter) {
		if(applicationName==null) {
			applicationName = Messages.all_applications;
		}
		if(communityName==null) {
			communityName = Messages.all_communities;
		}
		// Null names become the wildcard names, so a null application or community here registers
		// a wildcard filter.
		String filterKey = applicationName + SEP + communityName;
		BCSFilter filterToAdd;
		if(filter == null) {
			//Assume the filter is an adaptive filter.
			filterToAdd = new AdaptiveFilter(filterKey, true, true);
		} else {
			filterToAdd = filter;
		}
		filterHash.put(filterKey, filterToAdd);
	}
	
	public void removeFilter(String applicationName, String communityName) {
		if(applicationName==null) {
			applicationName = Messages.all_applications;
		}
		if(communityName==null) {
			communityName = Messages.all_communities;
		}
		String filterKey = applicationName + SEP + communityName;
		filterHash.remove(filterKey);
	}
	
	/**
	 * Find a filter for this broadcast.
	 * @param bcsb
	 * @return a filter or null if none is found
	 */
	public BCSFilter findFilter(BCSBroadcast bcsb){
		return findFilter(bcsb.getApplicationQueue(), bcsb.getCommunityQueue());
	}
	
	/**
	 * Get the filter stored exactly for this application/community.
	 * @param application an application name
	 * @param community a community name
	 * @return a filter or null if none is found
	 */
	public BCSFilter getFilter(String application, String community){
		// No wildcard substitution and no fallback; a null argument becomes the text "null" in the
		// key.
		String filterKey = application + SEP + community;
		BCSFilter filterToReturn;
		filterToReturn = filterHash.get(filterKey);
		return filterToReturn;
	}
	
	/**
	 * Find a filter for this application/community, falling back to wildcard keys.
	 * @param application an application name
	 * @param community a community name
	 * @return a filter or null if none is found
	 */
	public BCSFilter findFilter(String application, String community){
		String filterKey = application + SEP + community;
		String appWildPropKey = Messages.all_applications + SEP +community;
		String appPropWildKey = application + SEP + Messages.all_communities;
		String wildCardKey = Messages.all_applications + SEP + Messages.all_communities;
		
		BCSFilter filterToReturn;
		//First look for a filter on this application and community
		if((filterToReturn=filterHash.get(filterKey)) != null) {
			return filterToReturn;
		//Then try wildcard application
		} else if((filterToReturn=filterHash.get(appWildPropKey)) != null) {
			return filterToReturn;
		//Then try wildcard community
		} else if((filterToReturn=filterHash.get(appPropWildKey))!= null) {
			return filterToReturn;
		//Then try both wildcard application and community
		} else if((filterToReturn=filterHash.get(wildCardKey)) != null) {
			return filterToReturn;
		} else {
			return null;
		}
	}
	

	public boolean checkValid(BCSBroadcast bcsb) {
		BCSFilter filter = findFilter(bcsb.getApplicationQueue(), bcsb.getCommunityQueue());
		if(filter != null){
			// Lowercased here, and AdaptiveFilter lowercases again. Noise words and punctuation
			// are not removed.
			return filter.checkValid(removeNoiseWords(bcsb.getBlast().toLowerCase()));
		} else { //If there is no filter found return true
			return true;
		}
	}

	/**
	 * Get the filterKey strings.
	 * @return a Set
	 */
	public Set<String> getFilterKeySet() {
		return filterHash.keySet();
	}

	public static String getApplicationFromKey(String filterKey) {
		// Splits on "/", so an application or community name that contains "/" yields the wrong
		// parts. A key with no "/" throws NoSuchElementException in getCommunityFromKey.
		StringTokenizer strtok = new StringTokenizer(filterKey,"/");
		return strtok.nextToken();
	}
	public static String getCommunityFromKey(String filterKey) {
		StringTokenizer strtok = new StringTokenizer(filterKey,"/");
		strtok.nextToken();
		return strtok.nextToken();
	}
	
	public static void main(String[] args) {
		BCSFilterStore fs = new BCSFilterStore();
		fs.loadFromXMLFile("d:\\tmp\\filterstore.xml");
		MagicCarpet.debugTrace(fs.toXML());

		String app = "app1";
		String com = "comm1";
		String msg = "this is not a test message";
		BCSBroadcast bcsb = new BCSBroadcast();
		bcsb.setApplicationQueue(app);
		bcsb.setCommunityQueue(com);
		bcsb.setBlast(msg);
		
		MagicCarpet.debugTrace(app+"/"+com+" ["+fs.checkValid(bcsb)
				+"] "+msg);

		app = "app2";
		com = "comm2";
		msg = "this is not a test message";
		bcsb.setApplicationQueue(app);
		bcsb.setCommunityQueue(com);
		bcsb.setBlast(msg);
		
		MagicCarpet.debugTrace(app+"/"+com+" ["+fs.checkValid(bcsb)
				+"] "+msg);

		app = "app3";
		com = "comm3";
		msg = "this is not a test message";
		bcsb.setApplicationQueue(app);
		bcsb.setCommunityQueue(com);
		bcsb.setBlast(msg);
		
		MagicCarpet.debugTrace(app+"/"+com+" ["+fs.checkValid(bcsb)
				+"] "+msg);
	}
	
	private void setDefaultNoiseWords() {
		this.setNoiseWords("i,need,help,please,should,is,a,all,also,and,any,are,ask,but,can,did,etc,for,from,had," +
				"has,have,her,him,his,its,may,not,off,our,out,she,the,this,yes,yet,you,with,your,that," +
				"area,person,subject,date,hello,been,being,was,were,does,doing,done,having,goes,going," +
				"gone,went,could,will,would");
	}

}
