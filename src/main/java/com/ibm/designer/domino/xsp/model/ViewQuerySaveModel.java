/*
 * Reads the target view name from a view query element and keeps a list of pending columns that
 * callers fill through getColumns. The constructor looks for the first "this.data" child of the
 * query, then that element's first "viewData" child, both in the namespace given by FormModelUtil,
 * and takes its viewName attribute. Saving needs a project and at least one pending column. It
 * fetches the project's view query design elements and walks those whose name matches the stored
 * view name, and it empties the pending list whether or not the lookup succeeds.
 */
package com.ibm.designer.domino.xsp.model;

import com.ibm.commons.iloader.node.lookups.api.ILookup;
import com.ibm.commons.xml.DOMUtil;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.xsp.utils.FormModelUtil;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helper class to wrap all the logic for adding columns to views in order
 * to accommodate how the view queries have been coded.
 */

public class ViewQuerySaveModel {
    /**
     * Stays null when the constructor gets a null query, which makes save a no-op.
     */
    private IDominoDesignerProject _desProject     = null;

    /**
     * Pending columns that callers add through the list returned by getColumns.
     */
    private ArrayList              _newCols        = new ArrayList();

    /**
     * Stays null when either child element is missing, and in that case no design element can
     * match.
     */
    private String                 _viewQueryName  = null;

    private Element                _viewQueryNode  = null;

    private ILookup                _columnNames    = null;

    /**
     * Constructor requires the view query element for access of the appropriate
     * elements
     * 
     * @param query
     * @param project
     */
	public ViewQuerySaveModel(Element query, IDominoDesignerProject project) {
		// A null query returns at once, before the project is stored, so every field except the
		// column list stays null.
		if (query==null)
		{
			return;
		}
		_viewQueryNode = query;

		// Only direct children are searched. For example, <query><this.data><viewData
		// viewName="byDate"/></this.data></query> yields "byDate". An absent viewName attribute
		// yields the empty string under DOM rules, not null.
		NodeList nodes = DOMUtil.getChildElementsByTagNameNS(_viewQueryNode, FormModelUtil.getNamespaceUri(), "this.data");
		if (nodes!=null && nodes.getLength()>0)
		{
			Element node = (Element)nodes.item(0);
			if (node!=null)
			{
				NodeList nodes2 = DOMUtil.getChildElementsByTagNameNS(node, FormModelUtil.getNamespaceUri(), "viewData");
				
				if (nodes2!=null && nodes2.getLength()>0)
				{
					Element node2 = (Element)nodes2.item(0);
					if (node2!=null)
					{
						_viewQueryName = node2.getAttribute("viewName");
					}
				}
			}
		}
		
		_desProject = project;

	}

	
	/**
	 * Returns the live list itself, so columns added by the caller are the ones save consumes and
	 * later clears.
	 */
	public List getColumns()
	{
		return _newCols;
	}

    public void save(IProgressMonitor monitor) {
        // Without a project, or with no pending columns, nothing is looked up.
        if (_desProject != null && _newCols != null && _newCols.size() > 0) {

            IDesignElement[] views = null;
            try {
                views = _desProject.getDesignElements("metamodel.dataSource.viewQuery", null,
                        true, null);
            }
            catch (DesignerProjectException e) {

                e.printStackTrace();
            }
            finally {
                // Runs on success and on DesignerProjectException alike, so pending columns are
                // dropped even when the lookup fails.
                _newCols.clear();
            }
            // Reached with null after the exception above, and then the method ends.
            if (views == null) {
                return;
            }
            int length = views.length;
            for (int index = 0; index < length; index++) {

                IDesignElement element = views[index];
                // A null view name never matches, so every element is skipped.
                if (_viewQueryName == null || !_viewQueryName.equals(element.getName())) {
                    continue;

                }

            }

        }
    }

    /**
     * Sets the lookup for the available column names
     * 
     * @param lookup
     */
    public void setAvailableColumnNames(ILookup lookup) {
        _columnNames = lookup;
    }

    /**
     * Returns the lookup for the available column names
     */
    public ILookup getAvailableColumnNames() {
        return _columnNames;
    }
}
