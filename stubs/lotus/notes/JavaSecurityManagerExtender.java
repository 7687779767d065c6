package lotus.notes;

import java.security.Permission;

/**
 * Stand-in for the mail back-end's hook through which an application adds its own checks to the
 * installed security manager.
 */
public interface JavaSecurityManagerExtender {

    boolean isRegisteredAppActive();

    boolean isRegisteredAppActive(JavaSecurityThreadInfo info, Permission perm);

    void checkPermission(Permission perm) throws SecurityException;

    void checkAccess(JavaSecurityThreadInfo info, ThreadGroup group);
}
