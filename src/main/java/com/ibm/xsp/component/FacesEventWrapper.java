package com.ibm.xsp.component;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

/**
 * An event queued through a container (such as a data panel) so that the container can put its
 * data in scope while the event is delivered to the component that raised it.
 */
public class FacesEventWrapper extends FacesEvent {

    private static final long serialVersionUID = 1L;

    private final FacesEvent event;

    /**
     * The container is the event source, so it receives the broadcast and can put its data in
     * scope before the wrapped event runs.
     */
    public FacesEventWrapper(UIComponent container, FacesEvent event) {
        super(container);
        this.event = event;
    }

    public FacesEvent getFacesEvent() {
        return event;
    }

    /**
     * Phase, listener matching and processing all go to the wrapped event, so listeners see the
     * original behaviour.
     */
    @Override
    public PhaseId getPhaseId() {
        return event.getPhaseId();
    }

    @Override
    public void setPhaseId(PhaseId phaseId) {
        event.setPhaseId(phaseId);
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return event.isAppropriateListener(listener);
    }

    @Override
    public void processListener(FacesListener listener) {
        event.processListener(listener);
    }
}
