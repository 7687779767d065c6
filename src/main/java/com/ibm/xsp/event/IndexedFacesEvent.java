package com.ibm.xsp.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

/**
 * An event queued from inside a repeating component, with the row it was raised on: the component
 * goes back to that row before the event is broadcast to its real source.
 */
public class IndexedFacesEvent extends FacesEvent {

    private static final long serialVersionUID = 1L;

    private final FacesEvent _event;
    private final int _index;

    /**
     * event must not be null, because the phase methods call it. index is the row to return to
     * before broadcasting.
     */
    public IndexedFacesEvent(UIComponent component, FacesEvent event, int index) {
        super(component);
        _event = event;
        _index = index;
    }

    public FacesEvent getEvent() {
        return _event;
    }

    public int getIndex() {
        return _index;
    }

    /**
     * The wrapper reports the wrapped event's phase, so it is queued and broadcast in the same
     * phase. Setting the phase changes the wrapped event.
     */
    @Override
    public PhaseId getPhaseId() {
        return _event.getPhaseId();
    }

    @Override
    public void setPhaseId(PhaseId phaseId) {
        _event.setPhaseId(phaseId);
    }

    /**
     * No listener ever takes the wrapper itself; only the wrapped event reaches listeners.
     * processListener therefore must never be reached.
     */
    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
        throw new IllegalStateException();
    }
}
