/*
 * Supplies the community adapter section of call diagnostics: an on-screen table built by
 * createContents, and a text dump for the log. The dump writes one block of global SUT and
 * telephony settings, then one block per logged-in community titled with its host. Each line is a
 * padded label followed by Yes or No. Its entries mirror the rows built by
 * CommunityAdapterViewer.refreshViewer, so a setting added to one should be added to the other.
 * The section is shown only when advanced diagnostics are enabled.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.List;
import java.util.logging.Logger;

/**
 * Community adapter diagnostic.
 */
public class CommunityAdapterDiagnostic extends BaseCallDiagnostic {

  /**
   * Null until createContents runs, so getCommunityViewer returns null before then.
   */
  private CommunityAdapterViewer _communityViewer;

  @Override
  public void createContents(CallDiagnosticsHandler handler) {
    // The base class does its setup first. The viewer then builds its own composite on the
    // handler's parent.
    super.createContents(handler);
    this._communityViewer = new CommunityAdapterViewer(handler);
  }

  @Override
  public boolean isVisible() {
    return Activator.isShowAdvancedDiagnostics();
  }

  @Override
  public void dump(Logger logger) {
    // General properties
    StringBuilder builder = new StringBuilder();
    // Labels are padded with spaces so the Yes and No values line up in one column of the log
    // text.
    builder.append("  SUT Enabled:                   ").append(
        PlatformUtil.isSutEnabled() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  SUT Lite:                      ").append(
        TelephonyCoreUtil.isSutLiteEnabled() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Telephony:                     ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowTelephony() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Third Party Provider:          ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowThirdPartyProvider() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Voice Chat:                    ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVoiceChat() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Video Chat:                    ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVideoChat() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Preferred Number Changes:      ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowPreferredNumberChanges() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  Audio Video Service Available: ").append(
        com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAudioVideoServiceAvailable() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  SIP URI Allowed:               ").append(
        TelephonyCoreUtil.isSipUriAllowed() ? "Yes" : "No").append(this.lineSeparator);
    builder.append("  H323 URI Allowed:              ").append(
        TelephonyCoreUtil.isH323UriAllowed() ? "Yes" : "No").append(this.lineSeparator);
    // The global block is written before the community list is read, so it appears even when no
    // community is logged in.
    this.dump(logger, "Community Adapter", builder.toString());

    // Community specific properties
    List loginedCommunities = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
    int length = loginedCommunities.size();
    // Each community block has six entries; AV service availability and the SIP and H323 URI
    // checks appear only in the global block. With no logged-in communities this loop writes
    // nothing.
    for (int i = 0; i < length; i++) {
      Community community = (Community) loginedCommunities.get(i);
      String communityId = community.getId();
      String communityHost = community.getHost();

      StringBuilder communityBuilder = new StringBuilder();
      // SUT Lite for one community comes from the viewer's SIP trunking policy helper, not from
      // TelephonyCoreUtil.
      communityBuilder.append("  SUT Lite:                     ").append(
          CommunityAdapterViewer.isSutLiteEnabled(communityId) ? "Yes" : "No").append(
          this.lineSeparator);
      communityBuilder.append("  Telephony:                    ").append(
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowTelephony(communityId) ? "Yes"
              : "No").append(this.lineSeparator);
      communityBuilder.append("  Third Party Provider:         ").append(
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowThirdPartyProvider(communityId) ? "Yes"
              : "No").append(this.lineSeparator);
      communityBuilder.append("  Voice Chat:                   ").append(
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVoiceChat(communityId) ? "Yes" : "No").append(
          this.lineSeparator);
      communityBuilder.append("  Video Chat:                   ").append(
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowVideoChat(communityId) ? "Yes" : "No").append(
          this.lineSeparator);
      communityBuilder.append("  Preferred Number Changes:     ").append(
          com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter.isAllowPreferredNumberChanges(communityId) ? "Yes"
              : "No").append(this.lineSeparator);

      // Block titles use the host, so two communities on the same host produce blocks with the
      // same title.
      this.dump(logger, "Community Adapter - " + communityHost, communityBuilder.toString());
    }
  }

  public CommunityAdapterViewer getCommunityViewer() {
    return _communityViewer;
  }

}
