/*
 * Scans Dojo JavaScript source to find the modules a resource depends on and the modules it
 * provides, for use by the minifier. Both scans read the stream as UTF-8 through the same small
 * state machine, which skips string literals and comments. At each 'd' that starts a word, the
 * scanner hands the reader to matchers for dojo.requireLocalization,
 * dojo.i18n._preloadLocalizations, dojo.require and define, or to the matcher for dojo.provide.
 * AMD paths are resolved against this resource's own name and turned into dotted names.
 * Localization bundles are stored as "!base!bundle", and Dojo syntax 1 also adds a base module
 * plus entries from a fixed table.
 */
package com.ibm.xsp.minifier;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.LookAheadReader;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.context.DojoLibrary;
import com.ibm.xsp.extsn.ExtsnLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dojo resource used by the minifier.
 */
public abstract class DojoResource extends Resource {
    
    public DojoResource(DojoLibrary dojoLibrary, String name) {
        super(dojoLibrary,name);
    }

    @Override
    protected Resource loadResource(ResourceFactory factory, String name) throws IOException {
        // Dependencies are looked up through the factory with this resource's own library, so a
        // module from one Dojo library never resolves into another.
        return factory.getDojoResource(name,getDojoLibrary());
    }

    /**
     * Turns the dotted module name into a slash path, for example "dijit.form.Button" becomes
     * "dijit/form/Button".
     */
    public String getRequireName() {
        return StringUtil.replace(getName(),'.','/');
    }
    
