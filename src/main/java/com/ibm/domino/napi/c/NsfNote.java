/*
 * Declares Java bindings to native note and item routines. Every callable member is a static
 * native method that takes or returns a database or note handle as a long, and the int constants
 * are bit flags ORed together for the open-flag, note-class and item-flag parameters. A handle
 * returned by NSFNoteCreate or one of the open methods becomes the noteHandle argument of the
 * item, attachment and info calls, and is finally passed to NSFNoteClose. Failures are reported as
 * NException by every method that declares it.
 */
package com.ibm.domino.napi.c;

import com.ibm.domino.napi.NException;
import com.ibm.domino.napi.c.callback.NSFITEMSCANPROC;
import com.ibm.domino.napi.c.struct.TIMEDATE;
import com.ibm.domino.napi.c.struct.UNIVERSALNOTEID;

public class NsfNote {

	/**
	 * Each open flag occupies its own bit so several can be combined, e.g. OPEN_SUMMARY |
	 * OPEN_EXPAND = 0x00000005, and passed as one openFlags value.
	 */
	public static final int OPEN_SUMMARY							= 0x00000001;
	public static final int OPEN_NOVERIFYDEFAULT					= 0x00000002;
	public static final int OPEN_EXPAND								= 0x00000004;
	public static final int OPEN_NOOBJECTS							= 0x00000008;
	public static final int OPEN_NOPLACEHOLDERS						= 0x00000010;
	public static final int OPEN_SHARE								= 0x00000020;
	public static final int OPEN_CANONICAL 							= 0x00000040;
	public static final int OPEN_HIGHLIGHTS							= 0x00000080;
	public static final int OPEN_MARK_READ							= 0x00000100;
	public static final int OPEN_ABSTRACT							= 0x00000200;
	public static final int OPEN_NAMELIST							= 0x00000400;
	public static final int OPEN_OVERRIDE_NO_COPY					= 0x00000800;
	public static final int OPEN_RESPONSE_ID_TABLE					= 0x00001000;
	public static final int OPEN_PARENT_NOTEID						= 0x00002000;
	public static final int OPEN_UNLINKED							= 0x00004000;
	public static final int OPEN_INCREMENTAL_FULL					= 0x00008000;
	public static final int OPEN_INCREMENTAL_LOG					= 0x00010000;
	public static final int OPEN_WITH_FOLDERS						= 0x00020000;
	public static final int OPEN_SELECTED_FIELDS					= 0x00040000;
	public static final int OPEN_INCREMENTAL_NO_PLACEHOLDERS		= 0x00080000;
	public static final int OPEN_CACHE								= 0x00100000;
	public static final int OPEN_CACHEONDISK						= 0x00200000;
	public static final int OPEN_SERVER_FOR_CLIENT					= 0x00400000;
	public static final int OPEN_RETURN_ISPROTECTED					= 0x00800000;
	public static final int OPEN_RAW_RFC822_TEXT					= 0x01000000;
	public static final int OPEN_RAW_MIME_PART						= 0x02000000;
	/**
	 * Combines both raw MIME bits, 0x01000000 | 0x02000000 = 0x03000000, so (flags &
	 * OPEN_RAW_MIME) != 0 is true when either bit is set.
	 */
	public static final int OPEN_RAW_MIME							= (OPEN_RAW_RFC822_TEXT | OPEN_RAW_MIME_PART);
	public static final int OPEN_SOFT_DELETED						= 0x04000000;
	public static final int OPEN_BOOKMARK_CACHE						= 0x08000000;
	public static final int OPEN_MAX_POOL							= 0x10000000;
	public static final int OPEN_REFERENCE							= 0x20000000;
	public static final int OPEN_SELECTED_DATATYPES					= 0x40000000;
	/**
	 * Uses the sign bit, so as a Java int this value is negative (Integer.MIN_VALUE); test it with
	 * a bitwise AND, never with a greater-than comparison.
	 */
	public static final int OPEN_NO_ACCESS_CHECKING					= 0x80000000;


	/**
	 * Belongs to a separate flag word: its value equals OPEN_SUMMARY, so it must not be ORed into
	 * the same int as the OPEN_ flags.
	 */
	public static final int OPEN2_NODECOMPRESS						= 0x00000001;

	/**
	 * Also negative as a Java int (-65536), so mask with & rather than comparing magnitudes.
	 */
	public static final int NOTE_ID_SPECIAL							= 0xFFFF0000;

