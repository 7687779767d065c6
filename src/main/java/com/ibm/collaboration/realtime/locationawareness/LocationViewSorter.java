/*
 * Orders LocProfileConfig rows in a JFace viewer by one of four keys chosen with the TYPE_
 * constants: personal location name, city-state-country text, subnet, or MAC address. compare
 * takes the key string from both rows and passes the pair to the collator from OSUtils. When the
 * order is SWT.UP it swaps the two arguments to reverse the result. setType and flipSortOrder can
 * change the key or the direction between sorts.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

public class LocationViewSorter extends ViewerSorter {
    public static final int TYPE_NAME = 1;

    public static final int TYPE_LOCATION = 2;

    public static final int TYPE_IP = 3;

    public static final int TYPE_MAC = 4;

    /**
     * The constructor always replaces this SWT.DOWN default with its own argument.
     */
    private int order = SWT.DOWN;

    private int type;

    public LocationViewSorter(int type, int order) {
        this.type = type;
        this.order = order;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

    public void setSortOrder(int order) {
        this.order = order;
    }

    public int getSortOrder() {
        return this.order;
    }

    public void flipSortOrder() {
        // Any value other than SWT.UP, including SWT.DOWN, becomes SWT.UP.
        this.order = (this.order == SWT.UP) ? SWT.DOWN : SWT.UP;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(Viewer viewer, Object e1, Object e2) {
        String value1 = "";
        String value2 = "";
        // Both elements must be LocProfileConfig, or the cast throws ClassCastException.
        LocProfileConfig p1 = (LocProfileConfig) e1;
        LocProfileConfig p2 = (LocProfileConfig) e2;

        switch (type) {
        case TYPE_NAME: {
            value1 = p1.getPersonal_loc();
            value2 = p2.getPersonal_loc();
        }
            break;        
        case TYPE_LOCATION: {
                // The parts are joined with single spaces, so rows sort by city first, then by
                // state, then by country.
                value1 = p1.getCity() + " " + p1.getState() + " " + p1.getCountry();
                value2 = p2.getCity() + " " + p2.getState() + " " + p2.getCountry();
        }
            break;        
        case TYPE_IP: {
        	// A missing subnet is replaced with the LocationAwarenessPlugIn_197 message, so the
        	// collator never receives null here and all such rows sort together.
        	if(p1.getSubnet() != null )
                value1 = p1.getSubnet();
            else
                value1 = Messages.LocationAwarenessPlugIn_197;
        	if(p2.getSubnet() != null)
                value2 = p2.getSubnet();
            else
                value2 = Messages.LocationAwarenessPlugIn_197;
        }
            break;

        case TYPE_MAC: {
        	if (p1.getMacAddr() != null)
     		   value1 = p1.getMacAddr();
     		else
     		   value1 = Messages.LocationAwarenessPlugIn_197;
     		
     		if (p2.getMacAddr() != null) 
     		   value2 = p2.getMacAddr();
     		else
     		   value2 = Messages.LocationAwarenessPlugIn_197;
        }
            break;
        default:
            // An unknown type reports every pair as equal.
            return 0;

        }

        // Comparing value2 to value1 gives a descending result for SWT.UP; any other order sorts
        // ascending.
        if (order == SWT.UP) {
            return OSUtils.getCollator().compare(value2, value1);
        }

        return OSUtils.getCollator().compare(value1, value2);
    }

}
