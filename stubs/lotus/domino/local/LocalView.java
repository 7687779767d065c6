/* Stand-in for the mail back end's Java API (lotus.domino), written from its callers: see README. */
package lotus.domino.local;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import lotus.domino.Database;
import lotus.domino.NotesException;
import lotus.domino.View;
import lotus.domino.ViewColumn;
import lotus.domino.ViewEntry;
import lotus.domino.ViewNavigator;

/**
 * A view note: "$Selection" names the form of the documents it shows ("*" for all), and
 * "$Columns" its columns, "title=item:flags;..." with the flags C (category), R (response),
 * A and D (resort ascending, descending) and F (the item is a formula). "$Flags" holds F for a
 * folder and H for a hierarchical view. Rows are sorted by the first column.
 */
class LocalView implements View {

    private final LocalNote note;

    LocalView(LocalNote note) {
        this.note = note;
    }

    public Database getParent() {
        return note.db;
    }

    private class Column implements ViewColumn {
        final String title;
        final String item;
        final String flags;

        Column(String spec) {
            int eq = spec.indexOf('=');
            String rest = eq >= 0 ? spec.substring(eq + 1) : spec;
            int colon = rest.lastIndexOf(':');
            this.title = eq >= 0 ? spec.substring(0, eq) : spec;
            this.item = colon >= 0 ? rest.substring(0, colon) : rest;
            this.flags = colon >= 0 ? rest.substring(colon + 1) : "";
        }

        public String getTitle() {
            return title;
        }

        public String getItemName() {
            return isFormula() ? "" : item;
        }

        public String getFormula() {
            return isFormula() ? item : "";
        }

        public boolean isFormula() {
            return flags.indexOf('F') >= 0;
        }

        public boolean isCategory() {
            return flags.indexOf('C') >= 0;
        }

        public boolean isResponse() {
            return flags.indexOf('R') >= 0;
        }

        public boolean isResortAscending() {
            return flags.indexOf('A') >= 0;
        }

        public boolean isResortDescending() {
            return flags.indexOf('D') >= 0;
        }

        public void recycle() {
        }
    }

    private List<Column> columns() {
        List<Column> l = new ArrayList<Column>();
        for (String s : note.get("$Columns").split(";")) {
            if (s.trim().length() > 0) {
                l.add(new Column(s.trim()));
            }
        }
        return l;
    }

    public String getName() {
        return note.getName();
    }

    public Vector getAliases() {
        return note.getAliases();
    }

    public String getUniversalID() {
        return note.getUniversalID();
    }

    public int getColumnCount() {
        return columns().size();
    }

    public ViewColumn getColumn(int position) throws NotesException {
        List<Column> l = columns();
        if (position < 1 || position > l.size()) {
            throw new NotesException(4000, "No column " + position + " in view " + getName());
        }
        return l.get(position - 1);
    }

    public Vector getColumnNames() {
        Vector<String> v = new Vector<String>();
        for (Column c : columns()) {
            v.add(c.title);
        }
        return v;
    }

    public boolean isCategorized() {
        for (Column c : columns()) {
            if (c.isCategory()) {
                return true;
            }
        }
        return false;
    }

    public boolean isFolder() {
        return note.get("$Flags").indexOf('F') >= 0;
    }

    public boolean isHierarchical() {
        return note.get("$Flags").indexOf('H') >= 0;
    }

    /** A row: its column values and its document. */
    private static class Entry implements ViewEntry {
        final Vector<String> values = new Vector<String>();
        final LocalNote doc;

        Entry(LocalNote doc) {
            this.doc = doc;
        }

        public Vector getColumnValues() {
            return values;
        }

        public String getUniversalID() {
            return doc.getUniversalID();
        }

        public void recycle() {
        }
    }

    /** The rows: the selected data documents, their column values, sorted on the first column. */
    public ViewNavigator createViewNav() throws NotesException {
        final List<Column> cols = columns();
        String sel = note.get("$Selection");
        final List<Entry> rows = new ArrayList<Entry>();
        for (LocalNote n : note.db.notes()) {
            if ("data".equals(n.noteClass()) && ("*".equals(sel) || sel.equalsIgnoreCase(n.get("Form")))) {
                Entry row = new Entry(n);
                for (Column c : cols) {
                    // A formula column's value is always an empty string in this stub, whereas
                    // Domino evaluates the formula for each document to get the value.
                    row.values.add(c.isFormula() ? "" : n.getItemValueString(c.item));
                }
                rows.add(row);
            }
        }
        if (!cols.isEmpty()) {
            // Rows are ordered only on the first column, without regard to case, and no category
            // rows are added, whereas Domino orders rows by the view's sort settings and gives
            // category entries in a navigator over a categorized view.
            Collections.sort(rows, new Comparator<Entry>() {
                public int compare(Entry a, Entry b) {
                    return a.values.get(0).compareToIgnoreCase(b.values.get(0));
                }
            });
        }
        return new ViewNavigator() {
            private Iterator<Entry> it;

            public ViewEntry getFirst() {
                it = rows.iterator();
                return getNext();
            }

            public ViewEntry getNext() {
                return it == null || !it.hasNext() ? null : it.next();
            }

            public void recycle() {
            }
        };
    }

    /**
     * Nothing is freed here; in Domino, recycle releases the back-end object behind this Java
     * object.
     */
    public void recycle() {
    }
}
