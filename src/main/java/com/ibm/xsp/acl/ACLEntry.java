/*
 * Holds one access control entry: a name, an optional full name, a type and an access right, all
 * kept as strings. Setting the type or right checks it case-insensitively against a fixed table.
 * The int getters look the string up in the same table to give its code. The entry also takes part
 * in JSF state saving by storing its four strings in fixed slots of an array.
 */
package com.ibm.xsp.acl;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;

public class ACLEntry implements Cloneable, StateHolder {
    private String _fullName;
    private String _name;
    private String _type;
    private String _right;

    /**
     * Type codes returned by getTypeInt. They are not in table order, since ORGROLE is 6 while
     * DEFAULT is 4, and they differ from the codes in IACLEntries.
     */
    public static final int TY_USER             = 0;
    public static final int TY_GROUP            = 1;
    public static final int TY_ROLE             = 2;
    public static final int TY_ORGUNIT          = 3;
    public static final int TY_ORGROLE          = 6;
    public static final int TY_DEFAULT          = 4;
    public static final int TY_ANONYMOUS        = 5;

    /**
     * Right codes returned by getRightInt.
     */
    public static final int ACL_NO_ACCESS       = 0;
    public static final int ACL_READER          = 1;
    public static final int ACL_EDITOR          = 2;

    private boolean _transientFlag;

    public String getFullName() {
        return _fullName;
    }

    public void setFullName(String newName) {
        _fullName = newName;
    }

    public String getName() {
        return _name;
    }

    public void setName(String newName) {
        _name = newName;
    }

    public String getType() {
        return _type;
    }

    /**
     * Throws IllegalArgumentException for null or an unknown type and leaves the old type. The
     * string is kept as given, so user stays lowercase while getTypeInt still returns 0.
     */
    public void setType(String newType) {
        checkType(newType);
        this._type = newType;
    }

    public String getRight() {
        return _right;
    }

    /**
     * Same check against the rights table, so null or an unknown right throws and the old value
     * stays.
     */
    public void setRight(String newRight) {
        checkRight(newRight);
        _right = newRight;
    }

    public String toString() {
        return toFullString(true);
    }

    /**
     * Falls back to the short name when the full name is null or empty.
     */
    public String toFullString(boolean usePlus) {
        return StringUtil.isEmpty(getFullName()) ? getName() : getFullName();
    }

    //
    // Check methods.
    //
    private static final Object[][] s_types = { { "USER", Integer.valueOf(TY_USER) }, { "GROUP", Integer.valueOf(TY_GROUP) },
            { "ROLE", Integer.valueOf(TY_ROLE) }, { "ORGUNIT", Integer.valueOf(TY_ORGUNIT) },
            { "ORGROLE", Integer.valueOf(TY_ORGROLE) }, { "DEFAULT", Integer.valueOf(TY_DEFAULT) },
            { "ANONYMOUS", Integer.valueOf(TY_ANONYMOUS) } };

    /**
     * Builds the list of valid names for the error message in table order: USER, GROUP, ROLE,
     * ORGUNIT, ORGROLE, DEFAULT, ANONYMOUS.
     */
    private String getTypes() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s_types.length; i++) {
            sb.append(s_types[i][0]);
            if (i+1 < s_types.length)
                sb.append(", ");
        }
        return sb.toString();
    }

    private void checkType(String aclEntryType) throws IllegalArgumentException {
        // validate the value
        boolean ok = false;
        if (aclEntryType != null) {
            for (int i = 0; i < s_types.length; i++) {
                if (((String) s_types[i][0]).equalsIgnoreCase(aclEntryType)) {
                    ok = true;
                    break;
                }
            }
        }
        if (!ok)
            throwIllegalTypeException(aclEntryType);
    }

    /**
     * Looks up the stored type case-insensitively, so Group gives 1. An unset type throws, which
     * happens whenever setType has not been called.
     */
    public int getTypeInt() {
        String type = getType();
        // validate the value
        if (type != null) {
            for (int i = 0; i < s_types.length; i++) {
                if (((String) s_types[i][0]).equalsIgnoreCase(type)) {
                    return ((Integer) s_types[i][1]).intValue();
                }
            }
        }
        throwIllegalTypeException(type);
        // not reached, but compiler does not know (checking does with warning)
        return -1;
    }

    /**
     * The message gets the bad value and the list of valid ones.
     */
    private void throwIllegalTypeException(String type) {
        String msg = StringUtil.format(ResourceHandler.getString("ACLEntry.Illegalaclentrytype0validvaluesfo"), type, getTypes());//$NON-NLS-1$
        throw new IllegalArgumentException(msg);
    }

    private static final Object[][] s_rights = { { "NOACCESS", Integer.valueOf(ACL_NO_ACCESS) }, { "READER", Integer.valueOf(ACL_READER) },
            { "EDITOR", Integer.valueOf(ACL_EDITOR) } };

    private String getRights() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s_rights.length; i++) {
            sb.append(s_rights[i][0]);
            if (i + 1 < s_rights.length) {
                sb.append(", ");
            }
        }
        return sb.toString();
    }

    private void checkRight(String right) throws IllegalArgumentException {
        // validate the value
        boolean ok = false;
        if (right != null) {
            for (int i = 0; i < s_rights.length; i++) {
                if (((String) s_rights[i][0]).equalsIgnoreCase(right)) {
                    return;
                }
            }
        }
        if (!ok)
            throwIllegalRightError(right);
    }

    /**
     * Same lookup over the rights table, so editor gives 2; an unset right throws.
     */
    public int getRightInt() {
        String right = getRight();
        // validate the value
        if (right != null) {
            for (int i = 0; i < s_rights.length; i++) {
                if (((String) s_rights[i][0]).equalsIgnoreCase(right)) {
                    return ((Integer) s_rights[i][1]).intValue();
                }
            }
        }
        throwIllegalRightError(right);
        // not reached, but compiler does not know (checking does with warning)
        return -1;
    }

    private void throwIllegalRightError(String right) {
        String msg = StringUtil.format(ResourceHandler.getString("ACLEntry.Illegalaclentryright0"), right, getRights()); //$NON-NLS-1$
        throw new IllegalArgumentException(msg);
    }


    //
    // Methods for StateHolder interface.
    //

    public boolean isTransient() {
        return _transientFlag;
    }

    public void setTransient(boolean flag) {
        _transientFlag = flag;
    }

    /**
     * A transient entry saves nothing. Otherwise only slots 0, 5, 6 and 9 of the ten are filled
     * and the rest stay null, and restoreState reads those same slots, so both must change
     * together.
     */
    public Object saveState(FacesContext context) {
      if(isTransient()){
          return null;
      }
      Object values[] = new Object[10]; //max length
      values[0] = this._fullName;
      values[5] = this._name;
      values[6] = this._right;
      values[9] = this._type;
      return values;
    }

    public void restoreState(FacesContext context, Object state) {
        // A transient entry ignores the given state; the transient flag itself is not part of the
        // saved array.
        if(isTransient()){
            return;
        }
        // Values are assigned directly, so the type and right checks in the setters are not
        // applied on restore.
        Object values[] = (Object[]) state;
        this._fullName = (String) values[0];
        this._name = (String) values[5];
        this._right = (String) values[6];
        this._type = (String) values[9];
    }

}
