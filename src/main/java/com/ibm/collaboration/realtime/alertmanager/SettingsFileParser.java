/*
 * Parses an XML settings stream with SAX and turns each settings element into an
 * ICTAlertSettingsData, which it stores in the caller's table under the element's key attribute.
 * The inner handler collects the name attribute and text of each nested property element into a
 * Properties object. When the settings element closes, the handler builds the data object from
 * those properties and stores it. Parser state is kept in fields of the outer instance and is
 * reset as each element closes. Any failure makes parse return false, but entries stored before
 * the failure stay in the table.
 */
package com.ibm.collaboration.realtime.alertmanager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsFileParser 
{
	public SettingsFileParser(Hashtable<String, ICTAlertSettingsData> pluginSpecificSettings)
	{
		// The table is kept by reference, so parsed entries land directly in the caller's object.
		this.pluginSpecificSettings = pluginSpecificSettings;
	}
	
	public boolean parse(InputStream inputStream)
	{
		
		try
		{
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// Do not resolve external entities from the settings file
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
			SAXParser sp = spf.newSAXParser();
		
			// Handler callbacks run synchronously inside this call, so the table is fully updated
			// by the time parse returns.
			sp.parse(new InputSource(inputStream), new _ContentHandler());
		}
		catch (org.xml.sax.SAXException e)
		{
			return false;
		}
		catch (IOException ioexception)
		{
			return false;
		}
		catch (Exception exception)
		{

			// Any other exception also counts as a failed parse, including a parser that rejects
			// the features set above.
			return false;
		}
		return true;		
	}
	
	private class _ContentHandler extends DefaultHandler
	{
		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#endDocument()
		 */
		public void endDocument() throws SAXException {
			
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#endPrefixMapping(java.lang.String)
		 */
		public void endPrefixMapping(String prefix) throws SAXException 
		{
			
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#ignorableWhitespace(char[], int, int)
		 */
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException 
		{
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#processingInstruction(java.lang.String, java.lang.String)
		 */
		public void processingInstruction(String target, String data)
				throws SAXException 
		{

		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#setDocumentLocator(org.xml.sax.Locator)
		 */
		public void setDocumentLocator(Locator locator) 
		{

		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#skippedEntity(java.lang.String)
		 */
		public void skippedEntity(String name) throws SAXException 
		{

		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#startDocument()
		 */
		public void startDocument() throws SAXException 
		{

		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#startPrefixMapping(java.lang.String, java.lang.String)
		 */
		public void startPrefixMapping(String prefix, String uri) 
		{

		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#characters(char[], int, int)
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException 
		{
			// SAX may split one text run across several characters calls, so pieces are appended
			// rather than assigned. A chunk that is only whitespace is skipped, so a property
			// whose text is all whitespace keeps a null value and is never stored.
			String sValue = new String(ch, start, length);
			if (_inProperty == true)
			{				
				if ((sValue != null) && (sValue.trim().length() > 0)) 
				{
					if (_currentPropertyValue == null)
					{
						_currentPropertyValue = "";
					}
					_currentPropertyValue += sValue;
				}
			}
		}
		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
		 */
		public void endElement(String uri, String localName, String name)
				throws SAXException 
		{
			// Elements are matched on their qualified name, ignoring case.
			if (name.equalsIgnoreCase("property"))
			{
				// A property is dropped if it has no name attribute, has no non-blank text, or
				// appears outside a settings element. The property state is cleared either way.
				if ((_currentPropertyName != null) &&
					(_currentPropertyValue != null) &&
					(_currentProps != null))
				{
					_currentProps.put(_currentPropertyName, _currentPropertyValue);
				}
				_inProperty = false;
				_currentPropertyName = null;
				_currentPropertyValue = null;
			}
			// The key comes from the opening tag. If the key attribute is missing it is null, and
			// Hashtable.put then throws NullPointerException, which parse reports as false.
			if (name.equalsIgnoreCase("settings"))
			{
				ICTAlertSettingsData settingsData = new ICTAlertSettingsData(_currentKey);
				settingsData.loadProperties(_currentProps);
				pluginSpecificSettings.put(_currentKey, settingsData);
				_currentKey = null;
				_currentProps = null;
			}
		}

		/* (non-Javadoc)
		 * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
		 */
		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException 
		{
			if (name.equalsIgnoreCase("settings"))			
			{
				_currentProps = new Properties();
				_currentKey = attributes.getValue("key");
			}
			if (name.equalsIgnoreCase("property"))
			{
				_inProperty = true;
				_currentPropertyName = attributes.getValue("name");
			}
		}
	}
	
	/**
	 * State of the property element being read, cleared when it closes.
	 */
	private boolean _inProperty = false;
	private String  _currentPropertyName = null;
	private String  _currentPropertyValue = null;

	/**
	 * Key and collected properties of the settings element being read; both are null outside one.
	 */
	private String _currentKey = null;
	private Properties _currentProps = null;
	private Hashtable<String,ICTAlertSettingsData> pluginSpecificSettings = null;
	
}
