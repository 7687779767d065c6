package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.xsdutil.xsd.XSDSchemaHelper;
import com.ibm.commons.xsdutil.xsd.schema.XSDAttributeDeclSchemaUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDElementDeclSchemaUtil;
import com.ibm.commons.xsdutil.xsd.schema.XSDPredefinedType;
import com.ibm.commons.xsdutil.xsd.schema.XSDSchemaSet;
import com.ibm.commons.xsdutil.xsd.schema.XSDTypeDefSchemaUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDComplexTypeDefinition;
import org.eclipse.xsd.XSDComponent;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.XSDSimpleTypeDefinition;
import org.eclipse.xsd.XSDTypeDefinition;

/**
 * Static helpers that locate the schema of a design element and map schema types to view column
 * data types.
 */
public class XSPDataUtilHelper {
	/**
	 * Both maps are built lazily on first use by getViewDataTypeFromRealDataType and never
	 * cleared.
	 */
	private static Map<Integer, Integer> dataTypeToViewDataTypeMapping = null;
	private static Map<Integer, Integer> builtInTypeToViewDataMapping = null;
	
	/**
	 * Builds a schema set holding the schema of the design element file matching the variable
	 * @param varName
	 * @param varType
	 * @param prj
	 * @return the schema set, or null if no schema was found
	 */
	public static final XSDSchemaSet getSchemaSet(String varName, String varType,IDominoDesignerProject prj) {
		if (varName == null || varType == null || prj == null)
			return null;

		// The type is the design element type and the name is matched against element names below.
		IFile file = getFileFromDesignElement(varType, varName, prj);
		if (file != null) {
			XSDSchema schema = getSchemaFromFile(file);
			if (schema != null) {
				XSDSchemaSet schemaSet = new XSDSchemaSet();
				// The same schema is registered both as root and as a member so lookups through
				// the set can find it either way.
				schemaSet.addRootSchema(schema);
				schemaSet.addSchema(schema);
				return schemaSet;
			}
		}
		return null;
	}

	public final static XSDSchema getSchemaFromFile(IFile file) {
		if (file == null) {
			return null;
		}
		// Loads from the file's location on disk, so the workspace file must exist locally.
		return XSDSchemaHelper.getSchema(file.getLocation().toOSString());

	}

	
	/**
	 * Returns the file of the first element whose name occurs anywhere inside varName, so the
	 * first substring hit in project order wins. A project error yields null.
	 */
	public static IFile getFileFromDesignElement(String type, String varName,
			IDominoDesignerProject designProject) {
		if (type == null  || varName == null){
			return null;
		}
		IFile retFile = null;
		IDesignElement[] elements;
		try {
			elements = designProject.getDesignElements(type, null, true, null);
			for (int i = 0; i < elements.length; i++) {
				// This is a substring test: an element named "a" matches any varName containing
				// "a".
				if (varName.indexOf(elements[i].getName()) >= 0) {
					retFile = elements[i].getFile();
					break;
				}
			}
		} catch (DesignerProjectException e) {

		}

		return retFile;
	}
	
