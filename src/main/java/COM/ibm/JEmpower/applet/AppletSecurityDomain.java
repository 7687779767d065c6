package COM.ibm.JEmpower.applet;

/**
 * A named set of hosts and the network mode applets from them get. Each name listed in
 * "appletviewer.security.domains" takes its hosts from "appletviewer.security.domain.NAME" (masks as
 * HostDomain reads them) and its mode from "appletviewer.security.mode.NAME"; the default domain
 * (null name) holds every host and takes "appletviewer.security.mode". Modes: none, host (the
 * default), domain, unrestricted, disable.
 */
class AppletSecurityDomain {

    int networkMode;
    private final HostDomain hosts;

    AppletSecurityDomain(String name) {
        hosts = new HostDomain(name == null ? null : System.getProperty("appletviewer.security.domain." + name, ""));
        String mode = System.getProperty("appletviewer.security.mode" + (name == null ? "" : "." + name), "host");
        // The mode is NETWORK_NONE plus its index here, so AppletSecurity's mode constants must
        // follow this order.
        String[] modes = { "none", "host", "unrestricted", "domain", "disable" };
        for (int i = 0; i < modes.length; i++) {
            // Matching ignores case and surrounding spaces; an unknown mode leaves networkMode at
            // 0.
            if (modes[i].equalsIgnoreCase(mode.trim())) {
                networkMode = AppletSecurity.NETWORK_NONE + i;
            }
        }
    }

    boolean inDomain(String host) {
        return hosts.inDomain(host);
    }
}
