package com.ibm.collaboration.realtime.bcs.storage;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.groupservice.client.GroupServiceClient;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.rtc.web.utils.HTTPUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.widgets.Display;

/**
 * Keeps the broadcast communities: the advanced server's community lists (open, moderated, private)
 * read through GroupServiceClient, and two files in the plug-in's state folder per user, all known
 * communities and the subscribed ones, both in the server's list format (parentGroup elements).
 */
public class CommunityManagementStorageService {

	private static final Logger logger = Logger.getLogger(CommunityManagementStorageService.class.getName());

	/**
	 * The lists are fetched in this order into one model; the loop's last branch takes any type
	 * not matched before it, so a new type needs its own branch.
	 */
	private static final String[] TYPES = { BCSCommunity.TYPE_OPEN, BCSCommunity.TYPE_MODERATED_PUBLISH,
			BCSCommunity.TYPE_PRIVATE, BCSCommunity.TYPE_MODERATED_SUBSCRIBE };

	private CommunityManagementStorageService() {
	}

	/**
	 * Writes the text to the file (folders made as needed); a failure is logged.
	 */
	public static void storeSettings(File file, String xml) {
		try {
			// A bare file name has no parent folder; if mkdirs fails, the write below fails and is
			// logged.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// With no open options, the file is created or its old content replaced.
			Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			logger.log(Level.WARNING, file.getPath(), e);
		}
	}

	static String loadSettings(File file) {
		try {
			// A missing file gives null, as a read failure does, so callers treat both as no list.
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			logger.log(Level.WARNING, file.getPath(), e);
			return null;
		}
	}

	/**
	 * The communities of the advanced server that this user may see; empty when the server gives no
	 * list. With reportError the user is told that the server could not be reached.
	 */
	public static BCSListModel loadCommunityListRemote(boolean reportError) {
		BCSListModel model = new BCSListModel();
		String user = CommunityAdapter.getAdvancedServerUserName();
		GroupServiceClient client = new GroupServiceClient(HTTPUtils.getAdvancedServerBaseUrl(), user, null, HTTPUtils.getSametimeToken());
		boolean answered = false;
		for (String type : TYPES) {
			String xml;
			if (BCSCommunity.TYPE_OPEN.equals(type)) {
				xml = client.getOpenCommunities();
			} else if (BCSCommunity.TYPE_MODERATED_PUBLISH.equals(type)) {
				xml = client.getModeratedPublishCommunities(user);
			} else if (BCSCommunity.TYPE_PRIVATE.equals(type)) {
				xml = client.getPrivateCommunities(user);
			} else {
				xml = client.getModeratedSubscribeCommunities(user);
			}
			// One list that parses is enough to count as an answer; only when all four are null or
			// fail to parse is the user told.
			if (xml != null && new RemoteCommunityXMLParser(model, type).parse(xml)) {
				answered = true;
			}
		}
		// Without reportError a failure is silent and the empty model is returned.
		if (!answered && reportError) {
			// callers run on the display thread or in a job: the message box opens on the display thread
			Display.getDefault().syncExec(() -> BCSActionUtil.displayOkMsgBox(com.ibm.collaboration.realtime.bcs.strings.Messages.broadcastSuite,
					com.ibm.collaboration.realtime.bcs.strings.Messages.couldNotConnect));
		}
		return model;
	}

	public static BCSListModel loadCommunitiesLocal() {
		// The file is named per advanced-server user, e.g. user jdoe gives jdoe.communities.xml,
		// so each user keeps separate lists.
		return load(getFile("communities")); //$NON-NLS-1$
	}

	public static void storeCommunitiesLocal(BCSListModel communities) {
		storeSettings(getFile("communities"), toXML(communities)); //$NON-NLS-1$
	}

	public static BCSListModel loadSubscribedCommunities() {
		return load(getFile("subscribed")); //$NON-NLS-1$
	}

	public static void storeSubscribedCommunities(BCSListModel communities) {
		storeSettings(getFile("subscribed"), toXML(communities)); //$NON-NLS-1$
	}

	/**
	 * Marks the communities of all that are subscribed as active (checked), the others inactive,
	 * and drops from subscribed the communities that all no longer has.
	 */
	public static void updateActiveCommunities(BCSListModel subscribed, BCSListModel all) {
		updateActiveCommunities(subscribed, all, true);
	}

	public static void updateActiveCommunities(BCSListModel subscribed, BCSListModel all, boolean removeDeleted) {
		// The lock is on subscribed only; all is iterated without a lock.
		synchronized (subscribed) {
			for (Iterator it = all.iterator(); it.hasNext();) {
				BCSCommunity c = (BCSCommunity) it.next();
				// contains goes by BCSCommunity equality, so a community from another load must be
				// equal to match.
				c.setActive(subscribed.contains(c));
			}
			// An empty all, such as the empty model when the server gave no list, leaves
			// subscribed untouched, so a failed load does not drop every subscription.
			if (removeDeleted && all.size() > 0) {
				subscribed.retainAll(all);
			}
		}
	}

	private static File getFile(String kind) {
		return new File(BroadcastSuitePlugIn.getDefault().getStateLocation().toFile(), CommunityAdapter.getAdvancedServerUserName() + "." + kind + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static BCSListModel load(File file) {
		BCSListModel model = new BCSListModel();
		String xml = loadSettings(file);
		if (xml != null) {
			// Both stored files are parsed with TYPE_OPEN as the parser's type, whatever list they
			// were written from.
			new RemoteCommunityXMLParser(model, BCSCommunity.TYPE_OPEN).parse(xml);
		}
		return model;
	}

	static String toXML(BCSListModel communities) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><communities>"); //$NON-NLS-1$
		for (Iterator it = communities.iterator(); it.hasNext();) {
			BCSCommunity c = (BCSCommunity) it.next();
			// Text values are escaped for XML. A null owner or description is written as an empty
			// element. The booleans are written as true or false.
			sb.append("<parentGroup subscribe=\"").append(c.canSubscribe()).append("\" publish=\"").append(c.canPublish()) //$NON-NLS-1$ //$NON-NLS-2$
					.append("\" communitytype=\"").append(BCSActionUtil.convertPlainTextToXML(c.getCommunityType())).append("\">") //$NON-NLS-1$ //$NON-NLS-2$
					.append("<cn>").append(BCSActionUtil.convertPlainTextToXML(c.getSuperDisplayName())).append("</cn>") //$NON-NLS-1$ //$NON-NLS-2$
					.append("<owner>").append(BCSActionUtil.convertPlainTextToXML(c.getCommunityLeader() != null ? c.getCommunityLeader() : "")).append("</owner>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append("<description>").append(BCSActionUtil.convertPlainTextToXML(c.getDescription() != null ? c.getDescription() : "")).append("</description>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append("</parentGroup>"); //$NON-NLS-1$
		}
		return sb.append("</communities>").toString(); //$NON-NLS-1$
	}
}
