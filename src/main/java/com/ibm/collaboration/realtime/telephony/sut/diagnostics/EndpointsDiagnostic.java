/*
 * Diagnostic page for telephony endpoints. createContents lets the base class set up first and
 * then places an EndpointViewer on the handler. The page is shown only when Activator reports that
 * advanced diagnostics are on, and dump writes each endpoint from EndpointManager to the log as
 * one titled section.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;

import java.util.Iterator;
import java.util.logging.Logger;

public class EndpointsDiagnostic extends BaseCallDiagnostic {

    private EndpointViewer _endpointViewer;

    @Override
    public void createContents(CallDiagnosticsHandler handler) {
        super.createContents(handler);
        this._endpointViewer = new EndpointViewer(handler);
    }

    /**
     * Login events need no handling here, because the table reads EndpointManager on each refresh.
     */
    @Override
    public void notifyCommunityLoginEvent(CommunityLoginEvent evt) { /*noop*/ }

    @Override
    public boolean isVisible() {
        return Activator.isShowAdvancedDiagnostics();
    }

    @Override
    public void dump(Logger logger) {
        // Each endpoint becomes a block of labelled lines, each ended with the inherited
        // lineSeparator.
        StringBuilder endpointsMessage = new StringBuilder();

        Iterator<EndpointDescriptor> iter = EndpointManager.getEndpoints().iterator();
        EndpointDescriptor ep = null;

        while(iter.hasNext()) {
            ep = iter.next();
            endpointsMessage.append("  Label:        " + ep.getLabel()).append(lineSeparator);
            endpointsMessage.append("  Address Uri:  " + ep.getAddressUri()).append(lineSeparator);
            endpointsMessage.append("  Computer:     " + ep.isComputer()).append(lineSeparator);
            endpointsMessage.append("  Telephone:    " + ep.isTelephone()).append(lineSeparator);
            endpointsMessage.append("  User Defined: " + ep.isUserDefined()).append(lineSeparator);
            endpointsMessage.append("  Voicemail:    " + ep.isVoicemailDevice()).append(lineSeparator);
            endpointsMessage.append("  Description:  " + ep.getDescription()).append(lineSeparator);
            endpointsMessage.append("  Key:          " + ep.getKey()).append(lineSeparator);
            endpointsMessage.append("  Label:        " + ep.getLabel()).append(lineSeparator);

            // The separator goes only between blocks, so the text has no trailing blank line, and
            // an empty endpoint list yields an empty body.
            if(iter.hasNext()) {
                endpointsMessage.append(lineSeparator);
            }
        }

        // Hands the collected text to the inherited three-argument dump together with the section
        // title.
        dump(logger, "Telephony Endpoints", endpointsMessage.toString());
    }

    EndpointViewer getEndpointViewer() {
        return this._endpointViewer;
    }
}
