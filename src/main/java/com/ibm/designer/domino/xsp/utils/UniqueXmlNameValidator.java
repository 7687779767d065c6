package com.ibm.designer.domino.xsp.utils;

import com.ibm.commons.iloader.node.validators.XmlNameValidator;
import com.ibm.commons.iloader.node.validators.support.Message;
import com.ibm.commons.iloader.node.validators.support.Messages;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import org.w3c.dom.Node;

/**
 * This validator validates the data entered for attributes such as
 * id (Control ID) - UIControl 
 * binding (Binding) - UIViewPanel
 * var (Row Var)- UIViewPanel 
 * The validator checks for empty value or duplicate value or valid
 * characters for an XML Name
 */

public class UniqueXmlNameValidator extends XmlNameValidator {
	
	private Node _currentNode = null;
	private String _attrName = null;
	private boolean _isInDlg = false;
	private String _displayName = null;

	public UniqueXmlNameValidator(Node currentNode, String attrName, String displayName) {
		// Without a dialog flag the current node is assumed to already hold the value being
		// checked.
		this(currentNode,attrName, displayName,false);
	}

	public UniqueXmlNameValidator(Node currentNode, String attrName, String displayName,boolean isInDlg) {
		_currentNode = currentNode;
		_attrName = attrName;
		_displayName = displayName;
		// An empty display name falls back to the attribute name so messages always name
		// something.
		if (StringUtil.isEmpty(_displayName)) {
			_displayName = _attrName;
		}
		_isInDlg = isInDlg;
	}

	public boolean isValid(String value, Messages messages) {

		// the value entered is empty
		if (StringUtil.isEmpty(value)) {
			String errString = StringUtil.format(ResourceHandler.getString("UniqueXmlNameValidator.Attributevaluecannotbeempty"),  //$NON-NLS-1$
					new Object[] { _displayName });
			messages.add(2, errString);
			return false;
		}
		// id value must be unique. Usage is not required
		if (_currentNode != null) {
			// Gathers every value of this attribute for the core namespace from the document that
			// owns the current node.
			String attributeValues[] = FormModelUtil.getValuesOfAttr(_currentNode.getOwnerDocument(),
					_currentNode, null, "http://www.ibm.com/xsp/core", null,
					false,_attrName);
			if (attributeValues != null) {
				int dupValues = 0;
				for (int i = 0; i < attributeValues.length; i++) {
					if (StringUtil.equals(attributeValues[i], value)) {
						dupValues++;
						// in a dialog a single match is already a duplicate, otherwise
						// the current node itself accounts for one match
						if (_isInDlg || dupValues >= 2) {
							messages.add(2, ResourceHandler.getString("UniqueXmlNameValidator.Attributevaluemustbeunique")); //$NON-NLS-1$
							return false;
						}
					}
				}
			}
		}
		// Uniqueness is checked before the XML name rules, so a duplicate is reported even when
		// the name is also malformed.
		boolean valid = super.isValid(value, messages);
		if (valid) {
			// A name can be a valid XML name and still be rejected for holding one of these
			// characters.
			valid = checkForOtherInvalidCharacters(value);
			if (!valid) {
				Message message = new Message(2, ResourceHandler.getString("UniqueXmlNameValidator.Atrributevaluecannotcontainaperio")); //$NON-NLS-1$
				messages.add(message);
			}
		}
		
		return valid;
	}
	
	public boolean isBeingValid(String value) {
		boolean valid = super.isBeingValid(value);
		if (valid) {
			valid = checkForOtherInvalidCharacters(value);
		}
		return valid;
	}

	public boolean checkForOtherInvalidCharacters(String value) {
		// An empty value passes this check; emptiness is reported separately by isValid.
		char otherChars[] = { '.', '-','+','*','\\'};
		for (int i = 0; i < otherChars.length; i++) {
			if (!StringUtil.isEmpty(value) && value.indexOf(otherChars[i]) != -1) {
				return false;
			}
		}

		return true;

	}
}
