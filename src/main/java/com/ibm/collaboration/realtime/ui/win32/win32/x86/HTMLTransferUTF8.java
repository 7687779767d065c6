/*
 * Moves HTML text between Java strings and the Windows "HTML Format" clipboard and drag-and-drop
 * type, encoded as UTF-8. javaToNative wraps the string in a header of byte offsets plus fixed
 * start and end markers, then hands a global memory block to OLE. nativeToJava fetches the block
 * from an IDataObject, reads the StartFragment and EndFragment offsets from its header and decodes
 * just those bytes. One shared instance comes from getInstance, and getTypeIds and getTypeNames
 * tie both directions to the single registered format id.
 */
package com.ibm.collaboration.realtime.ui.win32.win32.x86;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.internal.ole.win32.FORMATETC;
import org.eclipse.swt.internal.ole.win32.IDataObject;
import org.eclipse.swt.internal.ole.win32.OLE;
import org.eclipse.swt.internal.ole.win32.STGMEDIUM;
import org.eclipse.swt.internal.win32.OS;

public class HTMLTransferUTF8 extends ByteArrayTransfer {

	static HTMLTransferUTF8 _instance = new HTMLTransferUTF8();

	static final String HTML_FORMAT = "HTML Format";
	/**
	 * The format name is registered once at class load; getTypeIds reports this id.
	 */
	static final int HTML_FORMATID = ByteArrayTransfer.registerType(HTML_FORMAT);

	// HTML Clipboard Format example:
	// Version:0.9\r\nStartHTML:00000045\r\nEndHTML:00000284\r\nStartFragment:00000114\r\nEndFragment:00000242\r\n <HTML>\r\n<HEAD>\r\n
	// <TITLE>\r\n This is the HTML Clipboard\r\n </TITLE>\r\n </HEAD>\r\n <BODY BGCOLOR=\"#000040\" TEXT=\"#FFFFFF\" LINK=\"#9999FF\" VLINK=\"#FF99FF\">\r\n
	// <!--StartFragment-->\r\n This is the <B>HTML</B> Clipboard Data.\r\n <!--EndFragment-->\r\n </BODY>\r\n </HTML>\r\n

	static final String NUMBER = "00000000";
	/**
	 * Each NUMBER is an eight-digit slot that javaToNative overwrites in place, so the header
	 * stays 97 characters long; HEADER, PREFIX and SUFFIX are all ASCII, so their character counts
	 * equal their UTF-8 byte counts, which the offset arithmetic relies on.
	 */
	static final String HEADER = "Version:0.9\r\nStartHTML:" + NUMBER + "\r\nEndHTML:" + NUMBER + "\r\nStartFragment:" + NUMBER + "\r\nEndFragment:"
			+ NUMBER + "\r\n";
	static final String PREFIX = "<html><body><!--StartFragment-->";
	static final String SUFFIX = "<!--EndFragment--></body></html>";

	static final String StartFragment = "StartFragment:";
	static final String EndFragment = "EndFragment:";

	public static HTMLTransferUTF8 getInstance() {
		return _instance;
	}

	/*
	 * Set clipboard data in the format specified by the TransferData object.
	 */
	public void javaToNative(Object object, TransferData transferData) {
		// DND.error raises an error for a null, empty or non-String object or an unsupported type,
		// so the cast below only sees a non-empty String.
		if (!checkHTML(object) || !isSupportedType(transferData)) {
			DND.error(DND.ERROR_INVALID_DATA);
		}
		String string = (String) object;
		int length = string.length();
		// The extra slot holds a zero char, so the conversions with length -1 stop there.
		char[] chars = new char[length + 1];
		string.getChars(0, length, chars, 0);
		int codePage = OS.CP_UTF8;
		// With no output buffer this returns the UTF-8 byte count including the terminator; 0
		// means conversion failed, reported as DV_E_STGMEDIUM with an empty medium.
		int cchMultiByte = OS.WideCharToMultiByte(codePage, 0, chars, -1, null, 0, null, null);
		if (cchMultiByte == 0) {
			transferData.stgmedium = new STGMEDIUM();
			transferData.result = OLE.DV_E_STGMEDIUM;
			return;
		}

		// Example: for "abc", cchMultiByte is 4, giving StartHTML 97, StartFragment 129 (just past
		// the start marker), EndFragment 132 (where SUFFIX begins) and EndHTML 164 (end of the
		// document).
		int headerStart = HEADER.length(); // StartHTML
		int htmlStart = headerStart + PREFIX.length(); // StartFragment
		int htmlEnd = htmlStart + cchMultiByte - 1; // EndFragment
		int headerEnd = htmlEnd + SUFFIX.length(); // EndHTML

		StringBuffer buffer = new StringBuffer(HEADER);
		int numberLength = NUMBER.length();
		// Each value is right-aligned by replacing only the slot's last digits, so 97 becomes
		// "00000097"; a filled slot no longer matches NUMBER, so the searches fill StartHTML,
		// EndHTML, StartFragment, EndFragment in order.
		int index = buffer.toString().indexOf(NUMBER);
		String startHTML = Integer.toString(headerStart);
		buffer.replace(index + numberLength - startHTML.length(), index + numberLength, startHTML);
		index = buffer.toString().indexOf(NUMBER, index);
		String endHTML = Integer.toString(headerEnd);
		buffer.replace(index + numberLength - endHTML.length(), index + numberLength, endHTML);
		index = buffer.toString().indexOf(NUMBER, index);
		String startFragment = Integer.toString(htmlStart);
		buffer.replace(index + numberLength - startFragment.length(), index + numberLength, startFragment);
		index = buffer.toString().indexOf(NUMBER, index);
		String endFragment = Integer.toString(htmlEnd);
		buffer.replace(index + numberLength - endFragment.length(), index + numberLength, endFragment);
		buffer.append(PREFIX);
		buffer.append(string);
		buffer.append(SUFFIX);

		length = buffer.length();
		char[] newChar = new char[length + 1];
		buffer.getChars(0, length, newChar, 0);

		int cchMultiByte2 = OS.WideCharToMultiByte(codePage, 0, newChar, -1, null, 0, null, null);
		// The first call sizes the buffer including the terminator, and the zero-initialised fixed
		// block then receives the whole UTF-8 document.
		int pMultiByte2 = OS.GlobalAlloc(OS.GMEM_FIXED | OS.GMEM_ZEROINIT, cchMultiByte2);

		OS.WideCharToMultiByte(codePage, 0, newChar, -1, pMultiByte2, cchMultiByte2, null, null);

		// The block passes out through the medium with no release object; this method keeps no
		// reference to it and does not free it.
		transferData.stgmedium = new STGMEDIUM();
		transferData.stgmedium.tymed = OLE.TYMED_HGLOBAL;
		transferData.stgmedium.unionField = pMultiByte2;
		transferData.stgmedium.pUnkForRelease = 0;
		transferData.result = OLE.S_OK;
	}

