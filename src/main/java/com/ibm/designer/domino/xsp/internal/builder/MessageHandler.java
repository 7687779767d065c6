/*
 * Receives builder errors and warnings tagged with a namespace URI and optionally placed at a
 * NodeLocation, which it can create from an id; it also exposes the faces registry in use.
 */
package com.ibm.designer.domino.xsp.internal.builder;

import com.ibm.xsp.registry.FacesSharableRegistry;

public interface MessageHandler
{
  public abstract void handleError(String message, String namespaceUri);

  public abstract void handleWarning(String message, String namespaceUri);

  public abstract NodeLocation createNodeLocation(String id);

  public abstract FacesSharableRegistry getRegistry();

  public abstract void handleError(String message, NodeLocation nodeLocation, String namespaceUri);

  public abstract void handleWarning(String message, NodeLocation nodeLocation, String namespaceUri);
}
