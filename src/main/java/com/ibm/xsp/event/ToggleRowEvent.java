/*
 * Carries an expand or collapse request for one category row: the source component, the row
 * position string, the direction flag and a client id, each filled in through its setter after
 * construction.
 */
package com.ibm.xsp.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * A click that expands or collapses a category row of a view: the row position ("2.1") and the
 * direction.
 */
public class ToggleRowEvent extends FacesEvent {

    private static final long serialVersionUID = 1L;

    private String _position;
    private boolean _expand;
    private String _clientId;

    public ToggleRowEvent(UIComponent component) {
        super(component);
    }

    public String getPosition() {
        return _position;
    }

    public void setPosition(String position) {
        _position = position;
    }

    public boolean isExpand() {
        return _expand;
    }

    public void setExpand(boolean expand) {
        _expand = expand;
    }

    public String getClientID() {
        return _clientId;
    }

    public void setClientID(String clientId) {
        _clientId = clientId;
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        // Returning false means the standard broadcast calls none of the listeners added to the
        // source for this event.
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
    }
}
