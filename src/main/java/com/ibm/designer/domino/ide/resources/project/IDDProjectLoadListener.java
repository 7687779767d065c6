package com.ibm.designer.domino.ide.resources.project;

/**
 * Told of the phases of loading a designer project (design elements read, project initialised).
 */
public interface IDDProjectLoadListener {

	/**
	 * Each method receives the project whose loading reached that phase.
	 */
	void notifyPhase1LoadCompleted(IDominoDesignerProject project);

	void notifyPhase2LoadCompleted(IDominoDesignerProject project);

	void notifyProjectInitialized(IDominoDesignerProject project);
}
