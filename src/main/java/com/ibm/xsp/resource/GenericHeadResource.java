/*
 * Describes an arbitrary head element by its tag name and an ordered list of Parameter attributes,
 * for the renderer registered under RENDERER_TYPE. The tag name falls back to a "tagName" value
 * binding. Attributes can only be added, and they are saved and restored as a list through
 * StateHolderUtil.
 */
package com.ibm.xsp.resource;

import com.ibm.xsp.complex.EncodableObject;
import com.ibm.xsp.complex.Parameter;
import com.ibm.xsp.util.StateHolderUtil;

import java.util.ArrayList;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

/**
 * Generic tag in HEAD.
 */
public class GenericHeadResource extends AbstractResource implements EncodableObject {

	public static final String RENDERER_TYPE = "com.ibm.xsp.resource.GenericHead";
	
	private String				_tagName;
	/**
	 * Created on the first addAttribute call, so the list keeps insertion order and may hold
	 * duplicates.
	 */
	private List<Parameter>		_attributes;
	
	public GenericHeadResource() {
		super();
		setRendererType(RENDERER_TYPE);
	}
	
	public String getTagName() {
		if(_tagName==null) {
			ValueBinding vb = getValueBinding("tagName");
			if(vb!=null) {
				return (String)vb.getValue(getFacesContext());
			}
		}
		return _tagName;
	}
	
	public void setTagName(String tagName) {
		_tagName = tagName;
	}
	
	public void addAttribute(Parameter attr) {
		if(_attributes==null) {
			_attributes = new ArrayList<Parameter>();
		}
		_attributes.add(attr);
	}
	
	/**
	 * Returns null until an attribute has been added. Otherwise it returns the list object itself,
	 * not a copy.
	 */
	public List<Parameter> getAttributes() {
		return _attributes;
	}
	
    public Object saveState(FacesContext context) {
        Object[] values = new Object[3];
        values[0] = super.saveState(context);
        values[1] = _tagName;
        // The attribute list is saved through StateHolderUtil, so each Parameter's own state is
        // included.
        values[2] = StateHolderUtil.saveList(context, _attributes);
        return values;
    }

    public void restoreState(FacesContext context, Object state) {
        Object[] values = (Object[])state;
        super.restoreState(context, values[0]);
        _tagName = (String)values[1];
        // Restored with no owning component passed, in contrast to LinkResource.
        _attributes = (List<Parameter>)StateHolderUtil.restoreList(context, null, values[2]);
    }

    public String toString() {
    	return getTagName();
    }
}
