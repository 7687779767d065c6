/*
 * Models a markup tag by its local name, namespace URI and prefix, plus its attributes in
 * insertion order. Each attribute text is stored as a FacesBindingInstance when ValueBindingUtil
 * recognises a value-binding expression, and as a FacesPrimitiveInstance otherwise, keeping its
 * source reference id.
 */
package com.ibm.xsp.page.parse;

import com.ibm.xsp.page.parse.types.FacesBindingInstance;
import com.ibm.xsp.page.parse.types.FacesPrimitiveInstance;
import com.ibm.xsp.util.ValueBindingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarkupTagElement extends MarkupElement {	
	private String _name;
	private String _namespaceUri;
	private String _prefix;
	/**
	 * Starts as the shared immutable empty list and is replaced by an ArrayList on the first add,
	 * so tags without attributes allocate nothing.
	 */
	private List<MarkupAttribute> _attributes=Collections.emptyList();
	
	public MarkupTagElement(){
	}
		
	
	public MarkupTagElement(String name,String namespaceUri,String prefix){
		_namespaceUri=namespaceUri;
		_name = name;
		_prefix = prefix;
	}
	
	public int getAttributesCount() {
		return _attributes.size();
	}

	public MarkupAttribute getAttribute(int index) {
		return _attributes.get(index);
	}

	public String getName() {
		return _name;
	}
	
	protected void setName(String name) {
		_name=name;
	}
	
	public String getNamespaceUri() {
		return _namespaceUri;
	}
	
	public String getNamespacePrefix() {
		return _prefix;
	}
	
	protected void setNamespaceUri(String namespaceUri) {
		_namespaceUri=namespaceUri;
	}
	
	/**
	 * The list only becomes non-empty after it is replaced, so the immutable empty list is never
	 * added to.
	 */
	protected void addAttribute(MarkupAttribute value) {
		if(_attributes.isEmpty()){
		 _attributes = new ArrayList<MarkupAttribute>();
		}
		
		_attributes.add(value);
	}
	
	public void addAttribute(String name, FacesReader.TextContent text) {
		String value = text.getText();
		String srcId = text.getSourceReferenceId();
		
		if(ValueBindingUtil.isValueBindingExpression(value)){
		 FacesBindingInstance binding = new FacesBindingInstance(value,srcId);
		 addAttribute(new MarkupAttribute(name,binding));
		} else {
		 FacesPrimitiveInstance primitive = new FacesPrimitiveInstance(value,srcId);
		 addAttribute(new MarkupAttribute(name,primitive));
		}

	}

	/**
	 * Prints the namespace URI and name in angle brackets, so a tag without a namespace shows as
	 * <null div>.
	 */
	protected void toStringDescription(StringBuffer buf) {
		buf.append('<').append(getNamespaceUri()).append(' ').append(getName()).append('>');
	}
 }
