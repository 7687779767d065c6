package com.ibm.rcp.ca.utils.internal.caapi.model.impl;

import com.ibm.rcp.ca.utils.internal.caapi.model.IWire;
import com.ibm.rcp.ca.utils.internal.caapi.model.ListenerBase;

import java.util.logging.Logger;

/**
 *  Implementation for the IWire object
 *
 */
public class Wire extends ListenerBase implements IWire {
    /***************************************************************************
     * Static Initialization Objects
     **************************************************************************/
    /**
     * this is the default Logger for this class
     */
    private static Logger logger = Logger.getLogger(Wire.class.getPackage()
            .getName());

    /***************************************************************************
     * Member Variables
     **************************************************************************/
    /**
     * This is the classname of this class
     */
    private static final String CLAZZ = Wire.class.getName();

    /**
     * Id representing this connection
     */
    private String id;

    /**
     * Id of the business object which houses this wire
     */
    private String objectId;

    /**
     * Unique id for this wire (Unique across all wires in this object)
     */
    private String ordinal;

    /**
     * Id of the param which is the source of this wire
     */
    private String sourceId;

    /**
     * The datamap connection property on the caapi params side
     */
    private String property;

    /**
     * Id of the param which is the sink of this wire
     */
    private String targetId;

    /**
     * The datamap connection action type on the xml/portal side
     */
    private String action;

    /**
     * The datamap connections parameter on the xml/portal side
     */
    private String param;

    /**
     * Delete Flag
     */
    private boolean isDeleted;

    /**
     * Modified Flag
     */
    private boolean isModified;

    /***************************************************************************
     * Public Functions
     **************************************************************************/
    /**
     * this is the constructor of this class
     * 
     * @param id
     *            The UUID for this connection
     * @param objectId
     *            The UUID for the object to which this connection belongs
     * @param ordinal
     *            The Unique ID for this connection accros all wires in this
     *            object
     * @param sourceId
     *            The UUID for the Source IParam on this connection
     * @param property
     *            The Caapi property reference id for this connection
     * @param targetId
     *            The UUID for the Target IParam on this connection
     * @param action
     *            The Action reference id for this connection
     * @param param
     *            The Param reference id for this connection
     */
    public Wire(String id, String objectId, String ordinal, String sourceId,
            String property, String targetId, String action, String param) {
        // This constructor sets every field directly, without raising the modified flag.
        logger
                .entering(CLAZZ, "Wire", new Object[] { id, objectId, ordinal,
                        sourceId, property, targetId, action, param });
        this.id = id;
        this.objectId = objectId;
        this.ordinal = ordinal;
        this.sourceId = sourceId;
        this.property = property;
        this.targetId = targetId;
        this.action = action;
        this.param = param;
        logger.exiting(CLAZZ, "Wire");
    }

    /**
     * this is the constructor of this class
     * 
     * @param id
     *            The UUID for this connection
     * @param ordinal
     *            The Unique ID for this connection accros all wires in this
     *            object
     */
    public Wire(String id, String ordinal) {
        // Only id and ordinal are set; the other reference fields stay null until a setter is
        // called.
        logger.entering(CLAZZ, "Wire", new Object[] { id, ordinal });
        this.id = id;
        this.ordinal = ordinal;
        logger.exiting(CLAZZ, "Wire");
    }

    /**
     * @see IWire#getAction()
     */
    public String getAction() {
        // The getters log only an exit record, with no entry record.
        logger.exiting(CLAZZ, "getAction", action);
        return this.action;
    }

    /**
     * @see IWire#getId()
     */
    public String getId() {
        logger.exiting(CLAZZ, "getId", id);
        return this.id;
    }

    /**
     * @see IWire#getObjectId()
     */
    public String getObjectId() {
        logger.exiting(CLAZZ, "getObjectId", objectId);
        return this.objectId;
    }

    /**
     * @see IWire#getOrdinal()
     */
    public String getOrdinal() {
        logger.exiting(CLAZZ, "getOrdinal", ordinal);
        return this.ordinal;
    }

