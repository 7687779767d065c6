package com.ibm.designer.domino.scripting.swt.script;

import com.ibm.commons.swt.SWTLayoutUtils;

import java.util.HashSet;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

/**
 * Composite with a one-column layout that builds its controls lazily through createControls and
 * relays update events to its children.
 */
public abstract class GridAdapter extends Composite {
    /**
     * Custom SWT event type used only to ask child controls to refresh their values.
     */
    private static final int UPDATE_CONTROL_VALUES = 99999;

    private HashSet notifyFilters = null;

    private boolean created = false;

    private AccessibleAdapter accAdapter = new AccessibleAdapter() {
        //Returns the tooltip text
        public void getHelp(AccessibleEvent e) {
            e.result = GridAdapter.this.getToolTipText();

        }
        /*
         * Returns the accessibility description of this composite
         */
        public void getDescription(AccessibleEvent e) {
            e.result = GridAdapter.this.getAccDescription();
        }

        /* 
         * Returns the text of a label placed before this composite in its parent
         */
        @Override
		public void getName(AccessibleEvent e) {
        	
        	// if there is no parent then just return
        	if(GridAdapter.this.getParent()==null) return;
 	   
        	//get Children of the Composite
            Control[] children = GridAdapter.this.getParent().getChildren();
 		   
            boolean found=false;
            int idx;
            //get the index of this current composite among its siblings
            for ( idx=0; idx < children.length; idx++ ){
                if ( children[idx] == GridAdapter.this ){
                    found=true;
                    break;
                }
            }
 		   
            if ( found ){
            	//Walks back through the preceding siblings
                for(int i=idx;i >= 0; i--){
                	//If the current control at i is a label, use its text
                    if(children[i] instanceof Label){
                        e.result = ((Label)(children[i])).getText();
                        break;
                    }
                }
            }
        }
    };

    /**
     * @param parent
     * @param style
     */
    public GridAdapter(Composite parent, int style) {
        this(parent, style, (GridData) null);
    }

    /*
     * @param parent
     * @param style
     * @param layoutData
     */
    public GridAdapter(Composite parent, int style, GridData layoutData) {
        super(parent, style);
        this.setLayout(SWTLayoutUtils.createLayoutDefaultSpacing(1));
        // Without explicit layout data the composite spans every column of a parent grid.
        if (layoutData == null) {
            /* default is to span all columns of the parent grid */
            inheritLayoutData(parent);
        } else {
            this.setLayoutData(layoutData);
        }
        // Children do not exist yet in most subclasses, so this call usually finds none;
        // createControls repeats it after building them.
        initAccessible();
    }

    /* 
     * Adds the AccessibleListener to all child controls.
     */
    private void initAccessible() {
        Control[] children = this.getChildren();
        for ( int idx=0; idx < children.length; idx++ ){
            children[idx].getAccessible().addAccessibleListener(accAdapter);
        }
    }

    /**
     * returns Accessibility description overridable
     * @return description 
     */
    protected String getAccDescription() {
        return null;
    }
    
    /**
     * removes margin height and width from GridLayout if applicable
     */
    protected void removeMargins() {
        if( this.getLayout() instanceof GridLayout ) {
            ((GridLayout)this.getLayout()).marginHeight = 0;
            ((GridLayout)this.getLayout()).marginWidth = 0;
        }
    }
    
    /**
     * @param parent
     * @param style
     * @param horizontalAlignment
     */
    public GridAdapter(Composite parent, int style, int horizontalAlignment) {
        this(parent, style, new GridData(horizontalAlignment));
    }

    /**
     * A null parent means this composite's own parent; a parent without GridLayout leaves layout
     * data untouched and returns null.
     */
    protected GridData inheritLayoutData(Composite parent) {
        if (parent == null)
            parent = this.getParent();
        if (parent.getLayout() instanceof GridLayout) {
            GridData gd;
            // Existing GridData is reused so only the span changes and other settings survive.
            if (this.getLayoutData() instanceof GridData)
                gd = (GridData) this.getLayoutData();
            else
                gd = new GridData();
            gd.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
            this.setLayoutData(gd);
            return gd;
        }
        return null;
    }

    /**
     * Builds the controls only once; returns true on that first call and false afterwards.
     */
    public boolean createControls() {
        if (created == false) {
            createGroupArea();
            // Forwards each update event to every direct child, which may forward it on down the
            // tree.
            addListener(UPDATE_CONTROL_VALUES, new Listener() {
                /*
                 * (non-Javadoc)
                 * 
                 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
                 */
                public void handleEvent(Event event) {
                    Control[] children = GridAdapter.this.getChildren();
                    for ( int idx=0; idx < children.length; idx++ ){
                        children[idx].notifyListeners(UPDATE_CONTROL_VALUES, new Event());
                    }
                }
            });
            initAccessible();
            created = true;
            return true;
        }
        return false;
    }

    protected abstract void createGroupArea();

    public boolean isCreated() {
        return created;
    }

    public void updateContents() {
    }

    public void applyProperties() {
    }
    
    /**
     * Update all the children controls.
     */
    protected void FireUpdateChildrenEvent(Composite fncParent) {
        // Update Events
        if (notifyFilters == null) {
            notifyFilters = new HashSet();
        }
        Control[] c = (fncParent).getChildren();
        for ( int idx=0; idx < c.length; idx++ ){
            /* Skip controls that are already being notified */
            if (notifyFilters.contains(c[idx]))
                continue;

            notifyFilters.add(c[idx]);
            c[idx].notifyListeners(UPDATE_CONTROL_VALUES, new Event());
            // Removal after notifying lets the same control be updated again on the next call.
            notifyFilters.remove(c[idx]);

        }
    }

    /**
     * Update all the children controls.
     */
    protected void FireUpdateChildrenEvent() {
       FireUpdateChildrenEvent(this);
        
    }
    
    /**
     * Add update event listener
     * @param element
     * @param listener
     */
    public void addUpdateEventListener(Control element, Listener listener){
        element.addListener(UPDATE_CONTROL_VALUES, listener);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.widgets.Control#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Children are set explicitly because disabling a composite alone does not change their
        // own enabled state.
        super.setEnabled(enabled);
        Control[] t = getChildren();
        for ( int idx=0; idx < t.length; idx++ ){
            t[idx].setEnabled(enabled);
        }
    }
    
    /**
     * Walks up from this control, itself included, and returns the first of the given class, or
     * null if none matches.
     */
    protected Control getParentOfClass(Class clazz) {
        Control cp = this;
        while (cp != null && !(clazz.isAssignableFrom(cp.getClass()))) {
            cp = cp.getParent();
        }
        return cp;
    }

    
    protected String safeValue(String s) {
        return (s != null) ? s : ""; //$NON-NLS-1$
    }
}
