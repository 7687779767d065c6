/*
 * Builds the home page HTML from a template stored in the plug-in bundle. The template is picked
 * by text direction, Hebrew locale and whether any non-aggregate working sets exist. $$key$$
 * tokens are then swapped for localized strings and path markers for file URLs. The result is
 * parsed as XML so that link paragraphs and working-set list items can be filled in, then
 * serialized back. loadHTML also records whether the "other working set" entry was kept, which
 * hasOtherWorkingSet reports afterward.
 */
package com.ibm.designer.domino.homepage.editor;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.Format;
import com.ibm.commons.xml.XMLException;
import com.ibm.designer.domino.homepage.HomePageActivator;
import com.ibm.designer.domino.homepage.HomePageResourceHandler;
import com.ibm.designer.domino.homepage.ResourceHandler;
import com.ibm.designer.domino.homepage.api.IHomePageGenerator;
import com.ibm.designer.domino.rcp.personality.DesignerWorkbenchWindowAdvisor;
import com.ibm.rcp.managedsettings.ManagedSettingsScope;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BrowserContentGenerator implements IHomePageGenerator 
{
	/**
	 * Regex-escaped form of the literal "$$" delimiter that surrounds each resource key in the
	 * template.
	 */
	private static final String DOLLARSYM = "\\$\\$";
	
	/**
	 * Set only by loadHTML when a working-set template contains an otherWS item; otherwise it
	 * keeps its previous value, initially false.
	 */
	private boolean hasOtherWorkingSet;
	
	/**
	 * Returns the finished HTML as a string, or null after printing the stack trace of any XML or
	 * I/O failure.
	 */
	public String loadHTML() {
		Shell shell = HomePageActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
		// A right-to-left shell switches all template and content paths to the /content_rtl
		// folder.
		boolean isRTL = (shell.getStyle() & SWT.RIGHT_TO_LEFT) != 0;
		IWorkingSet[] workingsets = PlatformUI.getWorkbench().getWorkingSetManager().getAllWorkingSets();
		// Designer's own working sets, checked later to decide whether the otherWS entry stays.
		IWorkingSet[] customworkingsets = DesignerWorkbenchWindowAdvisor.getDesignerWorkingSetManager(true).getWorkingSets();
		try
		{
			String dir = "/content";
			boolean isHebrewLangName = false;
			if (isRTL) {
				dir = "/content_rtl";
				// RTL may be due to hebrew language, OS or desktopsets, check these and set isHebrew if so
				String langstr = Locale.getDefault().getLanguage().toLowerCase();
				// Matches language codes starting with "he" or "iw", for example "he" or "iw".
				isHebrewLangName = langstr.equals("he") || langstr.startsWith("he") || langstr.equals("iw") || langstr.startsWith("iw");
				if (!isHebrewLangName) { // check desktopsets directly
					ManagedSettingsScope settingsScope = new ManagedSettingsScope();
					// Falls back to the Region value of the desktopsets preference node when the
					// default locale is not Hebrew.
					IEclipsePreferences desktopsets = settingsScope.getNode("com.ibm.notes.desktopsets");
					if (desktopsets != null) {
						langstr = StringUtil.getNonNullString(desktopsets.get("Region",null));
						isHebrewLangName = langstr.equals("he") || langstr.startsWith("he") || langstr.equals("iw") || langstr.startsWith("iw");
					}
				}
			}
			String url = isHebrewLangName ? dir+"/gettingstarted_no_ws_he.html" : dir+"/gettingstarted_no_ws.html";
			boolean useWorkingSet = false;
			// A single non-aggregate working set is enough to select the template that lists
			// working sets.
			if (workingsets != null)
			{
				for (IWorkingSet ws : workingsets)
				{
					if (!ws.isAggregateWorkingSet())
					{
						useWorkingSet = true;
						break;
					}
				}
			}
			if (useWorkingSet)
			{
				url = isHebrewLangName ? dir+"/gettingstarted_he.html" : dir+"/gettingstarted.html";
			}
			Bundle bundle = HomePageActivator.getDefault().getBundle();
			URL urlHTML = bundle.getEntry(url);
			// FileLocator.toFileURL turns the bundle entry into a file: URL so that it can be
			// opened as a stream.
			InputStream is = FileLocator.toFileURL(urlHTML).openStream();

			StringBuilder ns = new StringBuilder();
			// Reads the template as UTF-8 line by line and rejoins the lines with the platform
			// line separator, so the last line also ends with one.
			final Scanner scanner = new Scanner(is, "UTF-8");
			final String NL = System.getProperty("line.separator");
			try
			{
				while (scanner.hasNextLine())
				{
					String l = scanner.nextLine();
					ns.append(l + NL);
				}
			}
			finally
			{
				// Closing the Scanner also closes the underlying stream.
				scanner.close();
			}

			String res = ns.toString();

			// Builds one alternation regex from every key in the bundle, for example keys a and b
			// give \$\$a\$\$|\$\$b\$\$.
			Enumeration<String> keys = HomePageResourceHandler.getBundle().getKeys();
			String oldKey = null;
			String oldVal = null;

			StringBuffer sb = new StringBuffer();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				if (key != null) {
					sb.append(DOLLARSYM);
					sb.append(key);
					sb.append(DOLLARSYM);
					sb.append("|");
				}
			}
			// Removes the trailing "|" left after the last key.
			sb.deleteCharAt(sb.length() - 1);

			Pattern pat = Pattern.compile(sb.toString());
			Matcher matcher = pat.matcher(res);
			StringBuffer sb2 = new StringBuffer();
			while (matcher.find()) {
				// Skips the two "$" characters on each side, so a match of $$title$$ looks up
				// "title".
				String instr = res.substring(matcher.start() + 2, matcher.end() - 2);
				matcher.appendReplacement(sb2,
						HomePageResourceHandler.getString(instr));
			}
			matcher.appendTail(sb2);
			res = sb2.toString();

			// Replaces @PATH_INDEX@ with the file URL of the bundle root, so the template's
			// relative resources resolve on disk.
			URL urlBundle = bundle.getEntry("/");
			URL urlFileBundle = FileLocator.toFileURL(urlBundle);
			pat = Pattern.compile("@PATH_INDEX@");
			Matcher m = pat.matcher(sb2.toString());
			String urlBundleStr = urlFileBundle.toExternalForm();
			res = m.replaceAll(urlBundleStr);

			// @PATH_INDEX_CONTENT@ points at the chosen content folder, either /content or
			// /content_rtl.
			urlBundle = bundle.getEntry(dir);
			urlFileBundle = FileLocator.toFileURL(urlBundle);
			pat = Pattern.compile("@PATH_INDEX_CONTENT@");
			m = pat.matcher(res);
			urlBundleStr = urlFileBundle.toExternalForm();
			res = m.replaceAll(urlBundleStr);
			// From here on the template must be well-formed XML, or XMLException ends the method
			// with null.
			Document doc = DOMUtil.createDocument(res);
			NodeList paragraphs = DOMUtil.getAllChildElementsByName(
					(Element) doc.getDocumentElement(), "p");
			if (paragraphs != null && paragraphs.getLength() > 0)
			{
				int count = 0;
				for (int i = 0; i < paragraphs.getLength(); i++)
				{
					Node paragraph = paragraphs.item(i);
					if (paragraph instanceof Element)
					{
						Element para = (Element) paragraph;
						String id = para.getAttribute("id");

						// Each known paragraph id gets a localized sentence in which "{0}" marks
						// where a link is placed.
						if (StringUtil.equals(id, "appdev.wiki"))
						{
							count++;
							// When the paragraph already holds list items, the sentence and link
							// go before the first one instead of at the end.
							NodeList links = para.getElementsByTagName("li");
							if (links != null && links.getLength() > 0)
							{
								String str = HomePageResourceHandler.getString("isacommunityresourcethatprovid0");
								String openTag = "{0}";
								// For "Visit {0} now" the index is 6, giving the text "Visit ",
								// the link, then " now", taken from offset 9.
								int index = str.indexOf(openTag);
								if (index == -1)
									index = str.length() - 1;
                                paragraph.insertBefore(doc.createTextNode(str.substring(0,index-0)),links.item(0));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href",
										"http://www-10.lotus.com/ldd/ddwiki.nsf");
								anchor.setTextContent(HomePageResourceHandler
										.getString("LotusNotesandDominoApplication2"));
								paragraph.insertBefore(anchor, links.item(0));
								// Trailing text is added only when something follows the
								// placeholder, so "{0}" at the very end adds nothing after the
								// link.
								if (index + openTag.length() < str.length())
									paragraph.insertBefore(doc.createTextNode(str.substring(index + openTag.length())), links.item(0));
							} else
							{
								String str = HomePageResourceHandler.getString("isacommunityresourcethatprovid0");
								String openTag = "{0}";
								int index = str.indexOf(openTag);
								if (index == -1)
									index = str.length() - 1;
								paragraph.appendChild(doc.createTextNode(str.substring(0,index-0)));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href",
										"http://www-10.lotus.com/ldd/ddwiki.nsf");
								anchor.setTextContent(HomePageResourceHandler
										.getString("LotusNotesandDominoApplication2"));
								paragraph.appendChild(anchor);
								if (index + openTag.length() < str.length())
									paragraph.appendChild(doc.createTextNode(str
											.substring(index + openTag.length())));
							}
						}
						else if (StringUtil.equals(id, "dev.wikis"))
						{
							count++;						
							// This sentence carries two links, and the order of "{0}" and "{1}" in
							// the translation decides which link comes first.
							String str = HomePageResourceHandler.getString("Developersextendingandintegrat0");
							String openTag = "{0}";
							int index1 = str.indexOf(openTag);
							String openTag2 = "{1}";
							int index2 = str.indexOf(openTag2);
							if (index1 == -1 && index2 == -1)
							{
								// neither {0} nor {1} is present, so append the string without any link
								paragraph.appendChild(doc.createTextNode(str));
							}
							else if (index1 < index2)
							{
								// With "{0}" first, for "See {0} and {1}." the parts are "See ",
								// the first link, " and ", the second link, then ".".
								paragraph.appendChild(doc.createTextNode(str.substring(0,index1-0)));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href","http://www.lotus.com/ldd/lewiki.nsf/xpViewCategories.xsp?lookupName=Expeditor%20Toolkit");
								anchor.setTextContent(HomePageResourceHandler.getString("LotusExpeditorwiki0"));
								paragraph.appendChild(anchor);
								paragraph.appendChild(doc.createTextNode(str.substring(index1+openTag.length(),index2)));
								anchor = doc.createElement("a");
								anchor.setAttribute("href","http://www.lotus.com/ldd/compappwiki.nsf");
								anchor.setTextContent(HomePageResourceHandler.getString("IBMCompositeApplicationswiki0"));
								paragraph.appendChild(anchor);
								if (index2 != -1 && index2+openTag2.length() < str.length())
									paragraph.appendChild(doc.createTextNode(str.substring(index2+openTag2.length())));
							}
							else // if index2 < index1, or if index1 exists && index2 does not exist.
							{
								// Mirror case for translations that put "{1}" before "{0}"; the
								// link order is swapped to match.
								paragraph.appendChild(doc.createTextNode(str.substring(0,index2-0)));							
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href","http://www.lotus.com/ldd/compappwiki.nsf");
								anchor.setTextContent(HomePageResourceHandler.getString("IBMCompositeApplicationswiki0"));
								paragraph.appendChild(anchor);
								paragraph.appendChild(doc.createTextNode(str.substring(index2+openTag2.length(),index1)));
								anchor = doc.createElement("a");
								anchor.setAttribute("href","http://www.lotus.com/ldd/lewiki.nsf/xpViewCategories.xsp?lookupName=Expeditor%20Toolkit");
								anchor.setTextContent(HomePageResourceHandler.getString("LotusExpeditorwiki0"));
								paragraph.appendChild(anchor);								
								if (index1+openTag.length() < str.length())
									paragraph.appendChild(doc.createTextNode(str.substring(index1+openTag.length())));
							}
						}
						else if (StringUtil.equals(id, "openntf"))
						{
								// Same single-link split as the other paragraphs, with its own
								// sentence key and link text.
								count++;
								String str = HomePageResourceHandler
										.getString("ThisOpenSourcecommunityforNote0");
								String openTag = "{0}";
								int index = str.indexOf(openTag);
								if (index == -1)
									index = str.length() - 1;
                                paragraph.appendChild(doc.createTextNode(str.substring(0,index-0)));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href",
										"http://www.openntf.org");
								anchor.setTextContent(HomePageResourceHandler
										.getString("OpenNTForg0"));
								paragraph.appendChild(anchor);
								if (index + openTag.length() < str.length())
                                    paragraph.appendChild(doc.createTextNode(str.substring(index + openTag.length())));
						}
						else if (StringUtil.equals(id, "xpages.info"))
						{
								// Same single-link split as the other paragraphs, with its own
								// sentence key and link text.
								count++;	
								String str = HomePageResourceHandler
										.getString("foraterrificcollectionofcommun0");
								String openTag = "{0}";
								int index = str.indexOf(openTag);
								if (index == -1)
									index = str.length() - 1;
                                paragraph.appendChild(doc.createTextNode(str.substring(0,index-0)));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href",
										"http://xpages.info");
								anchor.setTextContent(HomePageResourceHandler
										.getString("xpagesinfo0"));
								paragraph.appendChild(anchor);
								if (index + openTag.length() < str.length())
                                    paragraph.appendChild(doc.createTextNode(str.substring(index + openTag.length())));
						}
						else if (StringUtil.equals(id, "developerworks"))
						{
								// Same single-link split as the other paragraphs, with its own
								// sentence key and link text.
								count++;
								String str = HomePageResourceHandler.getString("youllfindresourcesfordeveloper0");
								String openTag = "{0}";
								int index = str.indexOf(openTag);
								if (index == -1)
									index = str.length() - 1;
                                paragraph.appendChild(doc.createTextNode(str.substring(0,index-0)));
								Element anchor = doc.createElement("a");
								anchor.setAttribute("href",
										"https://www.ibm.com/developerworks/lotus/");
								anchor.setTextContent(HomePageResourceHandler
										.getString("LotusdeveloperWorks0"));
								paragraph.appendChild(anchor);
								if (index + openTag.length() < str.length())
                                    paragraph.appendChild(doc.createTextNode(str.substring(index + openTag.length())));
						}
					}
					// Five paragraph ids are handled, so the scan stops once all five have been
					// filled.
					if (count == 5)
						break;
				}
			}
			// Only the working-set template carries the insertHere and otherWS list items.
			if (useWorkingSet)
			{
				NodeList listitems = DOMUtil.getAllChildElementsByName((Element) doc.getDocumentElement(), "li");
				if (listitems != null)
				{
					int done = 0;
					for (int i = 0; i < listitems.getLength(); i++)
					{
						Node listitem = listitems.item(i);
						if (listitem.getNodeType() == Node.ELEMENT_NODE)
						{
							Element listitemElement = (Element) listitem;
							String id = listitemElement.getAttribute("id");
							// The placeholder item is replaced by one list entry per non-aggregate
							// working set, each appended at the end of the placeholder's parent
							// list.
							if ("insertHere".equals(id))
							{
								for (IWorkingSet ws : workingsets)
								{
									if (!ws.isAggregateWorkingSet())  // anything except agg ws
									{
										Element item = doc.createElement("li");
										Element aa = doc.createElement("a");
										String encodedwsname = URLEncoder.encode(ws.getName(), "UTF-8");
										aa.setAttribute("href", "workingset://"+encodedwsname);
										aa.setAttribute("title",StringUtil.format(ResourceHandler.getString("HomePageEditor.Enabletheworkingsetnamed0"), new Object[]{ws.getName()}));
										aa.setTextContent(ws.getName());
										item.appendChild(aa);
										listitem.getParentNode().appendChild(item);
									}	
								}
								// Removes the placeholder itself once the real entries have been
								// added.
								listitem.getParentNode().removeChild(listitem);
								// The done flag ends the scan after the second of the two special
								// items has been processed.
								if (done == 1)
									break;
								done = 1;
							}
							// The kept or removed state of this item is recorded in
							// hasOtherWorkingSet for the caller.
							if ("otherWS".equals(id))
							{
								// Remove the "Set other Working Set(s)" entry from the home content unless
								// custom working sets exist and the first one has items in it.
								boolean shouldBeRemoved = !(customworkingsets != null && customworkingsets.length != 0
										&& (customworkingsets.length != 1 || customworkingsets[0].getElements() != null)
										&& customworkingsets[0].getElements().length != 0);
								if (shouldBeRemoved)
								{
									listitem.getParentNode().removeChild(listitem);
									hasOtherWorkingSet = false;
								}
								else
								{
									hasOtherWorkingSet = true;
								}
								
								if (done == 1)
									break;
								done = 1;
							}
						}	
					}					
				}				
			}

			// Serializes only the document element, using the library's serialization format.
			StringWriter stringWriter = new StringWriter();
			DOMUtil.serialize(stringWriter, doc.getDocumentElement(),
					Format.serializationFormat);
			return stringWriter.toString();
		} catch (final XMLException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Always null, so callers use getBrowserContent for this generator's content.
	 */
	public String getUrl() {
		return null;
	}

	/**
	 * Regenerates the page on each call; nothing is cached.
	 */
	public String getBrowserContent() {
		return loadHTML();
	}
	
	/**
	 * Reflects the most recent loadHTML run and is false until a run finds the otherWS item.
	 */
	public boolean hasOtherWorkingSet() {
		return hasOtherWorkingSet;
	}
}