	/**
	 * Note classes are single bits, and DOCUMENT and DATA share 0x0001, so either name selects the
	 * same notes.
	 */
	public static final int NOTE_CLASS_DOCUMENT		   				= 0x0001;   /* standard data note */
	public static final int NOTE_CLASS_DATA			   				= 0x0001;
	public static final int NOTE_CLASS_INFO			   				= 0x0002;
	public static final int NOTE_CLASS_FORM			   				= 0x0004;
	public static final int NOTE_CLASS_VIEW			   				= 0x0008;
	public static final int NOTE_CLASS_ICON			   				= 0x0010;
	public static final int NOTE_CLASS_DESIGN		   				= 0x0020;
	public static final int NOTE_CLASS_ACL			   				= 0x0040;
	public static final int NOTE_CLASS_HELP_INDEX	   				= 0x0080;
	public static final int NOTE_CLASS_HELP			   				= 0x0100;
	public static final int NOTE_CLASS_FILTER		   				= 0x0200;
	public static final int NOTE_CLASS_FIELD		   				= 0x0400;
	public static final int NOTE_CLASS_REPLFORMULA					= 0x0800;
	public static final int NOTE_CLASS_PRIVATE		   				= 0x1000;

	/**
	 * DEFAULT and NOTIFYDELETION share 0x8000, which lies outside NOTE_CLASS_ALL, so a mask built
	 * from ALL never contains this bit.
	 */
	public static final int NOTE_CLASS_DEFAULT         				= 0x8000;  	/* default to this if no flags set */
	public static final int NOTE_CLASS_NOTIFYDELETION 				= 0x8000;  	/* delete note when update fails with NOTE_ID_ALREADY_EXISTS */

	public static final int NOTE_CLASS_ALL			   				= 0x7FFF;
	/**
	 * Clears only the data bit: 0x7FFF & ~0x0001 = 0x7FFE, leaving every other class from 0x0002
	 * to 0x4000 set.
	 */
	public static final int NOTE_CLASS_ALLNONDATA      				= (NOTE_CLASS_ALL & ~NOTE_CLASS_DATA);
	public static final int NOTE_CLASS_NONE			   				= 0;

	/**
	 * Covers the class bits 0x0001 through 0x0800 but not NOTE_CLASS_PRIVATE (0x1000).
	 */
	public static final int NC_MASK_DB2_VISIBLE         			= 0x0FFF;
	
	
	/**
	 * Item flags fit in 16 bits; ITEM_RARELY_USED_NAME uses the top bit, so it turns negative if
	 * narrowed to a short.
	 */
	public static final int ITEM_SIGN						= 0x0001;
	public static final int ITEM_SEAL						= 0x0002;
	public static final int ITEM_SUMMARY					= 0x0004;
	public static final int ITEM_DEFAULT_TYPE				= 0x0008;
	public static final int ITEM_SEALED						= 0x0010;
	public static final int ITEM_READWRITERS				= 0x0020;
	public static final int ITEM_NAMES						= 0x0040;
	public static final int ITEM_NOUPDATE					= 0x0080;
	public static final int ITEM_PLACEHOLDER				= 0x0100;
	public static final int ITEM_PROTECTED					= 0x0200;
	public static final int ITEM_READERS					= 0x0400;
	public static final int ITEM_SAVED_SUMMARY   			= 0x0800;
	public static final int ITEM_UNCHANGED					= 0x1000;
	public static final int ITEM_LINK						= 0x2000;
	public static final int ITEM_LINKED						= 0x4000;
	public static final int ITEM_RARELY_USED_NAME   		= 0x8000;
	
	/**
	 * All members are static, so no instances are needed; the constructor is protected rather than
	 * private so that NsfNoteEx can subclass this class.
	 */
	protected NsfNote() {
		
	}
	
	
	/**
	 * The returned long is the note handle that the other methods take as noteHandle.
	 */
	public static final native long NSFNoteCreate(long nsfDbHandle) throws NException;
	public static final native void NSFNoteUpdateExtended(long noteHandle,int updateFlags) throws NException;
	public static final native String NSFNoteGetInfoUNID(long noteHandle) throws NException;
	/**
	 * Writes into the caller-supplied TIMEDATE instead of returning a value.
	 */
	public static final native void NSFNoteGetCreateDateFromNote(long noteHandle,TIMEDATE created) throws NException;

	/**
	 * Opens by numeric note ID here and in NSFNoteOpenNC, or by a UNID string in
	 * NSFNoteOpenByUnidExtended; each returns a long handle for later NSFNoteClose.
	 */
	public static final native long NSFNoteOpenExt(long nsfDbHandle,int noteID,int openFlags) throws NException;
	public static final native long NSFNoteOpenNC(long nsfDbHandle,int nid,int openNoteFlags)  throws NException;
	public static final native long NSFNoteOpenByUnidExtended(long nsfDbHandle,String unidStr,int flags) throws NException;
	
