/*
 * Runs startup hooks contributed to the editor startup extension point. load creates the reader
 * only once, and its constructor reads that extension point. Each configuration element named
 * "loadable", compared without case, has its startupClass attribute instantiated as an ILoadable,
 * whose load is called at once. A creation failure or a class that is not an ILoadable prints a
 * stack trace and skips that element.
 */
package com.ibm.designer.domino.xsp.internal.api.controls;

import com.ibm.commons.swt.util.registry.PluginRegistryReader;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class StartupReader extends PluginRegistryReader
{
  private static final String ELT_LOADABLE = "loadable";
  private static final String ATTR_STARTUP_CLASS = "startupClass";
  private static StartupReader _reader = null;

  public static void load() {
    if (_reader == null)
      _reader = new StartupReader();
  }

  private StartupReader() {
    readPluginRegistry("com.ibm.designer.domino.xsp.editor.startup");
  }

  protected void readElement(IConfigurationElement element)
  {
    // Elements with any other name are ignored.
    if ("loadable".equalsIgnoreCase(element.getName())) {
      ILoadable loadable = readLoadable(element);
      if (loadable != null)
        loadable.load();
    }
  }

  /**
   * Returns null when the attribute is missing or the instance cannot be created or cast.
   */
  private ILoadable readLoadable(IConfigurationElement element)
  {
    if (element.getAttribute("startupClass") != null) {
      try {
        return (ILoadable)element.createExecutableExtension("startupClass");
      }
      catch (CoreException coreexception) {
        coreexception.printStackTrace();
      }
      catch (ClassCastException classcastexception1) {
        classcastexception1.printStackTrace();
      }

    }

    return null;
  }
}
