/*
 * Marker interface with no methods; implementers provide nothing.
 */
package com.ibm.rcp.ca.utils.internal.caapi.model;

public interface IPalette {
}
