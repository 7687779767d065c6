package com.ibm.xsp.acl;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import com.ibm.xsp.complex.ValueBindingObjectImpl;
import com.ibm.xsp.util.StateHolderUtil;

/**
 * The access control list of a page or panel: entries giving rights (no access, reader, editor)
 * to users, roles, everybody (default) or anonymous users. The rights of the current user are the
 * highest of the entries that name them (their user name or a role they are in); when none does,
 * the anonymous entry for unauthenticated users, else the default entry; with no entry at all,
 * editor.
 */
public class ACL extends ValueBindingObjectImpl {

    private List<ACLEntry> _entries;

    public List<ACLEntry> getEntries() {
        return _entries;
    }

    public void setEntries(List<ACLEntry> entries) {
        _entries = entries;
    }

    public void addEntry(ACLEntry entry) {
        if (_entries == null) {
            _entries = new ArrayList<ACLEntry>();
        }
        _entries.add(entry);
    }

    public int getUserRights(FacesContext context) {
        // No list, or an empty one, gives every user editor rights.
        if (_entries == null || _entries.isEmpty()) {
            return ACLEntry.ACL_EDITOR;
        }
        ExternalContext ec = context.getExternalContext();
        Principal p = ec.getUserPrincipal();
        String user = p != null ? p.getName() : null;
        // -1 means no entry matched. best gathers the highest right among matching user and role
        // entries; fallback comes from the anonymous and default entries.
        int best = -1;
        int fallback = -1;
        for (ACLEntry e : _entries) {
            int right = rightOf(e);
            switch (e.getTypeInt()) {
            case ACLEntry.TY_USER:
                // Matches either the short or the full name, ignoring case.
                if (user != null && (user.equalsIgnoreCase(e.getName()) || user.equalsIgnoreCase(e.getFullName()))) {
                    best = Math.max(best, right);
                }
                break;
            case ACLEntry.TY_ROLE:
            case ACLEntry.TY_GROUP:
            case ACLEntry.TY_ORGROLE:
                // Groups and organisation roles are checked through the same container role test
                // as roles.
                if (e.getName() != null && ec.isUserInRole(e.getName())) {
                    best = Math.max(best, right);
                }
                break;
            case ACLEntry.TY_ANONYMOUS:
                if (user == null) {
                    // For an unauthenticated user this replaces any default seen so far, and the
                    // last anonymous entry wins.
                    fallback = right;
                }
                break;
            case ACLEntry.TY_DEFAULT:
                // An unauthenticated user gets the default only while no anonymous entry has been
                // seen. An authenticated user gets the highest default.
                if (fallback < 0 || user != null) {
                    fallback = Math.max(fallback, right);
                }
                break;
            default:
                break;
            }
        }
        // Any matching user or role entry beats the fallback, even a lower one: a reader role
        // entry with an editor default gives reader.
        if (best >= 0) {
            return best;
        }
        // Entries exist but none applies, so the user has no access.
        return fallback >= 0 ? fallback : ACLEntry.ACL_NO_ACCESS;
    }

    private static int rightOf(ACLEntry e) {
        String r = e.getRight();
        // An unknown or null right counts as no access.
        if ("EDITOR".equalsIgnoreCase(r)) {
            return ACLEntry.ACL_EDITOR;
        }
        if ("READER".equalsIgnoreCase(r)) {
            return ACLEntry.ACL_READER;
        }
        return ACLEntry.ACL_NO_ACCESS;
    }

    public boolean isEditor(FacesContext context) {
        return getUserRights(context) >= ACLEntry.ACL_EDITOR;
    }

    @Override
    public Object saveState(FacesContext context) {
        // State layout: [0] is the superclass state and [1] is the entries. restoreState reads the
        // same positions.
        return new Object[] { super.saveState(context), StateHolderUtil.saveList(context, _entries) };
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        Object[] s = (Object[]) state;
        super.restoreState(context, s[0]);
        // The restored list replaces the current one entirely.
        _entries = StateHolderUtil.restoreList(context, getComponent(), s[1]);
    }
}
