package com.ibm.xsp.model;

/**
 * Object representation of a document in JSF document repository.
 */
public interface DocDataSource {
    // Marker interface
}
