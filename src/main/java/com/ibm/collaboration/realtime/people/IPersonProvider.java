package com.ibm.collaboration.realtime.people;

/** Something that hands out the persons it currently stands for (e.g. a selection). */
public interface IPersonProvider {

	Person[] getPersons();
}
