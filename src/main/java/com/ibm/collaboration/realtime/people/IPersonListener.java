package com.ibm.collaboration.realtime.people;

/**
 * The name some parts use for {@link PersonListener}.
 */
public interface IPersonListener extends PersonListener {
}
