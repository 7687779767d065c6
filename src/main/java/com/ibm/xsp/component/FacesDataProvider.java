package com.ibm.xsp.component;

import com.ibm.xsp.model.DataContext;
import com.ibm.xsp.model.DataSource;
import java.util.List;

/**
 * A component that holds data sources and data contexts for its children.
 */
public interface FacesDataProvider {

    List<DataSource> getData();
    List<DataContext> getDataContexts();
    /**
     * Adds a data source that the component's children can use.
     */
    void addData(DataSource data);
    void addDataContext(DataContext context);
}
