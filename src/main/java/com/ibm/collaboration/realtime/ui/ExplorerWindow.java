/*
 * Opens URLs either in the operating system's browser or in an embedded Browser hosted in an SWT
 * Shell. On Windows, the three-argument launchBrowser can fill an HTA template and launch it.
 * Otherwise it falls back to the two-argument launchBrowser, which rewrites file URLs for each
 * platform before handing them to Program, the open command or BrowserLauncher. openBrowserSpecial
 * writes an application.ini and runs a bundled xulrunner, and falls back to launchBrowser on any
 * failure. The displayBrowserInShell variants build a shell and a hidden Browser; once the first
 * load completes, computeSize grows the layout hints to the largest element offset size and shows
 * the browser.
 */
package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.OpenWindowListener;
import com.ibm.collaboration.realtime.browser.ProgressEvent;
import com.ibm.collaboration.realtime.browser.ProgressListener;
import com.ibm.collaboration.realtime.browser.StatusTextEvent;
import com.ibm.collaboration.realtime.browser.StatusTextListener;
import com.ibm.collaboration.realtime.browser.WindowEvent;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.tivoli.agentext.win32.registry.Registry;
import com.ibm.tivoli.agentext.win32.registry.RegistryException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Helpers for launching external browsers and for showing a Browser inside a Shell.
 */
public class ExplorerWindow {
	
    /**
     * Shared by every static method here; it is named after the package rather than the class, so
     * package-level logging configuration governs it.
     */
    static final Logger logger = Logger.getLogger(ExplorerWindow.class.getPackage().getName());

	Shell shell;
	Display display;

	Thread th;
	String message = null;
	String currentUrl = null;

	/**
	 * Appended to the Name entry of each application.ini that openBrowserSpecial writes, so
	 * successive launches get different names; it is static, unguarded, and only incremented after
	 * the ini file was written.
	 */
	static int s_counter = 1;

	
	/**
	 * Fixed template location inside the plugin state area; createHTAFile only reads this file and
	 * never creates it.
	 */
	private static String getTempfilePath() {
		return  UiPlugin.getDefault().getStateLocation().append("tmpl.hta").toFile().getPath();
	}
	
