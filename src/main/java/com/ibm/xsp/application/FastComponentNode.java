/*
 * Holds a view root for state saving, either as the live tree in memory or written out as a
 * compact binary stream. restore hands back the same root object it holds, not a copy. When
 * externalized, each component is written as a short class id followed by its children and facets,
 * recursively. Class names never enter the stream, only ids from a static map shared by every
 * instance, so a stream can only be read back where that map has assigned the same ids.
 * readExternal reverses the walk and instantiates each class through its no-argument constructor.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.ClassLoaderUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public final class FastComponentNode implements IComponentNode, Externalizable {
    
	/**
	 * Set by the view constructor or by readExternal, and written out as is by writeExternal.
	 */
	private UIViewRoot root;
    
    /**
     * Public no-argument constructor required by Externalizable, after which readExternal fills
     * root.
     */
    public FastComponentNode() {
    }
    
    public FastComponentNode(UIViewRoot root) {
        // If it is a transient component, we ensure that it fails. The caller should have avoided this 
        if (root.isTransient()) {
            String m = StringUtil.format(
                    ResourceHandler.getString("ComponentNode.Componentid0oftype1ismarkedastran"),//$NON-NLS-1$
                    new Object[]{root.getId()+"",root.getClass().getName()}); //$NON-NLS-1$
            throw new IllegalArgumentException(m);
        }
        this.root = root;
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.application.IComponentNode#restore(javax.faces.context.FacesContext)
     */
    public final UIComponent restore(FacesContext context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
    	// Returns the stored instance itself, so all callers share the same tree and may change
    	// it.
    	return root;
    }

    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        writeComponent(out,root);
    }
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        try {
            ClassLoader classloader;
            // A stream from the state manager supplies its own class loader; any other stream
            // falls back to the context loader for this class.
            if(in instanceof AbstractSerializingStateManager.FastObjectInputStream) {
                classloader = ((AbstractSerializingStateManager.FastObjectInputStream)in).getClassLoader();                
            } else {
                classloader = ClassLoaderUtil.getContextClassLoader(this.getClass());
            }
            root = (UIViewRoot)readComponent(classloader, in);
        } catch(InstantiationException ex) {
            IOException io = new IOException();
            io.initCause(ex);
            throw io;
        } catch(IllegalAccessException ex) {
            IOException io = new IOException();
            io.initCause(ex);
            throw io;
        }
    }
    

    // ==========================================================================================
    // Optimized length (need to be a prime number)
    // ==========================================================================================
    private static final int MAP_LENGTH = 211;
    
    
    // ==========================================================================================
    // Map between the class names and their integer IDs
    // ==========================================================================================

    private static final class IDMapEntry {
        /**
         * Next entry in the same hash bucket chain.
         */
        private IDMapEntry next;
        /**
         * The class name's hash code, compared before equals as a cheap filter.
         */
        private long hashCode;
        private int id;
        private String className;
        IDMapEntry(IDMapEntry next, long hashCode, int id, String className) {
            this.next = next;
            this.hashCode = hashCode;
            this.id = id;
            this.className = className;
        }
    }
    private static final class IDMap {
        private int count;
        /**
         * entriesArray finds entries by id when decoding, while entriesMap buckets them by hash
         * when encoding.
         */
        private IDMapEntry[] entriesArray;
        private IDMapEntry[] entriesMap;
        IDMap() {
            this.entriesArray = new IDMapEntry[128];
            this.entriesMap = new IDMapEntry[MAP_LENGTH]; 
        }
        int getId(String className) {
            long hash = (className.hashCode());
            // Masking the sign bit keeps the index non-negative. For example, a hash code of -1
            // becomes 2147483647, which lands in bucket 130.
            int hashIndex = (int)(hash&0x7FFFFFFF) % MAP_LENGTH;
            IDMapEntry e = entriesMap[hashIndex];
            while(e!=null) {
                if(e.hashCode==hash) {
                    if(e.className.equals(className)) {
                        return e.id;
                    }
                }
                e = e.next;
            }
            return -1;
        }
        String getClassName(int id) {
            // The id must have been assigned by addId in this map.
            return entriesArray[id].className;
        }
        /**
         * Does not check for an existing entry. writeComponent calls it only after a second
         * lookup, made under the map's lock, finds none.
         */
        int addId(String className) {
            long hash = (className.hashCode());
            int hashIndex = (int)(hash&0x7FFFFFFF) % MAP_LENGTH;
            // Grows by 64 slots when full: for example, adding the 129th class turns 128 slots
            // into 192.
            if(entriesArray.length==count) {
                IDMapEntry t[] = new IDMapEntry[count+64];
                System.arraycopy(entriesArray,0,t,0,count);
                entriesArray = t;
            }
            // A new entry goes to the front of its bucket chain and takes the next sequential id,
            // so ids run 0, 1, 2 in order of first use.
            IDMapEntry e = new IDMapEntry(entriesMap[hashIndex],hash,count,className);
            entriesArray[count++] = e;
            entriesMap[hashIndex] = e;
            return e.id;
        }
    }
    private static IDMap classIdMap = new IDMap();
    
    private static void writeComponent(ObjectOutput os, UIComponent comp) throws IOException {
        if(comp.isTransient()) {
            // A transient component is written as id -1 alone, with no counts or subtree, and the
            // reader skips it the same way.
            os.writeShort(-1);
            return;
        }
        // Class to id
        String className = comp.getClass().getName();
        int classId = classIdMap.getId(className);
        if(classId<0) {
            // The first lookup runs without a lock. The check is repeated inside the lock so two
            // threads writing the same new class do not register it twice.
            synchronized(classIdMap) {
                classId = classIdMap.getId(className);
                if(classId<0) {
                    classId = classIdMap.addId(className);
                }
            }
        }
        // Write class id
        os.writeShort(classId);

        // Write the children
        int childCount = comp.getChildCount();
        // The count includes transient children, since each one is still written as its -1 marker.
        os.writeShort(childCount);
        if(childCount>0) {
            List c = comp.getChildren();
            for(int i=0; i<childCount; i++) {
                writeComponent(os,(UIComponent)c.get(i));
            }
        }
        
        // Write the facets
        int count = comp.getFacetCount();
        os.writeShort(count);
        if(count>0) {
            Set<Map.Entry<String,UIComponent>> entries = TypedUtil.getFacets(comp).entrySet();
            for(Map.Entry<String,UIComponent> e : entries) {
                // Each facet is written as its name followed by the component record.
                os.writeUTF(e.getKey());
                writeComponent(os,e.getValue());
            }
        }
    }
    public UIComponent readComponent(ClassLoader loader, ObjectInput is) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Returns null when the first record is a transient marker, and nothing more is read.
        UIComponent depth1Comp = readComponentInstance(loader,is);
        if(depth1Comp!=null) {
            readComponentTree(loader,is,depth1Comp);
        }
        return depth1Comp;
    }
    
    private UIComponent readComponentInstance(ClassLoader loader, ObjectInput is) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {
        int id = is.readShort(); 
        if(id<0) {
            return null;
        }
        String className = classIdMap.getClassName(id);
        // Only the id is in the stream, so the class name comes from the shared static map.
        return (UIComponent)loader.loadClass(className).newInstance();
    }
    private void readComponentTree(ClassLoader loader, ObjectInput is, UIComponent comp) throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException {

        // Counts are read in the same order writeComponent writes them: child count, children,
        // then facet count and facets.
        short childCount = is.readShort();
        if(childCount>0) {
            for(int i=0; i<childCount; i++) {
                UIComponent child = readComponentInstance(loader,is);
                if(child!=null) {
                    comp.getChildren().add(child);
                    readComponentTree(loader,is,child);
                }
            }
        }
        short facetCount = is.readShort();
        if(facetCount>0) {
            for(int i=0; i<facetCount; i++) {
                String facetName = is.readUTF();
                UIComponent child = readComponentInstance(loader,is);
                // A facet written as a transient marker has its name consumed but is not added.
                if(child!=null) {
                    comp.getFacets().put(facetName, child);
                    readComponentTree(loader,is,child);
                }
            }
        }
    }
}
