/*
 * Static helpers behind the community actions: they open browser-backed windows for the community
 * list and for per-community FAQ search, fetch XML from the advanced server over HTTP and parse it
 * into DOM documents, show a member list or a leave-community confirmation, and compute a few UI
 * sizes and colours. Open windows are tracked in static fields (one shell for the community list,
 * and a map keyed by display name for FAQ windows), and dispose listeners remove them. Because of
 * this, a repeated request re-activates the existing window instead of opening another. Server
 * reads go through getXMLDataFromServerAsDocument, whose response handler passes the parsed
 * document back through the static xmlDocument field; getCommunityUserCounts and
 * getCommunityMembers then turn that document into a map or an array. The selection-based entry
 * points look only at the first selected element and show an OK message box when it is not a
 * community.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.pubsub.PubSubUtil;
import com.ibm.collaboration.realtime.bcs.storage.CommunityManagementStorageService;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.jse.util.xml.SearchableNode;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.JSServiceBridge;
import com.ibm.rtc.web.utils.JSServiceBridgeUtils;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BCSActionUtil {
	private static Logger logger = Logger.getLogger(BCSActionUtil.class.getName());
	
	/**
	 * The single community-list window, or null when none is open; its dispose listener resets it
	 * to null.
	 */
	private static Shell shellAllComms = null;
	/**
	 * FAQ windows keyed by community display name. Each entry is removed when its shell is
	 * disposed, so the map holds only live shells.
	 */
	private static Map<String, Shell> shellComms = new HashMap<String, Shell>();
	
	/**
	 * Carries the parsed document from the response handler back to
	 * getXMLDataFromServerAsDocument, which clears it right after reading it.
	 */
	private static Document xmlDocument = null;
	
	/**
	 * Builds and opens a 900x700 shell with the two plug-in icons and a browser that loads
	 * startingURL and is bridged through JSServiceBridge. Callers keep the returned shell so they
	 * can reuse the window later.
	 */
	private static Shell launchWindow(final String title, 
			final String startingURL) {
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST,
					"Trace entering method: launchWindow({0}, {1})",
					new Object[] { title, startingURL });
		}
		
		// Ensure the socket service is active
		BroadcastSuitePlugIn.getDefault().startSocketServiceTracker();
		// Mark the bridge as logged in
		JSServiceBridgeUtils.setIsLoggedIn(true);
		
		Shell shell = JSServiceBridgeUtils.prepURLShell(title, 900, 700);
		shell.setImages(new Image[]{
				BroadcastSuitePlugIn.getImage(
						"icon/icon.png",
						"com.ibm.collaboration.realtime.bcs_icon/icon.png"),
				BroadcastSuitePlugIn.getImage(
						"icon/icon32.png",
						"com.ibm.collaboration.realtime.bcs_icon/icon32.png")});
		JSServiceBridgeUtils.prepURLBrowser(shell, startingURL, JSServiceBridge.class);

		// When the shell is disposed, the browser window tied to it is closed too. That window is
		// looked up by the ID recorded for this shell.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent dEvent) {
				JSServiceBridgeUtils.closeXULRunnerWindow(JSServiceBridgeUtils.getXULRunnerWindowID((Shell) dEvent.getSource()));
			}
		});
		
		shell.open();
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST,
					"Trace exiting method: launchWindow()");
		}
		
		return shell;
	}

	/**
	 * Opens the community list window. If one is already open, it restores that window from
	 * minimized and brings it to the front, so at most one exists at a time.
	 */
	public static void createNewCommunityAction() {
		
		if (shellAllComms == null) {
			String startingURL = new StringBuilder(String.valueOf(HTTPUtils.getBrowserBaseUrl()))
				.append("standAloneCommunityList.jsp").toString();
			shellAllComms = launchWindow(Messages.create_community2, 
					startingURL);
			// Clearing the field on dispose lets the next call open a fresh window; without it the
			// else branch would try to activate a disposed shell.
			shellAllComms.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent dEvent) {
					shellAllComms = null;
				}
			});
		}
		else {
			if (shellAllComms.getMinimized()){
				shellAllComms.setMinimized(false);
			}
			shellAllComms.setActive();
		}
	}
	
	/**
	 * Opens or re-activates the FAQ window for one community. The display name is the map key and,
	 * URL-encoded, the communityId query value; for example "Team A&B" becomes "Team+A%26B".
	 */
	public static void searchFAQsAction(final String communityDisplayName) {
		
		if (shellComms.get(communityDisplayName) == null) {
			String communityDId = null;
			try {
				communityDId = URLEncoder.encode(communityDisplayName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw name so the window still opens. UTF-8 is a charset every
				// Java platform must support, so this branch is not expected to run.
				communityDId = communityDisplayName;
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "", e);
				}
			}
			
			String startingURL = new StringBuilder(String.valueOf(HTTPUtils.getBrowserBaseUrl()))
				.append("standAloneFaqList.jsp?communityId=")
				.append(communityDId)
				.toString();
			Shell commFAQsShell = launchWindow(NLS.bind(Messages.search_faqs_title, 
					communityDisplayName), startingURL);
			shellComms.put(communityDisplayName, commFAQsShell);
			commFAQsShell.setData(communityDisplayName);
			// Removing the entry on dispose keeps the map limited to live shells, so reopening
			// after a close builds a new window.
			commFAQsShell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent dEvent) {
					shellComms.remove(communityDisplayName);
				}
			});
		}
		else {
			Shell commFAQsShell = shellComms.get(communityDisplayName);
			if (commFAQsShell.getMinimized()){
				commFAQsShell.setMinimized(false);
			}
			commFAQsShell.setActive();
		}
		
		
	}

	/**
	 * Asks for confirmation in a dialog parented on the active shell. On return code 0 it removes
	 * the community from the subscribed list, unsubscribes it and stores the updated list, in that
	 * order. Any other return code leaves everything unchanged.
	 */
	private static void leaveCommunity(BCSCommunity community) {
		Display display = DisplayLoop.getDisplay();
		Shell activeShell = display.getActiveShell();

		CustomMessageDialog dialog = new CustomMessageDialog(activeShell,
				Messages.leave_communityTitle, NLS.bind(
						Messages.leave_communityMsg, community
								.getDisplayName()), Messages.leaveButton,
				true);

		dialog.open();

		int response = dialog.getReturnCode();

		if (response == 0) { // 0 is yes
			// remove community
			BCSListModel model = BroadcastSuitePlugIn.getDefault().getSubscribedCommunitiesList();
			model.remove(community);
			// unsubscribe
			PubSubUtil.unsubscribe(community);
			// persist change
			CommunityManagementStorageService.storeSubscribedCommunities(model);
		}
	}
	
	/**
	 * Uses only the first selected element. An empty selection or a non-community element shows
	 * the select-a-community message instead.
	 */
	public static void searchFAQsAction(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof BCSCommunity) {
			searchFAQsAction(((BCSCommunity) obj).getDisplayName());
		}
		else {
			displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
		}
	}
	
	// Parse bcUserCount elements of the form:
	//  <bcUserCount topic="communityName" count="#"/>
	public static Map<String, Integer> getCommunityUserCounts() {
		Map<String, Integer> commUserCounts = new HashMap<String, Integer>();
		try {
			// Passing true logs a parse failure, such as an empty body, at FINE instead of
			// WARNING. A null document or a thrown fetch error yields an empty map rather than an
			// exception.
			Document doc = getXMLDataFromServerAsDocument("/rtc.cm/service/secure/usercommcounts/", true);
			if (doc != null) {
				NodeList userCountList = doc.getElementsByTagName("bcUserCount");
				
				if (userCountList != null && userCountList.getLength() > 0) {
					for (int i = 0; i < userCountList.getLength(); i++) {
						NamedNodeMap nnm = userCountList.item(i).getAttributes();
						if (nnm != null) {
							Node commNode = nnm.getNamedItem("topic");
							Node countNode = nnm.getNamedItem("count");
							
							if (commNode != null && countNode != null) {
								String commName = commNode.getNodeValue();
								String countVal = countNode.getNodeValue();
								
								if (logger.isLoggable(Level.FINEST)) {
									logger.finest(new StringBuilder("getCommunityUserCounts: Parsing community count, commName = ")
											 .append(commName)
											 .append(", countVal = ")
											 .append(countVal).toString());
								}
								
								if (commName != null && countVal != null) {
									// -1 marks a count that failed to parse. Negative server
									// values are dropped the same way, so only counts of 0 or more
									// reach the map; count="12" stores 12, while "abc" or "-3"
									// store nothing.
									int count = -1;
									try {
										count = Integer.parseInt(countVal);
									} catch (NumberFormatException nfe) {
										if (logger.isLoggable(Level.FINE)) {
											logger.fine(new StringBuilder("getCommunityUserCounts: Error parsing community count, count attribute = ")
																		 .append(countVal).toString());
										}
									}
									
									if (count > -1) {
										// A repeated topic overwrites the earlier entry, so the
										// last element wins.
										commUserCounts.put(commName, count);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (MalformedURLException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "", e);
			}
		}
		catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "", e);
			}
		}
		return commUserCounts;
	}
	
	/**
	 * Fetches the community record by URL-encoded name and collects the member-name of each member
	 * element whose member-role equals "member", ignoring case; other roles are skipped. Returns
	 * an empty array when nothing matches or the document is null, and null when the request
	 * throws.
	 */
	private static String[] getCommunityMembers(String communityName) {
		String[] members = null;

		try {
			String url = new StringBuilder("/rtc.cm/service/secure/community/").append(
					URLEncoder.encode(communityName, "UTF-8"))
					.toString();

			Document doc = BCSActionUtil.getXMLDataFromServerAsDocument(url);
			
			ArrayList<String> communityMembers = new ArrayList<String>();

			// getXMLDataFromServerAsDocument can return null on a bad status or parse failure.
			// That case yields an empty member list.
			NodeList nodes = doc == null ? null : doc.getElementsByTagName("member");

			if (nodes != null && nodes.getLength() > 0) {

				for (int i = 0; i < nodes.getLength(); i++) {

					NamedNodeMap nnm = nodes.item(i).getAttributes();

					if (nnm != null) {

						Node role = nnm.getNamedItem("member-role");
						Node name = nnm.getNamedItem("member-name");

						if (role != null && name != null
								&& role.getNodeValue() != null
								&& name.getNodeValue() != null
								&& role.getNodeValue().equalsIgnoreCase(
										"member")) {
							communityMembers.add(name.getNodeValue());
						}
					}
				}
			}

			members = communityMembers.toArray(new String[0]);
		} catch (MalformedURLException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "", e);
			}
		} catch (IOException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "", e);
			}
		}

		return members;
	}

	/**
	 * Same as the two-argument form, with parse failures logged at WARNING.
	 */
	public static Document getXMLDataFromServerAsDocument(final String urlStr)
			throws MalformedURLException, IOException {
		return getXMLDataFromServerAsDocument(urlStr, false);
	}
	
	/**
	 * Sends a GET to the advanced server base URL plus urlStr and parses the body into a DOM only
	 * on status 200. For any other status, or an I/O, parse or configuration failure inside the
	 * handler, the returned document is null; these failures are logged, not thrown. The result
	 * travels through the static xmlDocument field, which is read once execMethod returns.
	 */
	public static Document getXMLDataFromServerAsDocument(final String urlStr, final boolean suppressNullRespError)
			throws MalformedURLException, IOException {
		// Ensure we are pointing to the advanced servlet
		String url = new StringBuilder(String.valueOf(HTTPUtils.getAdvancedServerBaseUrl())).append(urlStr)
				.toString();
		
		GetMethod get = new GetMethod(url);
		
		HTTPUtils.getHttpClient().execMethod(get,
				new ResponseHandler() {
					@Override
					public void processResponse(int status, HttpMethod method) {
						// Other statuses are ignored without any logging.
						if (status == 200) {
							InputStream in = null;

							try {
								in = method.getResponseBodyAsStream();
								// Process the data from the input stream by constructing a DOM
								// parser.
								DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
								// Do not resolve external entities or DTDs
								factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
								factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
								factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
								factory.setExpandEntityReferences(false);

								DocumentBuilder builder = factory.newDocumentBuilder();
								// Stored in the shared field because processResponse returns void.
								xmlDocument = builder.parse(in);
							} catch (IOException e) {
								logger.log(Level.WARNING, e.getMessage(), e);
							} catch (SAXException se) {
								//If caller specifies not to report this error then report at debug level instead
								if (suppressNullRespError) {
									logger.fine("NOTE \"SAXException - Premature end of file\" may indicate server gave empty response body (and in turn that the server may be missing that service call )");
									logger.log(Level.FINE, se.getMessage(), se);	
								}
								else {
									logger.log(Level.WARNING, se.getMessage(), se);
								}
							} catch (ParserConfigurationException e) {
								logger.log(Level.WARNING, e.getMessage(), e);
							} catch (FactoryConfigurationError e) {
								logger.log(Level.WARNING, e.getMessage(), e);
							}
						}						
					}
				}
			
		);
        Document doc = xmlDocument;
        // Clear the shared field so the document is not handed out again by a later call
        xmlDocument = null;
        return doc;
	}

	/**
	 * Wraps whatever getXMLDataFromServerAsDocument returns, including null, in a new
	 * SearchableNode.
	 */
	public static SearchableNode getXMLDataFromServer(final String urlStr)
			throws MalformedURLException, IOException {
		SearchableNode root = null;
		
		root = new SearchableNode(getXMLDataFromServerAsDocument(urlStr));
				
		return root;
	}

	/**
	 * The & is replaced first so the entities added later are not escaped twice. For example, "<"
	 * becomes "&lt;", not "&amp;lt;".
	 */
	public static String convertPlainTextToXML(final String plainTxt) {
		if (plainTxt == null) {
			return null;
		}

		// None of the search strings contains a regex metacharacter, so each matches literally;
		// for example a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		return plainTxt.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;")
				.replaceAll("'", "&apos;");
	}

	/**
	 * &amp; is decoded first, so "&amp;lt;" becomes "&lt;" rather than "<". The result is not an
	 * exact inverse of convertPlainTextToXML.
	 */
	public static String convertXMLToPlainText(final String xmlTxt) {
		if (xmlTxt == null) {
			return null;
		}

		return xmlTxt.replaceAll("&amp;", "&").replaceAll("&lt;", "<")
				.replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
				.replaceAll("&apos;", "'");
	}

	/**
	 * Shows the members of the first selected community in a new shell: a caption, the community
	 * name, and a single-selection list. The method runs its own event loop until the shell is
	 * disposed, so it does not return while the window is open.
	 */
	public static void showCommunityMembers(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof BCSCommunity) {
			BCSCommunity comm = ((BCSCommunity) obj);
			String commDispName = comm.getDisplayName();

			// May be null on a fetch error. The list is then left empty below.
			String[] currCommunityMembers = getCommunityMembers(commDispName);

			Display display = DisplayLoop.getDisplay();
			Shell shell = new Shell(display);
			shell.setImage(BroadcastSuitePlugIn.getImage(
					"images/Send_Broadcast_18x18.png",
					"com.ibm.collaboration.realtime.bcs_images/Send_Broadcast_18x18.png"));

			FormLayout layout = new FormLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			shell.setLayout(layout);
			shell.setText(Messages.broadcast_community_members);

			Label commLabel = new Label(shell, SWT.NONE);
			commLabel.setText(Messages.broadcast_community1);
			FormData labelFormData = new FormData();
			labelFormData.top = new FormAttachment(0, 0);
			labelFormData.left = new FormAttachment(0, 0);
			commLabel.setLayoutData(labelFormData);

			Label currComm = new Label(shell, SWT.NONE);
			currComm.setText(commDispName);
			FormData currCommFormData = new FormData();
			currCommFormData.top = new FormAttachment(0, 0);
			// The name label sits 10 pixels right of the caption. The Members label and the list
			// sit 10 pixels below it, and the list is also 10 pixels right of its label.
			currCommFormData.left = new FormAttachment(commLabel, 10);
			currComm.setLayoutData(currCommFormData);

			Label commMemberLabel = new Label(shell, SWT.NONE);
			commMemberLabel.setText(Messages.members);
			FormData memFormData = new FormData();
			memFormData.top = new FormAttachment(commLabel, 10);
			memFormData.left = new FormAttachment(0, 0);
			commMemberLabel.setLayoutData(memFormData);

			List commList = new List(shell, SWT.BORDER | SWT.H_SCROLL
					| SWT.V_SCROLL | SWT.SINGLE);
			if (currCommunityMembers != null) {
				commList.setItems(currCommunityMembers);
			}
			FormData listFormData = new FormData();
			listFormData.top = new FormAttachment(commLabel, 10);
			listFormData.left = new FormAttachment(commMemberLabel, 10);

			commList.setLayoutData(listFormData);

			shell.pack();
			shell.layout();
			shell.open();

			// Dispatching events here makes the call block until the user closes the window.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		else {
			displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
		}
	}
	
	public static void showEditNotificationRules() {
		WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.alertmanager.notifications.preferences.NotificationsPreferences");
	}
	
	public static void displayOkMsgBox(String title, String msg) {
		displayMsgBox(title, msg, false);
	}
	
	/**
	 * Parents the dialog on the active workbench window's shell after forcing focus to it. With no
	 * active workbench window, the dialog gets a null parent.
	 */
	public static void displayMsgBox(String title, String msg, boolean isCancelButton) {
		Shell activeWorkbenchShell = null;
		IWorkbenchWindow win = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (win != null) {
			activeWorkbenchShell = win.getShell();
			activeWorkbenchShell.forceFocus();
		}
		
		CustomMessageDialog customMsgDialog = new CustomMessageDialog(
				activeWorkbenchShell,
				title,
				msg,
				IDialogConstants.OK_LABEL,
				isCancelButton);	// flag indicating whether there should be a cancel button also
		
		customMsgDialog.open();
	}

	/**
	 * Disables the action for communities whose type is exactly "open" and enables it for any
	 * other type. Non-structured selections and non-community elements leave the action's state
	 * unchanged.
	 */
	public static void communitySelectionChanged(IAction action,
			ISelection selection) {
		
		if (!(selection instanceof StructuredSelection)) {
			return;
		}
		
		StructuredSelection structSelection = (StructuredSelection)selection;
		
		Object obj = structSelection.getFirstElement();
		if (obj instanceof BCSCommunity) {
			BCSCommunity comm = (BCSCommunity) obj;
			
			if (comm.getCommunityType().equals("open")) {
				// disable
				action.setEnabled(false);
			}
			else {
				// enable
				action.setEnabled(true);
			}
		}
	}

	/**
	 * Delegates to the private confirm-and-leave flow for the first selected community, or shows
	 * the select-a-community message.
	 */
	public static void leaveCommunity(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		if (obj != null && obj instanceof BCSCommunity) {
			leaveCommunity(((BCSCommunity) obj));
		}
		else {
			displayOkMsgBox(Messages.broadcastSuite, Messages.select_a_community);
		}
	}

	/**
	 * In high-contrast mode it returns the system info background colour and ignores colour;
	 * otherwise it returns colour unchanged. System colours belong to the display and must not be
	 * disposed by callers.
	 */
	public static Color getAccessibleBackgroundColor(Widget widget,
			Color colour) {
		Color retVal = null;

		if (Display.getDefault().getHighContrast()) {
			retVal = widget.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
		} else {
			retVal = colour;
		}
		return retVal;
	}

	/**
	 * Returns the height in points of the system font's first FontData entry, or -1 when composite
	 * is null.
	 */
	public static int getFontSize(Composite composite) {
		int fontSize = -1;
		if (composite != null) {
			FontData[] fontData = composite.getDisplay().getSystemFont()
					.getFontData();
			fontSize = fontData[0].getHeight();
		}

		return fontSize;
	}

	/**
	 * Measures text with the control's current font and maps the pixel height to a panel height in
	 * steps: up to 16 gives 30, 17 to 26 gives 45, 27 to 36 gives 60, and anything above 36 gives
	 * 75. For example, a 20-pixel extent yields 45. The GC is disposed before the method returns.
	 */
	public static int getPanelHeight(Control control, String text) {

		int height = 0;

		GC gc = new GC(control);
		Point p1 = gc.textExtent(text);
		if (p1.y <= 16) {
			height = 30;
		} else if (p1.y > 16 && p1.y <= 26) {
			height = 45;
		} else if (p1.y > 26 && p1.y <= 36) {
			height = 60;
		}
		else 
			height = 75;
		
		gc.dispose();

		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, new StringBuilder(
					"getPanelHeight: Point.y:").append(p1.y).append(
					", height=").append(height).toString());
		}

		return height;
	}

}
