package com.ibm.jscript;

import java.util.ArrayList;
import java.util.List;

import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTNode;
import com.ibm.jscript.ASTTree.ASTVariableDecl;

/**
 * What the editors know of a script source (a page script or a script library): its name and its
 * declarations, read by parsing it. The library object holds the top-level functions and
 * variables; a function holds those declared in its body.
 */
public class JavaScriptSourceInfo {

    /** The "object.member" being typed where completion or context information is asked. */
    public static class MemberExpression {
        public String objectName;
        public String memberStart;

        public MemberExpression(String objectName, String memberStart) {
            this.objectName = objectName;
            this.memberStart = memberStart;
        }
    }

    /** A declared variable. */
    public static class JSObject {
        private final String name;
        private final int line;

        JSObject(String name, int line) {
            this.name = name;
            this.line = line;
        }

        public String getName() {
            return name;
        }

        public int getLine() {
            return line;
        }
    }

    /** A declared function, with the declarations of its body. */
    public static class JSFunction extends JSObject {
        private final List<JSObject> objects = new ArrayList<JSObject>();

        JSFunction(String name, int line) {
            super(name, line);
        }

        public int getObjectCount() {
            return objects.size();
        }

        public JSObject getObject(int index) {
            return objects.get(index);
        }
    }

    private final String name;
    private final JSFunction library;
    private final ParserResult parserResult;

    public JavaScriptSourceInfo(JSContext context, String name, String source) {
        this.name = name;
        // Parsed with recovery, so a source with syntax errors still gives the declarations read
        // before and after them.
        this.parserResult = context.parseScript(source, true);
        this.library = new JSFunction(name, 1);
        add(library, parserResult.getOutlineList());
    }

    /**
     * Recurses into function bodies. A function is listed before the declarations of its own body.
     */
    private static void add(JSFunction parent, List nodes) {
        for (Object o : nodes) {
            ASTNode node = (ASTNode) o;
            if (node instanceof ASTFunction) {
                ASTFunction f = (ASTFunction) node;
                JSFunction jf = new JSFunction(f.getName(), f.getBeginLine());
                parent.objects.add(jf);
                add(jf, f.slots);
            } else if (node instanceof ASTVariableDecl) {
                // Each name of a declaration such as "var a, b" becomes its own object, and all of
                // them share the declaration's line.
                for (Object e : ((ASTVariableDecl) node).entries) {
                    parent.objects.add(new JSObject(((ASTVariableDecl.Entry) e).getName(), node.getBeginLine()));
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /** The top-level declarations of the source. */
    public JSFunction getLibrary() {
        return library;
    }

    public ParserResult getParserResult() {
        return parserResult;
    }
}