	/**
	 * The NSFOpenNoteByUnid methods accept either a UNIVERSALNOTEID structure or a UNID string,
	 * and the two NC overloads differ only in that parameter.
	 */
	public static final native long NSFOpenNoteByUnidExtended(long nsfDbHandle,UNIVERSALNOTEID universalNoteId,int flags)  throws NException;
	public static final native long NSFOpenNoteByUnidNC(long nsfDbHandle,String unidStr,int openFlags) throws NException;
	public static final native long NSFOpenNoteByUnidNC(long nsfDbHandle,UNIVERSALNOTEID universalNoteId,int openFlags) throws NException;

	/**
	 * Takes the handle returned by the create or open methods.
	 */
	public static final native void NSFNoteClose(long noteHandle) throws NException;
	public static final native void NSFNoteCheckSignature(long noteHandle,String user) throws NException;
	public static final native void NSFNoteDelete(long noteHandle,int flags, int deletionStubLimitDays) throws NException;
	
	public static final native String NSFItemGetText(long noteHandle,String itemName) throws NException;
	/**
	 * The count comes back as a Java short, so values above 32767 would read as negative;
	 * NSFItemGetTextListEntry also takes its index as a short.
	 */
	public static final native short NSFItemGetTextListEntries(long noteHandle,String itemName) throws NException;
	public static final native String NSFItemGetTextListEntry(long noteHandle,String itemName,short index) throws NException;
	/**
	 * The time itself is written into the passed TIMEDATE, separately from the boolean result.
	 */
	public static final native boolean NSFItemGetTime(long noteHandle,String itemName,TIMEDATE timedate) throws NException;
	public static final native void NSFItemSetText(long noteHandle,String itemName,String value) throws NException;
	public static final native void NSFItemAppendText(long noteHandle,int seq,String name,String value) throws NException;
	public static final native void NSFItemAppendTextList(long noteHandle,String itemName,String value, boolean first) throws NException;

	public static final native double NSFItemGetNumber(long noteHandle,String itemName) throws NException;

	/**
	 * Each attachment query has an overload with an ascending flag that selects the ordering of
	 * the returned array.
	 */
	public static final native String[] getAttachmentNames(long noteHandle) throws NException;
	public static final native String[] getAttachmentNames(long noteHandle,boolean ascending) throws NException;

	public static final native long[] getAttachmentSizes(long noteHandle) throws NException;
	public static final native long[] getAttachmentSizes(long noteHandle,boolean ascending) throws NException;

	/**
	 * Items are delivered through the supplied NSFITEMSCANPROC callback rather than as a return
	 * value.
	 */
	public static final native void NSFItemScan(long noteHandle,NSFITEMSCANPROC callback) throws NException;
	/**
	 * Java passes primitives and String references by value, so the int[] and long[] parameters
	 * are the only way for this call and NSFItemInfoNext to hand back flags and block IDs.
	 */
	public static final native void NSFItemInfo(long noteHandle,String itemName,long nameLength,int[] flags,long valueSize,long[] blockID) throws NException;
	public static final native void NSFItemInfoNext(long noteHandle,long itemID,String itemName,long itemNameLen, int[] flags, long valueLength,long[] dataValID) throws NException;
	public static final native void NSFItemAppendByBLOCKID(long noteHandle,int flags,String itemName,long itemNameLength,long valueID, long valueLength) throws NException;
	public static final native void NSFItemDeleteByBLOCKID(long noteHandle, long itemID) throws NException;

	public static final native void NSFNoteAttachFile(long noteHandle,String fileName,String filePath,String compress,int infoCompress) throws NException;
	public static final native void NSFNoteDetachFile(long noteHandle,long offset) throws NException;
	
	/**
	 * NSFNoteHasMIME, NSFNoteHasComposite and NSFNoteGetInfo declare no NException, and
	 * NSFNoteGetInfo returns its result in the int[] argument, chosen by what.
	 */
	public static final native boolean NSFNoteHasMIME(long noteHandle);
	public static final native boolean NSFNoteHasComposite(long noteHandle);
	public static final native void NSFNoteGetInfo(long noteHandle,int what,int[] value);
	public static final native boolean NSFNoteGetTUA0(long noteHandle,UNIVERSALNOTEID universalNoteId) throws NException;


}
