package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Utility to interact with arbitrary HTML content
 */
public class HTMLUtils {
	
	private HTMLUtilsAdapter itsAdapter = null;
	private static final Logger	logger			= Logger
			.getLogger(HTMLUtils.class.getName());

	/**
	 * Return the adapter (maybe <code>null</code>)
	 */
	public HTMLUtilsAdapter getAdapter()
	{
		return itsAdapter;
	}
	
	/**
	 * Set the adapter
	 */
	public void setAdapter(HTMLUtilsAdapter aAdapter)
	{
		itsAdapter = aAdapter;
	}
	
	/**
	 * Convert plain text to HTML by replacing & < > " with &amp; &lt; &gt; &quot; 
	 */
	public static String convertPlainTextToHTML(String aText)
	{
		// The ampersand must be escaped first, or the ampersands added by the later replacements
		// would be escaped again, e.g. "<" would become "&amp;lt;".
		return aText
			.replaceAll("&", "&amp;")
			.replaceAll("<", "&lt;")
			.replaceAll(">", "&gt;")
			.replaceAll("\"", "&quot;");
	}
	
	public static String replaceHTMLSymbolsInPlainText(String plainText) {
		// The ampersand is restored last, so "&amp;lt;" becomes "&lt;" and not "<".
		return plainText
			.replaceAll("&lt;", "<")
			.replaceAll("&gt;", ">")
			.replaceAll("&quot;", "\"")
			.replaceAll("&amp;", "&");
	}
	/**
	 * Loop through the HTML content using the adapter
	 */
	public String parseText(String aHTML)
	{
		return parseText2(aHTML, true);
	}

	/**
	 * Hands each text run between '>' and the next '<' to the adapter, starting at "<body" when
	 * present; with aSetText the runs are replaced by what the adapter returns.
	 */
	public String parseText2(String aHTML, boolean aSetText)
	{
		String myHTML = aHTML;
		// if the adapter exists...
		if (itsAdapter != null)
		{
			int myCurrentPos = 0;
			// Without "<body" the scan starts at index 0 and covers the whole string, head
			// included.
			int myBodyIndex = myHTML.indexOf("<body");
			if (myBodyIndex != -1)
			{
				myCurrentPos = myBodyIndex;
			}
			int myOpenAngle, myCloseAngle;
			// Scope of the parse...
search:		for ( ; ; )
			{
				// find the next open angle
				myOpenAngle = myHTML.indexOf('>', myCurrentPos);
				// if we didn't find an angle this is the end of the parsing
				if (myOpenAngle == -1)
				{
					break search;
				}
				// continue from the found angle
				myCurrentPos = myOpenAngle;
				// Find the next close angle
				myCloseAngle = myHTML.indexOf('<', myOpenAngle);
				// if the close angle exists, go process some text
				if (myCloseAngle != -1)
				{
					// Extract the text between the >...<
					String myText = myHTML.substring(myOpenAngle + 1, myCloseAngle);
					// An empty run, as in "><", is never passed to the adapter.
					if (myText != null && myText.length() > 0)
					{
						// if we are rewriting the string...
						if (aSetText)
						{
							// tell the adapter to process the text
							myText = itsAdapter.processText(myText);
							// write out the text in the string starting with 
							// whatever we had up to and including the open angle
							StringBuilder myBuf = new StringBuilder(myHTML.substring(0, myOpenAngle + 1));
							// write out the change text
							myBuf.append(myText);
							// write out the trailing tag
							myBuf.append(myHTML.substring(myCloseAngle));
							// write out the updated string for future parsing
							myHTML = myBuf.toString();
						}
						else
						{
							// otherwise just process the string, don't update it
							itsAdapter.processText(myText);
						}
						// set the parse location forward
						myCurrentPos = myOpenAngle + myText.length();
					}
				}
				// move the current position forward by 1
				myCurrentPos++;
				// we are done parsing the body, bail
				int myBodyEnd = myHTML.indexOf("</body");
				// Looks again for "</body" on each pass because rewrites move it; once the
				// position is past it the loop stops.
				if (myBodyEnd != -1 && myBodyEnd < myCurrentPos)
				{
					break search;
				}
			}
		}
		return myHTML;
	}
	
