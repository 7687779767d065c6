package com.ibm.xsp.pool;

import com.ibm.xsp.model.DataContainer;

import java.util.Map;

/**
 * DataSourcePool implements the persistence of a DataSource
 */
public interface DataSourcePool {

    /**
     * Content type under which every data source is stored in the persistence service.
     */
    public static final String DATASOURCE = "datasource"; // $NON-NLS-1$
    
    /**
     * Test if there is a DataSource with the id given 
     */
    boolean hasDataSource(String id);

    /**
     * removes a DataSource given its id 
     */
    void removeDataSource(String id);
    
    /**
     * given a data container and an ID the data is
     * loaded into the container.
     * 
     * @param id
     * @return DataContainer
     */
    DataContainer loadDataSource(String id,DataContainer container);

    /**
     * given a data container the data is serialized to a store depending on the
     * implementation of the pool. 
     * 
     * @param id
     * @param container
     */
    void saveDataSource(String id, DataContainer container);
    
    /**
     * Get the current transaction map
     */
    Map getTransactionMap();
}
