package com.ibm.collaboration.realtime.orgtree.util;

import com.ibm.collaboration.realtime.orgtree.OrgNode;
import com.ibm.collaboration.realtime.orgtree.OrgNodeImpl;

/**
 * Utilities for creating and recognizing container org nodes.
 */
public class OrgTreeSvcUtil {
    public final static String CONTAINER_NODE_ID = "ContainerNode";
    public final static String DISPLAY_CONTAINER_NODE_ID_PREFIX="$dcn_";
    
    /**
     * @return an OrgTree node representing a "Display Container"
     * 
     * @param containerName name of the container, also used in the node id
     */
    public static OrgNode getDisplayContainerGroupNode(String containerName) {
        // The node id is the "$dcn_" prefix plus the name, so display containers with the same
        // name share an id.
        OrgNode node = new OrgNodeImpl(DISPLAY_CONTAINER_NODE_ID_PREFIX+containerName, 1, containerName);
        node.setAttribute("groupType","displayContainer");
        return node;
    }
    
    /**
     * @return an OrgTree node representing a "Container"
     * 
     */
    public static OrgNode getContainerGroupNode() {
        // Every container node created here has the same fixed id and name.
        OrgNode node = new OrgNodeImpl(CONTAINER_NODE_ID, 1, CONTAINER_NODE_ID);
        node.setAttribute("groupType","container");
        return node;
    }
    
    /**
     * @param orgNode node to check, may be null
     * @return true if the group type of this node is container
     */
    public static boolean isContainerGroupNode(OrgNode orgNode) {
        boolean isContainer = false;
        if ((null!=orgNode) &&
            "container".equals((String)orgNode.getAttribute("groupType")) ) {
            isContainer = true;
        }
        return isContainer;
    }
    
    /**
     * @param orgNode node to check, may be null
     * @return true if the group type of this node is display container
     */
    public static boolean isDisplayContainerGroupNode(OrgNode orgNode) {
        boolean isDisplayContainerGrp = false;
        if ((null!=orgNode) &&
            "displayContainer".equals((String)orgNode.getAttribute("groupType")) ) {
            isDisplayContainerGrp = true;
        }
        return isDisplayContainerGrp;
    }

}
