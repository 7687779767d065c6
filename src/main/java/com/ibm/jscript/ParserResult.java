/*
 * Parses a script with Rhino in IDE mode at the ES6 level, without running it, and keeps two
 * results. The first is its syntax errors as ScriptError objects. The second is an outline of its
 * declarations as ASTFunction and ASTVariableDecl nodes. The constructor does all the work and the
 * getters only read the two lists. LineMap turns Rhino's absolute offsets into the 1-based line
 * and column that both results carry.
 */
package com.ibm.jscript;

import java.util.ArrayList;
import java.util.List;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.AstRoot;
import org.mozilla.javascript.ast.ErrorCollector;
import org.mozilla.javascript.ast.FunctionNode;
import org.mozilla.javascript.ast.IdeErrorReporter;
import org.mozilla.javascript.ast.ParseProblem;
import org.mozilla.javascript.ast.VariableDeclaration;

import com.ibm.jscript.ASTTree.ASTFunction;
import com.ibm.jscript.ASTTree.ASTNode;
import com.ibm.jscript.ASTTree.ASTVariableDecl;

/**
 * What parsing a script gives, without running it: its syntax errors and its outline (the top-level
 * functions and variable declarations, functions holding their own).
 */
public class ParserResult {

    private final ArrayList errors = new ArrayList();
    private final ArrayList outline = new ArrayList();

    /**
     * One collector serves as both the environment's error reporter and the parser's IDE reporter,
     * so all problems land in one list. If the parse throws, root stays null and the outline stays
     * empty while the errors are still read.
     */
    ParserResult(String script, boolean recover) {
        LineMap lines = new LineMap(script);
        ErrorCollector collector = new ErrorCollector();
        CompilerEnvirons env = new CompilerEnvirons();
        env.setLanguageVersion(Context.VERSION_ES6);
        env.setRecoverFromErrors(recover);
        env.setIdeMode(true);
        env.setErrorReporter(collector);
        AstRoot root = null;
        try {
            root = new Parser(env, (IdeErrorReporter) collector).parse(script, "script", 1);
        } catch (RuntimeException e) {
            // without recovery the first error ends the parse; it is in the collector
        }
        // Only problems of type Error become ScriptError entries, so warnings are dropped.
        for (ParseProblem p : collector.getErrors()) {
            if (p.getType() == ParseProblem.Type.Error) {
                errors.add(new ScriptError(p.getMessage(), lines.line(p.getFileOffset()), lines.col(p.getFileOffset())));
            }
        }
        if (root != null) {
            collect(root, null, outline, lines);
        }
    }

    /** Adds the declarations under node (not those inside nested functions) to list. */
    private static void collect(AstNode node, ASTFunction parent, List list, LineMap lines) {
        // The visitor is called on node itself first, and returning true there lets the walk go on
        // into its children. Because the walk visits every descendant, a declaration nested in a
        // block or loop is listed as well.
        node.visit(n -> {
            if (n == node) {
                return true;
            }
            // A nested function is recursed into with itself as parent, and its declarations go to
            // its own slots. Returning false keeps the outer walk out of its body, so those
            // declarations are not listed twice.
            if (n instanceof FunctionNode) {
                FunctionNode f = (FunctionNode) n;
                // A named function is placed at its name, and an anonymous one at its own start.
                int pos = f.getFunctionName() != null ? f.getFunctionName().getAbsolutePosition() : f.getAbsolutePosition();
                ASTFunction af = new ASTFunction(parent, f.getName(), lines.line(pos), lines.col(pos));
                list.add(af);
                collect(f, af, af.slots, lines);
                return false;
            }
            // An empty declaration is skipped, since its position is taken from its first
            // variable.
            if (n instanceof VariableDeclaration && !((VariableDeclaration) n).getVariables().isEmpty()) {
                VariableDeclaration v = (VariableDeclaration) n;
                int pos = v.getVariables().get(0).getTarget().getAbsolutePosition();
                ASTVariableDecl decl = new ASTVariableDecl(parent, lines.line(pos), lines.col(pos));
                // Each entry is named by its target's source text, so a destructuring pattern
                // keeps its pattern text instead of a single name.
                v.getVariables().forEach(i -> decl.entries.add(new ASTVariableDecl.Entry(i.getTarget().toSource())));
                list.add(decl);
            }
            return true;
        });
    }

    public int getErrorCount() {
        return errors.size();
    }

    public ScriptError getError(int index) {
        return (ScriptError) errors.get(index);
    }

    /** The top-level ASTFunction and ASTVariableDecl nodes, in source order. */
    public ArrayList getOutlineList() {
        return outline;
    }

    /** 1-based line and column of an offset in a script. */
    private static class LineMap {
        private final String text;

        LineMap(String text) {
            this.text = text;
        }

        int line(int offset) {
            int line = 1;
            for (int i = 0; i < offset && i < text.length(); i++) {
                if (text.charAt(i) == '\n') {
                    line++;
                }
            }
            return line;
        }

        int col(int offset) {
            // Subtracts the index of the last newline before offset, which is -1 on the first
            // line, so offset 0 gives column 1. For example, in "ab\ncd" offset 4 has its newline
            // at index 2, giving column 2.
            return offset - text.lastIndexOf('\n', Math.min(offset, text.length()) - 1);
        }
    }
}
