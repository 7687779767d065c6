/*
 * Hook that StartupReader instantiates from an extension and then calls load on once.
 */
package com.ibm.designer.domino.xsp.internal.api.controls;

public abstract interface ILoadable
{
  public abstract void load();
}
