/*
 * Holds the category id, category label and action type that ComplexExtensionFactory.updateCreated
 * sets after creation; each getter returns null until its setter has been called.
 */
package com.ibm.designer.domino.xsp.registry.impl;

import com.ibm.designer.domino.xsp.registry.ComplexDesignerExtension;

/**
 * A complex designer extension
 */
public class ComplexExtensionImpl extends DefinitionExtensionImpl implements ComplexDesignerExtension {

	private String _categoryId;
	private String _categoryLabel;
	private String _actionType;

	public void setCategoryId(String id) {
		_categoryId = id;
	}
	
	@Override
	public String getCategoryId() {
		return _categoryId;
	}
	
	@Override
	public String getCategoryLabel() {
		return _categoryLabel;
	}

	public void setCategoryLabel(String lab) {
		_categoryLabel  = lab;
	}

	@Override
	public String getActionType() {
	    return _actionType;
    }

	public void setActionType(String actionType) {
		_actionType = actionType;
	}

}
