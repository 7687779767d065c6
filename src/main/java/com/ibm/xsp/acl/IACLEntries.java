/*
 * Read access to a list of access control entries, each addressed by an index i. For each entry it
 * gives a type code, its names, and whether sub or super org units and roles are allowed.
 */
package com.ibm.xsp.acl;

public interface IACLEntries {
    // entries :-

    public static final int ANONYMOUS           = 0;
    public static final int DEFAULT             = 1;
    public static final int USER                = 2;
    public static final int GROUP               = 3;
    public static final int ORGUNIT             = 4;
    public static final int ROLE                = 5;
    public static final int LOCALROLE           = 6;

    int getEntryCount();
    int getType(int i);
    String getUserName(int i);
    String getGroupName(int i);
    String getOrgUnit(int i);
    String getRole(int i);
    boolean isSubOrgUnitAllowed(int i);
    boolean isSuperOrgUnitAllowed(int i);
    boolean isSubRoleAllowed(int i);
    boolean isSuperRoleAllowed(int i);
}
