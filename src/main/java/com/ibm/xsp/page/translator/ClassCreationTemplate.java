/*
 * Base for templates that write a Java class into a FileCreationInfo. Member code is indented four
 * spaces past the file's indent. Writers are handed out either at a fixed line index or at an
 * index that a MethodIndexComputer works out when asked. Subclasses override finished to complete
 * the class.
 */
package com.ibm.xsp.page.translator;

public class ClassCreationTemplate {
    
    private FileCreationInfo    _file;
    private String              _inClassIndent;
    
    public ClassCreationTemplate(FileCreationInfo file) {
        this._file = file;
        this._inClassIndent = file.getIndent() + "    ";
    }

    protected MethodCreationInfo createMethodAt(int index) {
        return new MethodCreationInfo(getFile(),getLines(),index,_inClassIndent);
    }
    protected MethodCreationInfo createMethodCache(MethodCreationInfo.MethodIndexComputer computer) {
        return new MethodCreationInfo(getFile(),computer,getInClassIndent());
    }
    public String getInClassIndent() {
        return _inClassIndent;
    }
    public FileCreationInfo getFile() {
        return _file;
    }
    protected Lines getLines() {
        return _file.getLines();
    }
    /**
     * Points at the last line, so content inserted here lands above it; in CompiledPageTemplate
     * that last line is the class's closing brace.
     */
    protected int getEndOfClassIndex() {
        return getLines().size()-1;
    }
    public void finished() {
        // To be overridden
    }
}
