/* Stand-in for the page-designer visual-editor framework (outside code): called members only. */
package com.ibm.etools.xve.palette;

import java.util.Map;

/** Names the drop action of a palette item: its class, contributing bundle and id. */
public interface PaletteActionProvider {

	String getId();

	String getActionClassName();

	String getContributor();

	String getActionId();

	Map getProperties();
}