    /**
     * Returns null when there is no input stream. Otherwise the list holds, in this order, the
     * implicit base module, any fixed extras, and then each match in source order. No duplicate
     * check is made, so a module required twice appears twice.
     */
    @Override
    protected List<String> calculateDirectDependencies() throws IOException {
        if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
            ExtsnLogger.MINIFIER_DEP.traceDebug("Calculating dependencies for: {0} [{1}]",getName(),getDebugFileName(null));
        }
        InputStream is = getInputStream(null);
        if(is!=null) {
            try {
                // The 8192 look-ahead buffer lets the matchers test long names such as
                // "ojo.i18n._preloadLocalizations" before committing to them.
                LookAheadReader r = new LookAheadReader(new InputStreamReader(is,"UTF-8"),8192);
                // Parse the tokens...
                // We parse : dojo.require(<ID>)
                // Save the result...
                ArrayList<String> deps = new ArrayList<String>(16);
                String dojoBase = getName();
                // With syntax 1, a "dojo." module gets "dojo.main" and a "dijit." module gets
                // "dijit.main". Any name beginning "dojox" gets "dojox.main"; that test has no dot
                // after the prefix.
                if(dojoBase.startsWith("dojo.")) {
                    // For base classes, we need to at least load the main module
                    DojoLibrary dojoLibrary = getDojoLibrary();
                    if(dojoLibrary.getDojoSyntax()==1) {
                        deps.add("dojo.main");
                    }
                    
                } else if(dojoBase.startsWith("dijit.")) {
                    DojoLibrary dojoLibrary = getDojoLibrary();
                    if(dojoLibrary.getDojoSyntax()==1) {
                        deps.add("dijit.main");
                    }
                    
                } else if(dojoBase.startsWith("dojox")) {
                    DojoLibrary dojoLibrary = getDojoLibrary();
                    if(dojoLibrary.getDojoSyntax()==1) {
                        deps.add("dojox.main");
                    }
                    
                } else {
                    // Every other module depends on the XSP client extension, except that module
                    // itself, so it never lists itself as a dependency.
                    if(!dojoBase.equals("ibm.xsp.widget.layout.xspClientDojo")) {
                        // For normal classes, we need to add the xsp extension.
                        deps.add("ibm.xsp.widget.layout.xspClientDojo");
                    }
                }
                // Add the hard coded dependencies of the Dojo 1.6 classes
                if(getDojoLibrary().getDojoSyntax()==1) {
                    // Lookup is by exact dotted name, so "dijit.Menu" adds four menu modules while
                    // "dijit.MenuItem" adds nothing.
                    String[] extraDeps = hardCoded16Dependencies.get(dojoBase);
                    if(extraDeps!=null) {
                        for(int i=0;i<extraDeps.length;i++) {
                            deps.add(extraDeps[i]);
                        }
                    }
                }
                // States are 0 for code, 1 for a single-quoted string, 2 for a double-quoted
                // string, 3 for a block comment and 4 for a line comment. pc holds the previous
                // character and starts at 0, so a 'd' at the very start of the file counts as the
                // start of a word.
                int state = 0;
                int pc = 0, c;
                while((c=r.read())>=0) {
                    switch(state) {
                        // Look for comments, strings, ...
                        case 0: switch(c) {
                            case '\'': {
                                state = 1;
                                break;
                            }
                            case '\"': {
                                state = 2;
                                break;
                            }
                            // A lone '/', such as a division sign, leaves the state at 0.
                            case '/': {
                                if(r.match('*')) {
                                    state = 3;
                                } else if(r.match('/')) {
                                    state = 4;
                                }
                                break;
                            }
                            case 'd': {
                                // The scan only tries to match when the character before 'd'
                                // cannot belong to an identifier. This way "olddojo.require(...)"
                                // or "redefine(...)" is not read as a call.
                                if( pc>='a' && pc<='z' 
                                 || pc>='A' && pc<='Z' 
                                 || pc>='0' && pc<='9' 
                                 || pc=='$' ||pc=='_') {
                                    // Nothing
                                } else {
                                    // First : look for dojo.requireLocalization(...)
                                    if(readDojoRequireLocalization(r,deps)) {
                                    } else 
                                    // Then : look for dojo.i18n._preloadLocalizations(...)
                                    if(readDojoPreloadLocalizations(r,deps)) {
                                    } else 
                                    // Then : look for dojo.require(...)
                                    if(readDojoRequire(r,deps)) {
                                    } else 
                                    // Then : look for define(...)
                                    if(readDefine(r,deps)) {
                                    }
                                }
                                // dojo.requireLocalization is tried before dojo.require because
                                // "ojo.require" is a prefix of "ojo.requireLocalization".
                                break;   
                            }
                        }
                        break;
                        
                        // String literal with '
                        case 1: {
                            if(c=='\'') {
                                state = 0; 
                            } else if(c=='\\') {
                                // One character escaped...
                                r.read();
                            }
                            break;
                        }
                        
                        // String literal with "
                        case 2: {
                            if(c=='\"') {
                                state = 0;
                            } else if(c=='\\') {
                                // One character escaped...
                                r.read();
                            }
                            break;
                        }
                        
                        // Block comment /**/
                        case 3: {
                            if(c=='*' && r.match('/')) {
                                state = 0;
                            }
                            break;
                        }
                        
                        // Line comment //
                        case 4: {
                            if(state==4) {
                                if(c=='\n' || c=='\r') {
                                    state = 0;
                                }
                            }
                            break;
                        }
                    }
                    // pc is updated for every character, even inside strings and comments. The
                    // character eaten after a backslash is the exception and never becomes pc.
                    pc = c;
                }
                return deps;
                
            } finally {
                // The stream is closed on both return and exception paths.
                StreamUtil.close(is);
            }
        }
        return null;
    }
    
    /**
     * Runs after the leading 'd' has been read. It accepts a single quoted literal between
     * parentheses, with blanks or comments allowed between tokens. An argument that is not a
     * literal, such as a variable, returns false. For example, dojo.require("dijit.Dialog") adds
     * "dijit.Dialog".
     */
    private boolean readDojoRequire(LookAheadReader r, ArrayList<String> deps) throws IOException {
        if(r.match("ojo.require")) {
            skipBlanksAndComments(r);
            if(!r.match('(')) {
                return false;
            }
            skipBlanksAndComments(r);
            String id = null;
            if(r.match('\"')) {
                skipBlanksAndComments(r);
                // Blanks just after the opening quote were skipped above. The id then runs to the
                // next matching quote, with no escape handling.
                id = upto(r,'\"');
            } else if(r.match('\'')) {
                skipBlanksAndComments(r);
                id = upto(r,'\'');
            } else {
                return false;
            }
            skipBlanksAndComments(r);
            if(!r.match(')')) {
                return false;
            }
            addDependency(deps,id);
            if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                ExtsnLogger.MINIFIER_DEP.traceDebug("    dojo.require('{0}') [{1}]",id,id);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Reads an AMD define call with an optional leading string id and a bracketed array of string
     * dependencies. Array entries must be separated by commas. Entries added before a malformed
     * entry stay in the list even when the method then returns false. For example, ['a',] adds "a"
     * and then fails when no string follows the comma.
     */
    private boolean readDefine(LookAheadReader r, ArrayList<String> deps) throws IOException {
        if(r.match("efine")) {
            skipBlanksAndComments(r);
            if(!match(r,'(')) {
                return false;
            }
            // Look for an optional ID
            String id = readString(r);
            if(id!=null) {
                skipBlanksAndComments(r);
                if(!match(r,',')) {
                    return false;
                }
            }
            // Look for the dependencies
            skipBlanksAndComments(r);
            if(!match(r,'[')) {
                return false;
            }
            // count makes a comma required before every entry except the first.
            int count = 0;
            while(true) {
                skipBlanksAndComments(r);
                // End?
                if(r.match(']')) {
                    break;
                }
                if(count>0) {
                    if(!match(r,',')) {
                        return false;
                    }
                }
                // Read one dependency
                String s = readString(r);
                // Unknown pattern...
                if(s==null) {
                    return false;
                }
                // Process the special dependencies in a specific way...
                if(s.startsWith("dojo/require!")) {
                    // The modules are in the s requires!
                    String[] modules = StringUtil.splitString(s.substring("dojo/require!".length()),',');
                    for(int i=0; i<modules.length; i++) {
                        // Check if this should be included...
                        if(this.shouldIncludeDependency(modules[i])) {
                            addDefineDependency(deps, modules[i]);
                        }
                    }
                    addDefineDependency(deps,"dojo/require");
                } else
                if(s.startsWith("dojo/i18n!")) {
                    String module = s.substring("dojo/i18n!".length());
                    // For "dijit/form/nls/validate", n is 10, so the base is "dijit/form", the
                    // bundle is "validate", and the stored entry is "!dijit/form!validate". That
                    // then becomes "!dijit.form!validate" after the slashes are replaced. The
                    // check n>0 drops a path that starts with "/nls/" or has no "/nls/" at all.
                    int n = module.lastIndexOf("/nls/");
                    if(n>0) {
                        String cldr = module.substring(0,n);
                        String file = module.substring(n+5);
                        // Old dojo class dependency format !base/module/name
                        String ld = "!"+cldr+"!"+file;
                        addDefineLocalizationDependency(deps,ld);
                    }
                } else {
                    if(shouldIncludeDependency(s)) {
                        addDefineDependency(deps,s);
                    }
                }
                count++;
            }
            return true;
        }
        return true;
    }
    
    /**
     * For resource "dijit.form.Button", the path "../_base/manager" resolves to
     * "dijit/_base/manager" and is added as "dijit._base.manager".
     */
    private void addDefineDependency(ArrayList<String> deps, String modulePath) {
        String resolvedModulePath = resolveName(modulePath);
        String depId = StringUtil.replace(resolvedModulePath,'/','.');
        if(addDependency(deps,depId)) {
            if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                ExtsnLogger.MINIFIER_DEP.traceDebug("    define('{0}') [{1}]",depId,modulePath);
            }
        }
    }
    
    /**
     * The entry starts with '!', so resolveName leaves it unchanged and only its slashes become
     * dots.
     */
    private void addDefineLocalizationDependency(ArrayList<String> deps, String modulePath) {
        String resolvedModulePath = resolveName(modulePath);
        String depId = StringUtil.replace(resolvedModulePath,'/','.');
        if(addLocalizationDependency(deps,depId)) {
            if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                ExtsnLogger.MINIFIER_DEP.traceDebug("    define localization('{0}') [{1}]",depId,modulePath);
            }
        }
    }
    
    // Can be overridden in subclasses
    protected boolean shouldIncludeDependency(String id) {
        // By default, plugin dependencies (containing a '!') are not included
        if(id.indexOf('!')>=0) {
            return false;
        }
        return true;
    }
    
    /**
     * Skips blanks and comments before testing for the character, so "( " and " (" both match.
     */
    private boolean match(LookAheadReader r, char c)  throws IOException {
        skipBlanksAndComments(r);
        return r.match(c);
    }

    /**
     * Returns null when the next token is not a quote. Unlike the dojo.* matchers, it keeps
     * leading blanks that sit inside the literal.
     */
    private String readString(LookAheadReader r)  throws IOException {
        String id = null;
        skipBlanksAndComments(r);
        if(r.match('\"')) {
            id = upto(r,'\"');
        } else if(r.match('\'')) {
            id = upto(r,'\'');
        }
        return id;
    }

    /**
     * Needs two string literals for base and bundle, followed by ',' or ')'. A third argument such
     * as a locale is allowed but not read. For example,
     * dojo.requireLocalization("dijit","loading") stores "!dijit!loading".
     */
    private boolean readDojoRequireLocalization(LookAheadReader r, ArrayList<String> deps) throws IOException {
        if(r.match("ojo.requireLocalization")) {
            skipBlanksAndComments(r);
            if(!r.match('(')) {
                return false;
            }
            skipBlanksAndComments(r);
            // Class: the first argument
            String cldr = null;
            if(r.match('\"')) {
                skipBlanksAndComments(r);
                cldr = upto(r,'\"');
            } else if(r.match('\'')) {
                skipBlanksAndComments(r);
                cldr = upto(r,'\'');
            } else {
                return false;
            }
            skipBlanksAndComments(r);
            if(!r.match(',')) {
                return false;
            }
            
            skipBlanksAndComments(r);
            // File: the second argument
            String file = null;
            if(r.match('\"')) {
                skipBlanksAndComments(r);
                file = upto(r,'\"');
            } else if(r.match('\'')) {
                skipBlanksAndComments(r);
                file = upto(r,'\'');
            } else {
                return false;
            }
            skipBlanksAndComments(r);
            if(r.match(',') || r.match(')')) {
                // Old dojo class dependency format !base/module/name
                String ld = "!"+cldr+"!"+file;
                if(addLocalizationDependency(deps,ld)) {
                    if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                        ExtsnLogger.MINIFIER_DEP.traceDebug("    dojo.requireLocalization('{0}')",ld);
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    // Try to interpret the dojo.i18n._preloadLocalizations dependency as if it was a module dependency having the format
    //      dojo.i18n._preloadLocalizations("mycompany.nls.myproject.bundle", ...)
    private boolean readDojoPreloadLocalizations(LookAheadReader r, ArrayList<String> deps) throws IOException {
        // For "dijit.form.nls.validate", ".nls." is found at index 10, so the base is
        // "dijit.form", the bundle is "validate", and the entry is "!dijit.form!validate".
        if(r.match("ojo.i18n._preloadLocalizations")) {
            skipBlanksAndComments(r);
            if(!r.match('(')) {
                return false;
            }
            skipBlanksAndComments(r);
            // The first argument is a string
            String id = null;
            if(r.match('\"')) {
                skipBlanksAndComments(r);
                id = upto(r,'\"');
            } else if(r.match('\'')) {
                skipBlanksAndComments(r);
                id = upto(r,'\'');
            } else {
                return false;
            }
            skipBlanksAndComments(r);
            // There can be spurious argument so the trailing ',' in optional here...
            if(r.match(',') || r.match(')')) {
                // Format like: mycompany.module.nls.bundle
                int n = id.indexOf(".nls.");
                String cldr = id.substring(0,n);
                String file = id.substring(n+".nls.".length());
                // Old dojo class dependency format !base/module/name
                String ld = "!"+cldr+"!"+file;
                if(addLocalizationDependency(deps,ld)) {
                    if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                        ExtsnLogger.MINIFIER_DEP.traceDebug("    dojo.i18n._preloadLocalizations('{0}')",ld);
                    }
                }
                return true;
            }
        }
        return false;
    }
    
    private void skipBlanksAndComments(LookAheadReader r) throws IOException {
        // Skip spaces and comments
        while(true) {
            if(r.skipBlanks()) {
                continue;
            }
            if(r.match("//")) {
                r.skipUptoEOL();
                continue;
            }
            if(r.match("/*")) {
                r.skipUpto("*/");
                r.skip(2L);
                continue;
            }
            break;
        }
    }
    
    /**
     * Runs the same scanner as the dependency scan but only matches dojo.provide. A source that
     * only uses define gives an empty list, and a missing stream gives null.
     */
    @Override
    protected List<String> calculateProvidedList() throws IOException {
        InputStream is = getInputStream(null);
        if(is!=null) {
            try {
                LookAheadReader r = new LookAheadReader(new InputStreamReader(is,"UTF-8"),8192);
                // Parse the tokens...
                // We parse : dojo.provide(<ID>)
                // Save the result...
                ArrayList<String> deps = new ArrayList<String>(16);
                
                int state = 0;
                int pc = 0, c;
                while((c=r.read())>=0) {
                    switch(state) {
                        // Look for comments, strings, ...
                        case 0: switch(c) {
                            case '\'': {
                                state = 1;
                                break;
                            }
                            case '\"': {
                                state = 2;
                                break;
                            }
                            case '/': {
                                if(r.match('*')) {
                                    state = 3;
                                } else if(r.match('/')) {
                                    state = 4;
                                }
                                break;
                            }
                            case 'd': {
                                if( pc>='a' && pc<='z' 
                                 || pc>='A' && pc<='Z' 
                                 || pc>='0' && pc<='9' 
                                 || pc=='$' ||pc=='_') {
                                    // Nothing
                                } else {
                                    // Look for dojo.provide(...)
                                    if(readDojoProvide(r,deps)) {
                                    }
                                }
                                break;   
                            }
                        }
                        break;
                        
                        // String literal with '
                        case 1: {
                            if(c=='\'') {
                                state = 0; 
                            } else if(c=='\\') {
                                // One character escaped...
                                r.read();
                            }
                            break;
                        }
                        
                        // String literal with "
                        case 2: {
                            if(c=='\"') {
                                state = 0;
                            } else if(c=='\\') {
                                // One character escaped...
                                r.read();
                            }
                            break;
                        }
                        
                        // Block comment /**/
                        case 3: {
                            if(c=='*' && r.match('/')) {
                                state = 0;
                            }
                            break;
                        }
                        
                        // Line comment //
                        case 4: {
                            if(state==4) {
                                if(c=='\n' || c=='\r') {
                                    state = 0;
                                }
                            }
                            break;
                        }
                    }
                    pc = c;
                }
                return deps;
                
            } finally {
                StreamUtil.close(is);
            }
        }
        return null;
    }
    
    /**
     * Has the same shape as the dojo.require matcher. dojo.provide("dijit.Dialog") adds
     * "dijit.Dialog" to the provided list.
     */
    private boolean readDojoProvide(LookAheadReader r, ArrayList<String> deps) throws IOException {
        if(r.match("ojo.provide")) {
            skipBlanksAndComments(r);
            if(!r.match('(')) {
                return false;
            }
            skipBlanksAndComments(r);
            String id = null;
            if(r.match('\"')) {
                skipBlanksAndComments(r);
                id = upto(r,'\"');
            } else if(r.match('\'')) {
                skipBlanksAndComments(r);
                id = upto(r,'\'');
            } else {
                return false;
            }
            skipBlanksAndComments(r);
            if(!r.match(')')) {
                return false;
            }
            addDependency(deps,id);
            if(ExtsnLogger.MINIFIER_DEP.isTraceDebugEnabled()) {
                ExtsnLogger.MINIFIER_DEP.traceDebug("    dojo.provide('{0}')",id);
            }
            return true;
        }
        return false;
    }

    /**
     * Drops the AMD pseudo-modules "require", "module" and "exports", which name loader objects
     * rather than files. The return value tells callers whether anything was added so they can
     * decide whether to log it. Duplicates are not filtered.
     */
    protected boolean addDependency(ArrayList<String> deps, String dojoClass) {
        if(dojoClass.equals("require")) {
            return false;
        }
        if(dojoClass.equals("module")) {
            return false;
        }
        if(dojoClass.equals("exports")) {
            return false;
        }
        deps.add(dojoClass);
        return true;
    }
    
    /**
     * When the library uses the require syntax, localization entries are never added and false is
     * returned, so nothing is logged.
     */
    protected boolean addLocalizationDependency(ArrayList<String> deps, String dojoClass) {
        if(getDojoLibrary().isSyntaxRequire()) {
            // With the require syntax, the localized bundle dependency is ignored
            return false;
        }
        deps.add(dojoClass);
        return true;
    }
    
    /**
     * The delimiter is consumed but not included. If the stream ends first, whatever was read is
     * returned.
     */
    private String upto(LookAheadReader r, char delimiter) throws IOException {
        StringBuilder buf = new StringBuilder();
        int c;
        while((c=r.read())>=0) {
            if(c==delimiter) {
                break;
            }
            buf.append((char)c);
        }
        return buf.toString();
    }
    
    /**
     * Only paths that start with '.' are resolved, against the package of this resource's name.
     * For "dijit.form.Button" that package is "dijit/form": "./_FormWidget" becomes
     * "dijit/form/_FormWidget" and "../_base" becomes "dijit/_base".
     */
    private String resolveName(String modulePath) {
        if(modulePath.charAt(0)=='.') {
            String dir = null;
            int p = getName().lastIndexOf('.');
            if(p>=0) {
                dir = getName().substring(0,p);
            } else {
                dir = "";
            }
            dir = StringUtil.replace(dir,'.','/');
            int n = 0;
            while(n<modulePath.length()) {
                int q = modulePath.indexOf('/',n);
                if(q>=0) {
                    String token = modulePath.substring(n,q);
                    dir = addPath(dir,token);
                    n = q+1;
                } else {
                    String token = modulePath.substring(n);
                    dir = addPath(dir,token);
                    n = modulePath.length();
                }
            }
            // If ".." steps climb past the top, for example "../.." from "dijit.Dialog", dir ends
            // up empty and the original relative path is returned as it is.
            if(StringUtil.isEmpty(dir)) {
                return modulePath;
            }
            return dir;
        }
        return modulePath;
    }
    
    /**
     * Empty and "." segments leave the path unchanged. ".." drops the last "/" segment, or gives
     * "" when no slash is left, for example "dijit" becomes "".
     */
    private String addPath(String path, String item) {
        if(StringUtil.isEmpty(item) || item.equals(".")) {
            return path;
        }
        if(item.equals("..")) {
            // Go back one path...
            int p = path.lastIndexOf('/');
            if(p>=0) {
                return path.substring(0,p);
            }
            return "";
        }
        return path+'/'+item;
    }
    
    // Dojo 1.6: hard coded dependencies that are added to the ones read from the file content
    private static Map<String,String[]> hardCoded16Dependencies = new HashMap<String,String[]>();
    static {
        // The table is filled once when the class loads and is read only for syntax 1. Keys are
        // exact dotted module names, and values are added after the implicit base module.
        hardCoded16Dependencies.put("dojo.selector._loader",new String[]{"dojo.selector.acme"});
        hardCoded16Dependencies.put("dijit._WidgetBase",new String[]{"dijit._base.manager"});
        hardCoded16Dependencies.put("dijit._Widget",new String[]{"dijit._base"});
        hardCoded16Dependencies.put("dijit.form._FormWidget",new String[]{"dijit.form._FormValueWidget"});
        hardCoded16Dependencies.put("dijit.Dialog",new String[]{"dijit.TooltipDialog"});
        hardCoded16Dependencies.put("dijit.form.Button",new String[]{"dijit.form.DropDownButton","dijit.form.ComboButton","dijit.form.ToggleButton"});
        hardCoded16Dependencies.put("dijit.form.CheckBox",new String[]{"dijit.form.RadioButton"});
        hardCoded16Dependencies.put("dijit.layout.AccordionContainer",new String[]{"dijit.layout.AccordionPane"});
        hardCoded16Dependencies.put("dijit.layout.StackContainer",new String[]{"dijit.layout.StackController"});
        hardCoded16Dependencies.put("dijit.Menu",new String[]{"dijit.MenuItem","dijit.PopupMenuItem","dijit.CheckedMenuItem","dijit.MenuSeparator"});
        hardCoded16Dependencies.put("dijit.Toolbar",new String[]{"dijit.ToolbarSeparator"});
        hardCoded16Dependencies.put("dojo.dnd.Source",new String[]{"dojo.dnd.AutoSource","dojo.dnd.Target"});
        hardCoded16Dependencies.put("dojo.fx",new String[]{"dojo.fx.Toggler"});
    }
}
