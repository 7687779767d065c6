/*
 * Opens a URL in a browser started as a separate process, choosing a launch route per platform,
 * and lets callers set a cookie on Windows. launch first normalizes the URL and can rewrite it
 * through a single-sign-on account. On Windows it then uses program associations or the registry
 * shell command; elsewhere it tries SWT program launching, a per-user URL handler file, a
 * reflective Mac call, the html program and finally fixed executable paths. Registry reads and
 * cookie setting go through native methods whose library the static block loads only on Windows.
 * getInstance shares a single lazily created instance.
 */
package com.ibm.rcp.ui.internal.browser.launcher;

import com.ibm.rcp.accounts.Account;
import com.ibm.rcp.accounts.internal.samlprovider.ExternalBrowserSAMLHelper;
import com.ibm.rcp.accounts.internal.samlprovider.SAMLProvider;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.osgi.framework.Bundle;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExternalBrowser {

    private static final String CLAZZ_NAME = ExternalBrowser.class.getName();

    private static final String PKG = ExternalBrowser.class.getPackage().getName();

    private static ExternalBrowser instance;

    static {
        // Loads the native library only when os.name contains windows. Any failure, including
        // UnsatisfiedLinkError (a Throwable but not an Exception), is logged and swallowed, so the
        // class still loads and a native method throws only when called.
        try {
            if (isWin32()) {
                System.loadLibrary("os/win32/x86/browserlauncher");//$NON-NLS-1$;
            }
        } catch (Exception e) {
            BrowserLogging.logp(Level.SEVERE, PKG, CLAZZ_NAME, "<init>",
                    BrowserAppNLS.browserApp_Error_BrowserUtil_Init, e); //$NON-NLS-1$
        } catch (Throwable e) {
            BrowserLogging.logp(Level.SEVERE, PKG, CLAZZ_NAME, "<init>",
                    BrowserAppNLS.browserApp_Error_BrowserUtil_Init, e);
        }
    }

    private ExternalBrowser() {
    }

    /**
     * Created on first call; the class has no instance fields, so every instance behaves the same.
     */
    public static ExternalBrowser getInstance() {
        if (instance == null) {
            instance = new ExternalBrowser();
        }

        return instance;
    }

    public void launch(String url) throws Exception {
        long start_time = System.currentTimeMillis();
        // correct url if there is no protocol
        String urlStr = url;
        try {
            URL parsedUrl = new URL(url);
            urlStr = parsedUrl.toString();
        } catch (MalformedURLException me) {
            // url malformed or urls with special cases (msn://xxx)
            if (url.indexOf(':') == -1) {
                urlStr = new StringBuilder("http://").append(url).toString(); //$NON-NLS-1$
            }
        }

        // Rewriting is on unless that node's SingleSignOn preference is false; it also needs the
        // accounts bundle to be installed and a cloud account that matches the URL.
        if (Platform.getPreferencesService().getBoolean("com.ibm.rcp.browser.service",
                "SingleSignOn", true, null)) {
            if (Platform.getBundle("com.ibm.rcp.accounts") != null) {
                Account account = SAMLProvider._inst.getCloudAccount(urlStr);
                if (account != null) {
                    String tempUrl = null;
                    try {
                        // The rewrite works on a copy; if it throws or returns null, the error is
                        // logged and the unmodified URL is launched.
                        String copy = new String(urlStr);
                        tempUrl = ExternalBrowserSAMLHelper.instance.urlRewrite(account, copy);
                    } catch (Exception e) {
                        tempUrl = null;
                        BrowserLogging.logp(Level.SEVERE, PKG, CLAZZ_NAME, "<launch>",
                                BrowserAppNLS.browserApp_Error_ExternalBrowser_launch_saml, e); //$NON-NLS-1$
                    }
                    if (tempUrl != null) {
                        urlStr = tempUrl;
                    }
                }
            }
        }
        final String failed_cmd_args = null;
        if (isWin32()) {
            // win32
            String execCmd = null;
            // optimized for IE
            if (isMSIE() && !"about:blank".equals(urlStr)) { //$NON-NLS-1$
                final String finalUrl = urlStr;
                new Runnable() {
                    public void run() {
                        Program.launch(finalUrl);
                    }
                }.run();

                long end_time = System.currentTimeMillis();
                BrowserLogging.logp(Level.FINE, PKG, CLAZZ_NAME, "launch", "Spent time: " //$NON-NLS-1$ //$NON-NLS-2$
                        + (end_time - start_time));
                return;
            } else if (isVista() || isWin7() || isWinSvr2008() || isWin8()) {
                // On the newer Windows versions the program associated with .html receives the
                // URL.
                Program prog = Program.findProgram(".html"); //$NON-NLS-1$
                prog.execute(urlStr);

                long end_time = System.currentTimeMillis();
                BrowserLogging.logp(Level.FINE, PKG, CLAZZ_NAME, "launch", "Spent time: " //$NON-NLS-1$ //$NON-NLS-2$
                        + (end_time - start_time));
                return;
            }
            // exec other non-IE browsers

            // e.g. "D:\Program Files\Mozilla Firefox\firefox.exe" %1 OR
            // e.g. "E:\Program Files\Deepnet\WebCap.exe" -NoHome
            String CMD_TEMPLATE = QueryRegShellCommand();

            // The command is everything before the placeholder minus the one character in front of
            // it, the separating space; for "C:\b\x.exe" %1 that gives "C:\b\x.exe". The -nohome
            // match is case-sensitive.
            if (CMD_TEMPLATE.indexOf("%1") != -1) { //$NON-NLS-1$
                execCmd = CMD_TEMPLATE.substring(0, CMD_TEMPLATE.indexOf("%1") - 1);
            } else if (CMD_TEMPLATE.indexOf("-nohome") != -1) { //$NON-NLS-1$
                execCmd = CMD_TEMPLATE.substring(0, CMD_TEMPLATE.indexOf("-nohome") - 1);
            }

            // template keeps the bare command for the process arguments; execCmd is rebuilt as
            // command plus URL and is used only in the failure log.
            final String template = execCmd;
            execCmd = obtainExecParam(execCmd, urlStr);

            try {
                // An argument array from commandWithUrl keeps the URL as one argument whatever
                // spaces or quotes it contains. The child's three streams are closed at once
                // because nothing is read from or written to them.
                Process p = Runtime.getRuntime().exec(commandWithUrl(template, urlStr));

                p.getErrorStream().close();
                p.getInputStream().close();
                p.getOutputStream().close();

            } catch (Exception ex) {
                BrowserLogging.logp(Level.SEVERE, PKG, CLAZZ_NAME, "launch",
                        BrowserAppNLS.browserApp_Error_ExternalBrowser_launch, new String[] { execCmd }); //$NON-NLS-1$
            }

        } else {
            // launching the external browser on non-Windows platforms
            // This call should succeed if there is a html viewer
            if ("about:blank".equalsIgnoreCase(urlStr) == false) {
                if (Program.launch(urlStr)) {
                    long end_time = System.currentTimeMillis();
                    BrowserLogging.logp(Level.FINE, PKG, CLAZZ_NAME, "launch", "Spent time: "
                            + (end_time - start_time));
                    return;
                }
            }
            if ("gtk".equalsIgnoreCase(SWT.getPlatform())) {
                // read the command of the GNOME http url handler from gconf
                final String userHome = System.getProperty("user.home"); //$NON-NLS-1$
                File file = new File(new StringBuilder(String.valueOf(userHome)).append(
                        "/.gconf/desktop/gnome/url-handlers/http/%gconf.xml").toString()); //$NON-NLS-1$
                if (file.exists()) {
                    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
                    docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
                    docBuilderFactory.setExpandEntityReferences(false);
                    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
                    Document doc = docBuilder.parse(file);
                    NodeList nl = doc.getElementsByTagName("stringvalue");
                    // Used only when exactly one stringvalue element exists and it has text.
                    if (nl != null && nl.getLength() == 1) {
                        Node n = nl.item(0);
                        if (n != null && n.hasChildNodes()) {
                            String command = n.getFirstChild().getNodeValue();
                            if (command != null && command.length() > 0) {
                                // <command>%s
                                command = command.substring(0, command.indexOf("%s"));
                                command = command.substring(0, command.lastIndexOf(" "));
                                Runtime.getRuntime().exec( commandWithUrl(command.trim(), urlStr) );
                                long end_time = System.currentTimeMillis();
                                BrowserLogging.logp(Level.FINE, PKG, CLAZZ_NAME, "launch",
                                        "Spent time: " + (end_time - start_time)); //$NON-NLS-1$ //$NON-NLS-2$
                                docBuilder = null;
                                doc = null;
                                return;
                            }
                        }
                    }
                    docBuilder = null;
                    doc = null;
                }
            }

            boolean launched = false;
            // On Mac, SWT's Program2 is looked up by name and its static launchURL is called by
            // reflection. invoke is given the Class object, which a static call ignores. Any
            // failure only prints a stack trace and leaves launched false.
            if (BrowserUtil.isMacOSX) {
                try {
                    Class<?> prog2 = Class
                            .forName("org.eclipse.swt.program.Program2"); //$NON-NLS-1$
                    launched = ((Boolean) prog2.getMethod("launchURL", //$NON-NLS-1$
                            String.class).invoke(prog2, urlStr)).booleanValue();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (launched == false) {
                // Next route: the program that SWT registers for html.
                Program prog = Program.findProgram("html"); //$NON-NLS-1$
                if (prog != null) {
                    launched = prog.execute(urlStr);
                }
            }

            // Last route: the first existing of three fixed paths under /usr/bin is run with the
            // URL as its only argument; if none exists, a warning is logged and launch returns
            // without the timing log.
            if (launched == false) {
                File browserFile = new File("/usr/bin/htmlview"); //$NON-NLS-1$
                if (browserFile.exists() == false) {
                    browserFile = new File("/usr/bin/firefox"); //$NON-NLS-1$
                    if (browserFile.exists() == false) {
                        browserFile = new File("/usr/bin/mozilla"); //$NON-NLS-1$
                        if (browserFile.exists() == false) {
                            BrowserLogging.logp(Level.WARNING, PKG, CLAZZ_NAME, "launch",
                                    BrowserAppNLS.browserApp_Error_LaunchExternalBrowser,
                                    new String[] { urlStr });
                            return;
                        }
                    }
                }
                if (browserFile != null && browserFile.exists()) {
                    Runtime.getRuntime().exec( new String[] { browserFile.getAbsolutePath(), urlStr } );
                }
            }

            long end_time = System.currentTimeMillis();
            BrowserLogging.logp(Level.FINE, PKG, CLAZZ_NAME, "launch", "Spent time: "
                    + (end_time - start_time));
            return;
        }

    }

    /**
     * obtain the execute command for external browser
     * 
     * @return the command followed by the url
     */
    private String obtainExecParam(String template, final String urlStr) {
        String checked_params = null;
        String execCmd = null;

        execCmd = new StringBuilder(String.valueOf(template)).append(" ").append(urlStr).toString();

        return execCmd;
    }

    /**
     * split the command into its arguments, keeping double-quoted parts together, and add the url
     * as a single last argument
     */
    private static String[] commandWithUrl(String command, String urlStr) {
        List<String> args = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        boolean quoted = false;
        boolean inToken = false;
        // Quote characters toggle quoting and are dropped. Whitespace ends a token only outside
        // quotes, and runs of whitespace make no empty tokens, though a bare "" pair does yield an
        // empty argument. "C:\Program Files\b.exe" -x gives C:\Program Files\b.exe and -x. A null
        // command becomes the text null.
        for (char c : String.valueOf(command).toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                inToken = true;
            } else if (Character.isWhitespace(c) && !quoted) {
                if (inToken) {
                    args.add(cur.toString());
                    cur.setLength(0);
                    inToken = false;
                }
            } else {
                cur.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            args.add(cur.toString());
        }
        // The URL is appended as it is, never split or unquoted.
        args.add(urlStr);
        return args.toArray(new String[args.size()]);
    }

    public static boolean isMSIE() {
        if (isWin32()) {
            // Calls the native registry query, so it needs the library from the static block. Only
            // all-lowercase iexplore or all-uppercase IEXPLORE matches, not mixed case.
            final String shellCommandLine = QueryRegShellCommand();
            if (shellCommandLine.indexOf("iexplore") != -1) { //$NON-NLS-1$
                return true;
            }
            if (shellCommandLine.indexOf("IEXPLORE") != -1) { //$NON-NLS-1$
                return true;
            }
        }
        return false;
    }

    public static boolean isWin32() {
        // Case-insensitive test for windows in os.name; it decides native loading, the Windows
        // launch route and isMSIE.
        if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Provided by the library the static block loads; setExternalCookie uses it when no helper
     * executable is chosen.
     */
    static final native boolean SetCookie(String szURL, String szCookie);

    /**
     * Helper executable location, kept once found; while it is null, each Vista call tries to
     * resolve it again.
     */
    private static File lowIntegrityProcessFile = null;

    /**
     * Returns false for a null URL or cookie. On Vista the bundled helper runs with /low plus the
     * quoted URL and cookie, and true then means only that the process started. On other systems,
     * or when the helper is not found, the native SetCookie decides the result.
     */
    public static boolean setExternalCookie(String szURL, String szCookie) {
        boolean ret = false;

        if (szURL != null && szCookie != null) {
            String cmd = null;
            if (ExternalBrowser.isVista()) {
                if (lowIntegrityProcessFile == null) {
                    Bundle bundle = org.eclipse.core.runtime.Platform
                            .getBundle("com.ibm.rcp.ui.browser.launcher"); //$NON-NLS-1$

                    if (bundle != null) {
                        URL url = FileLocator.find(bundle, new Path(
                                "/os/win32/x86/lowIntegrityProcess.exe"), null); //$NON-NLS-1$

                        try {
                            // toFileURL gives a file-system URL for the bundle entry, and
                            // rebuilding it as a URI lets a path with spaces become a File; IO or
                            // URI errors are logged at FINEST and leave the field null.
                            URL fileURL = FileLocator.toFileURL(url);
                            URI uri = new URI(fileURL.getProtocol(), fileURL
                                    .getPath(), null);
                            lowIntegrityProcessFile = new File(uri);
                        } catch (IOException e) {
                            BrowserLogging.logp(Level.FINEST, PKG, CLAZZ_NAME,
                                    "setExternalCookie", "", e); //$NON-NLS-1$ //$NON-NLS-2$
                        } catch (URISyntaxException e) {
                            BrowserLogging.logp(Level.FINEST, PKG, CLAZZ_NAME,
                                    "setExternalCookie", "", e); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
                if (lowIntegrityProcessFile != null
                        && lowIntegrityProcessFile.isFile() && lowIntegrityProcessFile.exists()) {
                    cmd = lowIntegrityProcessFile.getAbsolutePath();
                }
            }
            if (cmd != null) {
                // Each value is wrapped in literal quote characters inside its own argument.
                String quotedUrl = new StringBuilder("\"").append(szURL).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                String quotedCookie = new StringBuilder("\"").append(szCookie).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                String ccmd[] = new String[4];
                ccmd[0] = cmd;
                ccmd[1] = "/low"; //$NON-NLS-1$
                ccmd[2] = quotedUrl;
                ccmd[3] = quotedCookie;
                try {
                    Process p = null;
                    p = java.lang.Runtime.getRuntime().exec(ccmd);

                    p.getErrorStream().close();
                    p.getInputStream().close();
                    p.getOutputStream().close();

                    ret = true;
                } catch (Exception e) {
                    BrowserLogging.logp(Level.FINEST, PKG, CLAZZ_NAME,
                            "setExternalCookie", "<Exception>", e); //$NON-NLS-1$ //$NON-NLS-2$
                    ret = false;
                }
            } else {
                ret = SetCookie(szURL, szCookie);
            }

        }
        return ret;
    }

    static final native String QueryRegShellCommand();

    static final native String QueryRegLocalMachineKey(String path);

    public static boolean isVista() {
        boolean ret = false;
        // This and the three checks below lowercase os.name and search for a fixed substring; a
        // missing property gives false.
        String name = System.getProperty("os.name");
        if (name != null) {
            name = name.toLowerCase();
        }
        if (name != null && name.indexOf("vista") >= 0) { //$NON-NLS-1$
            ret = true;
        }

        return ret;
    }

    public static boolean isWin7() {
        boolean ret = false;
        String name = System.getProperty("os.name");
        if (name != null) {
            name = name.toLowerCase();
        }
        if (name != null && name.indexOf("windows 7") >= 0) { //$NON-NLS-1$
            ret = true;
        }

        return ret;
    }

    public static boolean isWinSvr2008() {
        boolean ret = false;
        String name = System.getProperty("os.name");
        if (name != null) {
            name = name.toLowerCase();
        }
        if (name != null && name.indexOf("windows 2008") >= 0) { //$NON-NLS-1$
            ret = true;
        }

        return ret;
    }

    public static boolean isWin8() {
        boolean ret = false;
        String name = System.getProperty("os.name");
        if (name != null) {
            name = name.toLowerCase();
        }
        // A substring match, so "windows 8.1" also returns true.
        if (name != null && name.indexOf("windows 8") >= 0) { //$NON-NLS-1$
            ret = true;
        }

        return ret;
    }

}
