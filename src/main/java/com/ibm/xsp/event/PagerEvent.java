package com.ibm.xsp.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * A click on a pager: the action (1 first, 2 previous, 3 next, 4 last, 5 go to page) and the page.
 */
public class PagerEvent extends FacesEvent {

    private static final long serialVersionUID = 1L;

    /**
     * One of 1 to 5 as listed in the class comment; the setter does not check the range.
     */
    private int _action;
    private int _page;

    public PagerEvent(UIComponent component) {
        super(component);
    }

    public int getAction() {
        return _action;
    }

    public void setAction(int action) {
        _action = action;
    }

    public int getPage() {
        return _page;
    }

    public void setPage(int page) {
        _page = page;
    }

    /**
     * No listener accepts this event, so broadcasting it invokes no FacesListener and
     * processListener stays empty.
     */
    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
    }
}
