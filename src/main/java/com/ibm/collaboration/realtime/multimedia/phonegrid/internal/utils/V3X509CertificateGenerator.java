/*
 * Declares a public class with no fields, methods or explicit constructors.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils;

public class V3X509CertificateGenerator {
}
