/*
 * Empty placeholder class with no fields or methods, so no behaviour yet.
 */
package com.ibm.collaboration.realtime.application.workbench;

public class SametimeShelfPersonality {
}