    /**
     * @see IWire#getSourceId()
     */
    public String getSourceId() {
        logger.exiting(CLAZZ, "getSourceId", sourceId);
        return this.sourceId;
    }

    /**
     * @see IWire#getTargetId()
     */
    public String getTargetId() {
        logger.exiting(CLAZZ, "getTargetId", targetId);
        return this.targetId;
    }

    /**
     * @see IWire#getProperty()
     */
    public String getProperty() {
        logger.exiting(CLAZZ, "getProperty", property);
        return this.property;
    }

    /**
     * @see IWire#getParam()
     */
    public String getParam() {
        logger.exiting(CLAZZ, "getParam", param);
        return this.param;
    }

    /**
     * @see IWire#setAction(String)
     */
    public void setAction(String action) {
        logger.entering(CLAZZ, "setAction", new Object[] { action });
        // Every setter marks the wire as modified, even when the new value equals the old one.
        this.isModified = true;
        this.action = action;
        logger.exiting(CLAZZ, "setAction");
    }

    /**
     * @see IWire#setId(String)
     */
    public void setId(String id) {
        logger.entering(CLAZZ, "setId", new Object[] { id });
        this.isModified = true;
        this.id = id;
        logger.exiting(CLAZZ, "setId");
    }

    /**
     * @see IWire#setObjectId(String)
     */
    public void setObjectId(String id) {
        logger.entering(CLAZZ, "setObjectId", new Object[] { id });
        this.isModified = true;
        this.objectId = id;
        logger.exiting(CLAZZ, "setObjectId");
    }

    /**
     * @see IWire#setOrdinal(String)
     */
    public void setOrdinal(String ordinal) {
        logger.entering(CLAZZ, "setOrdinal", new Object[] { ordinal });
        this.isModified = true;
        this.ordinal = ordinal;
        logger.exiting(CLAZZ, "setOrdinal");
    }

    /**
     * @see IWire#setSourceId(String)
     */
    public void setSourceId(String id) {
        logger.entering(CLAZZ, "setSourceId", new Object[] { id });
        this.isModified = true;
        this.sourceId = id;
        logger.exiting(CLAZZ, "setSourceId");
    }

    /**
     * @see IWire#setTargetId(String)
     */
    public void setTargetId(String id) {
        logger.entering(CLAZZ, "setTargetId", new Object[] { id });
        this.isModified = true;
        this.targetId = id;
        logger.exiting(CLAZZ, "setTargetId");
    }

    /**
     * @see IWire#setProperty(String)
     */
    public void setProperty(String property) {
        logger.entering(CLAZZ, "setProperty", new Object[] { property });
        this.isModified = true;
        this.property = property;
        logger.exiting(CLAZZ, "setProperty");
    }

    /**
     * @see IWire#setParam(String)
     */
    public void setParam(String param) {
        logger.entering(CLAZZ, "setParam", new Object[] { param });
        this.isModified = true;
        this.param = param;
        logger.exiting(CLAZZ, "setParam");
    }

    /**
     * This functions prints out the property and action of this object
     * 
     * @return String this wire in a string
     */
    @Override
    public String toString() {
        // Unset fields print as "null", so a wire built with the short constructor shows "null ->
        // null".
        String rVal = property + " -> " + action;
        logger.exiting(CLAZZ, "toString", rVal);
        return rVal;
    }

    /**
     * sets the delete flag
     * 
     * @param flag
     *            boolean: the value to set the delete flag to
     */
    protected void setDeletedFlag(boolean flag) {
        logger.entering(CLAZZ, "setDeletedFlag", new Object[] { flag });
        // The deleted flag is separate from the modified flag, and setting it does not touch
        // isModified.
        this.isDeleted = flag;
        logger.exiting(CLAZZ, "setDeletedFlag");
    }

    /**
     * @return boolean: if this object is deleted or not
     */
    public boolean isDeleted() {
        logger.exiting(CLAZZ, "isDeleted", isDeleted);
        return isDeleted;
    }

    /**
     * @return boolean: if this object is modified or not
     */
    public boolean isModified() {
        logger.exiting(CLAZZ, "isModified", isModified);
        return isModified;
    }
}
