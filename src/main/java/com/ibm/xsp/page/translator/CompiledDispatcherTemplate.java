/*
 * Generates the source of a dispatcher class extending AbstractCompiledPageDispatcher. The
 * constructor writes the class header, a blank line tagged 23 and an empty createPage(int) method.
 * Callers then get MethodCreationInfo writers that insert code at lines found by the tags given
 * when those lines were added. Render kit groups are collected by name during translation and
 * written as a static String[][] only when finished runs. finished also closes the class, so it
 * should be the last call.
 */
package com.ibm.xsp.page.translator;

import com.ibm.xsp.page.compiled.AbstractCompiledPage;
import com.ibm.xsp.page.compiled.AbstractCompiledPageDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompiledDispatcherTemplate extends ClassCreationTemplate {
    
    private String          _shortClassName;
    /**
     * Parallel to renderKitGroups: the name at index i labels the id array at index i, and that
     * index is what addRenderKitGroup returns. Both lists stay null until the first group is
     * added.
     */
    private List<String>    renderKitGroupNames;
    private List<String[]>  renderKitGroups;

	private Map<String, List<String>> groupIdToKitIds;
    
    public CompiledDispatcherTemplate(FileCreationInfo file, String className) {
        super(file);
        this._shortClassName = getShortClassName(className);
        setupTemplate(_shortClassName);
    }
    
    //
    // PageLoader
    //
    
    public MethodCreationInfo createCreatePageInserter() {
        // Inserts right after the createPage declaration line, which setupTemplate tags 20, so
        // code goes at the top of that method body. The writer also gets the component infos field
        // and an int pageIndex parameter.
        MethodCreationInfo mi = createMethodAt( getLines().findLast(20) + 1);
        mi.indent();
        Variables.addComponentInfosField(mi);
        mi.addParameter("pageIndex",int.class);
        return mi;
    }
    
    /**
     * Returns -1 both before any group has been added and when the name is unknown.
     */
    public int  getRenderKitGroupIndex(String name) {
        if(renderKitGroupNames==null) {
            return -1;
        }
        return renderKitGroupNames.indexOf(name);
    }
    /**
     * Names must be unique, and a repeated name returns -1 without storing its ids. For example,
     * adding "a" then "b" returns 0 and 1, and adding "a" again returns -1.
     */
    public int  addRenderKitGroup(String name, String[] ids) {
        if(renderKitGroupNames==null) {
            renderKitGroupNames=new ArrayList<String>();
            renderKitGroups=new ArrayList<String[]>();
        } else {
            if(-1!=getRenderKitGroupIndex(name)) {
                return -1;
            }
        }
        int index = renderKitGroupNames.size();
        renderKitGroupNames.add(name);
        renderKitGroups.add(ids);
        return index;
    }

    public MethodCreationInfo createConstructorInserter() {
        Lines l = getLines();
        // Tag 21 marks the constructor declaration. When none exists yet, addConstructor writes
        // one first, so the lookup is repeated.
        int i = l.findLast(21);
        if(-1==i) {
            addConstructor(getFile(), _shortClassName, null);
            i = l.findLast(21);
        }
        // Takes the first line tagged 6 from the declaration onward, which is the constructor's
        // closing brace. Inserting at that index puts code at the end of the constructor body.
        int insertIndex = l.findFirstFrom(6, i );
        MethodCreationInfo mi = createMethodAt( insertIndex );
        mi.indent();
        return mi;
    }
    
    
    /**
     * Adds a protected boolean isCustomControl() that returns true, starting at the current end of
     * the file's lines, with its declaration line tagged 24.
     */
    public void addIsCustomControlMethod(){
        MethodCreationInfo mci = createMethodAt(getFile().getLines().size());

        mci.append("protected boolean isCustomControl() {");
        mci.insert(24, mci.get());
        mci.indent();
        mci.content("return true;");
        mci.outdent();
        mci.insert(6, "}");
        mci.whitespace();
        mci.finished();     
    }
    
    /**
     * The index is computed by getInsertIndex rather than fixed now, so it follows later
     * insertions. This cacher writes at the blank line tagged 23, while
     * createGetLibraryTagVersionsCacher writes just after it.
     */
    public MethodCreationInfo createPageDetailsCacher() {
        return createMethodCache(new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                return getLines().findLast(23);
            }
        });
    }

    
    
    
    // ---------------------------------------------------------------------------
    //
    // Template
    //
    // ---------------------------------------------------------------------------

    protected void setupTemplate(String shortClassName) {
        String c = shortClassName;
        FileCreationInfo file = getFile();
        String abstractPageC    = file.addImport(AbstractCompiledPage.class);
        String dispatcherC      = file.addImport(AbstractCompiledPageDispatcher.class);

        file.comment("@SuppressWarnings(\"all\")");
        // The class declaration is tagged 22. After indenting, the blank line tagged 23 becomes
        // the anchor that the cachers, addConstructor and insertRenderKitGroups locate.
        file.add(22, 
                file.append("public class ").append(c)
                      .append(" extends ").append(dispatcherC)
                      .get("{") );
        file.indent();
        file.add(23,"");

        file.append("protected ").append(abstractPageC).append(" createPage(int pageIndex) {");

        // The createPage header goes in under tag 20 and its closing brace under tag 6, leaving an
        // empty body for createCreatePageInserter to fill. The class brace is added later, by
        // finished.
        file.add(20,file.get());
        file.add(6,"}");
        file.whitespace();
    }
    
    /**
     * For "a.b.Page" this returns "Page". With no dot, lastIndexOf gives -1 and the whole name is
     * returned.
     */
    private String getShortClassName(String className) {
        int pos = className.lastIndexOf('.');
        return className.substring(pos+1);
    }

    /**
     * Writes a public no-argument constructor with an empty body just after the line tagged 23.
     * Its declaration is tagged 21 so that createConstructorInserter and createPageVersionInserter
     * can find it.
     */
    private void addConstructor(FileCreationInfo file, String c, String nls) {
        int idx = file.getLines().findLast(23)+1;
        MethodCreationInfo mi = createMethodAt(idx);
        
        mi.insert(21,
                mi.append("public ")
                .append(c)
                .append("() {").get());

        mi.insert(6, "}");
        mi.whitespace();

        mi.finished();   
        
    }

    public MethodCreationInfo createGetLibraryTagVersionsCacher() {
        return createMethodCache(new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                int idx = getFile().getLines().findLast(23)+1;
                return idx;
            }
        });
    }
    public MethodCreationInfo createVariableLibraryVersionsCacher() {
        return createMethodCache(new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                return getFile().getLines().findLast(23);
            }
        });
    }
    
    /**
     * Closes the class with a brace tagged 9. The group field is then inserted at the tag-23 line
     * after the class header, so it still lands inside the class even though the closing brace is
     * already written.
     */
    public void finished() {
        FileCreationInfo file = getFile();
        file.outdent();
        file.add(9,"}");
        if(renderKitGroupNames!=null) {
            insertRenderKitGroups();
        }
        super.finished();
    }
    
    /**
     * Emits RENDER_KIT_GROUP with one String[] row per group, in insertion order and labelled by a
     * comment with the group name, so row i matches the index addRenderKitGroup returned. Each id
     * goes through JavaUtil.toJavaString and is followed by ", ", including the last one, which a
     * Java array initializer accepts.
     */
    private void insertRenderKitGroups() {
        MethodCreationInfo mi = createMethodAt(getFile().getLines().findLast(23));
        mi.whitespace();
        // The array of String arrays
        String sarrayType = mi.addImport(String.class);
        mi.append("private static final ").append(sarrayType).append("[][] ");
        mi.append("RENDER_KIT_GROUP").append(" = new ").append(sarrayType);
        mi.end("[][]{");
        mi.indent();
        for(int i=0; i<renderKitGroupNames.size(); i++) {
            String name = renderKitGroupNames.get(i);
            mi.append("new ").append(sarrayType).append("[]{");
            for( String p: renderKitGroups.get(i) ) {
                mi.append(JavaUtil.toJavaString(p)).append(", ");
            }
            mi.append("}, // ").end(name);
        }
        mi.outdent();
        mi.content("};");
        mi.finished();
    }

	public Map<String, List<String>> getGroupIdToKitIds() {
		return groupIdToKitIds;
	}

	public void setGroupIdToKitIds(Map<String, List<String>> groupIdToKitIds) {
		this.groupIdToKitIds = groupIdToKitIds;
	}

	/**
	 * Like createConstructorInserter, this first makes sure a constructor exists. It then inserts
	 * just after the declaration line, so code lands at the start of the constructor body, not the
	 * end.
	 */
	public MethodCreationInfo createPageVersionInserter() {
        Lines l = getLines();
        int i = l.findLast(21);
        if(-1==i) {
            addConstructor(getFile(), _shortClassName, null);
            i = l.findLast(21);
        }
        MethodCreationInfo mi = createMethodAt( i+1 );
        mi.indent();
        return mi;
    }
    
}
