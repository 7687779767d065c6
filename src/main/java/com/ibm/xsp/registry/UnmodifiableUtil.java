/*
 * Wraps lists and collections in read-only views, so callers see later changes to the backing data
 * but cannot modify it.
 */
package com.ibm.xsp.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class UnmodifiableUtil {
	static final boolean s_makeUnmodifiable = true;
    
   	static <T> List<T> list(List<T> list) {
		return Collections.unmodifiableList(list);
   	}
   	
   	static <T> Collection<T> collection(Collection<T> col) {
		return Collections.unmodifiableCollection(col);
   	}
}
