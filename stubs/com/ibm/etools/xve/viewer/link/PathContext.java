/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.viewer.link;

import org.eclipse.core.runtime.IPath;

/** What relative links of a document are resolved against. */
public interface PathContext {

	IPath getFileBase();
}
