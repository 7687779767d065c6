/* Stand-in for the mail back end's Java API (lotus.notes), written from its callers: see README. */
package lotus.notes;

import java.security.Permission;

/** A host that takes part in the security checks of a JavaSecurityManagerExtenderFramework. */
public interface JavaSecurityManagerExtender {

    void checkPermission(Permission permission) throws SecurityException;

    boolean checkAccess(JavaSecurityThreadInfo info, ThreadGroup group);

    boolean isRegisteredAppActive();

    boolean isRegisteredAppActive(JavaSecurityThreadInfo info, Permission permission);
}