	/**
	 * Returns the quoted value of aParm in aTag, e.g. getTagParm("<a href=\"x\">", "href") gives
	 * "x"; null when either argument is null, the parm is absent or the quote is not closed.
	 */
	public static String getTagParm(String aTag, String aParm)
	{
		String myValue = null;
		if (aTag != null && aParm != null)
		{
			if (aParm.indexOf("=\"") == -1)
			{
				// A bare name like "href" becomes "href=\"", so only the double-quoted form is
				// found.
				aParm += "=\"";
			}
			int myStart = aTag.indexOf(aParm);
			if (myStart != -1)
			{
				int myEnd = aTag.indexOf('"', myStart + aParm.length());
				if (myEnd != -1)
				{
					myValue = aTag.substring(myStart + aParm.length(), myEnd);
				}
			}
		}
		return myValue;
	}
	
	/**
	 * Loop through a section of HTML, looking for a particular tag and parm.  When the adapter finds it, the value
	 * will be sent to the listener to translate and then returned.
	 * @param aHTML the HTML to parse
	 * @param aTag the specific tag  
	 * @param aParm the specific parameter of the tag
	 * @return the modified HTML content
	 */
	public String parseTagParm(String aHTML, String aTag, String aParm)
	{
		// Leave the HTML content unchanged if there's no adapter or we have no HTML content
		if (itsAdapter == null || aHTML == null || aHTML.length() == 0)
		{
			return aHTML;
		}
		int myLength = aHTML.length();
		StringBuilder myResult = null;
		StringBuilder myTagBuffer = null;
		// Matches by prefix, so a tag of "a" also matches "<abbr" and the like.
		String myTagStart = '<' + aTag;
		String myParmString = aParm + "=\"";
		int myCurrentPos = 0, myLastPos = 0, myNum = 0;
		int myOpenAngle, myCloseAngle;
		String myAngleText, myParmText;
		while((myOpenAngle = aHTML.indexOf(myTagStart, myCurrentPos)) != -1)
		{
			if (myResult == null)
			{
				// Make what we believe to be a generous initial size
				myResult = new StringBuilder(myLength + myLength / 10);
			}
			// preserve anything before this tag
			myResult.append(aHTML.substring(myLastPos, myOpenAngle));
			// search for the tag close
			myCloseAngle = aHTML.indexOf('>', myOpenAngle);
			if (myCloseAngle != -1)
			{
				myAngleText = aHTML.substring(myOpenAngle, myCloseAngle + 1);
				// Keeps the length before processTag, because the position in aHTML must move by
				// the original tag length, not the length after rewriting.
				myNum = myAngleText.length();
				// translate the angle text
				myAngleText = itsAdapter.processTag(myAngleText);
				// get the parameter
				int mySpot = myAngleText.indexOf(myParmString);
				if (mySpot != -1)
				{
					int myEndSpot = myAngleText.indexOf('"', mySpot + myParmString.length());
					if (myEndSpot != -1)
					{
						if (myTagBuffer == null)
						{
							myTagBuffer = new StringBuilder(200);
						}
						myParmText = myAngleText.substring(mySpot + myParmString.length(), myEndSpot);
						myParmText = itsAdapter.processParm(myParmText);
						// put it back
						myTagBuffer.setLength(0);
						myTagBuffer.append(myAngleText.substring(0, mySpot + myParmString.length()));
						myTagBuffer.append(myParmText);
						myTagBuffer.append(myAngleText.substring(myEndSpot));
						myAngleText = myTagBuffer.toString();
					}
				}
				myResult.append(myAngleText);
				myCurrentPos = myOpenAngle + myNum;
				myLastPos = myCurrentPos;
			}
			else
			{
				// found an open angle with no close
				myResult.append(myTagStart);
				// A tag with no closing '>' is copied as it is, and scanning goes on just after
				// its start text.
				myCurrentPos = myOpenAngle + myTagStart.length();
				myLastPos = myCurrentPos;
			}
		}
		// make sure we didn't miss the rest of the content
		if (myLastPos < aHTML.length())
		{
			// if we never found a match then the original still may be intact
			if (myLastPos == 0)
			{
				return aHTML;
			}
			myResult.append(aHTML.substring(myLastPos));
		}
		return myResult.toString();
	}
	
