package com.ibm.domino.xsp.module.nsf.platform;

import java.security.Permission;

import com.ibm.commons.Platform;

/**
 * The platform of the page runtime inside the mail client or server: a platform whose security
 * manager hands its checks to the running application (the execution control list of its signer).
 */
public abstract class AbstractNotesDominoPlatform extends Platform {

    /** Throws when the running application may not do what the permission names. */
    public abstract void checkPermission(Permission permission) throws SecurityException;

    /** True when the current thread runs code of a page application. */
    public abstract boolean isRegisteredAppActive();
}
