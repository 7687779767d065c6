/*
 * Generates the source of a page as a public static nested class extending AbstractCompiledPage.
 * setupTemplate writes a tagged skeleton: an empty s_infos ComponentInfo array, a constructor, a
 * getComponentForId that returns -1, and a createComponent with an empty switch that throws
 * NoSuchComponentException. Later calls fill those spots through writers found by tag, append
 * create methods before the class brace, and add a super call to the constructor. Locale strings
 * go through one lazily created writer. finished closes that writer and adds init(PageParam), so
 * it must come after all strings are written.
 */
package com.ibm.xsp.page.translator;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.page.compiled.AbstractCompiledPage;
import com.ibm.xsp.page.compiled.NoSuchComponentException;
import com.ibm.xsp.page.compiled.PageExpressionEvaluator;
import com.ibm.xsp.page.compiled.PageParam;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class CompiledPageTemplate extends ClassCreationTemplate {

    /**
     * Writer for the s_localeStrs table. It is created on first need by getLocaleStringsCacher and
     * cleared in finished.
     */
    private MethodCreationInfo      _localeStrs;
    /**
     * Keys in the order their indexes were handed out; null until the first key is added.
     */
    private List<String>            _localeKeys;

    public CompiledPageTemplate(FileCreationInfo file, String className) {
        super(file);
        setupTemplate(className);
    }

    /**
     * Inserts at the last line tagged 31, the "};" that closes s_infos, so the entries written go
     * inside that array initializer.
     */
    public MethodCreationInfo createVariableInfosInserter() {
        MethodCreationInfo mi = createMethodAt( 
                        getLines().findLast(31) );
        mi.indent();
        return mi;
    }

    /**
     * Positions the writer on the line after the blank line tagged 34 that follows
     * createComponent, which in the fresh skeleton is just before the class's closing brace. The
     * writer carries the component infos field plus context, evaluator and root parameters.
     */
    public MethodCreationInfo createIncluderAsRootCacher() {
        MethodCreationInfo mi = createMethodCache( new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                // Just after the method declaration
                return getLines().findLast(34)+1;
            }
        } );
        mi.indent();
        // Insert the 3 parameters in the method
        Variables.addComponentInfosField(mi);
        mi.addParameter("context",FacesContext.class);
        mi.addParameter("evaluator",PageExpressionEvaluator.class);
        mi.addParameter("root",UIComponent.class);
        return mi;
    }

    public MethodCreationInfo createCreateComponentSwitchCacher() {
        MethodCreationInfo mi = createMethodCache( new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                return getCreateComponentSwitchIndex();
            }
        } );
        mi.indent();
        // Insert the 4 parameters in the method
        Variables.addComponentInfosField(mi);
        mi.addParameter("id",int.class);
        mi.addParameter("context",FacesContext.class);
        mi.addParameter("parent",UIComponent.class);
        mi.addParameter("evaluator",PageExpressionEvaluator.class);
        return mi;
    }

    /**
     * The three createComponent header lines are all tagged 35. findLast returns the "throws ...
     * {" line, +1 is "switch (id) {", and the second +1 is the switch's "}" line. Inserting there
     * puts the case code inside the switch.
     */
    private int getCreateComponentSwitchIndex() {
        int i = getLines().findLast(35)+1;
        // Just after the declaration
        i = i+1;
        return i;
    }

    public MethodCreationInfo createGetComponentForIdCacher() {
        MethodCreationInfo mi = createMethodCache( new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                return getComponentForIdIndex();
            }
        } );
        mi.indent();
        // Insert the 1 parameter in the method
        Variables.addComponentInfosField(mi);
        mi.addParameter("id",String.class);
        return mi;
    }
 
    /**
     * The getComponentForId declaration is tagged 36. Inserting one line below it places generated
     * code ahead of the "return -1;" fallback.
     */
    private int getComponentForIdIndex() {
        // Just after the declaration
        int i = getLines().findLast(36)+1;
        return i;
    }

    /**
     * Writes a two-line header tagged 37 for private name(context, parent, evaluator) at the
     * end-of-class index. The closing brace and a blank line are then put straight into the Lines
     * at the end-of-class index, ahead of the class's own brace. The returned writer is left
     * indented for the method body and knows the three parameters.
     */
    public MethodCreationInfo createCreateMethod(String name) {
        MethodCreationInfo mi = createMethodAt( getEndOfClassIndex() );
        String componentC   = mi.addImport(UIComponent.class);
        String contextC     = mi.addImport(FacesContext.class);
        String evaluatorC   = mi.addImport(PageExpressionEvaluator.class);

        {
            StringBuffer b = new StringBuffer();
            b.append("private ").append(componentC).append(" ");
            b.append(name);
            b.append("(").append(contextC).append(" context, ");
            mi.insert(37, b.toString()); 
        }
                 
        StringBuffer b = new StringBuffer("        "); // For alignment
        b.append(componentC).append(" parent, ");
        b.append(evaluatorC).append(" evaluator) {");
        mi.insert(37, b.toString()); 

        mi.indent();
        Variables.addComponentInfosField(mi);
        // Insert the parameters in the method
        mi.addParameter("context",FacesContext.class);
        mi.addParameter("parent",UIComponent.class);
        mi.addParameter("evaluator",PageExpressionEvaluator.class);
        
        int i = getEndOfClassIndex();

        getLines().insert(i++, 6, getInClassIndent()+"}");
        getLines().insert(i++, 4, "");
        
        return mi;
    }

    /**
     * Makes super(n, s_infos ); the first statement in the constructor, one line below the
     * declaration tagged 33 and one level past the member indent. For example, numComponent 12
     * gives super(12, s_infos );.
     */
    public void insertSuperInConstructor(int numComponent) {
        Lines lines = getLines();
        int i = lines.findLast(33)+1;
        lines.insert(i, 5, 
                new StringBuffer(getInClassIndent()+"    ")
                .append("super(").append(numComponent)
                .append(", s_infos );")
                .toString()
                );
    }
    
    // ---------------------------------------------------------------------------
    //
    // Template
    //
    // ---------------------------------------------------------------------------

    protected void setupTemplate(String fullClassName) {
        // "a.b.Page" becomes "Page"; with no dot, lastIndexOf gives -1 and the whole name is kept.
        String c = fullClassName.substring(fullClassName.lastIndexOf('.')+1);
        FileCreationInfo file = getFile();
        String componentC   = file.addImport(UIComponent.class);
        String contextC     = file.addImport(FacesContext.class);
        String noSuchCompC  = file.addImport(NoSuchComponentException.class);
        String baseC        = file.addImport(AbstractCompiledPage.class);
        String evaluatorC   = file.addImport(PageExpressionEvaluator.class);
        
        String stringC      = file.addImport(String.class);
        String intC         = file.addImport(int.class);
        String compInfoC    = file.addImport(AbstractCompiledPage.ComponentInfo.class);

        // Class declaration
        file.append("public static class ").append(c).append(" extends ");
        file.append(baseC).append(" {");
        file.add(30, file.get());
        file.indent();

        // Declare the component infos
        file.whitespace();
        // Both lines of the s_infos initializer are tagged 31, so createVariableInfosInserter can
        // find the closing "};" and insert entries between them.
        file.add(31,new StringBuffer("private static final ").append(compInfoC).append("[] s_infos = new ").append(compInfoC).append("[]{"));
        file.add(31,"};");

        // This blank line tagged 32 sits just before the constructor, and
        // createLocaleStringsCacher places the locale table there.
        file.add(32,"");
        file.add(33,new StringBuffer("public ").append(c).append("() {"));
        file.add(6,"}");
        file.whitespace();

        file.add(36,
            new StringBuffer("public ").append(intC).append(" getComponentForId(").append(stringC).append(" id) throws ").append(noSuchCompC).append(" { "));
        file.indent();
        file.add(5,"return -1;");
        file.outdent();
        file.add(6,"}");
        file.whitespace();

        file.add(35,new StringBuffer("public ").append(componentC).append(" createComponent(")
                .append(intC).append(" id, ")
                .append(contextC).append(" context,"));
        file.add(35,new StringBuffer("        ").append(componentC).append(" parent, ")
                .append(evaluatorC).append(" evaluator)"));
        file.add(35,new StringBuffer("        ").append("throws ").append(noSuchCompC).append(" { "));
        file.indent();
        file.content("switch (id) {");
        file.content("}");
        
        file.content(new StringBuffer("throw new ").append(noSuchCompC).append("(id);"));
        file.outdent();
        file.add(6, "}");
        file.add(34,""); // Add a whitespace
        file.outdent();
        // The class is closed already in the skeleton, so later additions go above this last line
        // through getEndOfClassIndex rather than being appended.
        file.add(9,"}");
    }
    
    /**
     * Writes s_localeStrs as a String[][] with one row per locale, each labelled by a comment with
     * the locale name, plus a _currentLocale field. Both are placed at the blank line tagged 32,
     * ahead of the constructor. The returned writer is left two indent levels deeper.
     */
    public MethodCreationInfo createLocaleStringsCacher(final String[] locales_) {
        MethodCreationInfo i = createMethodCache( new MethodCreationInfo.MethodIndexComputer() {
            public int getInsertIndex() {
                // Just before the constructor
                return getLines().findLast(32);
            }
        } );
        String stringC = i.addImport(String.class);
        // The array of String arrays
        i.append("private static final ").append(stringC).append("[][] ");
        i.append("s_localeStrs").append(" = new ").append(stringC).end("[][]{");
        i.indent();
        for(int p=0; p<locales_.length; p++) {
            String loc = locales_[p];
            // An empty locale name is labelled with a quoted empty string in the row comment
            // instead of being left blank.
            if(StringUtil.isEmpty(loc)) {
                loc = "\"\"";
            }
            i.append("new ").append(stringC).append("[]{ // ").end(loc);
            i.end("},");
        }
        i.outdent();
        i.end("};");
        
        // The field which will be used to store the current value
        i.append("private ").append(stringC).append("[] ");
        i.append("_currentLocale").end(";");
        
        i.indent();
        i.indent();
        return i;
    }

    /**
     * Does not check for duplicates. Adding "k" twice yields 0 and 1, and
     * getExistingLocaleKeyIndex("k") then returns 0.
     */
    public int createLocaleKeyIndex(String key) {
        if(_localeKeys==null) {
            _localeKeys = new ArrayList<String>();
        }
        int index = _localeKeys.size();
        _localeKeys.add(key);
        return index;
    }
    
    public int getExistingLocaleKeyIndex(String key) {
        return _localeKeys==null ? -1 : _localeKeys.indexOf(key);
    }
    
    /**
     * Returns null when the page has no properties. Otherwise the writer is created once from that
     * page's locale names and returned again on later calls, whatever page is passed.
     */
    public MethodCreationInfo getLocaleStringsCacher(PhysicalPage page) {
        if(page.getPropertiesCount()==0) {
            return null; // No locale Strings
        }
        if(_localeStrs==null) {
            _localeStrs = createLocaleStringsCacher(page.getPropertiesLocaleNames());
        }
        return _localeStrs;
    }
    
    /**
     * Acts only when a locale table exists: it closes that writer, clears the field and appends
     * init(PageParam param). init calls super.init and then sets _currentLocale to the
     * s_localeStrs row at param.getLocalizedStringsIndex(), so that index must be below the number
     * of locales. Because the field is cleared, a second call adds no second init.
     */
    public void finished() {
        super.finished();
        
        if(_localeStrs!=null) {
            _localeStrs.finished();
            _localeStrs = null;

            MethodCreationInfo i = createMethodAt( getEndOfClassIndex());
            String pageParametersC = i.addImport(PageParam.class);
            {
                StringBuffer b = new StringBuffer();
                b.append("public void init(").append(pageParametersC).append(" param) {");
                i.content(b);
            }
            i.indent();
                i.content("super.init(param);");
                i.append("_currentLocale").append(" = ");
                i.append("s_localeStrs");
                i.end("[param.getLocalizedStringsIndex()];"); 
            i.outdent();
            i.insert(6, "}");
            i.whitespace();
            i.finished();
        }
    }
    
    
}
