/*
 * Empty class with no fields or methods of its own.
 */
package com.ibm.collaboration.realtime.multimedia.phonegrid;

public class Codec {
}
