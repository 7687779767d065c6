/*
 * Empty placeholder class; it declares no members and does nothing.
 */
package com.ibm.collaboration.realtime.application.workbench;

public class SametimeViewFormSkin {
}
