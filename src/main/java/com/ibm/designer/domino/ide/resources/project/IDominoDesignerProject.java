package com.ibm.designer.domino.ide.resources.project;

import com.ibm.xsp.registry.FacesSharableRegistry;

import java.util.Map;

import com.ibm.designer.prj.resources.commons.ICommonDesignerProject;

/**
 * A page-designer project seen as an application database: its name, title and location, its
 * design properties (xsp.properties) and a store of objects that the editors share per project.
 */
public interface IDominoDesignerProject extends ICommonDesignerProject {

	/** Unique id of the project. */
	String getId();

	/** The server that holds the database; empty for a local one. */
	String getServerName();

	/**
	 * Matched case-insensitively by NsfUtil.getDominoProject.
	 */
	String getDatabaseName();

	String getDatabaseTitle();

	/** Path of the database on its server (for a local one, the project location). */
	String getNsfPath();

	/** The URI string of the project's file store. */
	String getProjectEfsPath();

	/** The design properties of the application (WebContent/WEB-INF/xsp.properties), or null. */
	Map<String, String> getXspDesignProperties();

	/** True while the first build after loading the project should not treat everything as changed. */
	boolean isIgnoreInitialDelta();

	/**
	 * Null when nothing is stored under the name.
	 */
	Object getProperty(String name);

	/**
	 * In DominoDesignerProject, a null value removes the name.
	 */
	void setProperty(String name, Object value);

	/** The control registry the project's pages are designed against. */
	FacesSharableRegistry getFacesRegistry();
}
