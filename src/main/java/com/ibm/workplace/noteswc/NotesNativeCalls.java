/*
 * Declares the static native entry points the plugin uses to reach a native library, plus five
 * Java wrappers that choose among overloaded natives. Each wrapper reads
 * NoteswcPlugin.getPreferredVersion() on every call and compares it with fixed thresholds (177,
 * 182, 190), so the chosen native can change if the plugin's reported version changes. Nothing in
 * this class loads a library, so any native call throws UnsatisfiedLinkError unless the library
 * was loaded beforehand. The class has no fields, and the wrappers return the natives' int results
 * unchanged.
 */
package com.ibm.workplace.noteswc;

import com.ibm.workplace.navigator.notes.Replica;

import java.security.cert.X509Certificate;

public class NotesNativeCalls {

  public NotesNativeCalls() {

  }

  /**
   * Returns NoteswcPlugin.isCorrectNotesVersion() unchanged; NotesPageValidator.canRender allows
   * rendering only when both this and the bootstrap's supported-version check are true.
   */
  final public static boolean isCorrectNotesVersion() {
    return NoteswcPlugin.isCorrectNotesVersion();
  }

  /**
   * Older six-argument form without bIsHWND; the seven-argument wrapper falls back to it when the
   * preferred version is below 182.
   */
  final static public native int getChildMenus(int pParentMenu, int type,
      int win32HWND, int[] pFlavorCount, int[] pFlavors, Object callerClass);

  /**
   * Version 182 or above calls getChildMenusEx with bIsHWND; anything lower calls the six-argument
   * native, and bIsHWND is dropped. For example, version 181 reaches getChildMenus(pParentMenu,
   * type, win32HWND, ...) and ignores bIsHWND. The else branch resolves to the six-argument
   * overload by arity, so this method does not call itself. Both branches assign returnCode, so
   * the -1 start value is never returned.
   */
  static public int getChildMenus(int pParentMenu, boolean bIsHWND,
      int type, int win32HWND, int[] pFlavorCount, int[] pFlavors,
      Object callerClass) {

    int returnCode = -1;
    int version = NoteswcPlugin.getPreferredVersion();
    if (version >= 182) {
      returnCode = NotesNativeCalls.getChildMenusEx(pParentMenu, bIsHWND, type,
          win32HWND, pFlavorCount, pFlavors, callerClass);
    } else {
      returnCode = NotesNativeCalls.getChildMenus(pParentMenu, type, win32HWND,
          pFlavorCount, pFlavors, callerClass);
    }
    return returnCode;
  }

  /**
   * pFlavorCount and pFlavors are arrays, so the native side can write values into them for the
   * caller to read after the call returns.
   */
  final static public native int getChildMenusEx(int pParentMenu,
      boolean bIsHWND, int type, int win32HWND, int[] pFlavorCount,
      int[] pFlavors, Object callerClass);

  /**
   * Uses the same split as getChildMenus: 182 or above passes bIsHWND to getTopMenusEx, and below
   * that getTopMenus(win32HWND, callerClass) is called with bIsHWND ignored.
   */
  static public int getTopMenus(int win32HWND, boolean bIsHWND,
      Object callerClass) {
    int returnCode = -1;
    int version = NoteswcPlugin.getPreferredVersion();
    if (version >= 182) {
      returnCode = NotesNativeCalls.getTopMenusEx(win32HWND, bIsHWND,
          callerClass);
    } else {
      returnCode = NotesNativeCalls.getTopMenus(win32HWND, callerClass);
    }
    return returnCode;
  }

  final static public native int setNetworkStatus(boolean isOnline,
      Class workplaceNavigatorNotesClass);

  //Java - JNM functions
  final static public native int getTopMenusEx(int win32HWND, boolean bIsHWND,
      Object callerClass);

  final static public native int getTopMenus(int win32HWND, Object callerClass);

  /**
   * notesSupportedVersion is an array that native code can fill, so the call can hand back a
   * version alongside its int status.
   */
  final static public native int negotiateVersion(String sIniFileName,
      int callingVersion, int lowestSupportedVersion,
      int[] notesSupportedVersion, Class workplaceNavigatorNotesClass);

  /**
   * The caller creates and sizes the arrays supportedVersion, bActQuery and bActRepStamp, and the
   * native side can read or write them.
   */
  final static public native int init(int win32HWND, String iniFileSpec,
      int callingVersion, int nInitFlags, int[] supportedVersion, byte[] bActQuery,
      boolean useEclipseWH, byte[] bActRepStamp, Class workplaceNavigatorNotesClass);

  final static public native int initEnv(Class workplaceNavigatorNotesClass);

  final static public native int executeCmd(int nCmd,
      Class workplaceNavigatorNotesClass);

  final static public native String getNotesResourceString(int nResourceId,
      Class workplaceNavigatorNotesClass);

