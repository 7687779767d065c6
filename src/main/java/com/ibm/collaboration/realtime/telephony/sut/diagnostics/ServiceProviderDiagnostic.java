/*
 * Writes service provider diagnostics and creates the viewer for them, which is shown only in
 * advanced mode. dump first logs the preferred audio and video provider ids. It then logs one
 * section per provider from the service provider manager: name, id, permissions derived from the
 * voice and video checks, community host, and a capability map. Conference settings and
 * configuration properties are added only when the logger is not an InMemoryLogger. createContents
 * builds a ServiceProviderViewer, which getProviderViewer returns.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.telephony.internal.provider.ProviderFactory;
import com.ibm.collaboration.realtime.telephony.internal.provider.ServiceProvider;
import com.ibm.collaboration.realtime.telephony.ui.ServiceProviderUtil;

import java.util.Iterator;
import java.util.logging.Logger;

/**
 * Interrogates service providers and their individual properties.
 */
public class ServiceProviderDiagnostic extends BaseCallDiagnostic {

	/**
	 * Null until createContents runs.
	 */
	private ServiceProviderViewer _providerViewer;
	
	@Override
	public void createContents(CallDiagnosticsHandler handler) {
		
		super.createContents(handler);
		
		_providerViewer = new ServiceProviderViewer(handler);
	}

	@Override
	public boolean isVisible() {
		// Only visible in advanced mode
		return Activator.isShowAdvancedDiagnostics();
	}

	@Override
	public void dump(Logger logger) {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("  Audio service provider: " + ServiceProviderUtil.getAudioServiceProviderId(null)).append(lineSeparator);
		stringBuilder.append("  Video service provider: " + ServiceProviderUtil.getVideoServiceProviderId(null)).append(lineSeparator);
		
		dump(logger, "Service Provider Preferences", stringBuilder.toString());
		
		// Raw iterator; each element is cast to ServiceProvider, so any other element type fails
		// here.
		Iterator providers = ProviderFactory.getInstance().createServiceProviderManager().getProviders().iterator();
		
		while(providers.hasNext()) {
			ServiceProvider provider = (ServiceProvider) providers.next();
			
			dump(logger, provider);
		}
	}
	
	ServiceProviderViewer getProviderViewer() {
		return _providerViewer;
	}
	
	/**
	 * Builds and logs one titled section per provider, using its id in the title.
	 */
	private void dump(Logger logger, ServiceProvider provider) {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("  Display Name:             ").append(provider.getDisplayName()).append(lineSeparator);
		stringBuilder.append("  Unique Id:                ").append(provider.getUniqueId()).append(lineSeparator);
		
		boolean videoAllowed = ServiceProviderUtil.isAllowed(provider, true);
		boolean voiceAllowed = ServiceProviderUtil.isAllowed(provider, false);
		
		String permissions = null;
		
		// Both allowed gives "Voice/Video", only voice gives "Voice", only video gives "Video",
		// and neither gives "None".
		if (voiceAllowed && videoAllowed) permissions = "Voice/Video";
		else if (voiceAllowed) permissions = "Voice";
		else if (videoAllowed) permissions = "Video";
		else permissions = "None";
		
		stringBuilder.append("  Permissions:              ").append(permissions).append(lineSeparator);
		
		String communityId = provider.getCommunityId();
		String host = CommunityUtil.getCommunityHost(communityId);
		// Falls back to the raw community id when no host is found for it.
		if (host == null) host = communityId;
		
		stringBuilder.append("  Community Host:           ").append(host).append(lineSeparator);
		stringBuilder.append("  Capabilities:             ").append(getCapabilities(provider)).append(lineSeparator);
		
		// Output sent to an InMemoryLogger leaves out the conference settings and configuration
		// properties.
		if (! (logger instanceof InMemoryLogger)) {
			stringBuilder.append("  Conference Settings:      ").append(provider.getConferenceSettings().toString()).append(lineSeparator);
			stringBuilder.append("  Configuration Properties: ").append(provider.getConfigurationProperties().toString()).append(lineSeparator);
		}
		
		dump(logger, "Service Provider - " + provider.getId(), stringBuilder.toString());
	}
	
	/**
	 * Lists every name in ServiceProviderViewer.capabilityNames in order, each with its supported
	 * flag, separated by ", " with no trailing comma. For two names this gives "{first=true,
	 * second=false}"; an empty array gives "{}".
	 */
	private String getCapabilities(ServiceProvider provider) {
		
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append("{");
		
		for (int i=0; i < ServiceProviderViewer.capabilityNames.length; i++) {
			
			stringBuilder.append(ServiceProviderViewer.capabilityNames[i]).append("=");
			stringBuilder.append(provider.isCapabilitySupported(ServiceProviderViewer.capabilityNames[i]));
			
			if (i + 1 < ServiceProviderViewer.capabilityNames.length) {
				stringBuilder.append(", ");
			}
		}
		
		stringBuilder.append("}");
		
		return stringBuilder.toString();
	}
}
