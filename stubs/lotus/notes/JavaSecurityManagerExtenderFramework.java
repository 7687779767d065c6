/* Stand-in for the mail back end's Java API (lotus.notes), written from its callers: see README. */
package lotus.notes;

/** A security manager that extenders can register with. */
public interface JavaSecurityManagerExtenderFramework {

    boolean isJavaSecurityManagerExtenderRegistered(JavaSecurityManagerExtender handler);

    void registerJavaSecurityManagerExtender(JavaSecurityManagerExtender handler);

    void removeJavaSecurityManagerExtender(JavaSecurityManagerExtender handler);
}
