/*
 * Reads filter-store XML with SAX and rebuilds the filters into a BCSFilterStore. A filter element
 * creates an AdaptiveFilter or ManualFilter held in currentFilter, nested word and template
 * elements fill it in, and the closing filter tag adds it to the store. Text is gathered across
 * characters callbacks into _characters, which the noisewords, corpus, word and template start
 * tags reset and their end tags read.
 */
package com.ibm.collaboration.realtime.bcs.filters;

import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BCSFilterStoreXMLParser {
	/**
	 * Shared by all instances; each constructor reassigns it to the logger named after this class.
	 */
	static Logger logger;
	
	BCSFilterStore filterStore;
	
	boolean inNoiseWords=false;
	BCSFilter currentFilter;
	boolean inIncludeCorpus=false;
	boolean inExcludeCorpus=false;
	boolean inCorpusWord=false;
	/**
	 * Count taken from the current word element; the end tag skips a word whose count is zero.
	 */
	int currentCorpusWordValue=0;
	boolean isLearning=false;
	boolean isUsingChatText=false;
	boolean inManualFilterTemplate = false;
	String manFilterSpec = "";
	private String _characters=null;
	
	/**
	 * Enabled flag of the most recent filter element, overwritten for each filter read.
	 */
	public boolean enabled;
	
	public BCSFilterStoreXMLParser(BCSFilterStore filterStore) {
		this.filterStore=filterStore;
		
		logger = Logger.getLogger(this.getClass().getName());
	}
	
	/** 
	 * Parse the filter store XML into the filter store
	 * @return true if parsing succeeded
	 */
	public boolean parse(InputStream is) {
    	try {
    		SAXParserFactory spf = SAXParserFactory.newInstance();
    		// Turning off external general and parameter entities stops the parser from loading
    		// outside content referenced by the document.
    		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = spf.newSAXParser();
			// The handler writes into filterStore as events arrive, so filters closed before an
			// error stay in the store even when this returns false.
			parser.parse(new InputSource(is), new XMLContentHandler());

		} catch(IOException e) {
			// Each failure becomes a false return rather than an exception; read errors go to the
			// debug trace and the others are logged only at FINE level.
			MagicCarpet.debugTrace(e.getMessage());
			return false;
		} catch (SAXException e) {
			if ( logger.isLoggable( Level.FINE ) ) logger.fine(e.getMessage());
			return false;
		} catch (ParserConfigurationException e) {
			if ( logger.isLoggable( Level.FINE ) ) logger.fine(e.getMessage());
			return false;
		} catch (FactoryConfigurationError e) {
			if ( logger.isLoggable( Level.FINE ) ) logger.fine(e.getMessage());
			return false;
		}
		
		return true;
	}
	
	private class XMLContentHandler extends DefaultHandler {

		public void startElement(String uri, String name,
			      String qName, Attributes atts) throws SAXException {
			
			if(qName.equalsIgnoreCase("noisewords")) {
				inNoiseWords=true;
				_characters=null;
			}
				
			if(qName.equalsIgnoreCase("filter")) {
				String filterType = atts.getValue("type");
				String filterKey = atts.getValue("key");
				String learning = atts.getValue("learning");
				String enabled = atts.getValue("enabled");
				String useText = atts.getValue("usesChatText");
				if(filterType.equals(BCSFilter.TYPE_ADAPTIVE)){
					// Boolean.valueOf gives false for a missing attribute, so learning and enabled
					// default to off.
					isLearning= Boolean.valueOf(learning);
					isUsingChatText= Boolean.valueOf(useText);
					BCSFilterStoreXMLParser.this.enabled= Boolean.valueOf(enabled);
					currentFilter = new AdaptiveFilter(filterKey, isLearning, BCSFilterStoreXMLParser.this.enabled);
				} else if(filterType.equals(BCSFilter.TYPE_MANUAL)) {  
					BCSFilterStoreXMLParser.this.enabled= Boolean.valueOf(enabled);
					currentFilter = new ManualFilter(filterKey,null, BCSFilterStoreXMLParser.this.enabled);
				}
			}

			if(qName.equalsIgnoreCase("corpus")) {
				String corpusType = atts.getValue("type");
				// A corpus of any other type sets neither flag, so its words are dropped.
				if(corpusType.equals(AdaptiveFilter.TYPE_CORPUS_INCLUDE)) {
					inIncludeCorpus=true;
				} else if(corpusType.equals(AdaptiveFilter.TYPE_CORPUS_EXCLUDE)) {
					inExcludeCorpus=true;
				}
				_characters=null;
			}

			if(qName.equalsIgnoreCase("word")) {
				String countStr = atts.getValue("count");
				currentCorpusWordValue = Integer.parseInt(countStr);
				inCorpusWord=true;
				_characters=null;
			}
			
			if(qName.equalsIgnoreCase("template")) { //manual filter regex
				manFilterSpec = atts.getValue("spec");
				inManualFilterTemplate =true;
				_characters=null;
			}
				

		}


		
		public void characters(char[] chars, int start, int length)
	    		throws SAXException
	    {
			
	    	// SAX may split one text run across several calls, so the pieces are appended; "he"
	    	// then "llo" gives "hello".
	    	String tmp = new String(chars, start, length);
	    	
	    	if(tmp!=null) {
			    if (_characters == null)
			      _characters = "";
			    _characters = _characters + tmp;
	    	}
		}
		
		public void endElement(String uri, String name, String qName)
	    	throws SAXException
	    {
	    	if(qName.equalsIgnoreCase("noisewords")) {
	    		inNoiseWords=false;
	    		// Empty or whitespace-only text keeps the store's current list, which starts as
	    		// the defaults set by its constructor.
	    		if(_characters!=null) {
	    			_characters = _characters.trim();
	    			if(! "".equals(_characters)) {
	    				filterStore.setNoiseWords(_characters);
	    			}
	    		}
	    	}
	    	
	    	if(qName.equalsIgnoreCase("filter")) {
	    		if(currentFilter != null){
	    			// The store keys the filter by its own key, so a later filter with the same
	    			// key replaces an earlier one.
	    			filterStore.addFilter(currentFilter);
	    		}
	    		currentFilter=null;
	    	}
	    	
			if(qName.equalsIgnoreCase("corpus")) {
				inIncludeCorpus=false;
				inExcludeCorpus=false;
			}
			
			if(qName.equalsIgnoreCase("word")) {
				// For example, a word element with count 3 and text ibm inside an include corpus
				// sets ibm to 3 in that bucket and raises its total by 3; a repeated word replaces
				// its count.
				if(currentCorpusWordValue != 0 && _characters!=null) {
	    			_characters = _characters.trim();
	    			String corpusItem = _characters;
	    			if(inIncludeCorpus) {
	    				((AdaptiveFilter)currentFilter).setIncludeWordValue(corpusItem, currentCorpusWordValue);
	    			} else if(inExcludeCorpus) {
	    				((AdaptiveFilter)currentFilter).setExcludeWordValue(corpusItem, currentCorpusWordValue);
	    			} 
				}
				inCorpusWord=false;
				currentCorpusWordValue=0;
			}

			if(qName.equalsIgnoreCase("template")) {
				inManualFilterTemplate=false;
	    		// The template text and the spec attribute saved at the start tag are applied
	    		// together.
	    		if(_characters!=null) {
	    			_characters = _characters.trim();
	    			String filterSpec = _characters;
	    			((ManualFilter)currentFilter).setFilterTemplate(filterSpec);
	    			((ManualFilter)currentFilter).setFilterSpec(manFilterSpec);
	    		}
	    		manFilterSpec=null;
			}
	    }		

	}

}