  final static public native void reLaunchNotes(Class workplaceNavigatorNotesClass);

  //objects, lastOpened, MRUid
  final static public native Object[] populate(int nFilter,
      Class workplaceNavigatorNotesClass);

  final static public native int addNew(String name, String pURL, int folderType,
      int parent, int viewExtra, Class workplaceNavigatorNotesClass);

  final static public native int makeCopy(int target, int parent, int notesCopyMode, int folderType,
      Class workplaceNavigatorNotesClass);

  final static public native int delete(int[] targets,
      Class workplaceNavigatorNotesClass);

  final static public native int move(int[] targets, int parent,
      int folderType, Class workplaceNavigatorNotesClass);

  final static public native int rename(int target, String newName,
      Class workplaceNavigatorNotesClass);

  final static public native String getIcon(int nNoteid, int nFolderType,
      Class workplaceNavigatorNotesClass);

  final static public native Replica[] getReplicas(int nFlags,
      Class workplaceNavigatorNotesClass);

  final static public native int setExternalAttachInstalled(boolean enabled,
      Class workplaceNavigatorNotesClass);

  final static public native int setExternalSaveInstalled(boolean enabled,
      Class workplaceNavigatorNotesClass);

  final static public native int setExternalEditorsInstalled(int mask);
  
  final static public native int createControl(int window, String viewerName, int isWin95,
      int[] dimensions, Class callingFunc);

  final static public native int createSocket(int port);

  final static public native int resizeControl(int window, int x, int y,
      int height, int width, Class callingFunc);

  final static public native int activate(int win32HWND,
      Class workplaceNavigatorNotesClass);

  /**
   * There are three tiers. At 182 or above, activateEx2 gets parentFrame and bIsHWND. From 177 to
   * 181, activateEx gets parentFrame only. Below 177, the two-argument activate is called and both
   * parentFrame and bIsHWND are dropped. For example, version 180 reaches activateEx and ignores
   * bIsHWND. The thresholds are tested from highest down, so the order of the branches matters.
   */
  final static public int activate(int win32HWND, int parentFrame,
      boolean bIsHWND, Class workplaceNavigatorNotesClass) {

    int returnCode = -1;
    int version = NoteswcPlugin.getPreferredVersion();
    if (version >= 182) {
      returnCode = NotesNativeCalls.activateEx2(win32HWND, parentFrame,
          bIsHWND, workplaceNavigatorNotesClass);
    } else if (version >= 177) {
      returnCode = NotesNativeCalls.activateEx(win32HWND, parentFrame,
          workplaceNavigatorNotesClass);
    } else {
      returnCode = NotesNativeCalls.activate(win32HWND,
          workplaceNavigatorNotesClass);
    }
    return returnCode;
  }

  /**
   * Its boolean parameter is named type, but the activate wrapper passes bIsHWND into it.
   */
  final static public native int activateEx2(int win32HWND, int parentFrame,
      boolean type, Class workplaceNavigatorNotesClass);

  final static public native int activateEx(int win32HWND, int parentFrame,
      Class workplaceNavigatorNotesClass);

  /**
   * Version 182 or above passes bIsHWND to deactivateEx; lower versions call deactivate(win32HWND,
   * class) and ignore it.
   */
  final static public int deactivate(int win32HWND, boolean bIsHWND,
      Class workplaceNavigatorNotesClass) {

    int returnCode = -1;
    int version = NoteswcPlugin.getPreferredVersion();
    if (version >= 182) {
      returnCode = NotesNativeCalls.deactivateEx(win32HWND, bIsHWND,
          workplaceNavigatorNotesClass);
    } else {
      returnCode = NotesNativeCalls.deactivate(win32HWND,
          workplaceNavigatorNotesClass);
    }
    return returnCode;
  }

  final static public native int deactivateEx(int win32HWND, boolean bIsHWND,
      Class workplaceNavigatorNotesClass);

  final static public native int deactivate(int win32HWND,
      Class workplaceNavigatorNotesClass);

  final static public native int isFocusControl(int win32HWND,
      Class workplaceNavigatorNotesClass);

  final static public native int close(int win32HWND,
      Class workplaceNavigatorNotesClass);

  /**
   * getTitle is overloaded: this form takes a window handle and the later one takes a database
   * name string, and Java picks between them by argument type.
   */
  final static public native String getTitle(int win32HWND,
      Class workplaceNavigatorNotesClass);

  final static public native int listen(Class workplaceNavigatorNotesClass);

  public static final native int setNotesCredSetEmpty(boolean flag,
      Class notesClass);

  public static final native int sendCredentialSlotValue(
      String credentialSetName, String userName, Class notesClass);

  public static final native String getNotesIniString(String sValue,
      Class workplaceNavigatorNotesClass);

  public static final native int setIMAwarenessStatus(String userName, String csName,
      short nStatusPrimary, short nStatusSecondary, Class notesClass);

