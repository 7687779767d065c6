package com.ibm.collaboration.realtime.telephony.sti.console;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses arguments of the form name=value; the character right after a matching prefix is dropped,
 * whatever it is.
 */
public abstract class AbstractInputArgs {
	
	protected Map _params = new HashMap();

	
	/**
	 * Constructor
	 * @param params Specifies the list of required parameter.
	 * @param args Specifies the command line arguments.
	 */
	AbstractInputArgs(String[] params, String[] args) {
		for (int i = 0; i < args.length; i++) {
			for (int j = 0; j < params.length; j++) {
				// The first parameter in params whose name is a prefix of the argument wins; for
				// example "host" would also match "hostname=x".
				if (args[i].startsWith(params[j])) {
					// An argument that equals the parameter name exactly is
					// ignored.
					if (args[i].length() > params[j].length()) {
						_params.put(params[j], args[i].substring(params[j].length() + 1));
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Gets the value for the specified command line parameter.
	 * @param name Specifies the name of the paramter.
	 * @return Returns the parameter value and null if not found.
	 */
	public String getParameter(String name) {
		if (!_params.containsKey(name)) {
			return null;
		}
		
		return _params.get(name).toString();
	}
	
	/**
	 * Gets the value for the specified command line parameter and, if not found, the default value.
	 * @param name Specifies the name of the paramter.
	 * @param value Specifies the default value.
	 * @return Returns the parameter value and the specified default value for not found.
	 */
	public String getParameter(String name, String value) {
		if (!_params.containsKey(name)) {
			return value;
		}

		return _params.get(name).toString();
	}
	
	/**
	 * Gets the value for the specified command line parameter.
	 * @param name Specifies the name of the paramter.
	 * @param value Specifies the default value.
	 * @return Returns the parameter value or the default value if not found or an invalid integer is specified.
	 */
	public int getParameterInt(String name, int value) {
		// A value that is not a valid int yields the default rather than an exception.
		try {
			if (!_params.containsKey(name)) {
				return value;
			}

			return Integer.parseInt(_params.get(name).toString());
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Gets the value for the specified command line parameter.
	 * @param name Specifies the name of the paramter.
	 * @param value Specifies the default value.
	 * @return Returns the parameter value or the default value if not found or an invalid long is specified.
	 */
	public long getParamterLong(String name, int value) {
		// The default is an int that is widened to long on return.
		try {
			if (_params.containsKey(name)) {
				return Long.parseLong(_params.get(name).toString());
			}
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * Checks to see if the specified command line inputs are valid.
	 * @return Returns true if the specified command line inputs are valid and false otherwise.
	 */
	public abstract boolean isValid();
}
