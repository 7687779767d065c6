package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.bcs.strings.LogMessages;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Naive Bayes filter with two word-count buckets. While learning, or when disabled, every message
 * passes; otherwise a message is rejected only when the exclude bucket scores strictly higher.
 */
public class AdaptiveFilter extends BCSFilter {
	public static final String TYPE_CORPUS_INCLUDE = "include";
	public static final String TYPE_CORPUS_EXCLUDE = "exclude";

	/**
	 * Word counts for one class of messages. totalWords is a float so the divisions in
	 * getBayesValue are not integer division.
	 */
	public class BayesBucket {
		String name;
		HashMap<String, Integer> wordsHash;
		float totalWords;
		
		public BayesBucket(String name) {
			this.name=name;
			this.totalWords = 0.0f;
			this.wordsHash = new HashMap<String, Integer>();
		}
		
		/**
		 * Add the message to this collection and tokenize the words
		 * @param msg a String
		 */
		public void addMessage(String msg) {
			// Words are lowercased and split on whitespace only, so punctuation stays attached to
			// the word it touches.
			StringTokenizer strtok = new StringTokenizer(msg.toLowerCase());
			totalWords += strtok.countTokens();
			while(strtok.hasMoreTokens()) {
				String word = strtok.nextToken();
				if(!wordsHash.containsKey(word)) {
					wordsHash.put(word, new Integer(1));
				} else {
					wordsHash.put(word, new Integer(wordsHash.get(word)+1));
				}
			}
			MagicCarpet.debugTrace("Filter> +[" + name
			+ "]@[" + getFilterKey() + "] " + msg);
		}
		
		/**
		 * Set the count of a single word to the value specified.
		 * @param word a String
		 * @param value an int
		 */
		public void setCorpusWordValue(String word, int value) {
			// Each loaded word adds its count to the total, replacing any previous count. A bucket
			// loaded from XML with words counted 5 and 3 has totalWords 8, the same as adding the
			// same text through addMessage.
			Integer old = wordsHash.put(word,new Integer(value));
			this.totalWords += value - (old == null ? 0 : old.intValue());
		}
		
		/**
		 * Get the Bayes value of this string.
		 * 
		 * @param str a String
		 * @return a float
		 */
		public float getBayesValue(String str) {
			// Product of count/totalWords over every token. Any unseen word makes the result 0,
			// and an empty string also gives 0. Example: counts {ibm=11, notes=11} with total 33
			// gives (11/33)*(11/33) = 0.111 for "ibm notes".
			float bv = 1.0f;
			// Tokens are not lowercased here, so callers must pass lowercase text or no stored
			// word will match.
			StringTokenizer strtok = new StringTokenizer(str);
			if (strtok.countTokens() == 0) {
				return 0.0f;
			} else {
				while(strtok.hasMoreTokens()) {
					String word = strtok.nextToken();
					if(!wordsHash.containsKey(word)) {
						return 0.0f;
					} else {
						// Long messages multiply many fractions and can underflow to 0.0f, which
						// then reads the same as an unseen word.
						bv = bv * (wordsHash.get(word) / totalWords);
						MagicCarpet.debugTrace(name + " ["+ word + "]: " + bv);
					}
				}
			}
			return bv;
		}
		
		/** 
		 * Get the total words in this bucket
		 * @return a float
		 */
		public float getTotalWords() {
			return totalWords;
		}
		
		
		
		/**
		 * Serialize to XML
		 * @return a String
		 */
		public String getXML() {
			// Words are written unescaped, so a word containing < or & makes the output unreadable
			// as XML.
			StringBuffer buf = new StringBuffer();
			buf.append("\t\t<corpus type=\""+name+"\">\n");
			Iterator keys = wordsHash.keySet().iterator();
			while(keys.hasNext()) {
				String str = (String)keys.next();
				buf.append("\t\t\t<word count=\""+wordsHash.get(str)+"\">");
				buf.append(str);
				buf.append("</word>\n");
			}
			buf.append("\t\t</corpus>\n");
			return buf.toString();
		}
		
		public String toString() {
			return this.name;
		}
	}
	BayesBucket includeBucket, excludeBucket;
	boolean learning = true;
	boolean useChatText = false;
	int messagesClassified = 0;
	
	public AdaptiveFilter(String filterKey, boolean isLearning, boolean enabled) {
		super(filterKey, enabled);
		includeBucket = new BayesBucket(TYPE_CORPUS_INCLUDE);
		excludeBucket = new BayesBucket(TYPE_CORPUS_EXCLUDE);
		this.learning = isLearning;
	}

	@Override
	public boolean checkValid(String msg) {
		// Lowercasing happens before the enabled and learning checks, so a null msg throws even
		// when the filter is disabled.
		msg = msg.toLowerCase();
		
		if(! isEnabled()) return true; // if filter is disabled then pass message through
		
		if(learning) {
			MagicCarpet.debugTrace(LogMessages.logFilterInLearning);
			// when in learning we don't want to filter just yet.
			return true;
		}
		
		// If both scores are equal, including both 0 for unknown text or empty buckets,
		// classifyMessage returns includeBucket and the message passes.
		if(includeBucket.equals(classifyMessage(msg))) {
			return true;
		} else if(excludeBucket.equals(classifyMessage(msg))) {
			return false;
		} else {
			return true;
		}
	}

	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("\t<filter type=\""+BCSFilter.TYPE_ADAPTIVE+"\" enabled=\""+isEnabled()+"\" key=\""
				+getFilterKey()+"\" learning=\""+isLearning()+"\">\n");
		buf.append(includeBucket.getXML());
		buf.append(excludeBucket.getXML());
		buf.append("\t</filter>\n");
		return buf.toString();
	}
	
	public boolean isLearning() {
		return learning;
	}

	public void setLearning(boolean learning) {
		this.learning = learning;
	}

	public void addToIncludeBucket(String msg) {
		includeBucket.addMessage(msg);
	}
	public void setIncludeWordValue(String word, int wordCount) {
		includeBucket.setCorpusWordValue(word, wordCount);
	}
	
	public void addToExcludeBucket(String msg) {
		excludeBucket.addMessage(msg);
	}

	public void setExcludeWordValue(String word, int wordCount) {
		excludeBucket.setCorpusWordValue(word, wordCount);
	}
	
	private BayesBucket classifyMessage(String msg) {
		// Each likelihood is weighted by its bucket's share of all words. With both buckets empty
		// the grand total is 0, the division yields NaN, and any comparison with NaN is false, so
		// the include bucket wins.
		float inAdj = includeBucket.getBayesValue(msg) * (includeBucket.getTotalWords() / getGrandTotal());
		float exAdj = excludeBucket.getBayesValue(msg) * (excludeBucket.getTotalWords() / getGrandTotal());
		MagicCarpet.debugTrace(LogMessages.logFilterExclude + exAdj); 
		MagicCarpet.debugTrace(LogMessages.logFilterInclude + inAdj);
		
		// Strictly greater, so ties go to include and the message passes.
		if(exAdj > inAdj) {
			return excludeBucket;
		} else {
			return includeBucket;
		}
	}
	
	private float getGrandTotal() {
		return includeBucket.getTotalWords()+excludeBucket.getTotalWords();
	}
	
	public static void main(String[] args) {
		AdaptiveFilter f = new AdaptiveFilter("FILTER_KEY", true, true);
		f.addToExcludeBucket("db2 websphere");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		f.addToIncludeBucket("ibm notes tivoli");
		
		MagicCarpet.debugTrace(f.toXML());
	}

}