  public static final native int setIMLoginStatus(boolean isLoggedIn, Class notesClass);

  public static final native int setWCTOnlineStatus(boolean isOnline, Class notesClass);

  public static final native int cancelProgress(int nMID,
      Class workplaceNavigatorNotesClass);

  public static final native int setIMPolicy(boolean bEnabled, Class notesClass);

  public static final native int promptNotesLogon(Class notesClass);

  public static final native int canWorkbenchShutdown(Class notesClass);

  public static final native int setISAInventoryDirectory(String sNotesDataDir,
      Class workplaceNavigatorNotesClass);

  public static final native int setNotesMenuStatus(int enable);

  public static final native String getTitle(String dbName, Class
      workplaceNavigatorNotesClass);

  public static final native String getPeople(String dbName,
      Class workplaceNavigatorNotesClass);

  /**
   * The result is a char[], which the caller can clear after use, unlike a String.
   */
  public static final native char[] getPassword(String dbName, Class
      workplaceNavigatorNotesClass);

  public static final native int postMessage(String xmlRequest,
      boolean bCancelable);

  public static final native int postMessageExt(String xmlRequest,
      boolean bCancelable, int nRequestID);

  /**
   * Calls sendMessageDlg only when ignoreCancelFlag is true and the preferred version is 190 or
   * more. Otherwise the three-argument native is called and bIsFromOSGIWorkbench is dropped. For
   * example, ignoreCancelFlag false with version 200 still goes to sendMessage(xmlRequest,
   * xmlResponseAndError, false). The && short-circuits, so the version is read only when
   * ignoreCancelFlag is true.
   */
  public static int sendMessage(String xmlRequest,
      byte[][] xmlResponseAndError, boolean ignoreCancelFlag,
      boolean bIsFromOSGIWorkbench) {
    if ((ignoreCancelFlag) &&  (NoteswcPlugin.getPreferredVersion() >= 190))
      return NotesNativeCalls.sendMessageDlg(xmlRequest, xmlResponseAndError, ignoreCancelFlag, bIsFromOSGIWorkbench );
        
    return NotesNativeCalls.sendMessage(xmlRequest,xmlResponseAndError, ignoreCancelFlag );
  }
  
    /**
     * xmlResponseAndError is an array of byte arrays that the native side can fill, with slots
     * laid out as in sendMessageExt's javadoc.
     */
    public static final native int sendMessage(String xmlRequest,
      byte[][] xmlResponseAndError, boolean ignoreCancelFlag);

  public static final native int sendMessageDlg(String xmlRequest,
      byte[][] xmlResponseAndError, boolean ignoreCancelFlag, boolean bIsFromOSGIWorkbench);

  
  /**
   * send a message to notes with some binary data attached  
   * 
   * @param xmlRequest the XML request
   * @param binaryData the binary data (as a byte array)
   * @param xmlResponseAndError[xml reply, errors]
   * @param ignoreCancelFlag  
   * 
   * @return result 0 if OK otherwise an error occurred
   */
  public static final native int sendMessageExt(String xmlRequest, byte[] binaryData,
      byte[][] xmlResponseAndError, boolean ignoreCancelFlag);

  /**
   * startStreamingData returns a long, while readStreamingData and closeStreamingData are both
   * keyed by a String instance id.
   */
  public static final native long startStreamingData(String xmlRequest);

  public static final native byte[] readStreamingData(String sInstanceId, int nRetCode, String sMessages);

  public static final native long closeStreamingData(String sInstanceId);
  
  public static final native int checkServerTrusted(X509Certificate[] x509Certs, String sType, int nPort, int nTimeout, int nFlag);

  public static final native void doInitialLogon(Class workplaceNavigatorNotesClass);
  
  public static final native void updateLastSWTEventTime();
  
  public static final native int addFocusListenerForNativeBrowser(int hWndOfBrowser, Object bc);
  
  public static final native int removeFocusListenerForNativeBrowser(int hWndOfBrowser, Object bc);
  
  public static final native int replyDataToNotes( byte[] eventData, byte[] tmpFilePaths );
  
  public static final native void terminateListener(Class workplaceNavigatorNotesClass);

  public static final native void freebridgeDLL(Class workplaceNavigatorNotesClass);

  /* 
   * Menu Understudy: the save as dialog is replaced by the Notes equivalent one. 
   * Shell doSaveAs is called for EML files and it needs to call the notes function. 
   * This is done through this native code.
  */
  
  public static final native int saveasEMLfile(String sourceFileName, int win32HWND, String targetFileName, Class workplaceNavigatorNotesClass, String emlFileName, String editorExtension);

  /*
   * Menu Understudy: if File > New > Safe Link is clicked then  the choose editor dialog is replaced by Notes choose editor dialog.
   */
  
   public static final native int popupEMLorURLDlg(Class workplaceNavigatorNotesClass);

   
}
