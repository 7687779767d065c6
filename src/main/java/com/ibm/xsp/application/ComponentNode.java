/*
 * Captures a component tree as plain serializable data and later builds a fresh tree from it. The
 * constructor walks the live component recursively. For each non-transient component it keeps the
 * class name, the id, the children in order and the facets by name. Transient children and facets
 * are dropped together with their subtrees. restore picks a class loader from the faces context,
 * restoreInstance creates each component through its no-argument constructor, and restoreTree
 * attaches the new components and recurses. The rebuilt tree therefore has the same shape and ids,
 * but no other component state.
 */
package com.ibm.xsp.application;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.core.ResourceHandler;
import com.ibm.xsp.util.ClassLoaderUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

/**
 * This class holds a tree of components. It stores the class name and the id of each
 * non transient component, together with its children and facets, so that the tree can
 * be rebuilt later.
 * 
 * WARNING: THIS CLASS IS SERIALIZABLE  
 */
public class ComponentNode implements IComponentNode,Serializable {
    
	private static final long serialVersionUID = -96320621689575851L;
	
	// --- Attributes ---
    
    private String _id = null;
    
    private String _className = null;
    
    private List<ComponentNode> _kids = null;
    
    private Map<String,ComponentNode> _facets = null;


    // --- Contruction ---

    protected ComponentNode(UIComponent comp) {
        // A null component is rejected here at once, before any method is called on it.
        if (comp==null) {
            throw new NullPointerException();
        }
        // If it is a transient component, we ensure that it fails. The caller should have avoided this 
        if (comp.isTransient()) {
            String m = StringUtil.format(
                    ResourceHandler.getString("ComponentNode.Componentid0oftype1ismarkedastran"),//$NON-NLS-1$
                    new Object[]{comp.getId()+"",comp.getClass().getName()}); //$NON-NLS-1$
            throw new IllegalArgumentException(m);
        }
        
        // Store the immediate attributes
        _className = comp.getClass().getName();
        _id = comp.getId();
        
        // Store the kids
        if(comp.getChildCount() > 0){
            List children = comp.getChildren();
            if (children!=null && children.size()>0) {
                int size = children.size();
                for(int i = 0; i < size; ++i){
                    UIComponent kid = (UIComponent) children.get(i);
                    // Transient children are not stored
                    if(!kid.isTransient()) {
                        this.storeChild(new ComponentNode(kid),size);
                    }
                }
            }
        }
        
        // Store the facets
        if(comp.getFacetCount() > 0){
            Map facets= comp.getFacets();
            if (facets!=null && facets.size()>0) {
                int size=facets.size();
                Set<String> keys=facets.keySet();
                // Facets are held in a HashMap keyed by name, so their order is not kept, only the
                // pairing of each name with its node.
                for (String key: keys) {
                    String facetName= key.toString();
                    UIComponent fac= (UIComponent)facets.get(facetName);
                    if(!fac.isTransient()) {
                        this.storeFacet(facetName,new ComponentNode(fac),size);
                    }
                }
            }
         }
    }
    
    /**
     * The list is created lazily, so a node with no kept children leaves _kids null. count is only
     * the initial capacity and includes transient siblings: for example, 3 children with 1
     * transient allocate room for 3 and store 2.
     */
    private void storeChild(ComponentNode kid, int count){
        if(this._kids == null){
            this._kids = new ArrayList<ComponentNode>(count);
        }
        this._kids.add(kid);
    }
    
    private void storeFacet(String facetName, ComponentNode node, int count){
        if(this._facets == null){
            this._facets = new HashMap<String,ComponentNode>(count);
        }
        this._facets.put(facetName, node);
    }
    
    
    // --- Restoration ---

    protected UIComponent restoreInstance(ClassLoader cl) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        UIComponent comp;
        // The class must be loadable through cl and have an accessible no-argument constructor.
        // Otherwise ClassNotFoundException, InstantiationException or IllegalAccessException
        // propagates out to the caller of restore.
        Class<?> compClass = cl.loadClass(this._className);
        Object compObj = compClass.newInstance();
        comp = (UIComponent)compObj;
        // A null id is left unset, so the component keeps whatever id its own constructor gave it.
        if(this._id != null){
            comp.setId(this._id);
        }
        return comp;
    }
    
    protected void restoreTree(ClassLoader cl, UIComponent comp) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        if(this._kids != null){
            // Children are appended in their stored order, so the rebuilt child list matches the
            // original with transient entries removed. Each child is attached to comp before its
            // own subtree is rebuilt.
            for(int i = 0; i < this._kids.size(); ++i){
                ComponentNode childNode = this._kids.get(i);
                UIComponent child = childNode.restoreInstance(cl);
                comp.getChildren().add(child);
                childNode.restoreTree(cl, child);
            }
        }
        if(this._facets != null){
            Set<String> keys= _facets.keySet();
            for (String key: keys) {
                String name= key.toString();
                ComponentNode facetNode = this._facets.get(name);
                UIComponent facet = facetNode.restoreInstance(cl);
                comp.getFacets().put(name, facet);
                facetNode.restoreTree(cl, facet);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.xsp.application.IComponentNode#restore(javax.faces.context.FacesContext)
     */
    public UIComponent restore(FacesContext context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The loader is resolved once here and passed down, so every node in the tree loads its
        // class through the same loader.
        ClassLoader cl = ClassLoaderUtil.getContextClassLoader(context, ComponentNode.class);
        
        UIComponent root = this.restoreInstance(cl);
        this.restoreTree(cl, root);
        return root;
    }
}
