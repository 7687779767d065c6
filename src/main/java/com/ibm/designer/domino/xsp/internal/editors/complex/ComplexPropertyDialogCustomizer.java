/*
 * Holds the fixed strings one complex property dialog shows: create and edit titles, category,
 * property and group labels, a no-properties message and a general message. Each value is set once
 * in the constructor and returned unchanged.
 */
package com.ibm.designer.domino.xsp.internal.editors.complex;

/**
 * Encapsulates the text shown by a given dialog.
 *
 */
public class ComplexPropertyDialogCustomizer implements IComplexPropertyDialogCustomizer {
	
    private String _categoryText;
    private String _groupText;
    private String _propText;
    private String _titleText;
    private String _noPropsText;
    private String _editText;
    private String _messageText;
    
    /**
     * The parameter order differs from the field order. editTitle comes second and feeds
     * getEditTitleText, and messageText comes last. Values may be null because the registry passes
     * attribute values straight through.
     */
    public ComplexPropertyDialogCustomizer(String title, String editTitle, String categoryText, String propText, String groupText, String noPropsText, String messageText) {
        _titleText = title;
        _categoryText = categoryText;
        _propText = propText;
        _groupText = groupText;
        _noPropsText = noPropsText;
        _editText = editTitle;
        _messageText = messageText;
    }
    
    @Override
    public String getCategoryText() {
        return _categoryText;
    }
	
    @Override
    public String getEditTitleText() {
        return _editText;
    }
    
    @Override
    public String getGroupTitleText() {
        return _groupText;
    }
    
    @Override
    public String getPropertyNameText() {
        return _propText;
    }
    
    @Override
    public String getTitleText() {
        return _titleText;
    }
	
    @Override
    public String getNoPropertiesText() {
        return _noPropsText;
    }
    
    @Override
    public String getMessage() {
        return _messageText;
    }
    
}
