/*
 * Builds an XML Schema for full-text search results: an FTResult root with one Status and any
 * number of Hit elements. Each Hit has six fixed fields, followed by one string element for each
 * field name the caller supplies. The schema text is parsed to a DOM and attached to an EMF
 * XSDSchema. Both the constructor and setFields rebuild it, so getSchema always reflects the
 * latest fields.
 */
package com.ibm.designer.domino.xsp.data;

import com.ibm.commons.util.FastStringBuffer;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.commons.xml.XMLException;

import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDSchema;
import org.w3c.dom.Document;

public class FTSearchSchema {
	
	private XSDSchema _schema = null;
	/**
	 * Extra per-hit element names; null or empty adds none.
	 */
	private String[] _fields = null;
	
	public static final String ROOT_TAG = "FTResult";
	public static final String STATUS_TAG = "Status";
	public static final String FIRST_TAG = "First";
    public static final String COUNT_TAG = "Count";
    public static final String TOTAL_TAG = "Total";
    public static final String HASMORE_TAG = "HasMoreRows";
    public static final String HIT_TAG = "Hit";
    public static final String XSPLINK_TAG = "XSPLink";
    public static final String DOCID_TAG = "DocId";
    public static final String ATTACHMENT_TAG = "Attachment";
    public static final String CREDAT_TAG = "CreationDate";
    public static final String MODDAT_TAG = "ModificationDate";
    public static final String SCORE_TAG = "Score";
    /**
     * Not used in the generated schema; only the tag constants above appear in it.
     */
    public static final String ROWNUMBER_ATTR = "rowNumber";
        
	public FTSearchSchema(String[] fields){
		_fields = fields;
		generateSchema();
	}
	
	private void generateSchema() {
        // Each prt call fills its {0} with the given tag constant and appends one line of schema
        // text.
        FastStringBuffer xsd = new FastStringBuffer(16000);
		xsd.prt("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xsd.prt("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" elementFormDefault=\"qualified\">");
		xsd.prt("<xsd:element name=\"{0}\" type=\"FTResult\"/>", ROOT_TAG);
		xsd.prt("<xsd:complexType name=\"FTResult\">");
		xsd.prt("  <xsd:sequence>");
		xsd.prt("    <xsd:element name=\"{0}\" type=\"FTStatus\"/>",STATUS_TAG );	
		xsd.prt("    <xsd:element name=\"{0}\" type=\"FTHit\" minOccurs=\"0\" maxOccurs=\"unbounded\" />",HIT_TAG );	
		xsd.prt("  </xsd:sequence>");
		xsd.prt("</xsd:complexType>");
		
		xsd.prt("<xsd:complexType name=\"FTStatus\">");
        xsd.prt("  <xsd:sequence>");
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:long\"/>", FIRST_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:long\"/>", COUNT_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:long\"/>", TOTAL_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:boolean\"/>", HASMORE_TAG);
        xsd.prt("  </xsd:sequence>");
        xsd.prt("</xsd:complexType>");
        xsd.prt("<xsd:complexType name=\"FTHit\">");
        xsd.prt("  <xsd:sequence>");
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:string\"/>", XSPLINK_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:string\"/>", DOCID_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:string\"/>", ATTACHMENT_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:dateTime\"/>", CREDAT_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:dateTime\"/>", MODDAT_TAG);
        xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:float\"/>", SCORE_TAG);
        // For fields {"Subject","From"}, the Hit sequence ends with Subject then From, both
        // xsd:string, after Score.
        if(_fields!=null){
        	for(int i=0; i< _fields.length; i++){
        		// Names are inserted unescaped, so a name that is not valid in an XML attribute
        		// makes parsing fail.
        		xsd.prt("    <xsd:element name=\"{0}\" type=\"xsd:string\"/>", _fields[i]);
        	}
        }
        xsd.prt("  </xsd:sequence>");
        xsd.prt("</xsd:complexType>");
		
		xsd.prt("</xsd:schema>");
		Document doc = null;
		XSDSchema schema = XSDFactory.eINSTANCE.createXSDSchema();
		try {
			
			// On a parse failure the stack trace is printed and doc stays null, so getSchema
			// returns a schema with no document attached.
			doc = DOMUtil.createDocument(xsd.toString());
		} catch (XMLException e) {
			e.printStackTrace();
		}
		if(doc!=null){	
			schema.setDocument(doc);
			schema.setElement(doc.getDocumentElement());
			// Runs after the DOM is attached so the schema model is rebuilt from that element.
			schema.updateElement();
			schema.update();
		}	
		_schema = schema;
	}
	
	
	public  XSDSchema getSchema() {
		return _schema;
	}

	public void setFields(String[] fields) {
		_fields = fields;
		generateSchema();
	}
}
