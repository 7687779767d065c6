package com.ibm.designer.domino.xsp.commands;

import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.etools.xve.editor.commands.AbstractSelectionCommand;
import com.ibm.xsp.registry.FacesRegistry;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.Range;

/**
 * A selection command that delegates execution to executeCommand()
 */
public abstract class DefaultCommand extends AbstractSelectionCommand {
	
	
	/**
	 * This is never assigned, so the no-argument constructor always passes a null label.
	 */
	private static String DEFAULT_LABEL = null;
	
	private DesignerProject _project;

	public DefaultCommand(String label) {
		super(label);
	}

	public DefaultCommand() {
		super(DEFAULT_LABEL);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.etools.xve.editor.commands.AbstractSelectionCommand#doExecute(org.w3c.dom.ranges.Range)
	 */
	protected void doExecute(Range range) {
		// Both the range and the node list versions ignore their argument; subclasses work from
		// the command state.
		executeCommand();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.etools.xve.editor.commands.AbstractSelectionCommand#doExecute(org.w3c.dom.NodeList)
	 */
	protected void doExecute(NodeList list) {
		executeCommand();
	}
	
	/**
	 * Subclasses should implement
	 */
	protected abstract void executeCommand();
	
	/**
	 * Sets the range to the start of the node passed in.
	 * @param nodeToSet
	 */
	protected void setNode(Node nodeToSet) {
        Range newRange = createRange(nodeToSet);
        // Start and end are both set to offset 0, so the range is collapsed at the start of the
        // node.
        newRange.setStart(nodeToSet, 0);
        newRange.setEnd(nodeToSet, 0);
        setRange(newRange);
	}
	
	/**
	 * Sets the Designer Project
	 * @param designerProject
	 */
	public void setDesignerProject(DesignerProject designerProject) {
		_project = designerProject;
	}
	
	/**
	 * Get the Designer Project
	 * @return
	 */
	public DesignerProject getDesignerProject() {
		return _project;
	}
	
	/**
	 * Get the design time loaded facesRegistry instance.
	 * @return
	 */
	public FacesRegistry getFacesRegistry() {
		// Throws if setDesignerProject has not been called with a project.
		return _project.getFacesRegistry();
	}
}
