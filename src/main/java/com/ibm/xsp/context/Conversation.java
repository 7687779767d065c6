package com.ibm.xsp.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Conversation.
 * <p>
 * This class is where the conversation scope variables are
 * being stored. 
 * </p>
 */
public class Conversation implements Serializable {
    
    /**
     * id and map stay null when the no-argument constructor is used.
     */
    private String id; 
    private HashMap<String,Object> map;
    
    public Conversation() {    
    }
    
    public Conversation(String id) {
        this.id = id; 
        this.map = new HashMap<String,Object>(); 
    }
    
    
    /**
     * Get the conversation id.
     */
    public String getId() {
        return id;
    }
    
    /**
     * Get the conversation scoped map.
     */
    public Map<String,Object> getConversationMap() {
        // Returns the live map, so callers' changes are stored in the conversation.
        return map;
    }
}
