package lotus.notes;

/**
 * Stand-in for the mail back-end's interface of a security manager that takes an extender.
 */
public interface JavaSecurityManagerExtenderFramework {

    boolean isJavaSecurityManagerExtenderRegistered(JavaSecurityManagerExtender extender);

    void registerJavaSecurityManagerExtender(JavaSecurityManagerExtender extender);

    void removeJavaSecurityManagerExtender(JavaSecurityManagerExtender extender);
}