	/**
	 * Make the HTML XML compliant by closing <br>, <img> and <META> tags and escaping ampersands.
	 * @param aHTML the source HTML content
	 * @return the source HTML content with closed tags and escaped ampersands
	 */
	public static String makeHTMLXMLCompliant(String aHTML)
	{
		// Ampersands are escaped after "<br>" is replaced and before the tags are closed; entities
		// already in the input such as "&lt;" become "&amp;lt;".
		String myHTML = aHTML.replaceAll("<br>", "<br />");
		myHTML = myHTML.replaceAll("&", "&amp;");
		int myPos = 0;
		// Find the index where the image tag starts
		while ((myPos = myHTML.indexOf("<img", myPos)) != -1)
		{
			// Find the index where the end of this tag is
			int myEndTag = myHTML.indexOf('>', myPos);
			if (myEndTag != -1)
			{
				// Make sure it isn't closed properly
				if (myHTML.charAt(myEndTag - 1) != '/')
				{
					// if not, add the close marker
					myHTML = myHTML.substring(0, myEndTag) + '/' + myHTML.substring(myEndTag, myHTML.length());
				}
			}
			// Moves on by one character from the tag start; the next search finds the next "<img"
			// because the inserted '/' is after this one.
			myPos++;
		}
		myPos = 0;
		// Find the index where the meta tag starts
		while ((myPos = myHTML.indexOf("<META", myPos)) != -1)
		{
			// Find the index where the end of this tag is
			int myEndTag = myHTML.indexOf('>', myPos);
			if (myEndTag != -1)
			{
				// Make sure it isn't closed properly
				if (myHTML.charAt(myEndTag - 1) != '/')
				{
					// if not, add the close marker
					myHTML = myHTML.substring(0, myEndTag) + '/' + myHTML.substring(myEndTag, myHTML.length());
				}
			}
			myPos++;
		}
		return myHTML;
	}

	
	/**
	 * Save HTML content to the system clipboard
	 * @param aHTMLRaw source content
	 * @param aCSS css styles to apply to the content
	 * @param aXSLTs an array of XSLT files for the respective transfers
	 * @param aTransfers an array of transfer types
	 */
	public static void copyToClipboard(String aHTMLRaw, String aCSS, String[] aXSLTs, Transfer[] aTransfers)
	{
		// If we have some content to change
		if (aHTMLRaw != null && aHTMLRaw.length() > 0)
		{
			try
			{
				Clipboard myClip = new Clipboard(Display.getCurrent());
				if (myClip != null)
				{
					// If this is just plain text, then no real translation
					if (aHTMLRaw.indexOf("<") < 0)
					{
						TextTransfer myText = TextTransfer.getInstance();
						if (myText != null)
						{
							// But we should convert any HTML commands to plain text
							aHTMLRaw = aHTMLRaw
								.replaceAll("&amp;", "&")
								.replaceAll("&lt;", "<")
								.replaceAll("&gt;", ">")
								.replaceAll("&nbsp;", " ");
							// Save it
							myClip.setContents(new Object[] { aHTMLRaw }, new Transfer[] { myText });
						}
					}
					// Otherwise we have html and must examine and translate
					else
					{
						// We need an equal number of xslts and transfers
						if (aXSLTs.length == aTransfers.length)
						{
							
							// Allows for a double translation do deal with
							// special characters, like entities
							String myHTML = urlDecodeSpecial(makeHTMLXMLCompliant(aHTMLRaw));

							//  a source block
							String mySrc = "<div>" + myHTML + "</div>";
							// The array of targets to set in the clipboard
							String[] myTargets = new String[aXSLTs.length];
							// The array of transfers to set in the clipboard
							Transfer[] myTransfers = new Transfer[aTransfers.length];
							// For windows only
							Class myWin32TransferType = null;
							// Find the HTMLTransferUTF8 class
							if (OSUtils.isWin32())
							{
								try
								{
									// Loaded by name so that the class is needed only on Windows;
									// if it can't be loaded, the CSS is added only for the
									// standard HTMLTransfer.
									myWin32TransferType = Class.forName("com.ibm.collaboration.realtime.ui.win32.win32.x86.HTMLTransferUTF8");
								}
								catch (Throwable t)
								{
									// class not available
								}
							}
							// For every xslt/transfer...
							for (int i = 0; i < aXSLTs.length; i++)
							{
								// if the current xslt and transfer exist...
								if (aXSLTs[i] != null && aTransfers[i] != null)
								{
									// add the transfer
									myTransfers[i] = aTransfers[i];
									// transform the content
									String myTransformed = StringUtils.xslTransform(mySrc, aXSLTs[i]);
									// If this is the html transfer 
									if (aTransfers[i] instanceof HTMLTransfer)
									{
										// Add the css data if it exists
										if (aCSS != null)
										{
											myTransformed = "<style type='text/css'>" + aCSS + "</style>" + myTransformed;
										}
									}
									// else if this is the windows HTMLTransferUTF8
									else if (OSUtils.isWin32() && myWin32TransferType != null)
									{
										try
										{
											if (myWin32TransferType.isInstance(aTransfers[i]))
											{
												// Add the css data if it exists
												if (aCSS != null)
												{
													myTransformed = "<style type='text/css'>" + aCSS + "</style>" + myTransformed;
												}
											}
										}
										catch (Throwable t)
										{
											// ignored
										}
									}
									// If this is a transform (if it got as far as being assigned set it in the 
									// target array)
									if (myTransformed != null)
									{
										myTransformed = myTransformed.trim();
										try
										{
											// Undoes the ampersand escaping from
											// makeHTMLXMLCompliant; the text transfers also decode
											// the other common entities.
											myTransformed = myTransformed.replaceAll("&amp;", "&");
											// If we've got a raw content type
											if (aTransfers[i] instanceof TextTransfer || aTransfers[i] instanceof ChatTextTransfer)
											{
												// change common entities and such to raw strings
												myTransformed = myTransformed.replaceAll("&lt;", "<");
												myTransformed = myTransformed.replaceAll("&gt;", ">");
												myTransformed = myTransformed.replaceAll("&nbsp;", " ");
											}
										}
										catch (Throwable t)
										{
											// keep the content as it is if the entities can't be replaced
										}
										// be sure the target isn't empty
										if (myTransformed.length() == 0)
										{
											// An empty string becomes a single space; a null
											// transform result stays null in the targets.
											myTransformed = " ";
										}
									}
									// set in the target
									myTargets[i] = myTransformed;
								}
								// otherwise we have a null for this target
								else
								{
									myTargets[i] = null;
									myTransfers[i] = null;
								}
							}
							// Set the targets in the clipboard
							myClip.setContents(myTargets, myTransfers);
						}
					}
					// clean up our clipboard
					myClip.dispose();
					myClip = null;
				}
			}
			catch (Throwable t)
			{
				// Any failure, including clipboard errors, is only logged, so the caller can't
				// tell whether the copy took place.
				logger.log(Level.WARNING,t.getMessage(),t);
			}
		}
	}
	
