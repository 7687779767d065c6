package com.ibm.workplace.noteswc;

public interface INoteswcErrorCodes {

  /**
   * Zero means success. SYSTEM_ERROR is the only negative code.
   */
  public static final int NOTES_SUCCESS = 0;
  /**
   * Notes Client is not installed.
   */
  public static final int NOTES_NOT_INSTALLED = 100;
  /**
   * Notes Client does not support ETC the runtime.
   */
  public static final int NOTES_UNSUPPORTED_VERSION = 101;

  /**
   * Exception number thrown by jnotes (nlsxbe.dll)
   */
  public static final int NOTES_INCORRECT_VERSION = 102;

  /**
   * Indicates that a system policy is disabling displaying the ETC UI.
   */
  public static final int NOTES_POLICY_DISABLED = 103;

  /**
   * Notes client failed to initialize for an unknown reason.
   */
  public static final int NOTES_INITIALIZATION_FAILED = 104;

  /**
   * A System error has occurred.
   */
  public static final int SYSTEM_ERROR = -1;
  /**Unable to create view */
  public static final int ERROR_VIEW_CREATE = 998;
  /**Invalid arguments passed to ETC Init routine. */
  public static final int INVALID_ARGUMENTS = 999;
  /**Exception occurred during initialization e.g., failed to load ETC DLL */
  public static final int NOTES_INITIALIZATION_ERROR = 1000;
  /**Unsupported notes version */
  public static final int NOTES_VERSION_UNSUPPORTED = 1001;
  /**ETC DLL is already loaded/bound */
  public static final int NOTES_ALREADY_LOADED = 1010;
  
  /**
   * These codes do not follow the 100 to 104 or 998 to 1010 ranges, so a new code must be checked
   * against every value here to avoid a clash.
   */
  public static final int ERR_USER_ROOT = 493;
  
  /** Cannot load xml parser */
  public static final int MISSING_CORE_XML_HANDLER = 2890;
  
  /**
   * This code is separate from the initialization failure codes above.
   */
  public static final int NOTES_EXIT_FROM_PWDPROMPT = 1122;
}
