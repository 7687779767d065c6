package com.ibm.xsp.model;

/**
 * Base of the data containers: a data source's bean id and the reference of the data it holds.
 */
public abstract class AbstractDataContainer implements DataContainer {

    private static final long serialVersionUID = 1L;

    private String _beanId;
    private String _id;

    public AbstractDataContainer() {
    }

    /**
     * Both values are kept as given, null included.
     */
    public AbstractDataContainer(String beanId, String id) {
        _beanId = beanId;
        _id = id;
    }

    public String getBeanId() {
        return _beanId;
    }

    public String getId() {
        return _id;
    }

    /** Nothing is held outside the container by default. */
    public void destroy() {
    }
}
