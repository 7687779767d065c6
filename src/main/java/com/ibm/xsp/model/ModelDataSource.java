package com.ibm.xsp.model;

import javax.faces.model.DataModel;

/**
 * Extends the DataSource interface for adding a way to retrieve the associated DataModel
 * object with a model based DataSource.
 * <p>
 * Code that needs to create a DataContext will call this
 * method for retrieving the model associated with a particular
 * datasource identified by a components varName or var.
 */
public interface ModelDataSource extends DataSource {

	/**
	 * Returns the model associated with this datasource.
	 */
	public DataModel getDataModel();
	
	
}