	/**
	 * The name is the current time in milliseconds, e.g. 1700000000000.hta, so two calls in the
	 * same millisecond return the same path.
	 */
	private static String getLaunchfilePath() {
		IPath stateLocation = UiPlugin.getDefault().getStateLocation();
		Date d = new Date();
		return stateLocation.append(d.getTime()+".hta") .toFile().getPath();
	}
	/**
	 * Reads the template, replaces every literal occurrence of the two tokens, writes the result
	 * to a new launch file and returns that path whether or not reading or writing succeeded.
	 */
	public static String createHTAFile(String title,String location) {
		String tmplfilepath=getTempfilePath();
		logger.log(Level.FINE,"tmplfilepath = "+tmplfilepath);
		String launchfilepath = getLaunchfilePath();
		logger.log(Level.FINE,"launchfilepath = "+launchfilepath);
		// open the template file
		String temp = "";
		try {
		BufferedReader in = new BufferedReader(new FileReader(tmplfilepath));
		String line;
		// readLine strips line terminators, so every line is re-joined with a single newline
		// regardless of the template's original line endings.
		while ((line = in.readLine()) != null) {
			temp+=line+"\n";
		}
		in.close();
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.fine("problems locating template hta file "+tmplfilepath);
		        logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		// String.replace is literal, not regex, and throws on null, so title and location must
		// both be non-null.
		String tmp = temp.replace("tmplTitle", title);
		tmp = tmp.replace("tmplLocation", location);
		try {
		BufferedWriter out = new BufferedWriter(new FileWriter(launchfilepath));
		out.write(tmp);
		out.close();
		} catch (IOException e) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.fine("problems locating launch hta file "+launchfilepath);
		        logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return launchfilepath;
	}
	
	/**
	 * Launch browser
	 * @param title
	 * @param url
	 * @param useHTAFile
	 */
	public static void launchBrowser(final String title,String url, final boolean useHTAFile) {
		// The HTA path is taken only on Windows, and only when the registered http open command
		// mentions IExplore.exe; every other case ends in the two-argument launchBrowser.
		if (useHTAFile) {
			if (OSUtils.isWin32()) {
				try {
					String key = "\\HKEY_CLASSES_ROOT\\http\\shell\\open\\command";
					// Only the first value name under the key is consulted; a null or empty result
					// skips straight to the fallback.
					String[] value_names = Registry.childrenOfKey(key, false);
					if (value_names != null && value_names.length > 0) {
						String value = Registry.getString(key, value_names[0]);
						// The match is case-sensitive, so a command spelled with different
						// capitals uses normal mode.
						if (value != null && value.indexOf("IExplore.exe") >= 0) {
							final String launchFile = createHTAFile(title, url);
							// Program.launch returns without waiting for the launched program,
							// which is why deletion is deferred to a job rather than done here.
							Program.launch(launchFile);
							Job j = new Job("delete  hta launch file") {
								 protected IStatus run(IProgressMonitor monitor) {
									 (new File(launchFile)).delete();
									 return Status.OK_STATUS; 
								 }
							 };
							
							// 2*60000 ms = 120000 ms, so the launch file is removed two minutes
							// after launching.
							j.schedule(2*60000);
							
							// Returning here is what keeps the fallback below from also opening
							// the URL.
							return;
						}
					}
				} catch (NullPointerException e) {
				} catch (RegistryException e) {}
				// Reached when the registry value did not match or when a NullPointerException or
				// RegistryException was silently swallowed.
				launchBrowser(title,url); // fallback to normal mode
			} else { // not win32
				launchBrowser(title,url); // normal mode
			}
		} else { // not using hta file
			launchBrowser(title,url); // normal mode
		}
	}
	 
	/**
	 * Launch browser (normal mode)
	 * @param title
	 * @param url
	 */
	public static void launchBrowser(String title,String url) {
		// The title is not used on this path; any failure is caught below and only logged, so
		// callers never see an exception.
		try {
			String temp_url = url;
			if (OSUtils.isWin32()) {
				if (temp_url.startsWith("file:///")) {
					String remaining = temp_url.substring(8);
					if (!remaining.startsWith("/Client/"))
						temp_url = "file://" + remaining;
					else {
						String temp = remaining.replace('/', '\\');
						temp_url = "\\" + temp;
					}
				}
				Program.launch(temp_url);
			} else if (OSUtils.isMac()) {
				// The scheme test is case-insensitive; anything that is not http, https or ftp is
				// treated as a local file.
				if (  temp_url.toLowerCase().startsWith("http://")
				   || temp_url.toLowerCase().startsWith("https://")
				   || temp_url.toLowerCase().startsWith("ftp://")
				   ) {
					
					// Only meeting-room URLs containing non-printable characters are rewritten:
					// the whole URL is decoded and just the last path segment is re-encoded, e.g.
					// ".../stmeetings/room/café" becomes ".../stmeetings/room/caf%C3%A9".
					if (temp_url.indexOf("/stmeetings/room/")!=-1 && !HTMLUtils.isUrlAsciiPrintable(temp_url)) {
						try {
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO,"Trying to open a meeting room location: ["+temp_url+"]");
							String decoded = URLDecoder.decode(temp_url, "UTF-8");
							String filename = decoded.substring(decoded.lastIndexOf("/") + 1);
							String prefix = decoded.substring(0, decoded.lastIndexOf("/") + 1);
							// URLEncoder uses form encoding, so a space in the last segment
							// becomes '+' rather than %20.
							String encoded_filename = URLEncoder.encode(filename,"UTF-8");
							temp_url = prefix + encoded_filename;
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO,"Opening a meeting room location: ["+temp_url+"]");
						} catch (Exception e) {
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO, NLS.bind(LogMessages.warn_ExplorerWindow_error,url), e); 
							// Any decoding failure falls back to the caller's untouched URL rather
							// than aborting the launch.
							temp_url = url; // keep trying with the original
						}
					}
					// Passing an argument array keeps the URL as one argument to open, so spaces
					// or shell characters in it are not split or interpreted.
					Runtime.getRuntime().exec(new String[] {"open", temp_url});
				} else { // file
					
					if (temp_url.startsWith("file:///")) {
						temp_url = temp_url.substring(7);
					}
					// URLDecoder also turns '+' into a space, so a literal plus in a file name is
					// lost here.
					String url_str = URLDecoder.decode(temp_url, "UTF-8");
					Program.launch(url_str);
					
				}
			} else if (OSUtils.isLinux()) { 
				// Linux strips the prefix the same way but passes the path on still
				// percent-encoded; other operating systems fall through and nothing is launched.
				if (temp_url.startsWith("file:///")) {
					temp_url = temp_url.substring(7);
				}
				BrowserLauncher bl = new BrowserLauncher();
				bl.launch(temp_url);
			}
		} catch (Throwable t) {
			  if (logger.isLoggable(Level.WARNING))
				  logger.log(Level.WARNING, NLS.bind(LogMessages.warn_ExplorerWindow_error,url), t); 

		}
	}

	/**
	 * A null anchor makes the xulrunner command carry four arguments instead of five.
	 */
	public static void openBrowserSpecial(String title, String url) {
		openBrowserSpecial(title, url, null);
	}
	public static void openBrowserSpecial(String title, String url, String anchor) {
		String applicationINI = "[App]\nVendor=IBM\nName=OpenUrl" + s_counter + "\nVersion=1.0"
				+"\nBuildID=20070613\nCopyright=Copyright (c) IBM\nID=openurl@ibm"
				+"\n\n[Gecko]\nMinVersion=1.8\nMaxVersion=1.8";

		// The dombrowser bundle is preferred; the xulrunner bundle is looked up only when it is
		// absent.
		Bundle bundle = Platform.getBundle("com.ibm.rcp.dombrowser");

		if (bundle == null) {
			bundle = Platform.getBundle("com.ibm.swt.xulrunner");
		}

		// A bundle still in the INSTALLED state is not resolved, so it is treated like a missing
		// one, and every non-Windows platform also uses normal mode.
		if (bundle == null || bundle.getState() == Bundle.INSTALLED || !OSUtils.isWin32()) {
			// run normal mode
			launchBrowser("Fallback to regular browser", url);
		} else {
			String executable = "";
			String xulrunnerLoc = "";
			String INI;
			
			
			if (OSUtils.isWin32()) {
				executable = "xulrunner.exe";
			} else if (OSUtils.isLinux()) {
				executable = "xulrunner";
			} else if (OSUtils.isMac()) {
				executable = "xulrunner";
			}

			// locate the xulrunner executable
			try {
				// FileLocator.find returns null for a missing entry, which is turned into an
				// IOException so it shares the fallback below.
				URL found = FileLocator.find(bundle, new Path("/xulrunner/" + executable), null);
				if (found == null)
					throw new IOException("xulrunner executable not found in bundle");
				// toFileURL yields a file URL, so getFile gives a path such as
				// "/C:/app/xulrunner/xulrunner.exe"; the leading slash is dropped when the command
				// is built.
				xulrunnerLoc = FileLocator.toFileURL(found).getFile();
				INI = "";
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					  logger.fine("problems locating xulruner.ini " + xulrunnerLoc+" , defaulting to regular mode");
					  logger.log(Level.WARNING, e.getMessage(), e);
				}
				launchBrowser("", url);	
				return;
			}

			// write out application.ini file
			try {
				// FileWriter with append false overwrites any previous ini, and it throws if the
				// xulapp directory does not exist, which routes to normal mode.
				INI = UiPlugin.getDefault().getStateLocation() + "/xulapp/application.ini";
				FileWriter iniFile = new FileWriter(INI, false);
				iniFile.write(applicationINI);
				iniFile.flush();
				iniFile.close();
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					  logger.fine("problems locating application.ini " + INI+" , defaulting to regular mode");
					  logger.log(Level.WARNING, e.getMessage(), e);
				}
				launchBrowser("", url);	
				return;
			}
			s_counter++;

			// The suffix is empty on every platform, so the command starts with the bare
			// executable path.
			String suffix = "";
			if (OSUtils.isWin32()) {
				suffix = "";
			} else if (OSUtils.isLinux()) {
				suffix = "";
			} else if (OSUtils.isMac()) {
				suffix = "";
			}

			String[] cmd;
			if (anchor!=null) {
				// Argument order is executable, ini path, url, title and then the optional anchor;
				// substring(1) turns "/C:/app/xulrunner.exe" into "C:/app/xulrunner.exe".
				cmd = new String[] {xulrunnerLoc.substring(1) + suffix, INI, url, title, anchor};
			} else {
				cmd = new String[] {xulrunnerLoc.substring(1) + suffix, INI, url, title};
			}
			
			try {
				// exec does not wait for xulrunner, so only failure to start is detected and sent
				// to the fallback.
				Runtime.getRuntime().exec(cmd);
			} catch (IOException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.fine("Cannot run XulRunner, defaulting to regular mode");
				}
				launchBrowser("", url);	
			} 
		}
	}
	
	/**
	 * These are thresholds used by computeSize, not initial sizes: a measured content size
	 * replaces the caller's hint only when it is larger than these.
	 */
	private static int DEFAULT_WIDTH = 450;
	private static int DEFAULT_HEIGHT = 250;
	/**
	 * Tentative method to display a Browser inside a Shell 
	 * @param shellStyle
	 * @param url
	 * @param title
	 */
    public static Shell displayBrowserInShell(int shellStyle, 
    										  int width, 
    										  int height, 
    										  final String url, 
    										  final String title, 
    										  final ClassLoader loader,
    										  final String[] elementIds) {
        // The shell is created hidden with a single-column, zero-margin grid, so the browser fills
        // it, and the caller's width and height become the initial size hints.
        int orientation = Window.getDefaultOrientation();
        final Shell shell = new Shell(orientation | shellStyle);
        shell.setVisible(false);
        shell.setText(title);

        if (!OSUtils.isMac())
        	shell.setImages(Window.getDefaultImages());
        
        // Set layout
        GridLayout shellLayout = new GridLayout();
        shellLayout.numColumns = 1;
        shellLayout.marginWidth = 0;
        shellLayout.marginHeight = 0;
        shellLayout.marginBottom = 0;
        shellLayout.marginLeft = 0;
        shellLayout.marginRight = 0;
        shellLayout.marginTop = 0;
        shell.setLayout(shellLayout);
        
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = width;
        gd.heightHint = height;

        // Create browser window        
        int browserStyle = 0;
        orientation = Window.getDefaultOrientation();
        final Browser browser = new Browser(shell, browserStyle | orientation );
        // The browser stays hidden until the first completed load, when computeSize makes it
        // visible at its adjusted size.
        browser.setVisible(false);
        
        browser.setLayoutData(gd);
        
        if (loader != null) {
        	browser.setCreatorClassLoader(loader);
        }
        
        browser.addStatusTextListener(new StatusTextListener() {
			@Override
			public void changed(StatusTextEvent event) {
				// The page can close its own shell by putting this marker in the status text;
				// dispose runs only if close left the shell alive.
				if (event.text.indexOf("closing.xulnner") != -1) {
					Shell shell = ((Browser)event.getSource()).getShell();
					shell.close();
					if (!shell.isDisposed())
						shell.dispose();
				} else if (event.text.indexOf("resize.shell") != -1) {
					
				}
			}
		});
        
        browser.addProgressListener(new ProgressListener() {
			@Override
			public void changed(ProgressEvent event) {
			}
			
			@Override
			public void completed(ProgressEvent event) {
				Browser browser = (Browser)event.getSource();
				// Resizing happens once: the listener removes itself, so later navigations in the
				// same browser keep the current size.
				ExplorerWindow.computeSize(browser, true, elementIds);				
				browser.removeProgressListener(this);
			}
        });
        
        // A window opened by the page gets a second Browser inside this same shell rather than a
        // new shell, handed back through event.browser.
        class MyOpenWindowListener implements OpenWindowListener {
        	Shell shell;
        	public MyOpenWindowListener(Shell s) {
        		shell = s;
        	}
        	
			@Override
			public void open(WindowEvent event) {
				final Browser browser = new Browser(shell, SWT.NONE);
				event.browser = browser;
				
				GridData gd = new GridData();
		        gd.horizontalAlignment = SWT.FILL;
		        gd.grabExcessHorizontalSpace = true;
		        gd.grabExcessVerticalSpace = true;
		        gd.verticalAlignment = SWT.FILL;
		        gd.widthHint = width;
		        gd.heightHint = height;
		        browser.setLayoutData(gd);
		        
		        browser.addProgressListener(new ProgressListener() {
					@Override
					public void changed(ProgressEvent event) {
					}
					
					@Override
					public void completed(ProgressEvent event) {
						Browser browser = (Browser)event.getSource();
						// For the popup, computeSize is told not to show anything; the shell and
						// the new browser are made visible explicitly right after.
						ExplorerWindow.computeSize(browser, false, elementIds);				
						shell.setVisible(true);
						browser.setVisible(true);
					
						shell.pack();
						shell.layout(true);
						browser.removeProgressListener(this);
					}
		        });
			}        	
        }
        
        browser.addOpenWindowListener(new MyOpenWindowListener(shell));
        
        // Loading starts before the shell opens; open shows the shell, but the browser only
        // appears once the progress listener fires.
        browser.setUrl(url);

        shell.pack();
        shell.layout();
        shell.open();
        
        return shell;
    }
    
    /**
	 * Tentative method to display a Browser inside a Shell 
	 * @param parent
	 * @param shellStyle
	 * @param url
	 * @param title
	 */
    public static Shell displayBrowserInShell(final Shell parent, 
    										  int shellStyle, 
    										  int width, 
    										  int height, 
    										  final String url, 
    										  final String title, 
    										  final ClassLoader loader,
    										  final String[] elementIds) {
        int orientation = Window.getDefaultOrientation();
        // Unlike the variant above, this shell is a child of parent and application-modal,
        // blocking input to the other application windows while it is open.
        final Shell shell = new Shell(parent, SWT.APPLICATION_MODAL | orientation | shellStyle);
        shell.setVisible(false);
        shell.setText(title);

        if (!OSUtils.isMac())
        	shell.setImages(Window.getDefaultImages());
        
        // Set layout
        GridLayout shellLayout = new GridLayout();
        shellLayout.numColumns = 1;
        shellLayout.marginWidth = 0;
        shellLayout.marginHeight = 0;
        shellLayout.marginBottom = 0;
        shellLayout.marginLeft = 0;
        shellLayout.marginRight = 0;
        shellLayout.marginTop = 0;
        shell.setLayout(shellLayout);
        
        shell.addShellListener(new ShellAdapter() {
        	/* (non-Javadoc)
        	 * @see org.eclipse.swt.events.ShellAdapter#shellClosed(org.eclipse.swt.events.ShellEvent)
        	 */
        	@Override
        	public void shellClosed(ShellEvent e) {
        		// Returns keyboard focus to the parent when the modal shell closes.
        		parent.forceFocus();
        	}
        });
        
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.FILL;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = SWT.FILL;
        gd.widthHint = width;
        gd.heightHint = height;

        // Create browser window        
        int browserStyle = 0;
        orientation = Window.getDefaultOrientation();
        final Browser browser = new Browser(shell, browserStyle | orientation );
        browser.setVisible(false);
        
        browser.setLayoutData(gd);
        
        if (loader != null) {
        	browser.setCreatorClassLoader(loader);
        }
        
        browser.addStatusTextListener(new StatusTextListener() {
			@Override
			public void changed(StatusTextEvent event) {
				if (event.text.indexOf("closing.xulnner") != -1) {
					Shell shell = ((Browser)event.getSource()).getShell();
					shell.close();
					if (!shell.isDisposed())
						shell.dispose();
				} else if (event.text.indexOf("resize.shell") != -1) {
					
				}
			}
		});
        
        browser.addProgressListener(new ProgressListener() {
			@Override
			public void changed(ProgressEvent event) {
			}
			
			@Override
			public void completed(ProgressEvent event) {
				Browser browser = (Browser)event.getSource();
				// The same one-time sizing as the parentless variant, removed after the first
				// completed load.
				ExplorerWindow.computeSize(browser, true, elementIds);				
				browser.removeProgressListener(this);
			}
        });
        
        class MyOpenWindowListener implements OpenWindowListener {
        	Shell shell;
        	public MyOpenWindowListener(Shell s) {
        		shell = s;
        	}
        	
			@Override
			public void open(WindowEvent event) {
				// Popups again reuse the modal shell rather than opening another window.
				final Browser browser = new Browser(shell, SWT.NONE);
				event.browser = browser;
				
				GridData gd = new GridData();
		        gd.horizontalAlignment = SWT.FILL;
		        gd.grabExcessHorizontalSpace = true;
		        gd.grabExcessVerticalSpace = true;
		        gd.verticalAlignment = SWT.FILL;
		        gd.widthHint = width;
		        gd.heightHint = height;
		        browser.setLayoutData(gd);
		        
		        browser.addProgressListener(new ProgressListener() {
					@Override
					public void changed(ProgressEvent event) {
					}
					
					@Override
					public void completed(ProgressEvent event) {
						Browser browser = (Browser)event.getSource();
						ExplorerWindow.computeSize(browser, false, elementIds);				
						shell.setVisible(true);
						browser.setVisible(true);
					
						shell.pack();
						shell.layout(true);
						browser.removeProgressListener(this);
					}
		        });
			}        	
        }
        
        browser.addOpenWindowListener(new MyOpenWindowListener(shell));
        
        browser.setUrl(url);

        shell.pack();
        shell.layout();
        shell.open();
        
        return shell;
    }
    
	/**
	 * Example: a measured maximum of 600x200 against defaults 450x250 sets widthHint to 600 (610
	 * in high contrast or on Mac) and leaves heightHint at the caller's height.
	 */
	private static void computeSize(Browser browser, boolean showIt, String[] elementIds) {
		Point max_size = getMaxSize(browser, elementIds);
		GridData gd = (GridData) browser.getLayoutData();
		if (gd != null && max_size != null) {
			if (max_size.x > ExplorerWindow.DEFAULT_WIDTH) {	
				// if high contrast though, add some padding around 
				if (Display.getCurrent().getHighContrast() || OSUtils.isMac())
					gd.widthHint = max_size.x + 10;
				else
					gd.widthHint = max_size.x;

			}
			if (max_size.y > ExplorerWindow.DEFAULT_HEIGHT) {
				if (Display.getCurrent().getHighContrast() || OSUtils.isMac())
					gd.heightHint = max_size.y + 10;
				else
					gd.heightHint = max_size.y;
			}
		}
		// The cast holds because both displayBrowserInShell variants create browsers directly
		// inside a Shell.
		Shell shell = (Shell)browser.getParent();
		if (showIt) {
			shell.setVisible(true);
			browser.setVisible(true);
		}
		// Layout followed by pack makes the shell adopt the new hints and resize around the
		// browser.
		shell.layout(true);
		shell.pack();
	}
	/**
	 * Takes the element offset size measured with a null id as the starting point, then raises
	 * each axis independently, e.g. (300,100) and (200,400) give (300,400); elementIds must be
	 * non-null, and an empty array returns the starting size.
	 */
	private static Point getMaxSize(Browser browser, String[] elementIds) {
		Point max_size = ExplorerWindow.getSize(browser,null);
		for (int i=0; i<elementIds.length;i++) {
			Point size = ExplorerWindow.getSize(browser,elementIds[i]);
			// The first Point is updated in place, so the returned object is the one getSize
			// returned for the null id.
			if (size.x > max_size.x)
				max_size.x = size.x;
			if (size.y > max_size.y)
				max_size.y = size.y;
		}
		return max_size;
	}
	private static Point getSize(Browser browser,String refId) {
		// The id is passed to getElementOffsetSize unchanged, including null.
		return browser.getElementOffsetSize(refId);
	}
}
