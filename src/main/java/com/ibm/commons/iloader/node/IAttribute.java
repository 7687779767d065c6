package com.ibm.commons.iloader.node;

import com.ibm.commons.iloader.node.lookups.api.ILookup;

/**
 * A single-valued member.
 */
public interface IAttribute extends IMember {

	/** The values the attribute may take (null when free). */
	ILookup getLookup();
}
