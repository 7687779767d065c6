package com.ibm.designer.domino.debugger;

/**
 * The database a designer project stands for, as debug source lookup matches it.
 */
public interface IDebugProjectInfo {

    /**
     * The name that source lookup compares with a debugged database.
     */
    String getDatabaseName();
}
