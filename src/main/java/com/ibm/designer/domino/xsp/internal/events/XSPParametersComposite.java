/*
 * A data-bound panel that edits the parameter child elements of one parent node as a table of name
 * and value columns. It has Add and Remove buttons unless it is read-only. The constructor stores
 * the node, sets up the DOM loader when a project is given, and builds the controls. update later
 * points the same widgets at another node. Add builds a new parameter element in the parent node's
 * document through the button factory, and computed values are shown in the table as their script
 * text with a prefix.
 */
package com.ibm.designer.domino.xsp.internal.events;

import com.ibm.commons.swt.SWTLayoutUtils;
import com.ibm.commons.swt.data.controls.DCCommandButton;
import com.ibm.commons.swt.data.controls.DCPanel;
import com.ibm.commons.swt.data.controls.DCTable;
import com.ibm.commons.swt.data.controls.DCTableColumn;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.editors.StringEditor;
import com.ibm.commons.swt.util.ComputedValueUtils;
import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.JSFScriptContent;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.domino.xsp.internal.controls.XFacesCompositeEditorOptions;
import com.ibm.designer.domino.xsp.utils.DataNodeUtils;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XSPParametersComposite extends DCPanel {
    private DCTable _parameterTable;
    /**
     * The node whose parameters are listed. New parameter elements are created in its owner
     * document, so it must be non-null before Add is used.
     */
    private Node _parentNode;

    /**
     * readOnly drops the buttons, makes both columns non-editable and leaves out the table's width
     * hint.
     */
    public XSPParametersComposite(Composite parent, IDominoDesignerProject designerProject,
            Node parentNode, boolean readOnly) {
        super(parent, SWT.NONE);
        this._parentNode = parentNode;
        if (designerProject != null) {
            initLoader(designerProject);
        }
        createContents(readOnly);
    }

    /**
     * Points the panel at a new parent node, and sets the loader up with it. A null project is not
     * skipped here, unlike in the constructor.
     */
    public void update(IDominoDesignerProject designerProject, Node parentNode) {
        // The node must be stored before initLoader, because the loader reads _parentNode.
        this._parentNode = parentNode;
        initLoader(designerProject);
        XFacesCompositeEditorOptions xceo = new XFacesCompositeEditorOptions(parentNode);
        DCUtils.initCompositeEditorOptions(this, xceo);

    }
    
    /**
     * Pairs the nearest data node found above this panel with the current _parentNode.
     */
    protected void initLoader(IDominoDesignerProject designerProject) {
        DataNodeUtils.getXFacesDomLoader(designerProject, DCUtils.findDataNode(getParent(), true), this._parentNode);
    }

    protected void createContents(boolean readOnly) {
        // The layout has two columns: the buttons share the first row, and the table below spans
        // both columns.
        setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(2));
        setParentPropertyName("parameters");
        // Without a parent node, no composite editor options are set up.
        if (_parentNode != null) {
            XFacesCompositeEditorOptions xceo = new XFacesCompositeEditorOptions(_parentNode);
            DCUtils.initCompositeEditorOptions(this, xceo);
        }

        if (!readOnly) {
            // -- Create command buttons first
            DCCommandButton addButton = new DCCommandButton(this, SWT.PUSH);
            addButton.setText(ResourceHandler.getString("XSPParametersComposite.Add"));
            addButton.setActionType(1);
            // The Add button builds each new row through createNewParameter.
            addButton.setFactory(new DCCommandButton.Factory() {
                public Object newInstance() {
                    return createNewParameter();
                }
            });

            DCCommandButton removeButton = new DCCommandButton(this, SWT.PUSH);
            removeButton.setText(ResourceHandler.getString("PageNavigationRulesPanel.Remove"));
            removeButton.setActionType(3);
        }

        // -- Create table
        _parameterTable = new DCTable(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        _parameterTable.setHeaderVisible(true);
        _parameterTable.setLinesVisible(true);
        _parameterTable.setNavigation(true);
        GridData data = new GridData(GridData.FILL, // horizontalAlignment
                GridData.FILL, // verticalAlignment
                true, // grabExcessHorizontalSpace
                true, // grabExcessVerticalSpace
                2, // horizontalSpan
                1); // verticalSpan

        if (!readOnly) {
            // The 450-pixel width hint applies only to the editable table.
            data.widthHint = 450;
        }

        _parameterTable.setLayoutData(data);

        DCTableColumn nameColumn = new DCTableColumn(_parameterTable, SWT.LEFT);
        nameColumn.setText(ResourceHandler.getString("XSPParametersComposite.Name"));
        nameColumn.setAttributeName("name");
        nameColumn.setWidthUnit(2);
        nameColumn.setColWidth(25);
        nameColumn.setPropertyEditor(new StringEditor());
        nameColumn.setEditable(!readOnly);
        // A computed name is shown as its script text, prefixed "$ " when its mode part is
        // "computed" and "# " otherwise. A plain name is shown as it is, and a missing attribute
        // shows as an empty string. For example, mode "computed" with text "x" displays "$ x".
        nameColumn.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof Element) {
                    String content = StringUtil.getNonNullString(FormModelUtil.getAttribute((Element)element, "name"));
                    if (ComputedValueUtils.isStringComputed(content)) {
                        JSFScriptContent scriptContent = new JSFScriptContent(content);

                        String prefix = "# ";
                        if ("computed".equals(scriptContent.getPart("mode"))) {
                            prefix = "$ ";
                        }
                        
                        return prefix + scriptContent.getPart("text");
                    }
    
                    return content;
                }
                return super.getText(element);
            }
        });

        DCTableColumn valueColumn = new DCTableColumn(_parameterTable, SWT.LEFT);
        valueColumn.setText(ResourceHandler.getString("XSPParametersComposite.Value"));
        valueColumn.setAttributeName("value");
        valueColumn.setWidthUnit(3);
        valueColumn.setPropertyEditor(new StringEditor());
        valueColumn.setEditable(!readOnly);
        // Same display rule as the name column, applied to the value attribute.
        valueColumn.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof Element) {
                    String content = StringUtil.getNonNullString(FormModelUtil.getAttribute((Element)element, "value"));
                    if (ComputedValueUtils.isStringComputed(content)) {
                        JSFScriptContent scriptContent = new JSFScriptContent(content);

                        String prefix = "# ";
                        if ("computed".equals(scriptContent.getPart("mode"))) {
                            prefix = "$ ";
                        }
                        
                        return prefix + scriptContent.getPart("text");
                    }
    
                    return content;
                }
                return super.getText(element);
            }
        });

        _parameterTable.refresh();
    }

    /**
     * Builds an element named parameter in the form model namespace, using the prefix the document
     * already binds to that namespace. Default name and value come from resources. The element is
     * returned to the button factory and is not attached here.
     */
    private Object createNewParameter() {

        Element newParam = _parentNode.getOwnerDocument().createElementNS(FormModelUtil.getNamespaceUri(),
        		FormModelUtil.createQualifiedTagName(FormModelUtil.getNamespacePrefix(_parentNode
                        .getOwnerDocument(), FormModelUtil.getNamespaceUri()), "parameter"));
        newParam.setAttribute("name", ResourceHandler.getString("XSPParametersComposite.name"));
        newParam.setAttribute("value", ResourceHandler.getString("XSPParametersComposite.value"));
        return newParam;
    }

    public DCTable getParameterTable(){
        return this._parameterTable;
    }
}