	/**
	 * This method try to resolve the type of Element or attribute to take into acount resolving 
	 * externally defined types (from external files)
	 * @param schemaComponent
	 * @param schemaSet
	 * @return the predefined type, or null if none could be resolved
	 */
	public static XSDPredefinedType getTypeBasedOnComponent(XSDComponent schemaComponent,XSDSchemaSet schemaSet){
		// The predefined check runs twice: first on the declared type, then on its base type, so a
		// user type derived from a built-in type still maps to that built-in.
		XSDTypeDefinition xsdTypeDef = null;
		if (schemaComponent instanceof XSDElementDeclaration){
			xsdTypeDef = XSDElementDeclSchemaUtil.getTypeDefinition((XSDElementDeclaration)schemaComponent, schemaSet);
		} else if (schemaComponent instanceof XSDAttributeDeclaration){
			xsdTypeDef = XSDAttributeDeclSchemaUtil.getType((XSDAttributeDeclaration)schemaComponent, schemaSet);
		} else{
			return null;
		}
		if (xsdTypeDef != null) {
			String uri = xsdTypeDef.getURI();
			// Check for a predefined type
			String typeQName = xsdTypeDef.getQName();
			if (typeQName != null) {
				int nIndex = typeQName.indexOf(":");
				if (nIndex != -1) {
					// Drops the namespace prefix, for example "xsd:string" becomes "string", to
					// match the keys of the predefined map.
					typeQName = typeQName.substring(nIndex + 1, typeQName.length());
				}
				Map predefinedMap = XSDPredefinedType.getPredefinedTypesMap();
				
					if (predefinedMap != null && predefinedMap.containsKey(typeQName)) {
						// If the type comes from the xsd schema then it's predefined
						if (uri.startsWith("http://www.w3.org/2001/XMLSchema") ){
							return (XSDPredefinedType)predefinedMap.get(typeQName);
						}
					}
				}
		}
		//There are 2 cases 
		//Case one, element is defined based on a BaseType than we should resolve this BaseType since this base type
		//can be in a different file.
		//Case second, element has an attribute which one is based on a complex type which one is defined in a different file. 
		
		if (xsdTypeDef instanceof XSDComplexTypeDefinition){
			//Get the base type
			XSDTypeDefinition baseType = XSDTypeDefSchemaUtil.getBaseType((XSDComplexTypeDefinition)xsdTypeDef, schemaSet);
			// When no base type resolves, the original type is checked again below.
			if (baseType != null)
				xsdTypeDef = baseType;
		} else if (xsdTypeDef instanceof XSDSimpleTypeDefinition){
			//Get the base type
			XSDTypeDefinition baseType = XSDTypeDefSchemaUtil.getBaseTypeIncPredefined((XSDSimpleTypeDefinition)xsdTypeDef, schemaSet);
			if (baseType != null)
				xsdTypeDef = baseType;
		}
		if (xsdTypeDef != null) {
			String uri = xsdTypeDef.getURI();
			// Check for a predefined type
			String typeQName = xsdTypeDef.getQName();
			if (typeQName != null) {
				int nIndex = typeQName.indexOf(":");
				if (nIndex != -1) {
					typeQName = typeQName.substring(nIndex + 1, typeQName.length());
				}
				Map predefinedMap = XSDPredefinedType.getPredefinedTypesMap();
				
					if (predefinedMap != null && predefinedMap.containsKey(typeQName)) {
						// If the type comes from the xsd schema then it's predefined
						if (uri.startsWith("http://www.w3.org/2001/XMLSchema") ){
							return (XSDPredefinedType)predefinedMap.get(typeQName);
						}
					}
				
			}
		}
		
		
		
		return null;
	}
	/**
	 * Returns a view column data type code as listed below, or -1 when the type is null or
	 * unmapped.
	 */
	public static int getViewDataTypeFromRealDataType(XSDPredefinedType type){
		
		if(builtInTypeToViewDataMapping == null ){
			builtInTypeToViewDataMapping = new HashMap<Integer, Integer>();
			// Built-in type 50 maps to 0, the string view type; this lookup runs before the java
			// type lookup so it overrides it.
			Integer key = new Integer(50);
			Integer value = new Integer(0);
			builtInTypeToViewDataMapping.put(key, value);
		}
		
		if(dataTypeToViewDataTypeMapping == null ){
			dataTypeToViewDataTypeMapping = new HashMap<Integer, Integer> ();
			// Keys are the java type ids of the predefined type.
			// View Col Data types
			// case 0 VIEW_DATA_STRING
			// case 1 VIEW_DATA_NUMBER
			// case 2 VIEW_DATA_DATE
			// case 3 VIEW_DATA_TIME
			// case 4 VIEW_DATA_DATETIME
			// case 5 VIEW_DATA_LONG
			// case 6 VIEW_DATA_DURATION
			// case 7 VIEW_DATA_OBJECT
			// case 8 VIEW_DATA_JSON
				Integer key = new Integer(4);
				Integer value = new Integer(0);
				dataTypeToViewDataTypeMapping.put(key,value);
				key = new Integer(10);
				value = new Integer(5);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(5);
				value = new Integer(1);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(9);
				value = new Integer(3);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(11);
				value = new Integer(4);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(12);
				value = new Integer(6);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(7);
				value = new Integer(2);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(13);
				value = new Integer(7);
				dataTypeToViewDataTypeMapping.put(key, value);
				key = new Integer(14);
				value = new Integer(8);
				dataTypeToViewDataTypeMapping.put(key, value);

		}
		
		// Built-in id is looked up first; only when it has no entry is the java type consulted.
		if(type != null ){
			int typeId = type.getBuiltInType();
			Integer typeIdInteger = new Integer(typeId);
			Integer valueType = builtInTypeToViewDataMapping.get(typeIdInteger);
			if(valueType != null ){
				return valueType.intValue();
			}
			int dataType = type.getJavaType();
			typeIdInteger = new Integer(dataType);
			valueType = dataTypeToViewDataTypeMapping.get(typeIdInteger);
			if(valueType != null ){
				return valueType.intValue();
			}
		}
		return -1;
	}

}
