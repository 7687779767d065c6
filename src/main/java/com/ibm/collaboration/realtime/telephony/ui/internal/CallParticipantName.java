/*
 * Shows a call participant's display name as a label whose colours and font depend on whether the
 * call is a conference and whether the participant is connected. The context menu is not built up
 * front: setContextMenu resolves the person's contact through the live name service. Each status
 * event for that contact stores the live name and rebuilds the menu on the UI thread. The menu's
 * selection provider hands the stored live name back as a person selection, and the accessibility
 * text is built from the display name and the participant status.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

public class CallParticipantName extends AbstractCallParticipantLabel {
	
	private static final Logger _logger = Logger.getLogger(CallParticipantName.class.getPackage().getName());
	
	private LiveName _liveName;
	
	public CallParticipantName(Composite parent, ParticipantInternal participant, boolean isConference, boolean isIncoming) {
		super(parent, participant, isConference, isIncoming, true, true);
		
		init();
	}

	@Override
	protected Color computeBackground() {
		// Connected participants use the participant view background; others use the gradient top
		// colour.
		return isConnected() ?
				ColorCache.getCachedColor("PARTICIPANT_VIEW_BACKGROUND") :
					ColorCache.getCachedColor("PARTICIPANT_GRADIENT_TOP");
	}
	
	@Override
	protected Font computeFont() {
		return isConference() ? 
				FontCache.getCachedFont("CONF_INCOMING_NAME_FONT") :
					FontCache.getCachedFont("PARTICIPANT_NAME_FONT_SINGLE");
	}

	@Override
	protected Color computeForeground() {
		// Only conference names change colour between accepted and invited; one-to-one calls
		// always use the plain name colour.
		if (isConference()) {
			return isConnected() ? 
					ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR_ACCEPTED") :
						ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR_INVITED");
		}
		
		return ColorCache.getCachedColor("PARTICIPANT_NAME_FONT_COLOR");
	}
	
	@Override
	protected String getAccessibleDescription() {
		ParticipantInternal participant = getParticipant();
		
		// Binds the display name and the participant's status into the localized message.
		return NLS.bind(Messages.focusedLabelParticipant_acc_text, participant.getPerson().getDisplayName(), participant.getStatus());
	}
	
	@Override
	protected String getAccessibleHelp() {
		return NLS.bind(Messages.focusedLivenames_acc_text, getParticipant().getPerson().getDisplayName());		
	}

	@Override
	protected String getAccessibleName() {
		return getParticipant().getPerson().getDisplayName();	
	}

	@Override
	protected String getText() {
		return getParticipant().getPerson().getDisplayName();
	}
	
	@Override
	protected void setContextMenu() {
		// The menu is attached later, when the first status event for this contact arrives.
		resolveLiveName();
		
	}

	/**
	 * Does nothing; this label sends no accessibility change notification.
	 */
	@Override
	protected void notifyAccessibleLabelChangeEvent() {				
	}

	private void resolveLiveName() {
		LiveNameService liveNameService;
		final LiveNameResolver resolver;
		
		try {
			liveNameService = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			resolver = liveNameService.getLiveNameResolver();
			// The label's own resolver and listener are released when the label is disposed. Only
			// status events of this label's own contact ID rebuild its menu.
			final LiveNameListener listener = new LiveNameListener() {
				
				public void resolveFailed(String contactId, String reason) {
				}
				
				public void statusChanged(String contactId, LiveName liveName) {
					if (!getParticipant().getPerson().getContactId().equals(contactId)) {
						return;
					}
					// Stored before the menu rebuild so that getSelection reads the newest live
					// name.
					_liveName = liveName;
					// Status changes come on the session's thread; the menu is rebuilt on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							if (!isDisposed()) {
								createLiveNameContextMenu();
							}
						}
					});
				}
			};
			resolver.addLiveNameListener(listener);
			addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					resolver.removeLiveNameListener(listener);
					resolver.dispose();
				}
			});
			
			// Resolution starts only after the listener is registered, so the first status event
			// cannot be missed.
			resolver.resolve(getParticipant().getPerson().getContactId());
		} catch (ServiceException e) {
			// When the service is unavailable, the label stays without a menu and the failure is
			// only logged.
			if(_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		
	}
	
	@SuppressWarnings("rawtypes")
	private void createLiveNameContextMenu() {
		LiveNameService liveNameService;
		LiveNameContextMenu liveNameContextMenu;
		
		try {
			liveNameService = (LiveNameService) ServiceHub.getService(LiveNameService.SERVICE_TYPE);
			liveNameContextMenu = liveNameService.createLiveNameContextMenu();
			if(_logger.isLoggable(Level.FINE)) {
				_logger.fine("LiveNameContextMenu: " + liveNameContextMenu);
			}
			// The provider ignores listener registration and setSelection; only getSelection
			// matters, and it returns the current live name, or null before any status event.
			IMenuManager manager = liveNameContextMenu.registerContextMenu(this, new ISelectionProvider() {

				@Override
				public void addSelectionChangedListener(ISelectionChangedListener listener) {					
				}

				@Override
				public ISelection getSelection() {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("getSelection: " + _liveName);
					}
					if (_liveName != null) {
					return createLiveNameSelection();
					}
					return null;
				}

				@Override
				public void removeSelectionChangedListener(
						ISelectionChangedListener listener) {					 
				}

				@Override
				public void setSelection(ISelection selection) {
					
				}
				
			});
			// Only a MenuManager can create the SWT menu here; any other manager leaves the
			// label's menu unchanged.
			if (manager instanceof MenuManager) {
				MenuManager mm = (MenuManager) manager;
				
				Menu menu = mm.createContextMenu(this);		
				
				if(_logger.isLoggable(Level.FINE)) {
					_logger.fine("setMenu: " + menu);
				}
				
				this.setMenu(menu);
			}
		} catch (ServiceException e) {
			if(_logger.isLoggable(Level.WARNING)) {
				_logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		
		
	}

	/**
	 * Wraps the stored live name so menu actions see both a live name and a person; getPerson
	 * casts that same object to Person.
	 */
	private ISelection createLiveNameSelection() {
		 PersonSelection selection = new PersonSelection() {
			
		 		public LiveName getLiveName() {
			 	return _liveName;
			 }
			 @Override
			 public Person getPerson() {
				 return (Person)_liveName;
			 }
			 
			 public Object getAdapter(Class arg0) {
			 return null;
			}
		};
		return new StructuredSelection(
		selection);
	}
	
	/**
	 * Returns null when no participant is set, unlike getText, which dereferences the participant
	 * directly.
	 */
	public String getParticipantName(){
		ParticipantInternal participantInternal = getParticipant();
		 if(null == participantInternal) return null;
		  return participantInternal.getPerson().getDisplayName();
	}

}