    /**
     * Decodes only these few escapes. "%25" is decoded after "%20" and "%7E", so "%2520" becomes
     * "%20" and not a space.
     */
    public static String urlDecodeSpecial(String aValue)
    {
        String myRet = aValue;
        myRet = myRet.replaceAll("%20", " ");
        myRet = myRet.replaceAll("%7E", "~");
        myRet = myRet.replaceAll("%25", "%");
        myRet = myRet.replaceAll("%5B", "[");
        myRet = myRet.replaceAll("%5D", "]");
        myRet = myRet.replaceAll("%7B", "{");
        myRet = myRet.replaceAll("%7D", "}");
        myRet = myRet.replaceAll("%27", "'");
        return myRet;
    }
    
    /**
     * Return true if the specified string could be used as URL; that is
     * if it does not contain any characters outside the US-ASCII character
     * set which are not printable.
     */
    public static boolean isUrlAsciiPrintable(String aText)
    {
        boolean myPrintable = true;
        if (aText != null)
        {
            int myLen = aText.length();
            for (int lp = 0; lp < myLen; lp++)
            {
                // Allows only characters 32 to 126; tab, newline and any non-ASCII character make
                // it false, and so does null, while an empty string gives true.
                if ((aText.charAt(lp) < 32) || (aText.charAt(lp) >= 127))
                {
                    myPrintable = false;
                    break;
                }
            }
        }
        else
        {
            myPrintable = false;
        }
        return myPrintable;
    }
}
