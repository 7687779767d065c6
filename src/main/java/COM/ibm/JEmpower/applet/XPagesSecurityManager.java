/*
 * Enforces Java security for XPages and agent code by deferring to a registered extender, and lets
 * every check pass while no extender is registered. Each check first builds per-thread info
 * (context class loader plus the nearest AgentThreadGroup ancestor, or the root group) once per
 * thread, guarded by a thread-local flag so re-entrant checks return early. If the extender
 * reports a registered app active for the thread, the standard check runs and a denial falls back
 * to the extender. Otherwise agent threads are checked by a shared AppletSecurity, and other
 * threads pass. Registration and removal inspect the call stack and proceed only when the two
 * frames after this class are NotesPlatform.
 */
package COM.ibm.JEmpower.applet;

import java.io.FilePermission;
import java.security.Permission;

import lotus.notes.AgentThreadGroup;
import lotus.notes.JavaSecurityManagerExtender;
import lotus.notes.JavaSecurityManagerExtenderFramework;
import lotus.notes.JavaSecurityThreadInfo;

public class XPagesSecurityManager extends SecurityManager implements JavaSecurityManagerExtenderFramework {

  private JavaSecurityManagerExtender xsmx = null;
  /**
   * Shared by all instances and used only for agent threads; built in the static block after the
   * native library load.
   */
  private static AppletSecurity asm = null;
  /**
   * Per-thread JavaSecurityThreadInfo, null until setCurrentThreadInfo fills it on the thread's
   * first check.
   */
  private static ThreadLocal threadInfo;
  /**
   * Per-thread Boolean that is true while setCurrentThreadInfo is building info, so checks
   * triggered meanwhile are skipped.
   */
  static ThreadLocal threadLocalAreRecursing;

  static {
    AppletGroup.XPagesInitLoadLibrary();
    asm = new AppletSecurity();
    threadInfo = new ThreadLocal() {
      @Override
      protected Object initialValue() {
        return null;
      }
    };
    threadLocalAreRecursing = new ThreadLocal() {
      @Override
      protected Object initialValue() {
        return false;
      }
    };

  }

  public XPagesSecurityManager() {
  }

  @Override
  public void checkExec(String cmd) {
    // Turns an exec request into an execute FilePermission on the command string so it goes
    // through the same path as every other check.
    FilePermission p = new FilePermission(cmd, "execute");
    checkPermission(p);
  }

  @Override
  public void checkPermission(Permission perm) {
    checkPermission(perm, null);
  }

  @Override
  public void checkPermission(Permission perm, Object context) throws SecurityException {
    if (xsmx == null)
      return;
    // A re-entrant call on this thread returns here and the permission is granted.
    if (!setCurrentThreadInfo())
      return;

    if (xsmx.isRegisteredAppActive((JavaSecurityThreadInfo) threadInfo.get(), perm)) {
      try {
        if (context == null)
          super.checkPermission(perm);
        else
          super.checkPermission(perm, context);
      } catch (SecurityException e) {
        // A denial by the standard check is not final: the extender decides, and any exception it
        // throws propagates.
        xsmx.checkPermission(perm);
      }
    } else if (isJavaAgentThread((JavaSecurityThreadInfo) threadInfo.get())) {
      try {
        if (context == null)
          asm.checkPermission(perm);
        else
          asm.checkPermission(perm, context);
      } catch (SecurityException e) {
        throw e;
      }
    }
  }

  // returns false when called re-entrantly on the same thread
  private boolean setCurrentThreadInfo() {

    if (((Boolean) threadLocalAreRecursing.get()).booleanValue() == true) {
      return false;
    }
    threadLocalAreRecursing.set(true);

    // Info is computed once per thread and reused for its lifetime.
    if (((JavaSecurityThreadInfo) threadInfo.get()) == null) {
      JavaSecurityThreadInfo jsti = new JavaSecurityThreadInfo();
      Thread thread = Thread.currentThread();
      jsti.setThreadContextClassLoader(thread.getContextClassLoader());
      ThreadGroup tg = thread.getThreadGroup();
      // Stops at the first AgentThreadGroup going upward, else at the root; a thread in group A
      // under agent group G under main records G.
      while (tg.getParent() != null) {
        if (tg instanceof AgentThreadGroup)
          break;
        tg = tg.getParent();
      }
      jsti.setThreadThreadGroup(tg);
      threadInfo.set(jsti);
    }
    threadLocalAreRecursing.set(false);

    return true;
  }

  private boolean isJavaAgentThread(JavaSecurityThreadInfo jsti) {
    if (jsti.getThreadThreadGroup() instanceof AgentThreadGroup)
      return true;
    return false;
  }

  public void checkAccess(ThreadGroup g) {
    super.checkAccess(g);
    if (xsmx == null)
      return;

    // The return value is ignored, so the extender gets whatever info this thread already holds.
    setCurrentThreadInfo();
    xsmx.checkAccess((JavaSecurityThreadInfo) threadInfo.get(), g);
  }

  public boolean isJavaSecurityManagerExtenderRegistered(JavaSecurityManagerExtender jsmx) {
    if (xsmx == jsmx)
      return true;
    else
      return false;
  }

  public void registerJavaSecurityManagerExtender(JavaSecurityManagerExtender jsmx) {

    // Index 0 of the class context is the current method's class; the loop stops at the first
    // frame of this class, or at the array length if none.
    Class<?>[] cls = this.getClassContext();
    int i = 0;
    for (i = 0; i < cls.length; i++)
      if (cls[i].getName().equals("COM.ibm.JEmpower.applet.XPagesSecurityManager"))
        break;

    // The bound i < length - 2 keeps i + 1 and i + 2 in range; with five frames and i = 0, frames
    // 1 and 2 must both be NotesPlatform.
    if (((i < cls.length - 2) && cls[i + 1].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform") && cls[i + 2].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform"))) {
      // allow registration

    } else {
      throw (new SecurityException("Register XPages Java Security Manager Extender Not Allowed"));
    }

    // Replaces any extender registered before.
    xsmx = jsmx;
  }

  public void removeJavaSecurityManagerExtender(JavaSecurityManagerExtender jsmx) {

    // Asking to remove an extender that is not the registered one does nothing, and no stack check
    // is made.
    if (xsmx == jsmx) {
      Class<?>[] cls = this.getClassContext();
      int i = 0;
      for (i = 0; i < cls.length; i++)
        if (cls[i].getName().equals("COM.ibm.JEmpower.applet.XPagesSecurityManager"))
          break;

      if (((i < cls.length - 2) && cls[i + 1].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform") && cls[i + 2].getName().equals("com.ibm.domino.xsp.module.nsf.platform.NotesPlatform"))) {
        // allow removal

      } else {
        throw (new SecurityException("Remove XPages Java Security Manager Extender Not Allowed"));
      }
      xsmx = null;
    }
  }

}
