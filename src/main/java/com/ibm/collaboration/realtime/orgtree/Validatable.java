package com.ibm.collaboration.realtime.orgtree;

import java.util.List;

/**
 * A provider that can check its own configuration.
 */
public interface Validatable {
	/**
	 * @return the validation errors found; null or empty when the configuration is valid.
	 */
	public List<String> validate();
}
