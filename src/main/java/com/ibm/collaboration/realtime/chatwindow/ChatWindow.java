/*
 * Runs one chat window per meeting. The constructor registers the window as a chat and
 * participants listener and with the plugin, then builds the shell on the display thread. Meeting
 * callbacks arrive on other threads: they change the partners list under this object's lock and
 * pass display work to the display thread through showLater and showPeopleLater. The partners list
 * always starts with the local partner, and getFirstPartner and isMultiChat count on that.
 * Disposing the shell undoes every registration, leaves the meeting and posts the closed event
 * that matches the opened event posted from open.
 */
package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.meeting.InviteResponseEvent;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.tools.chat.ChatEvent;
import com.ibm.collaboration.realtime.tools.chat.ChatMessageListener;
import com.ibm.collaboration.realtime.tools.chat.ChatTool;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The window of a conversation (a meeting's chat): the tool bar of the contributed chat window
 * actions, the transcript, the people of the chat and the send area, whose Enter sends the text.
 */
public class ChatWindow implements ImChatWindowHandler, ChatMessageListener, ParticipantsListener {

	/** element "action": id, class (a ChatWindowAction), label, icon, showsFor, requiredCapabilities */
	static final String ACTIONS = "com.ibm.collaboration.realtime.chatwindow.chatWindowActions"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(ChatWindow.class.getName());

	/**
	 * Source of the chat tool and the participants; the window leaves it when the shell is
	 * disposed.
	 */
	private final Meeting meeting;
	private final String communityId;
	/**
	 * A generated id stands in when none is given, so the opened and closed events always carry a
	 * conversation id.
	 */
	private final String conversationId;
	/**
	 * Non-null makes isMultiChat true whatever the partner count is.
	 */
	private final String placeId;
	/**
	 * Always element 0 of partners and created with join state 1.
	 */
	private final Partner local;
	/**
	 * Guarded by this object's lock; the local partner comes first, then others in the order they
	 * were first seen.
	 */
	private final List<Partner> partners = new ArrayList<Partner>();
	/**
	 * Filled on the display thread by createActions and disposed in closed.
	 */
	private final List<ChatWindowAction> actions = new ArrayList<ChatWindowAction>();
	/**
	 * The widgets stay null until open runs on the display thread; show, showPeople and
	 * updateToolBars check for that.
	 */
	private Shell shell;
	private StyledText transcript;
	private StyledText sendArea;
	private org.eclipse.swt.widgets.List people;
	private SToolBarManager toolBar;
	/**
	 * Read by the shell's Close listener; set through setMinimizeOnClose.
	 */
	private boolean minimizeOnClose;

	/**
	 * Listens to the meeting's chat at once (from any thread); the window opens on the display thread.
	 *
	 * @param placeId the place a multi-party chat is known by, null for a one-to-one chat
	 */
	public ChatWindow(Meeting meeting, String communityId, String conversationId, String placeId) {
		this.meeting = meeting;
		this.communityId = communityId;
		this.conversationId = conversationId == null ? MessageProcessor.generateUniqueID() : conversationId;
		this.placeId = placeId;
		Person me = PeopleUtil.getLocalPerson(communityId);
		// When no local person exists for the community, the local partner has null contact id and
		// null display name.
		local = new Partner(me, me == null ? null : me.getContactId(), me == null ? null : me.getDisplayName());
		// Join state 1 lists the local partner in the people list from the start.
		local.joinState = 1;
		partners.add(local);
		// Listening starts before the shell exists; until open has built the transcript, show
		// drops any line it is given.
		meeting.addParticipantsListener(this);
		getChatTool().addChatMessageListener(this);
		ImChatPlugin.getDefault().chatWindowOpened(this, true); // at once: a second ask for the chat finds it
		// The shell must be built on the display thread, so the constructor returns before the
		// window exists.
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				open();
			}
		});
	}

	ChatTool getChatTool() {
		// Asks the meeting on every call; the tool is never cached here.
		return (ChatTool) meeting.getTool("Chat"); //$NON-NLS-1$
	}

	Meeting getMeeting() {
		return meeting;
	}

	/** The partner of that contact id (added, not joined yet, when new). */
	synchronized Partner partner(String contactId, String displayName) {
		for (Partner p : partners) {
			// A null contact id never matches, so each call with null adds another partner.
			if (contactId != null && contactId.equals(p.getContactId())) {
				return p;
			}
		}
		// The new partner keeps the default join state 0 until a join event sets it; its Person
		// may be null.
		Partner p = new Partner(PeopleUtil.getPerson(contactId, communityId), contactId, displayName);
		partners.add(p);
		return p;
	}

	private void open() {
		shell = new Shell(DisplayLoop.getDisplay(), SWT.SHELL_TRIM);
		shell.setLayout(new GridLayout());
		toolBar = new SToolBarManager(SWT.FLAT | SWT.RIGHT);
		Composite bar = new Composite(shell, SWT.NONE); // the tool bar manager packs the tool bar's parent
		bar.setLayout(new FillLayout());
		bar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		toolBar.createControl(bar);
		// Must follow createControl, because each action receives the tool bar and updateToolBars
		// skips a bar that has no control.
		createActions();
		SashForm sash = new SashForm(shell, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		SashForm top = new SashForm(sash, SWT.HORIZONTAL);
		transcript = new StyledText(top, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		people = new org.eclipse.swt.widgets.List(top, SWT.BORDER | SWT.V_SCROLL);
		// Transcript and people list share the top row 3 to 1; the send area below gets a quarter
		// of the height.
		top.setWeights(new int[] { 3, 1 });
		sendArea = new StyledText(sash, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		sash.setWeights(new int[] { 3, 1 });
		AnnotationManager.getAnnotationManager(sendArea); // what is typed is annotated (spelling) as the action expects
		sendArea.addListener(SWT.KeyDown, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				// Enter without Shift sends, and doit false keeps the newline out of the text;
				// Shift+Enter leaves doit true, so a line break is inserted.
				if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0) {
					e.doit = false;
					send();
				}
			}
		});
		shell.addListener(SWT.Close, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				// Vetoing the close keeps the shell and its listeners alive; without the flag the
				// shell is disposed and the Dispose listener runs closed.
				if (minimizeOnClose) {
					e.doit = false;
					shell.setMinimized(true);
				}
			}
		});
		shell.addListener(SWT.Dispose, new org.eclipse.swt.widgets.Listener() {
			public void handleEvent(Event e) {
				closed();
			}
		});
		// Fills the list and the title before the shell is shown.
		showPeople();
		post(MessageEventConstants.ImWindowOpened);
		shell.setSize(480, 420);
		shell.open();
		sendArea.setFocus();
	}

	/** The contributed actions, each set up for this window. */
	private void createActions() {
		// A contribution that fails to load or configure is logged under its class attribute and
		// skipped; the rest still load.
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(ACTIONS)) {
			try {
				ChatWindowAction action = (ChatWindowAction) e.createExecutableExtension("class"); //$NON-NLS-1$
				action.setId(e.getAttribute("id")); //$NON-NLS-1$
				if (e.getAttribute("label") != null) { //$NON-NLS-1$
					action.setText(e.getAttribute("label")); //$NON-NLS-1$
				}
				if (e.getAttribute("icon") != null) { //$NON-NLS-1$
					action.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(e.getContributor().getName(), e.getAttribute("icon"))); //$NON-NLS-1$
				}
				// showsFor and requiredCapabilities are passed through even when the attribute is
				// missing, in which case they are null.
				action.setShowsFor(e.getAttribute("showsFor")); //$NON-NLS-1$
				action.setRequiredCapabilities(e.getAttribute("requiredCapabilities")); //$NON-NLS-1$
				action.setChatWindowHandler(this);
				action.setSToolBarManager(toolBar);
				actions.add(action);
			} catch (Exception ex) {
				logger.log(Level.WARNING, e.getAttribute("class"), ex); //$NON-NLS-1$
			}
		}
		updateToolBars();
	}

	public void updateToolBars() {
		// Off the display thread, getCurrent is null, so the work is queued for the display thread
		// and this call returns.
		if (org.eclipse.swt.widgets.Display.getCurrent() == null) { // a policy change told from another thread
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					updateToolBars();
				}
			});
			return;
		}
		// Covers calls made before open has built the bar or after the shell was disposed.
		if (toolBar == null || toolBar.getControl() == null || toolBar.getControl().isDisposed()) {
			return;
		}
		// The bar is rebuilt from scratch each time, with each action's visibility asked again; an
		// action that throws is logged at FINE and left out.
		toolBar.removeAll();
		for (ChatWindowAction action : actions) {
			try {
				if (action.isVisible()) {
					action.doEnablement();
					toolBar.add(new ActionContributionItem(action));
				}
			} catch (RuntimeException ex) {
				logger.log(Level.FINE, action.getId(), ex);
			}
		}
		toolBar.update(true);
		// Lays out the shell again so the bar's row takes the new size of the tool bar.
		shell.layout(true);
	}

	private void send() {
		String text = sendArea.getText().trim();
		// Text that is empty or only whitespace is neither sent nor cleared.
		if (text.length() == 0) {
			return;
		}
		if (!isMultiChat() && meeting.getParticipants().length == 0) { // the partner left: the meeting let go of the closed IM, whose failure no one hears
			// The failure goes through showLater, so the not-sent note is queued and appears below
			// the echoed text written synchronously at the next step.
			messageSendFailed(new ChatEvent(getChatTool(), text, null, 0));
		} else {
			getChatTool().sendMessage(text);
		}
		show(local.getDisplayName(), text);
		sendArea.setText(""); //$NON-NLS-1$
	}

	/** A line of the transcript (on the display thread). */
	void show(String who, String text) {
		if (transcript != null && !transcript.isDisposed()) {
			transcript.append((who == null ? "" : who + ": ") + text + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// Scrolls so the line just appended is in view.
			transcript.setTopIndex(transcript.getLineCount() - 1);
		}
	}

	/** Shows a line of the transcript from any thread. */
	void showLater(final String who, final String text) {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				show(who, text);
			}
		});
	}

	private void showPeople() {
		if (people == null || people.isDisposed()) {
			return;
		}
		List<String> names = new ArrayList<String>();
		synchronized (this) {
			for (Partner p : partners) {
				// Only joined partners are listed; join state 0 hides a partner.
				if (p.joinState != 0) {
					names.add(p.getDisplayName());
				}
			}
		}
		people.setItems(names.toArray(new String[names.size()]));
		// For example, with joined names "A" and "B" a multi-chat title binds "A, B". A one-to-one
		// chat shows the first remote partner's name, or the local one when no other partner
		// exists yet.
		shell.setText(isMultiChat() ? Messages.bind(Messages.chatWith, String.join(", ", names)) //$NON-NLS-1$
				: ((Partner) getFirstPartner()).getDisplayName());
	}

	private void showPeopleLater() {
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				showPeople();
				// The tool bars are refreshed as well, since action visibility is asked again
				// after the partners change.
				updateToolBars();
			}
		});
	}

	private void closed() {
		// The plugin forgets the window first, so a new request for this chat no longer finds a
		// closing window.
		ImChatPlugin.getDefault().chatWindowOpened(this, false);
		for (ChatWindowAction action : actions) {
			action.dispose();
		}
		getChatTool().removeChatMessageListener(this);
		meeting.removeParticipantsListener(this);
		// Leaving the meeting follows the listener removal, so this window hears none of the
		// events its own leave causes.
		meeting.leave();
		post(MessageEventConstants.ImWindowClosed);
	}

	private void post(MessageEventCode code) {
		MessageEvent event = new MessageEvent(code);
		event.setProperty("connectionUID", communityId); //$NON-NLS-1$
		event.setProperty("conversationID", conversationId); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	// ChatMessageListener

	public void messageReceived(ChatEvent event) {
		// A chat event without text produces no transcript line and no event.
		if (event.getText() == null) {
			return;
		}
		MeetingParticipant p = event.getParticipant();
		// A message with no participant is shown without a name.
		showLater(p == null ? null : p.getDisplayName(), event.getText());
		// The kind of event is chosen by isMultiChat when the message arrives; placeID is null for
		// a one-to-one chat that has no place.
		MessageEvent received = new MessageEvent(isMultiChat() ? MessageEventConstants.ManyToManyTextReceived : MessageEventConstants.ImTextReceived);
		received.setProperty("connectionUID", communityId); //$NON-NLS-1$
		received.setProperty("placeID", placeId); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(received);
	}

	public void messageSendFailed(ChatEvent event) {
		// Callable from any thread, including send on the display thread; the note is shown
		// without a name.
		showLater(null, Messages.bind(Messages.notSent, event.getText()));
	}

	// ParticipantsListener

	public void participantsJoined(ParticipantsEvent event) {
		for (MeetingParticipant p : event.getParticipants()) {
			// An unknown participant is added by partner and then marked joined.
			partner(p.getKey().getId(), p.getDisplayName()).joinState = 1;
		}
		showPeopleLater();
	}

	public void participantsLeft(ParticipantsEvent event) {
		for (MeetingParticipant p : event.getParticipants()) {
			// The local partner's own leave is skipped, so it stays in the people list.
			if (!p.getKey().getId().equals(local.getContactId())) {
				partner(p.getKey().getId(), p.getDisplayName()).joinState = 0;
			}
		}
		showPeopleLater();
	}

	public void invitationAccepted(InviteResponseEvent event) {
	}

	public void invitationDeclined(InviteResponseEvent event) {
	}

	public void invitationFailed(InviteResponseEvent event) {
		MeetingParticipant p = event.getParticipant(); // its name may be empty (a chat asked for by a page): the partner's
		showLater(null, Messages.bind(Messages.notReached, partner(p.getKey().getId(), p.getDisplayName()).getDisplayName()));
	}

	// ImChatWindowHandler

	public Shell getShell() {
		return shell;
	}

	public void setMinimizeOnClose(boolean minimize) {
		minimizeOnClose = minimize;
	}

	public synchronized ImChatWindowPartner getFirstPartner() {
		// Index 1 is the first remote partner; the local partner is returned while no one else has
		// been added.
		return partners.size() > 1 ? partners.get(1) : local;
	}

	public ImChatWindowPartner getLocalPartner() {
		return local;
	}

	/** All partners of the chat, the local one included (a one-to-one chat has two). */
	public synchronized ImChatWindowPartner[] getRemotePartners() {
		return partners.toArray(new ImChatWindowPartner[partners.size()]);
	}

	public synchronized void removePartner(ImChatWindowPartner partner) {
		partners.remove(partner);
	}

	public synchronized Person[] getParticipants() {
		List<Person> list = new ArrayList<Person>();
		for (Partner p : partners) {
			// Leaves out the local partner and partners for whom no Person was found.
			if (p != local && p.getPerson() != null) {
				list.add(p.getPerson());
			}
		}
		return list.toArray(new Person[list.size()]);
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getConversationId() {
		return conversationId;
	}

	public String getPlaceID() {
		// Falls back to the meeting id when the chat has no place of its own.
		return placeId != null ? placeId : meeting.getMeetingId();
	}

	/** A chat of its own place, or of a meeting's place with more than one partner (an accepted invitation, an
	 * upgraded chat); a one-to-one chat's meeting may take a place for its call tools. */
	public synchronized boolean isMultiChat() {
		// && binds tighter than ||. With a null placeId and a meeting id, the local partner plus
		// two others gives size 3 and true; the local partner plus one gives false.
		return placeId != null || meeting.getMeetingId() != null && partners.size() > 2;
	}

	public StyledText getSendArea() {
		return sendArea;
	}

	/** A person of the chat; join state 0 until the person joins. */
	static class Partner implements ImChatWindowPartner {

		private final Person person;
		private final String contactId;
		private final String displayName;
		/**
		 * Written by meeting callbacks and read through getJoinState on other threads.
		 */
		volatile int joinState;

		Partner(Person person, String contactId, String displayName) {
			this.person = person;
			this.contactId = contactId;
			this.displayName = displayName;
		}

		public Person getPerson() {
			return person;
		}

		public String getContactId() {
			return contactId;
		}

		String getDisplayName() {
			// The Person's current name wins over the name given when the partner was created.
			return person != null && person.getDisplayName() != null ? person.getDisplayName() : displayName;
		}

		public int getJoinState() {
			return joinState;
		}
	}
}
