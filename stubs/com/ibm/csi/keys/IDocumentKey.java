/* Stand-in for the client platform's com.ibm.csi.keys.IDocumentKey (outside code that cannot be had): called members only. */
package com.ibm.csi.keys;


public interface IDocumentKey {
}
