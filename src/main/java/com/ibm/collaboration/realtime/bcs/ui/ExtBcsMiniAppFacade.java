/*
 * Shows a view that, outside standalone mode and before any login has started, displays only a
 * read-only not-logged-in notice, and swaps it for the subclass's full UI once a login is under
 * way. createPartControl picks which path to take. On the notice path it listens for the default
 * community to log in, going through the service hub first if the hub is not ready yet. Every swap
 * goes through showRealUi, which is reached on the UI thread either via a UIJob or via
 * loginClicked.
 */
package com.ibm.collaboration.realtime.bcs.ui;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public abstract class ExtBcsMiniAppFacade extends ViewPart {
	
	/**
	 * Registering the listener before building the notice works because any swap it triggers runs
	 * as a UIJob, which executes on the UI thread only after this method returns and facadeComp
	 * exists.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		if (showFacade()) {
			addCommunityListener();
			createPartControlFacade(parent);
		} else {
			createPartControlFull(parent);
		}
	}

	protected abstract void createPartControlFull(Composite parent);

	
	/**
	 * Non-null only while the notice is shown. showRealUi sets it to null, and CommunityAdapter
	 * checks for that before scheduling a swap.
	 */
	private Composite facadeComp;
	private Font normalFont;

	
	public void createPartControlFacade(Composite parent) {
		
		facadeComp = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		facadeComp.setLayout(formLayout);
		Color listBackgroundColor = facadeComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		facadeComp.setBackground(listBackgroundColor);

		// The font created below is an OS resource, so it is released whenever the notice
		// composite is disposed, including the dispose done in showRealUi.
		facadeComp.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				normalFont.dispose();
			}
		});
		
		String msg = Messages.notLoggedIntoSametime;
		StyledText infoText = new StyledText(facadeComp, SWT.READ_ONLY|SWT.MULTI|SWT.WRAP);
		infoText.setText(msg);
		infoText.setEditable(false);

		normalFont = getFont(facadeComp, 10, SWT.NORMAL);
		StyleRange sr = getStyleRange(0, msg.length(), normalFont);
		infoText.setStyleRange(sr);

		FormData formData = new FormData();
		// Insets the text 10 pixels from the top and left and pins its right edge to the
		// composite's right side, so the WRAP style wraps at the view width.
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100, 0);
		infoText.setLayoutData(formData);

	
	}
	
	protected void loginClicked() {
		showRealUi(true);
	}

	/**
	 * Copies the composite's first FontData, forces normal style and height 10, and builds a new
	 * Font that the caller owns. Display.getCurrent returns null off the UI thread, so this must
	 * run there.
	 */
	private Font getFont(Composite c, int height, int style) {
		FontData[] fd = c.getFont().getFontData();
		FontData f = fd[0];
		f.setStyle(SWT.NORMAL);
		f.setHeight(10);
		Display d = Display.getCurrent();
		return new Font(d, f);
	}

	private StyleRange getStyleRange(int start, int length, Font font) {
		StyleRange sr = new StyleRange();
		sr.start = start;
		sr.length = length;
		sr.font = font;
		return sr;
	}
	
	/**
	 * Returns early if the notice is already disposed, for example when a second job arrives after
	 * an earlier swap. Otherwise it builds the full UI in the notice's parent and, if asked,
	 * schedules the background login job.
	 */
	private void showRealUi(boolean startLogin) {
		if (facadeComp.isDisposed()) {
			return;
		}
		Composite parent = facadeComp.getParent();
		facadeComp.dispose();
		facadeComp = null;
		createPartControlFull(parent);
		if (startLogin) {
			new StartLoginJob().schedule();
		}
	}

	private class StartLoginJob extends Job {
		StartLoginJob() {
			super("StartLoginJob");
			setSystem(true);
		}
		public IStatus run(IProgressMonitor monitor) {
			LoginEarlyStartup.startLogin(-1, -1, true);
			return Status.OK_STATUS;
		}
	}
	
	protected boolean showFacade() {
		boolean showFacade = false;
		if (!PlatformUtil.isStandalone()) {
			if (!LoginEarlyStartup.loginStarted()) {
				showFacade = true;
			}
		}
		return showFacade;
	}

	/**
	 * Until the service hub is initialized, registration is deferred to the first hub event whose
	 * type is 1.
	 */
	private void addCommunityListener() {
		if (ServiceHub.isInitialized()) {
			doAddCommunityListener();	
		} else {
			ServiceHubListener shl = new ServiceHubListener() {
				public void handleServiceHubEvent(ServiceHubEvent e) {
					if (1 == e.getType()) {
						doAddCommunityListener();
					}
				}
			};
			ServiceHub.addServiceHubListener(shl);
		}
	}

	/**
	 * If the default community is already logged in or logging in, the UI is swapped without
	 * starting another login. Otherwise a CommunityAdapter waits for the login event.
	 */
	private void doAddCommunityListener() {
		final CommunityInternal communityInternal = CommunityUtil.getDefaultCommunity();
		if (communityInternal.isLoggedIn() || communityInternal.isLoggingIn()) {
			new ShowRealUiJob(false).schedule();		
		} else {
			communityInternal.addListener(new CommunityAdapter());
		}
	}
	
	/**
	 * Runs showRealUi on the UI thread, because it is scheduled from listener callbacks.
	 */
	private class ShowRealUiJob extends UIJob {
		boolean startLogin;
		ShowRealUiJob(boolean startLogin) {
			super("ShowRealUiJob");
			setSystem(true);
			this.startLogin = startLogin;
		}
		public IStatus runInUIThread(IProgressMonitor monitor) {
			showRealUi(startLogin);
			return Status.OK_STATUS;
		}
	}
	
	/**
	 * On a login event of type 1, it detaches itself from that community so it reacts only once,
	 * initializes the broadcast-suite views and apps, and swaps the UI only if the notice is still
	 * showing.
	 */
	private class CommunityAdapter extends CommunityListenerAdapter {
		public void handleCommunityLoginEvent(CommunityLoginEvent e) {
			if (1 == e.getType()) {
				Community rtc = (Community) CommunityUtil.getCommunity(e.getCommunityId());
				rtc.removeListener(this);
				BroadcastSuitePlugIn.getDefault().initViewAndBCSApps();
				if (facadeComp != null) {
					new ShowRealUiJob(false).schedule();
				}
			}
		}
	}

}
