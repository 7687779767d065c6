/*
 * Builds an XML Schema for a faces library's tags so the editor's content assist can offer them.
 * The schema goes either to <library name>.xsd in a directory or to a caller's stream. Each public
 * generateLibrary call creates a one-shot Generator, which opens an XSDWriter, writes the schema
 * header and the import of the core namespace, then one commented section per kind of definition,
 * and closes the writer in a finally block. Sections are filled by filtering the library's
 * definitions by class: components get inline element types built from their properties, and every
 * other definition references a lib:<id>Type. The core schema is looked up on the class path and
 * held in a static field.
 */
package com.ibm.designer.domino.xsp.internal.contentassist;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.registry.DesignerExtension;
import com.ibm.designer.domino.xsp.registry.DesignerExtensionUtil;
import com.ibm.xsp.registry.FacesComplexDefinition;
import com.ibm.xsp.registry.FacesComponentDefinition;
import com.ibm.xsp.registry.FacesCompositeComponentDefinition;
import com.ibm.xsp.registry.FacesContainerProperty;
import com.ibm.xsp.registry.FacesConverterDefinition;
import com.ibm.xsp.registry.FacesDefinition;
import com.ibm.xsp.registry.FacesExtensibleNode;
import com.ibm.xsp.registry.FacesLibrary;
import com.ibm.xsp.registry.FacesProperty;
import com.ibm.xsp.registry.FacesRendererDefinition;
import com.ibm.xsp.registry.FacesSimpleProperty;
import com.ibm.xsp.registry.FacesValidatorDefinition;
import com.ibm.xsp.registry.RegistryUtil;
import com.ibm.xsp.registry.types.FacesSimpleTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ContentAssistSchemaGenerator {

	/**
	 * Shared by all instances. The constructor fills it only while it is still null, so the lookup
	 * repeats only for as long as the resource is not found.
	 */
	private static InputStream is;
	
	public ContentAssistSchemaGenerator() {
		if (is == null) {
			try {
				loadCoreSchema();
			} catch (IOException e) {
				// The failure is printed and swallowed so construction still succeeds; the field
				// stays null and the next constructor tries again.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns a fresh stream on each call, so what one caller reads does not affect the next.
	 */
	public InputStream getCoreInputStream() {
		return getClass().getClassLoader().getResourceAsStream("com/ibm/designer/domino/xsp/internal/contentassist/xsp.core.xsd");
	}
	
	/**
	 * Writes to <library name>.xsd inside directory, creating the directory first if needed. An
	 * existing file of that name is truncated and rewritten.
	 */
	public void generateLibrary(File directory, FacesLibrary library) throws IOException {
		new Generator(directory).generateLibrary(library);
	}
	/**
	 * Writes UTF-8 to os. The stream is closed when generation ends, even on failure, because
	 * closing the writer closes it.
	 */
	public void generateLibrary(OutputStream os, FacesLibrary library) throws IOException {
		new Generator(os).generateLibrary(library);
	}

	/**
	 * Opens the core schema from the class path and keeps the stream in the static field without
	 * reading it.
	 */
	void loadCoreSchema() throws IOException {
		ClassLoader classLoader = getClass().getClassLoader();
		InputStream fin = classLoader.getResourceAsStream("com/ibm/designer/domino/xsp/internal/contentassist/xsp.core.xsd");
		is = fin;
	}

	/**
	 * Holds exactly one target, a directory or a stream, set by whichever constructor was used;
	 * generateLibrary picks the writer from the field that is set.
	 */
	private static class Generator {

		private File directory;
		private OutputStream os;
		
		public Generator(File directory) {
			this.directory = directory;
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}

		public Generator(OutputStream os) {
			this.os = os;
		}

		/**
		 * Section order is fixed: components, validators, converters, other complex types,
		 * renderers, composite controls. A section whose filter finds nothing is left out together
		 * with its banner.
		 */
		public void generateLibrary(FacesLibrary library) throws IOException {
			XSDWriter out = null;
			// A set directory takes precedence; the null suffix yields a file named just
			// <name>.xsd.
			if (directory != null)
				out = new XSDWriter(directory, library, null);
			else if (os != null)
				out = new XSDWriter(os, library);
			try {
				out.println("<xs:schema");
				out.println("    xmlns:xs='http://www.w3.org/2001/XMLSchema'");
				out.println("    xmlns:core='http://www.ibm.com/xsp/core'");
				out.println("    xmlns:lib='{0}'", library.getNamespaceUri());
				out.println("    targetNamespace='{0}'", library.getNamespaceUri());
				out.println("    elementFormDefault='qualified' attributeFormDefault='unqualified'>");
				out.println();
				// Every generated element uses core:container as its substitution group and core:
				// types, so the core namespace must be imported before any definition.
				out.println("<xs:import namespace='http://www.ibm.com/xsp/core' schemaLocation='xsdxp://localhost/xsp.core.xsd'/>");
				
				FacesDefinition[] defs = null;
				
				// write all FacesComponentDefinitions
				defs = getDefinitions(library, FacesComponentDefinition.class, FacesCompositeComponentDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs, ResourceHandler.getString("XSDGeneration.UIComponents"));
				}
				defs = getDefinitions(library, FacesValidatorDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs,ResourceHandler.getString("XSDGeneration.Validators"));
				}
				defs = getDefinitions(library, FacesConverterDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs,ResourceHandler.getString("XSDGeneration.Converters"));
				}
				// Validators and converters that also match FacesComplexDefinition are excluded
				// because they already have their own sections.
				defs = getDefinitions(library, FacesComplexDefinition.class, FacesValidatorDefinition.class, FacesConverterDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs,ResourceHandler.getString("XSDGeneration.Complextypes"));
				}
				defs = getDefinitions(library, FacesRendererDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs,ResourceHandler.getString("XSDGeneration.Renderers"));
				}
				defs = getDefinitions(library, FacesCompositeComponentDefinition.class);
				if(defs.length>0) {
					generateDefinitions(out, defs,ResourceHandler.getString("XSDGeneration.Compositecontrols"));
				}

				out.println();
				out.println("</xs:schema>");
			} finally {
				out.close();
			}
		}
		
		/**
		 * Keeps definitions whose class is includeType or a subtype, and drops any that is also
		 * assignable to one of the excludeType classes, in library order. For example, with
		 * include FacesComplexDefinition and exclude FacesValidatorDefinition, a validator
		 * definition reaches the labelled continue and is never added.
		 */
		private FacesDefinition[] getDefinitions(FacesLibrary library, Class<?> includeType, Class<?> ... excludeType) {
			List<FacesDefinition> defs = new ArrayList<FacesDefinition>();
			nextDef:
			for (FacesDefinition def : library.getDefs()) {
				if (includeType.isAssignableFrom(def.getClass())) {
					// A varargs call with no excludes passes an empty array, not null, so this
					// check matters only for an explicit null.
					if (excludeType != null) {
						for (Class<?> e : excludeType) {
							if (e.isAssignableFrom(def.getClass()))
								continue nextDef;
						}
					}
					defs.add(def);
				}
			}
			return defs.toArray(new FacesDefinition[defs.size()]);
		}

		/**
		 * Writes a banner comment holding the section label, which comes from the resource bundle,
		 * then every definition in array order.
		 */
		void generateDefinitions(XSDWriter out, FacesDefinition[] defs, String coment) {
			
			out.println("\n<!-- ********************************************************************************");
			out.println("          {0}.", coment);
			out.println("********************************************************************************* -->");
			for (int i = 0; i < defs.length; i++) {
				generateDefinition(out, defs[i]);
			}
		}
		
		/**
		 * Each entry is preceded by an XML comment holding the definition id.
		 */
		void generateDefinition(XSDWriter out, FacesDefinition def) {
			out.println();
			out.println("<!--");
			out.println("  {0}", def.getId());
			out.println("-->");
			// Components get a full inline type; every other definition points at a lib:<id>Type.
			if (def instanceof FacesComponentDefinition) {
				// The inline type is mixed, so text may sit between children. Its xs:all lists one
				// optional this.<name> element per simple property, then one per container
				// property whose item is simple. After it comes one attribute per simple property.
				out.println("<xs:element name='{0}' substitutionGroup='core:container'>", def.getId());
				out.incIndent();
				out.println("<xs:complexType mixed='true'>");
				out.incIndent();
					out.println("<xs:all>");
					out.incIndent();
						Collection<FacesProperty> properties = RegistryUtil.getProperties(def);
						for (FacesProperty fprop : properties) {
							if (fprop instanceof FacesSimpleProperty) {
								FacesSimpleProperty sprop = (FacesSimpleProperty) fprop;
								writePropertyElement(out, sprop.getName(), sprop.getType(), sprop.getTypeDefinition(), true, fprop);
							}
						}
						// Now write any container properties
						for (FacesProperty fprop : properties) {
							// Container properties whose item property is not simple produce no
							// element.
							if(fprop instanceof FacesContainerProperty) {
								FacesContainerProperty fcprop = (FacesContainerProperty)fprop;
								FacesProperty childProp = fcprop.getItemProperty();
								if(childProp instanceof FacesSimpleProperty) {
									FacesSimpleProperty sprop = (FacesSimpleProperty) childProp;
									// The container's own name is paired with the item's type, so
									// the element holds repeated xp:value entries of the item
									// type.
									writePropertyElement(out, fcprop.getName(), sprop.getType(), sprop.getTypeDefinition(), true, fprop);
								}
							}
						}
					out.decIndent();
					out.println("</xs:all>");
					// XML Schema requires attributes after the content model, so they follow
					// </xs:all>. A simple property can therefore be given either as an attribute
					// or as a this.<name> element.
					for (FacesProperty prop : properties) {
						if (prop instanceof FacesSimpleProperty) {
							writePropertyAttribute(out, (FacesSimpleProperty)prop, true);
						}
					}
				out.decIndent();
				out.println("</xs:complexType>");
				out.decIndent();
				out.println("</xs:element>");
			} else {
				// For id foo this writes name='foo' type='lib:fooType'; the pattern uses {0}
				// twice.
				out.println("<xs:element name='{0}' type='lib:{0}Type' substitutionGroup='core:container'/>", def.getId());
			}
		}
		
		/**
		 * Primitive type codes go through getXSDSimpleType, while generic and object-like types
		 * become core:object. With includeVbTypes the _vb suffix is appended, so a code mapped to
		 * core:int yields core:int_vb. A type in none of the three groups produces no attribute.
		 */
		private void writePropertyAttribute(XSDWriter out, FacesSimpleProperty prop, boolean includeVbTypes) {
			String documentationString = getDocumentation(prop);
			if(FacesSimpleTypes.isPrimitive(prop.getType())) {
				String typeName = getXSDSimpleType(prop.getType());
				if (includeVbTypes)
					typeName = typeName + "_vb";
				out.println("<xs:attribute name='{0}' type='{1}'>", prop.getName(), typeName);
				if(StringUtil.isNotEmpty(documentationString)) {
					writeDocAnnotation(out, documentationString);
				}
				out.println("</xs:attribute>");
			} else if(FacesSimpleTypes.isGeneric(prop.getType())) {
				String typeName = "core:object";
				if (includeVbTypes)
					typeName = typeName + "_vb";
				out.println("<xs:attribute name='{0}' type='{1}'>", prop.getName(), typeName);
				if(StringUtil.isNotEmpty(documentationString)) {
					writeDocAnnotation(out, documentationString);
				}
				out.println("</xs:attribute>");
			} else if(FacesSimpleTypes.isSomeObject(prop.getType())) {
				String typeName = "core:object";
				if (includeVbTypes)
					typeName = typeName + "_vb";
				out.println("<xs:attribute name='{0}' type='{1}'>", prop.getName(), typeName);
				if(StringUtil.isNotEmpty(documentationString)) {
					writeDocAnnotation(out, documentationString);
				}
				out.println("</xs:attribute>");
			} else {
				// can't generate schema for this type yet
			}
		}
		
		/**
		 * Nests xs:annotation and xs:documentation one indent level deeper than the current one
		 * and restores the indent afterwards. Callers invoke it between an opening and a closing
		 * tag, and its result is not used.
		 */
		private String writeDocAnnotation(XSDWriter out, String documentationString) {
			if(documentationString!=null) {
				out.incIndent();
				out.println("<xs:annotation>");
				out.incIndent();
				out.println("<xs:documentation>");
				out.println(documentationString);
				out.println("</xs:documentation>");
				out.decIndent();
				out.println("</xs:annotation>");				
				out.decIndent();				
			}
			return null;
		}

		/**
		 * Descriptions come only from the designer extension attached to the node. With no
		 * extension the result is null, and callers then skip the annotation.
		 */
		protected String getDocumentation(FacesExtensibleNode node) {
			DesignerExtension ext=DesignerExtensionUtil.getExtension(node);
			if (ext!=null) {
				return ext.getDescription();
			}
			return null;
		}
		
		/**
		 * Property values become child elements named this.<name>. Container properties wrap
		 * repeated xp:value children; the outer element is allowed only once.
		 */
		private void writePropertyElement(XSDWriter out, String propName, int propType, FacesDefinition propTypeDef, boolean includeVbTypes, FacesProperty prop) {
			// Whether the property is a container comes from prop, while name and type come from
			// the parameters, so a container can be described by its item's type.
			boolean isContainer = prop instanceof FacesContainerProperty;
			String documentationString = getDocumentation(prop);
			if(FacesSimpleTypes.isPrimitive(propType)) {
				String xsdType = getXSDSimpleType(propType);
				if (includeVbTypes)
					xsdType = xsdType + "_vb";
				// Container form: an optional this.<name> holding any number of xp:value children
				// of the item type.
				if(isContainer) {
					out.println("<xs:element name='this.{0}' minOccurs='0'>", propName);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.incIndent();
						out.println("<xs:complexType>");
						out.incIndent();
							out.println("<xs:sequence minOccurs='0' maxOccurs='unbounded'>");
							out.incIndent();
								out.println("<xs:element name='xp:value' type='{0}'/>", xsdType);
							out.decIndent();
							out.println("</xs:sequence>");
						out.decIndent();
						out.println("</xs:complexType>");
					out.decIndent();
					out.println("</xs:element>");
				} else {
					// Non-container primitive: the element is typed directly and keeps the default
					// maxOccurs of 1.
					out.println("<xs:element name='this.{0}' type='{1}' minOccurs='0'>", propName, xsdType);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.println("</xs:element>");
				}
			} else if(FacesSimpleTypes.isGeneric(propType)) {
				String typeName = "core:object";
				if (includeVbTypes)
					typeName = typeName + "_vb";
				if(isContainer) {
					out.println("<xs:element name='this.{0}' minOccurs='0'>", propName);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.incIndent();
						out.println("<xs:complexType>");
						out.incIndent();
							out.println("<xs:sequence minOccurs='0' maxOccurs='unbounded'>");
							out.incIndent();
								out.println("<xs:element name='xp:value' type='{0}'/>", typeName);
							out.decIndent();						
							out.println("</xs:sequence>");
						out.decIndent();
						out.println("</xs:complexType>");
					out.decIndent();
					out.println("</xs:element>");
				} else {
					out.println("<xs:element name='this.{0}' type='{1}' minOccurs='0'  maxOccurs='1'>", propName, typeName);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.println("</xs:element>");

				}
			} else if(FacesSimpleTypes.isSomeObject(propType)) {
				String typeName = "core:object";
				if (includeVbTypes)
					typeName = typeName + "_vb";
				if(isContainer) {
					out.println("<xs:element name='this.{0}' minOccurs='0'>", propName);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.incIndent();
						out.println("<xs:complexType>");
						out.incIndent();
							out.println("<xs:sequence minOccurs='0' maxOccurs='unbounded'>");
							out.incIndent();
								out.println("<xs:element name='xp:value' type='{0}'/>", typeName);
							out.decIndent();						
							out.println("</xs:sequence>");
						out.decIndent();
						out.println("</xs:complexType>");
					out.decIndent();
					out.println("</xs:element>");
				} else {
					out.println("<xs:element name='this.{0}' type='{1}' minOccurs='0'  maxOccurs='1'>", propName, typeName);
					if(StringUtil.isNotEmpty(documentationString)) {
						writeDocAnnotation(out, documentationString);
					}
					out.println("</xs:element>");
				}
			} else {
				// Other types: the element wraps a reference to the type definition's lib:<id>
				// element. That reference may repeat without limit for containers and appears at
				// most once otherwise; with no type definition the sequence is left empty.
				String maxOccurs = isContainer ? "unbounded" : "1";
				out.println("<xs:element name='this.{0}' minOccurs='0'>", propName);
				if(StringUtil.isNotEmpty(documentationString)) {
					writeDocAnnotation(out, documentationString);
				}
				out.incIndent();
					out.println("<xs:complexType>");
					out.incIndent();
					out.println("<xs:sequence minOccurs='0' maxOccurs='{0}'>", maxOccurs);
					if(propTypeDef!=null) {
						out.println("<xs:element ref='lib:{0}'/>", propTypeDef.getId());
					}
					out.println("</xs:sequence>");
					out.decIndent();
					out.println("</xs:complexType>");
				out.decIndent();
				out.println("</xs:element>");
			}
		}
		
		/**
		 * Translates the property type codes listed below to core schema type names. Any other
		 * code falls back to the unprefixed name string.
		 */
		private String getXSDSimpleType(int type) {
			switch(type) {
				case 1: return "core:char";
				case 8: return "core:boolean";
				case 6: return "core:float";
				case 7: return "core:double";
				case 2: return "core:byte";
				case 3: return "core:short";
				case 4: return "core:int";
				case 5: return "core:long";
				case 9: return "core:string";
			}
			return "string";
		}
	}
	
	static String getLibraryName(FacesLibrary facesLibrary) {
		String uri = facesLibrary.getNamespaceUri();
		int pos = uri.indexOf("//");
		// strip the protocol
		if(pos>=0) {
			uri = uri.substring(pos+1);
			pos = uri.indexOf('/');
			// strip the leading slash
			if(pos>=0) {
				uri = uri.substring(pos+1);
			}
		} else {
			int p = uri.lastIndexOf('/');
			if(p>=0) {
				uri = uri.substring(p+1);
			}
		}
		return StringUtil.replace(uri, "/", "_");
	}
	
	/**
	 * Wraps a UTF-8 PrintWriter that writes the XML declaration on creation and prefixes each
	 * non-empty line with two spaces per indent level. Callers must keep incIndent and decIndent
	 * calls balanced.
	 */
	private static class XSDWriter {
	
		PrintWriter pw;
		int indent;
		
		XSDWriter(File directory, FacesLibrary library, String suffix) throws IOException {
			String name = getLibraryName(library);
			if(!StringUtil.isEmpty(suffix)) {
				name += "." + suffix;
			}
			File file = new File(directory, name+".xsd");
			// FileOutputStream below would create a missing file anyway, and it truncates an
			// existing one.
			if(!file.exists()) {
				file.createNewFile();
			}
			// The file is written as UTF-8 so the encoding matches the XML declaration; the stream
			// constructor does the same.
			this.pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),"UTF-8"));
			pw.println("<?xml version='1.0' encoding='UTF-8'?>");
		}

		XSDWriter(OutputStream os, FacesLibrary library) throws IOException {
			this.pw = new PrintWriter(new OutputStreamWriter(os,"UTF-8"));
			pw.println("<?xml version='1.0' encoding='UTF-8'?>");
		}
		
		void close() {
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
		/**
		 * The shorter overloads pass null for the unused placeholder arguments.
		 */
		void println(String pattern) {
			println(pattern,null,null,null,null,null);
		}
		void println(String pattern, Object object1) {
			println(pattern,object1,null,null,null,null);
		}
		void println(String pattern, Object object1, Object object2) {
			println(pattern,object1,object2,null,null,null);
		}
		/**
		 * The pattern is expanded by StringUtil.format with up to five arguments. At indent 2 a
		 * line gets four leading spaces, and an empty result becomes a bare line break with no
		 * indentation.
		 */
		void println(String pattern, Object object1, Object object2, Object object3, Object object4, Object object5) {
			String line = StringUtil.format(pattern, object1, object2, object3, object4, object5);
			if(!StringUtil.isEmpty(line)) {
				if(indent>0) {
					for(int i=0; i<indent;i++)
						pw.print("  ");
				}
				pw.println(line);
			} else {
				pw.println();
			}
		}
	}
}
