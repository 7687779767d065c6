package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.notification.NotificationServiceImpl;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.InvitationHandler;
import com.ibm.collaboration.realtime.meeting.MediaInfo;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.MeetingService;
import com.ibm.collaboration.realtime.meeting.Tool;
import com.ibm.collaboration.realtime.meeting.ToolFactory;
import com.ibm.collaboration.realtime.notification.NotificationEvent;
import com.ibm.collaboration.realtime.notification.NotificationListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferEvent;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferListener;
import com.ibm.collaboration.realtime.tools.filetransfer.FileTransferTool;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the chat windows: a chat asked for on the bus (ImTextConnectionOpen, ManyToManyCreate), an
 * instant message on a new conversation and an accepted invitation to a multi-party chat; offers a file
 * sent to the user for saving and shows the community's announcements as alerts. Each community's
 * meeting and notification services are joined when it logs in (ImConnected).
 */
public class ChatWindowEventHandler extends MessageEventAdapter {

	public boolean handleMessageEvent(MessageEvent event) {
		Community community = CommunityUtil.getCommunity((String) event.getProperty("connectionUID")); //$NON-NLS-1$
		RtcSession session = community == null ? null : community.getRtcSession();
		MeetingService meetings = session == null ? null : (MeetingService) session.getMeetingService();
		if (meetings == null) {
			return false;
		}
		if (event.matches(MessageEventConstants.ImConnected)) {
			CommunityChats chats = new CommunityChats(community.getId());
			meetings.registerInvitationHandler(chats);
			((NotificationServiceImpl) session.getNotificationService()).addNotificationListener(chats);
		} else if (event.matches(MessageEventConstants.ImTextConnectionOpen)) {
			String partnerId = (String) event.getProperty("partnerID"); //$NON-NLS-1$
			ChatWindow open = findChat(community.getId(), partnerId);
			if (open != null) {
				activate(open);
				return true;
			}
			Person person = PeopleUtil.getPerson(partnerId, community.getId());
			String name = person == null ? partnerId : person.getDisplayName();
			startChat(meetings, community.getId(), name, (String) event.getProperty("conversationID"), null, //$NON-NLS-1$
					new MeetingParticipant[] { new MeetingParticipant(new PresentityKey(partnerId), partnerId, name) });
		} else if (event.matches(MessageEventConstants.ManyToManyCreate)) {
			String[] ids = (String[]) event.getProperty("inviteList"); //$NON-NLS-1$
			String local = community.getUserId();
			java.util.List<MeetingParticipant> invitees = new java.util.ArrayList<MeetingParticipant>();
			for (String id : ids == null ? new String[0] : ids) {
				Person person = PeopleUtil.getPerson(id, community.getId());
				if (!id.equals(local)) {
					invitees.add(new MeetingParticipant(new PresentityKey(id), id, person == null ? id : person.getDisplayName()));
				}
			}
			String placeId = (String) event.getProperty("placeID"); //$NON-NLS-1$
			String topic = (String) event.getProperty("displayName"); //$NON-NLS-1$
			startChat(meetings, community.getId(), topic == null ? "" : topic, placeId, placeId, //$NON-NLS-1$
					invitees.toArray(new MeetingParticipant[invitees.size()]));
		}
		return true;
	}

	/** A new meeting with a chat, its window, and the invitation of the persons to it. */
	private static void startChat(MeetingService meetings, String communityId, String name, String conversationId, String placeId,
			MeetingParticipant[] invitees) {
		Meeting meeting = meetings.createMeeting(name);
		meeting.join();
		meeting.addTools(new Tool[] { ToolFactory.createTool(new MediaInfo("Chat"), meeting, "Sametime") }); //$NON-NLS-1$ //$NON-NLS-2$
		ChatWindow window = new ChatWindow(meeting, communityId, conversationId, placeId);
		for (MeetingParticipant p : invitees) {
			window.partner(p.getContactId(), p.getDisplayName());
		}
		meeting.inviteParticipants(invitees, ""); //$NON-NLS-1$
	}

	/** The open one-to-one chat window with the person, or null. */
	static ChatWindow findChat(String communityId, String contactId) {
		for (ImChatWindowHandler w : ImChatPlugin.getDefault().openWindows()) {
			if (w instanceof ChatWindow && !w.isMultiChat() && communityId.equals(w.getCommunityId())) {
				for (ImChatWindowPartner p : w.getRemotePartners()) {
					if (p != w.getLocalPartner() && p.getContactId() != null && p.getContactId().equals(contactId)) {
						return (ChatWindow) w;
					}
				}
			}
		}
		return null;
	}

