/*
 * Writes XML Schema files that describe the definitions of faces libraries. Each library gets a
 * main schema named after its namespace and a companion renderers schema, which the main one
 * imports. generateRegistry first deletes the plain files in the target directory and copies the
 * core schema beside them. Generator holds the target directory and builds the content. XSDWriter
 * writes indented, pattern-formatted lines to a UTF-8 file whose name comes from getLibraryName.
 * In the main schema, definitions are grouped by kind: components get inline types built from
 * their properties, and other definitions refer to a named lib:<id>Type.
 */
package com.ibm.xsp.xsd;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesConverterDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.FacesValidatorDefinition;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class XSDGeneration {

    public XSDGeneration() {
    }
    
    /**
     * The order matters. Old plain files are removed first, then xsp.core.xsd is copied, because
     * each library schema imports it by that relative name. Then one pair of schemas is written
     * for each namespace in the registry. generateExtra is not read.
     */
    public void generateRegistry(File targetDir, FacesRegistry registry, boolean generateExtra) throws IOException {
        Generator g = new Generator(targetDir);
        g.deleteAll();
        g.copyResource("com/ibm/xsp/xsd/xsp.core.xsd");
        for(String typeNs: registry.getNamespaceUris()) {
            FacesLibrary typeLib = registry.getLibrary(typeNs);
            g.generateLibrary(typeLib);
        }
    }
    
    /**
     * Writes only this library's two schemas. It neither clears the directory nor copies
     * xsp.core.xsd, which the main schema imports from the same directory.
     */
    public void generateLibrary(File targetDir, FacesLibrary lib) throws IOException {
        Generator g = new Generator(targetDir);
        g.generateLibrary(lib);
    }
    
    //
    // Generator
    // 

    private static class Generator {
        private File directory;
        Generator(File dir) {
            this.directory = dir;
            // Creates the directory and any missing parents. The result of mkdirs is not checked.
            if(!dir.exists()) {
                dir.mkdirs();
            }
        }
        
        void deleteAll() throws IOException {
             // Only regular files are deleted. Subdirectories and their contents are left as they
             // are.
             File[] files = directory.listFiles();
             for(int i=0; i<files.length; i++) {
                 File f = files[i];
                 if(f.isFile()) {
                     f.delete();
                 }
             }
        }
        
        void copyResource(String resource) throws IOException {
            String fname = resource;
            // The target file name is the last path segment, so "com/ibm/xsp/xsd/xsp.core.xsd" is
            // written as "xsp.core.xsd".
            int k = fname.lastIndexOf('/');
            if(k>=0) {
                fname = fname.substring(k+1);
            }
            
            InputStream  in = getClass().getClassLoader().getResourceAsStream(resource);
            // If the class loader cannot find the resource, nothing is written and no error is
            // raised.
            if(in!=null) {
                try {
                    FileOutputStream out = new FileOutputStream(new File(directory,fname));
                    try {
                        byte[] buffer = new byte[2048];
                        int len = 0;
                        // Copies in 2048-byte chunks until read reports the end of the stream.
                        while((len=in.read(buffer))>0) {
                            out.write(buffer,0,len);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
            }
        }
        
        void generateLibrary(FacesLibrary lib) throws IOException {
            // Writes two files: the main schema first, then the renderers schema it imports.
            generateCoreLibrary(lib);
            generateLibraryRenderers(lib);
        }

        //
        // XPage Schema
        //
        
        void generateCoreLibrary(FacesLibrary lib) throws IOException {
            // With a null extension the file is <libname>.xsd.
            XSDWriter w = new XSDWriter(directory,lib,null);
            try {
                w.println("<xs:schema");
                w.println("    xmlns:xs='http://www.w3.org/2001/XMLSchema'");
                w.println("    xmlns:core='http://www.ibm.com/xsp/core'");
                w.println("    xmlns:lib='{0}'",lib.getNamespaceUri());
                w.println("    xmlns:renderers='{0}/renderers'",lib.getNamespaceUri());
                w.println("    targetNamespace='{0}'",lib.getNamespaceUri());
                w.println("    elementFormDefault='qualified' attributeFormDefault='unqualified'>");
                w.println();
                w.println("<xs:import namespace='http://www.ibm.com/xsp/core' schemaLocation='xsp.core.xsd'/>");
                w.println("<xs:import namespace='{0}/renderers' schemaLocation='{1}.renderers.xsd'/>",lib.getNamespaceUri(),getLibraryName(lib));
                
                FacesDefinition[] defs;
                
                // Composite components are excluded here because they get their own section
                // further down. An empty group writes no section banner.
                defs = getDefinitions(lib, FacesComponentDefinition.class, FacesCompositeComponentDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.UIComponents"));
                }
    
                defs = getDefinitions(lib, FacesValidatorDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.Validators"));
                }
                
                defs = getDefinitions(lib, FacesConverterDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.Converters"));
                }

                // Definitions that are also validators or converters are excluded, so none already
                // written in those sections appears again.
                defs = getDefinitions(lib, FacesComplexDefinition.class,
                        FacesValidatorDefinition.class, FacesConverterDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.Complextypes"));
                }
    
                defs = getDefinitions(lib, FacesRendererDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.Renderers"));
                }
                
                defs = getDefinitions(lib, FacesCompositeComponentDefinition.class);
                if(defs.length>0) {
                    generateDefinitions(w, defs, ResourceHandler.getString("XSDGeneration.Compositecontrols"));
                }
                
                w.println();
                w.println("</xs:schema>");
            } finally {
                w.close();
            }
        }
        
        /**
         * Keeps the definitions, in the library's order, whose class is assignable to type but to
         * none of the excluded classes. For example, type Component with Composite excluded keeps
         * plain components and drops composites.
         */
        private FacesDefinition[] getDefinitions(FacesLibrary lib, Class<?> type, Class<?>... excluded) {
            List<FacesDefinition> defs = new ArrayList<FacesDefinition>();
            Iterator<FacesDefinition> it = lib.getDefs().iterator();
            nextDef:
            while(it.hasNext()) {
                FacesDefinition def = it.next();
                if(type.isAssignableFrom(def.getClass())) {
                    if(excluded!=null) {
                        for(Class<?> e: excluded) {
                            if(e.isAssignableFrom(def.getClass())) {
                                // The labeled continue skips the current definition as soon as any
                                // exclusion matches.
                                continue nextDef;
                            }
                        }
                    }
                    defs.add(def);
                }
            }
            return defs.toArray(new FacesDefinition[defs.size()]);
        }
        
        void generateDefinitions(XSDWriter w, FacesDefinition[] defs, String type) {
            // Writes a banner comment naming the section, then each definition in array order.
            w.println("\n<!-- ********************************************************************************");
            w.println("          {0}.",type);
            w.println("********************************************************************************* -->");
            for(int i=0; i<defs.length; i++) {
                generateDefinition(w, defs[i]);
            }
        }
        
        void generateDefinition(XSDWriter w, FacesDefinition def) {
            // Describe
            w.println();
            w.println("<!--");
            w.println("  {0}",def.getId());
            w.println("-->");
            
            // A component gets an element with an inline mixed complex type whose properties
            // become optional child elements and attributes. Any other definition gets a single
            // element that refers to the named type lib:<id>Type.
            if(def instanceof FacesComponentDefinition) {
                w.println("<xs:element name='{0}' substitutionGroup='core:container'>",def.getId());
                w.incIndent();
                    w.println("<xs:complexType mixed='true'>");
                    w.incIndent();
                    w.println("<xs:all>");
                    w.incIndent();
                        // Properties
                        Collection<FacesProperty> properties = RegistryUtil.getProperties(def);
    
                        // Single value properties
                        for(FacesProperty p: properties) {
                            if(p instanceof FacesSimpleProperty) {
                                FacesSimpleProperty sp = (FacesSimpleProperty)p;
                                writePropertyElement(w,sp.getName(),sp.getType(),sp.getTypeDefinition(),true,p);
                            }
                        }
                            
                        // Multiple value properties
                        for(FacesProperty p: properties) {
                            if(p instanceof FacesContainerProperty) {
                                FacesContainerProperty cp = (FacesContainerProperty)p;
                                FacesProperty ip = cp.getItemProperty();
                                // A container is written only when its item property is simple.
                                // Containers of other item kinds produce no element.
                                if(ip instanceof FacesSimpleProperty) {
                                    FacesSimpleProperty sp = (FacesSimpleProperty)ip;
                                    // The name comes from the container and the type from its
                                    // item. Because the container itself is passed as prop,
                                    // writePropertyElement emits the repeating form.
                                    writePropertyElement(w,cp.getName(),sp.getType(),sp.getTypeDefinition(),true,p);
                                }
                            }
                        }
                        
                    w.decIndent();
                    w.println("</xs:all>");
                    
                    // Attributes
                    for(FacesProperty p: properties) {
                        if(p instanceof FacesSimpleProperty) {
                            FacesSimpleProperty sp = (FacesSimpleProperty)p;
                            writePropertyAttribute(w,sp.getName(),sp.getType(),true);
                        }
                    }
    
                    w.decIndent();
                    w.println("</xs:complexType>");
                w.decIndent();
                w.println("</xs:element>");
            } else {
                w.println("<xs:element name='{0}' type='lib:{0}Type' substitutionGroup='core:container'/>",def.getId());
            }
        }

        /**
         * Picks the attribute type from the property's type code. Primitives map through
         * getXSDSimpleType, and generic or other object types map to core:object. With vb, "_vb"
         * is appended, so an int becomes core:int_vb. Types that match none of these get no
         * attribute.
         */
        private void writePropertyAttribute(XSDWriter w, String name, int type, boolean vb) {
            if(FacesSimpleTypes.isPrimitive(type)) {
                String ss = getXSDSimpleType(type);
                // Add VariableBinding
                if(vb) {
                     ss += "_vb";
                }
                w.println("<xs:attribute name='{0}' type='{1}'/>",name,ss);
            } else if(FacesSimpleTypes.isGeneric(type)) {
                String ss = "core:object";
                // Add VariableBinding
                if(vb) {
                     ss += "_vb";
                }
                w.println("<xs:attribute name='{0}' type='{1}'/>",name,ss);
            } else if(FacesSimpleTypes.isSomeObject(type)) {
                String ss = "core:object";
                // Add VariableBinding
                if(vb) {
                     ss += "_vb";
                }
                w.println("<xs:attribute name='{0}' type='{1}'/>",name,ss);
            }
        }
        
        private void writePropertyElement(XSDWriter w, String name, int type, FacesDefinition def, boolean vb, FacesProperty prop) {
            // A container property makes the element repeat, either with unbounded xp:value
            // children or with an unbounded sequence.
            boolean array = (prop instanceof FacesContainerProperty);
            if(FacesSimpleTypes.isPrimitive(type)) {
                String ss = getXSDSimpleType(type);
                // Add VariableBinding
                if(vb) {
                     ss += "_vb";
                }
                // A container of primitives becomes an optional wrapper element holding any number
                // of xp:value elements of the primitive type.
                if(array) {
                    w.println("<xs:element name='this.{0}' minOccurs='0'>",name);
                    w.incIndent();
                        w.println("<xs:complexType>");
                        w.incIndent();
                            w.println("<xs:sequence minOccurs='0' maxOccurs='unbounded'>");
                            w.incIndent();
                                w.println("<xs:element name='xp:value' type='{0}'/>",ss);
                            w.decIndent();
                            w.println("</xs:sequence>");
                        w.decIndent();
                        w.println("</xs:complexType>");
                    w.decIndent();
                    w.println("</xs:element>");
                } else {
                    w.println("<xs:element name='this.{0}' type='{1}' minOccurs='0'/>",name,ss);
                }
            } else if(FacesSimpleTypes.isGeneric(type) || FacesSimpleTypes.isSomeObject(type)) {
                String ss = "core:object";
                // Add VariableBinding
                if(vb) {
                     ss += "_vb";
                }
                if(array) {
                    w.println("<xs:element name='this.{0}' minOccurs='0'>",name);
                    w.incIndent();
                        w.println("<xs:complexType>");
                        w.incIndent();
                            w.println("<xs:sequence minOccurs='0' maxOccurs='unbounded'>");
                            w.incIndent();
                                w.println("<xs:element name='xp:value' type='{0}'/>",ss);
                            w.decIndent();
                            w.println("</xs:sequence>");
                        w.decIndent();
                        w.println("</xs:complexType>");
                    w.decIndent();
                    w.println("</xs:element>");
                } else {
                    w.println("<xs:element name='this.{0}' type='{1}' minOccurs='0'  maxOccurs='1'/>",name,ss);
                }
            } else {
                // For other types, the wrapper holds references to lib:<definition id>. It allows
                // one when single and any number when it is a container. With a null definition
                // the sequence is left empty.
                String maxOccurs = array ? "unbounded" : "1";
                w.println("<xs:element name='this.{0}' minOccurs='0'>",name);
                w.incIndent();
                    w.println("<xs:complexType>");
                    w.incIndent();
                        w.println("<xs:sequence minOccurs='0' maxOccurs='{0}'>",maxOccurs);
                        if(def!=null) {
                            // The type definition is referenced as lib:<id>.
                            w.println("<xs:element ref='lib:{0}'/>",def.getId());
                        }
                        w.println("</xs:sequence>");
                    w.decIndent();
                    w.println("</xs:complexType>");
                w.decIndent();
                w.println("</xs:element>");
            }
        }

        private String getXSDSimpleType(int ft) {
            String xsd;
            // Codes 1 to 9 map to core simple types. Any other code falls back to "string" without
            // the core prefix.
            switch(ft) {
                case 9:
                    xsd = "core:string";
                    break;
                case 4:
                    xsd = "core:int";
                    break;
                case 7:
                    xsd = "core:double";
                    break;
                case 6:
                    xsd = "core:float";
                    break;
                case 5:
                    xsd = "core:long";
                    break;
                case 8:
                    xsd = "core:boolean";
                    break;
                case 2:
                    xsd = "core:byte";
                    break;
                case 3:
                    xsd = "core:short";
                    break;
                case 1:
                    xsd = "core:char";
                    break;
                default:
                    xsd = "string";
                    break;
            }
            return xsd;
        }
        
        
        /**
         * The renderers schema declares one abstract <id>Renderer element for each component
         * definition. It has its own target namespace: the library namespace plus "/renderers".
         */
        void generateLibraryRenderers(FacesLibrary lib) throws IOException {
            XSDWriter w = new XSDWriter(directory,lib,"renderers");
            try {
                w.println("<!--");
                w.println("    "+ResourceHandler.getString("XSDGeneration.Technicalschematoovercomeanimport"));
                w.println("-->");
                w.println();
                
                w.println("<xs:schema");
                w.println("    xmlns:xs='http://www.w3.org/2001/XMLSchema'");
                w.println("    xmlns:lib='{0}/renderers'",lib.getNamespaceUri());
                w.println("    targetNamespace='{0}/renderers'",lib.getNamespaceUri());
                w.println("    elementFormDefault='qualified'");
                w.println("    attributeFormDefault='unqualified'>");
                // Indents the element declarations one level inside the schema element. decIndent
                // below undoes it.
                w.incIndent();
                
                Iterator<FacesDefinition> it = lib.getDefs().iterator();
                while(it.hasNext()) {
                    FacesDefinition def = it.next();
                    if(def instanceof FacesComponentDefinition ) {
                        w.println("<xs:element name='{0}Renderer' abstract='true'/>",def.getId());
                    }
                }
                
                w.decIndent();
                w.println();
                w.println("</xs:schema>");
            } finally {
                w.close();
            }
        }
        
    }

    static String getLibraryName(FacesLibrary facesLib) {
        
        String namespaceUri = facesLib.getNamespaceUri();
        
        // Keep the part after the scheme, or the last path segment when there is no scheme
        int p = namespaceUri.indexOf("//");
        if(p>=0) {
            namespaceUri = namespaceUri.substring(p+1);
            p = namespaceUri.indexOf('/');
            if(p>=0) {
                namespaceUri = namespaceUri.substring(p+1);
            }
        } else {
            p = namespaceUri.lastIndexOf('/');
            if(p>=0) {
                namespaceUri = namespaceUri.substring(p+1);
            }
        }
        
        // Any slashes left are turned into '_' so the name is a single file name.
        namespaceUri = StringUtil.replace(namespaceUri,"/","_");
        return namespaceUri;
    }
    
    /**
     * Writes schema lines to one file. Each line is prefixed with two spaces per indent level, and
     * incIndent and decIndent calls must be balanced by the caller.
     */
    private static class XSDWriter {
        PrintWriter pw;
        int indent;
        XSDWriter(File directory, FacesLibrary facesLib, String extension) throws IOException {
            String namespaceUri = getLibraryName(facesLib);
            if(!StringUtil.isEmpty(extension)) {
                namespaceUri += '.'+extension;
            }
            File f = new File(directory, namespaceUri+".xsd");
            // The XML declaration is written first, and its encoding matches the UTF-8 writer it
            // sits on.
            pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f),"UTF-8"));
            pw.println("<?xml version='1.0' encoding='UTF-8'?>");
        }
        void close() {
            // Closing the PrintWriter also closes the file stream, and callers do this in a
            // finally block.
            pw.close();
        }
        void incIndent() {
            indent++;
        }
        void decIndent() {
            indent--;
        }
        void println() {
            pw.println();
        }
        void println(String pattern) {
            // The shorter overloads pass null for the arguments they lack, so every line goes
            // through the five-argument version.
            println(pattern,null,null,null,null,null);
        }
        void println(String pattern, Object a0) {
            println(pattern,a0,null,null,null,null);
        }
        void println(String pattern, Object a0, Object a1) {
            println(pattern,a0,a1,null,null,null);
        }
        void println(String pattern, Object a0, Object a1, Object a2) {
            println(pattern,a0,a1,a2,null,null);
        }
        void println(String pattern, Object a0, Object a1, Object a2, Object a3) {
            println(pattern,a0,a1,a2,a3,null);
        }
        void println(String pattern, Object a0, Object a1, Object a2, Object a3, Object a4) {
            String s = StringUtil.format(pattern,a0,a1,a2,a3,a4);
            // A pattern that formats to an empty string writes a bare line break with no
            // indentation.
            if(!StringUtil.isEmpty(s)) {
                if(indent>0) {
                    for(int i=0; i<indent; i++) {
                        pw.print("  ");
                    }
                }
                pw.println(s);
            } else {
                pw.println();
            }
        }
    }
    
}
