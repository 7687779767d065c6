/*
 * Adds an attachment to the current document. invoke reads the name and content, either of which
 * may be set directly or bound, wraps a byte array in a stream or takes an input stream as is, and
 * hands it with a description and type to the document adapter. The stream is closed afterwards. A
 * missing name, content or document, or content of another type, makes invoke return without doing
 * anything.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.StreamUtil;
import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.exception.EvaluationExceptionEx;
import com.ibm.xsp.extsn.ResourceHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.faces.context.FacesContext;
import javax.faces.el.EvaluationException;
import javax.faces.el.MethodNotFoundException;
import javax.faces.el.ValueBinding;

public class CreateAttachmentAction extends AbstractDocumentAction {

	private String _name;
	private Object _value;
	private String _description;
	private String _type;
	
	static final String NAME="name";
	static final String VALUE="value";
	static final String DESCRIPTION="description";
	static final String TYPE="type";
	
	public String getName() {
		if(_name!=null) {
			return _name;
		}
		ValueBinding vb = getValueBinding(NAME);
		if(vb!=null) {
			Object v = vb.getValue(getFacesContext());
			return v == null ? null : v.toString();
		}
		return _name;
	}
	public void setName(String name) {
		this._name = name;
	}

	public Object getValue() {
		// The stored value may itself be a ValueBinding, which is evaluated on each call.
		// Otherwise a literal value wins over the value binding.
		if(_value!=null) {
			if(_value instanceof ValueBinding) {
				return ((ValueBinding)_value).getValue(getFacesContext());
			}
			return _value;
		}
		ValueBinding vb = getValueBinding(VALUE);
		if(vb!=null) {
			return vb.getValue(getFacesContext());
		}
		return _value;
	}
	public void setValue(Object value) {
		this._value = value;
	}

	public String getDescription() {
		if(_description!=null) {
			return _description;
		}
		ValueBinding vb = getValueBinding(DESCRIPTION);
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		// With no literal and no binding, this branch returns an empty string rather than null,
		// and getType does the same.
		return _description==null ? "" : _description;
	}
	
	public void setDescription(String description) {
		this._description = description;
	}

	public String getType() {
		if(_type!=null) {
			return _type;
		}
		ValueBinding vb = getValueBinding(TYPE);
		if(vb!=null) {
			return (String)vb.getValue(getFacesContext());
		}
		return _type==null ? "" : _type;
	}
	
	public void setType(String type) {
		this._type = type;
	}

	public Object invoke(FacesContext context, Object[] args) throws EvaluationException, MethodNotFoundException {
		String name = getName();
		if(StringUtil.isEmpty(name)) {
			return null;
		}
		Object value = getValue();
		if(value==null) {
			return null;
		}
		// Get the current document
		Object doc = getDocument(context);
		if(doc==null) {
			return null;
		}
		// Wrap the value in a stream
		InputStream is= null;
		int size = 0;
		// Only byte arrays and input streams are handled. For a byte array the size is its length,
		// while a stream is passed with size 0.
		if(value instanceof byte[]) {
			byte[] data = (byte[])value;
			size = data.length;
			is = new ByteArrayInputStream(data);
		} else if(value instanceof InputStream) {
			is = (InputStream)value; 
		}
		if(is==null) {
			return null;
		}
		// Any exception while getting the adapter or adding the attachment is rethrown as an
		// evaluation exception that names this action.
		try {
			try {
				DocumentAdapter da = getDocumentAdapter(context);
				da.addAttachment(context, doc, name, is, size, getDescription(), getType());
			} finally {
				StreamUtil.close(is);
			}
		} catch(Exception ex) {
	        String msg = ResourceHandler.getString("CreateAttachmentAction.Errorwhilecreatingattachment");
	        throw new EvaluationExceptionEx(msg, ex, this);
	    }
		return null;
	}

	public Class getType(FacesContext context) throws MethodNotFoundException {
		return Void.class;
	}
	
	public Object saveState(FacesContext context) {
		// Five slots with the parent first, and restoreState reads them in the same order. The
		// value slot holds whatever object was set.
		Object va[] = new Object[5];
		va[0] = super.saveState(context);
		va[1] = _name;
		va[2] = _value;
		va[3] = _description;
		va[4] = _type;
		return va;
	}

	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_name = (String)va[1];
		_value = va[2];
		_description = (String)va[3];
		_type = (String)va[4];
	}

}