	private static void activate(final ChatWindow window) {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				Shell shell = window.getShell();
				if (shell != null && !shell.isDisposed()) {
					shell.setMinimized(false);
					shell.setActive();
				}
			}
		});
	}

	/** The invitations and announcements of one community. */
	static class CommunityChats implements InvitationHandler, NotificationListener {

		private final String communityId;

		CommunityChats(String communityId) {
			this.communityId = communityId;
		}

		public void invitationReceived(final Meeting meeting, final MeetingParticipant inviter, final String message,
				int numberOfInvitees, boolean oneToOne) {
			final FileTransferTool file = (FileTransferTool) meeting.getTool("File Transfer"); //$NON-NLS-1$
			if (file != null) {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						offerFile(meeting, inviter, file);
					}
				});
			} else if (oneToOne) {
				// an instant message on a new conversation: the window listens before the first text
				new ChatWindow(meeting, communityId, null, null).partner(inviter.getKey().getId(), inviter.getDisplayName()).joinState = 1;
				meeting.join();
			} else {
				DisplayLoop.getDisplay().asyncExec(new Runnable() {
					public void run() {
						String text = Messages.bind(Messages.invited, inviter.getDisplayName(), meeting.getMeetingName())
								+ (message == null || message.length() == 0 ? "" : "\n\n" + message); //$NON-NLS-1$ //$NON-NLS-2$
						if (MessageDialog.openQuestion(null, Messages.invitation, text)) {
							new ChatWindow(meeting, communityId, null, null);
							meeting.join();
						} else {
							meeting.decline();
						}
					}
				});
			}
		}

		/** Asks where to save the file offered; a saved file is told in the chat window with the sender. */
		private void offerFile(final Meeting meeting, final MeetingParticipant sender, final FileTransferTool file) {
			FileDialog dialog = new FileDialog(new Shell(DisplayLoop.getDisplay()), SWT.SAVE);
			dialog.setText(Messages.bind(Messages.fileOffered, sender.getDisplayName(), file.getFileName()));
			dialog.setFileName(file.getFileName());
			dialog.setOverwrite(true);
			final String path = dialog.open();
			dialog.getParent().dispose();
			if (path == null) {
				file.decline();
				return;
			}
			final OutputStream out;
			try {
				out = new FileOutputStream(path);
			} catch (IOException e) {
				file.decline();
				MessageDialog.openError(null, Messages.invitation, e.getLocalizedMessage());
				return;
			}
			meeting.join();
			file.addFileTransferListener(new FileTransferListener() {
				public void fileTransferStarted(FileTransferEvent event) {
				}

				public void bytesTransferredUpdate(FileTransferEvent event) {
				}

				public void fileTransferCompleted(FileTransferEvent event) {
					done(Messages.bind(Messages.fileSaved, file.getFileName(), path));
				}

				public void fileTransferDeclined(FileTransferEvent event) {
					done(Messages.bind(Messages.fileStopped, file.getFileName()));
				}

				public void fileTransferStopped(FileTransferEvent event) {
					done(Messages.bind(Messages.fileStopped, file.getFileName()));
				}

				private void done(String text) {
					try {
						out.close();
					} catch (IOException e) {
						text = e.getLocalizedMessage();
					}
					ChatWindow chat = findChat(communityId, sender.getKey().getId());
					if (chat != null) {
						chat.showLater(null, text);
					}
					meeting.leave();
				}
			});
			file.accept(out);
		}

		/** An announcement: the alert pop-up shows it. */
		public void notificationReceived(NotificationEvent event) {
			AlertInfo info = new AlertInfo();
			info.setAlertType(AlertInfo.ANNOUNCEMENT);
			info.setTitle(Messages.bind(Messages.announcement, event.getSender() == null ? "" : event.getSender().getDisplayName())); //$NON-NLS-1$
			info.setMessage(event.getNotification().getMessage());
			MessageEvent alert = new MessageEvent(MessageEventConstants.AlertUser);
			alert.setProperty(AlertInfo.ALERT_INFO_KEY, info);
			MessageProcessor.getInstance().postMessageEvent(alert);
		}
	}
}