	/*
	 * Return the data in the specified type.
	 */
	public Object nativeToJava(TransferData transferData) {

		if (!isSupportedType(transferData) || transferData.pIDataObject == 0)
			return null;

		IDataObject dataObject = new IDataObject(transferData.pIDataObject);
		// AddRef and Release bracket GetData so the data object stays alive during the call.
		dataObject.AddRef();

		STGMEDIUM stgmedium = new STGMEDIUM();
		FORMATETC formatetc = transferData.formatetc;

		stgmedium.tymed = OLE.TYMED_HGLOBAL;
		transferData.result = dataObject.GetData(formatetc, stgmedium);
		dataObject.Release();
		if (transferData.result != OLE.S_OK)
			return null;
		int pMem = stgmedium.unionField;
		try {
			int pMem2 = OS.GlobalLock(pMem);
			if (pMem2 == 0)
				return null;
			try {
				// The payload is decoded as UTF-8, and the header offsets are used as byte offsets
				// into the global memory.
				int codePage = OS.CP_UTF8;
				// The count includes the terminator, so wChars drops it, and byteLength re-encodes
				// the text to get the payload's byte size, which bounds EndFragment below.
				int cchWideChar = OS.MultiByteToWideChar(codePage, 0, pMem2, -1, null, 0);
				if (cchWideChar == 0)
					return null;
				char[] wChars = new char[cchWideChar - 1];
				OS.MultiByteToWideChar(codePage, 0, pMem2, -1, wChars, wChars.length);
				int byteLength = OS.WideCharToMultiByte(codePage, 0, wChars, wChars.length, null, 0, null, null);

				String dataString = new String(wChars);
				int s = 0;
				int f = 0;

				// StartFragment
				int start = dataString.indexOf(StartFragment) + StartFragment.length();
				int end = start + 1;
				// The substring grows one character at a time and keeps the last value that
				// parsed; for "StartFragment:00000114\r\n", "0" through "00000114" parse,
				// "00000114\r" fails, and s ends as 114.
				while (end < dataString.length()) {
					String substring = dataString.substring(start, end);
					try {
						s = Integer.parseInt(substring);
					} catch (NumberFormatException e) {
						break;
					}
					end++;
				}
				// EndFragment
				start = dataString.indexOf(EndFragment) + EndFragment.length();
				end = start + 1;
				while (end < dataString.length()) {
					String substring = dataString.substring(start, end);
					try {
						f = Integer.parseInt(substring);
					} catch (NumberFormatException e) {
						break;
					}
					end++;
				}

				// Rejects an empty or reversed range or one past the payload; if neither number
				// parsed, s and f stay 0 and the data is rejected.
				if (f <= s || f > byteLength) {
					return null;
				}

				// The header values are byte offsets, so they move the raw pointer and f - s bytes
				// are decoded.
				int cchFragment = OS.MultiByteToWideChar(codePage, 0, pMem2 + s, f - s, null, 0);
				char[] fragmentChars = new char[cchFragment];
				OS.MultiByteToWideChar(codePage, 0, pMem2 + s, f - s, fragmentChars, cchFragment);
				String substring = new String(fragmentChars);

				final String startFragmentComment = "<!--StartFragment -->\r\n";
				int startOffset = substring.indexOf(startFragmentComment);
				if (startOffset != -1) {
					// Only this exact spelling, with a space and CRLF, is stripped; other
					// spellings stay in the result.
					substring = substring.substring((startOffset + startFragmentComment.length()));
				}

				return substring;
			} finally {
				OS.GlobalUnlock(pMem);
			}
		} finally {
			// This frees the medium on every path after a successful GetData, including the null
			// returns, so the caller gets only the decoded string.
			OS.GlobalFree(pMem);
		}
	}

	protected int[] getTypeIds() {
		return new int[] { HTML_FORMATID };
	}

	protected String[] getTypeNames() {
		return new String[] { HTML_FORMAT };
	}

	boolean checkHTML(Object object) {
		// Accepts only a non-empty String; validate uses the same test.
		if (object == null || !(object instanceof String) || ((String) object).length() <= 0) {
			return false;
		}
		return true;
	}

	protected boolean validate(Object object) {
		return checkHTML(object);
	}
}
