/*
 * Base for actions that work on a document. It finds the target document by a configurable
 * variable name, picks a document adapter from the registered factories to operate on it, and can
 * look up the backing data source. Subclasses call the protected helpers, which pass the bound
 * component and var to the static versions. When no factory accepts the document, a do-nothing
 * adapter is returned, so the adapter result is never null.
 */
package com.ibm.xsp.actions;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.document.DocumentAdapter;
import com.ibm.xsp.actions.document.DocumentAdapterFactory;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.ActionOutcomeUrl;
import com.ibm.xsp.binding.MethodBindingEx;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.model.FileRowData;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.el.VariableResolver;

public abstract class AbstractDocumentAction extends MethodBindingEx {

	private String _var;
	
	public static final String ACTION="action";
	public static final String DOCUMENT_ID="documentId";
	public static final String CURRENT_DOCUMENT="currentDocument";
	public static final String PARENT_ID="parentId";
	public static final String DOCUMENT="document";
	public static final String VIEW_ENTRY="viewEntry";
	public static final String ACTION_NEW="newDocument";
	public static final String ACTION_OPEN="openDocument";
	public static final String ACTION_EDIT="editDocument";
	
	public static final String MODE_EDIT="edit";
	public static final String MODE_READONLY="readOnly";
	public static final String MODE_AUTOEDIT="autoEdit";
	public static final String MODE_TOGGLE="toggle";
	
	/**
	 * A non-empty literal set through setVar wins, and otherwise the var binding is evaluated. A
	 * null result means callers use the default variable names.
	 */
	public String getVar() {
		if(StringUtil.isNotEmpty(_var)) {
			return _var;
		}
		ValueBinding vb = getValueBinding("var");
		if(vb!=null) {
			return (String)vb.getValue(FacesContext.getCurrentInstance());
		}
		return null;
	}

	public void setVar(String var) {
        // Trimming means a blank name ends up empty, and getVar then falls back to the binding.
        this._var = var==null ? null : var.trim();
    }

	/**
	 * Slot 0 is the parent's state and slot 1 the var, and restoreState reads them back in this
	 * order.
	 */
	public Object saveState(FacesContext context) {
		Object va[] = new Object[2];
		va[0] = super.saveState(context);
		va[1] = _var;
		return va;
	}

	public void restoreState(FacesContext context, Object state) {
		Object va[] = (Object[])state;
		super.restoreState(context,va[0]);
		_var = (String)va[1];
	}

	protected DocumentAdapter getDocumentAdapter(FacesContext context) {
		return getDocumentAdapter(context, getComponent(), getVar());
	}

	public static DocumentAdapter getDocumentAdapter(FacesContext context, UIComponent cmp, String var) {
		ApplicationEx app = (ApplicationEx)context.getApplication();
		Iterator factories = app.getFactoryLookup().getFactories(DocumentAdapterFactory.class);
		
		Object viewDocument = null;
		Object viewEntryObject = null;
	
		// Lookup order is the var (or currentDocument) variable first. Then, only when no var is
		// given, the viewEntry variable and then the component's value binding are tried. With var
		// doc set but unresolved, the second lookup just repeats doc and the value binding is
		// skipped.
		String name = StringUtil.isEmpty(var) ? CURRENT_DOCUMENT : var;
		VariableResolver vr = context.getApplication().getVariableResolver();
		viewDocument = vr.resolveVariable(context, name);
		if(viewDocument==null) {
			// If no var is provided, use the viewEntry var
			name = StringUtil.isEmpty(var) ? VIEW_ENTRY : name;
			viewDocument = vr.resolveVariable(context, name);
		}
		if(viewDocument==null && StringUtil.isEmpty(var) && cmp!=null) {
			// Try to get a view
			ValueBinding vb = cmp.getValueBinding("value"); // $NON-NLS-1$
	        if(vb!=null) {
				viewDocument = vb.getValue(context);
			}
		}
		// The first factory that returns an adapter for the object wins, so factory order decides
		// which adapter handles a document, and viewDocument may still be null here.
		while(factories.hasNext()) {
			DocumentAdapterFactory daf = (DocumentAdapterFactory)factories.next();
			DocumentAdapter da = daf.createDocumentAdapter(context, viewDocument);
			if(da!=null) {
				return da;
			}
		}
		return new NullDocumentAdapter();
	}


	protected Object getDocument(FacesContext context) {
		return getDocument(context, getComponent(), getVar());
	}
	
	/**
	 * Unlike getDocumentAdapter, this does not fall back to the viewEntry variable. Only the named
	 * variable and, when no var is given, the component's value binding are tried.
	 */
	public static Object getDocument(FacesContext context, UIComponent cmp, String var) {
		Object doc = null;
		if(doc==null) {
			String name = StringUtil.isEmpty(var) ? CURRENT_DOCUMENT : var;
			VariableResolver vr = context.getApplication().getVariableResolver();
			doc = vr.resolveVariable(context, name);
		} 
		if(doc==null && StringUtil.isEmpty(var) && cmp!=null) {
			// Try to get a view
			ValueBinding vb = cmp.getValueBinding("value"); // $NON-NLS-1$
	        if(vb!=null) {
				doc = vb.getValue(context);
			}
		}
		return doc;
	}
	
	protected DataSource getDocumentDataSource(FacesContext context) {
		return getDocumentDataSource(context, getVar());		
	}
	
	/**
	 * The data source is resolved as a variable named after the document plus a suffix. For
	 * example, no var gives currentDocument.DATASOURCE and var doc gives doc.DATASOURCE.
	 */
	public static DataSource getDocumentDataSource(FacesContext context, String var) {
		var = StringUtil.isEmpty(var) ? CURRENT_DOCUMENT : var;
		var += ".DATASOURCE";
		return (DataSource)context.getApplication().getVariableResolver().resolveVariable(context, var);
	}
	
	/**
	 * Fallback adapter where every operation does nothing and every query returns null or false,
	 * so actions on an unsupported document have no effect.
	 */
	static class NullDocumentAdapter implements DocumentAdapter {
		public void addAttachment(FacesContext context, Object doc, String name, InputStream is, int size, String description,	String type) {
		}
		public void delete(FacesContext context, Object doc) {
		}
		public String getDocumentId(FacesContext context, String id) {
			return null;
		}
		public String getDocumentPage(FacesContext context, String id) {
			return null;
		}
		public String getParentId(FacesContext context, Object doc) {
			return null;
		}
		public boolean isEditable(FacesContext context, Object doc) {
			return false;
		}
		public void modifyField(FacesContext context, Object doc, String name, Object value) {
		}
		public void save(FacesContext context, Object doc) {
		}
		public void setDocument(FacesContext context, Object newdoc, Object doc) {
		}
		public void setUserReadOnly(FacesContext context, Object doc, boolean readOnly) {
		}
		public void addOpenPageParameters(FacesContext context,String pageName,ActionOutcomeUrl url) {
		}
		public void deleteAttachments(FacesContext context, Object doc, String name, boolean prefixMatch) {
		}
		@Override
		public List<FileRowData> getEmbeddedImageList(Object doc, String name) {
			return null;
		}

		@Override
		public boolean isEncrypted(FacesContext context, Object doc) {
			return false;
		}		
	}
}
