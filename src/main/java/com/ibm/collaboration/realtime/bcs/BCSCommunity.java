package com.ibm.collaboration.realtime.bcs;

import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.model.Community;
import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSApplication;
import com.ibm.collaboration.realtime.bcs.util.SettingsListable;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;

import java.text.Collator;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Extension of the Community class for use by the Broadcast Suite.  It allows for
 * the community list setting tab to do individual selections as well as 
 * conveniently setting settings data for the contained elements.
 *
 */
public class BCSCommunity extends Community implements SettingsListable, Cloneable
{
	Composite settingsComposite;
	Group activeApplicationsGroup;
	Combo appListCombo;
	//how many applications will be displayed per row
	final int APPS_PER_ROW = 5;
	
	/**
	 * Static:
	 * A normal Singular Open community type
	 */
	public static final String TYPE_OPEN = "open"; //$NON-NLS-1$
	/**
	 * Static:
	 * A moderaled Publish Community (ie you must REQUEST access to publish to the community)
	 */
	public static final String TYPE_MODERATED_PUBLISH = "moderatedpublish"; //$NON-NLS-1$
	/**
	 * Static:
	 * A moderated Subscribe Community (ie You must ACCEPT subscribers)
	 */
	public static final String TYPE_MODERATED_SUBSCRIBE = "moderatedsubscribe"; //$NON-NLS-1$
	/**
	 * Static:
	 * A private community
	 */
	public static final String TYPE_PRIVATE = "private"; //$NON-NLS-1$

	/**
	 * A list of BCSApplications allowed for use in this community
	 */
	public BCSListModel applicationList;
	
	/**
	 * -1 means no count is known yet; getDisplayName and appendNumOnline add a count only when it
	 * is zero or more.
	 */
	private int lastNumberOnline = -1;

	/**
	 * Constructor
	 * @param name community name
	 * @param type community type
	 * @param description community description
	 * @param leader community leader
	 * @param icon icon to show
	 */
	public BCSCommunity( String name, String type, String description, String leader ,Image icon)
	{
		// The icon argument is not passed on; getIcon derives the image from the community type
		// instead, and the community starts inactive.
		super( name, type, description, leader, null, false );
	}

	/**
	 * Created lazily on first compare with the default locale's Collator and shared by all
	 * instances.
	 */
	private static Collator collator = null;

	/**
	 * Overrides the comparable interface.  Allows for the elements of this class to be sorted.
	 * @param arg0 another BCS Community to compare to
	 * @return the negated collator comparison of the lowercased names
	 */
	@Override
	public int compareTo(Object arg0)
	{
		if (collator == null) {
			collator = Collator.getInstance();
		}
		
		String s1, s2;
		// Throws ClassCastException if arg0 is not a SettingsListable.
		SettingsListable sl = (SettingsListable)arg0;
		
		// Uses the plain name of another BCSCommunity so its online count, which getDisplayName
		// appends, does not affect the order.
		if (arg0 instanceof BCSCommunity) {
			s1 = ((BCSCommunity)sl).getSuperDisplayName().toLowerCase(Locale.getDefault());
			s2 = super.getDisplayName().toLowerCase(Locale.getDefault());
		} else {
			s1 = ((SettingsListable)arg0).getDisplayName().toLowerCase(Locale.getDefault());
			s2 = super.getDisplayName().toLowerCase(Locale.getDefault());
		}
		
		// The result is negated, so sorting with this ordering puts names in descending collation
		// order.
		return -collator.compare(s1, s2);
		
	}

	/**
	 * Gets the settings composite for springing up when this particular item is selected.
	 *   @category SettingsListable
	 * @return a composite to provide a 
	 * 
	 * @see com.ibm.collaboration.realtime.bcs.util.SettingsListable#getSettingsComposite()
	 */
	@Override
	public Composite getSettingsComposite()
	{
		return settingsComposite;
	}

	/**
	 * Builds a settings composite for springing up when this particular item is selected
	 * @category SettingsListable
	 * 
	 * @see com.ibm.collaboration.realtime.bcs.util.SettingsListable#buildSettingsComposite(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void buildSettingsComposite(Composite control)
	{
		//create a composite containing message-wide and community-specific inputs.
		settingsComposite = new Composite(control, SWT.NONE );
		// The composite is kept in a field so getSettingsComposite returns it; callers rebuild it
		// when it is null or disposed.
		settingsComposite.setLayout( new GridLayout() );
						
		CLabel titleLabel = new CLabel(settingsComposite, 1);
		titleLabel.setImage(this.getIcon());
		titleLabel.setText(super.getDisplayName()+Messages.settings);
		//have the title bar be fill horizontal
		GridData titleGridData = new GridData( GridData.FILL_HORIZONTAL );
		titleLabel.setLayoutData(titleGridData);

		String title = super.getDisplayName();
		Image image = getIcon();		
		// The active applications group must be built before the alert group, because the alert
		// combo reads applicationList, which updateActiveApplicationsGroup fills when it is null.
		createActiveApplicationsGroup(settingsComposite);
		String alertText = NLS.bind( Messages.settingAlertOptions, super.getDisplayName() );
		Group alertingOptionsGroup = createAlertGroup( 
				settingsComposite, 
				Messages.alertingOptions, 
				image, 
				alertText, 
				Messages.alertingOptionsDot);
	}
	
	/**
	 * Builds the alerting options group with its application selector and configure button
	 */
	private Group createAlertGroup(Composite composite, String title, Image image, String text, String buttonText)
	{
		Group group = new Group(composite, SWT.NONE);
		group.setText(title);
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 5;
		formLayout.marginWidth = 5;
		
		group.setLayout(formLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);
		Label alertImageLabel = new Label(group, SWT.NONE);
		alertImageLabel.setImage(image);
		FormData imgFD = new FormData();
		imgFD.top = new FormAttachment(0,0);
		imgFD.left = new FormAttachment(0,0);
		alertImageLabel.setLayoutData(imgFD);

		final Button configureButton = new Button(group, SWT.FLAT | SWT.PUSH);
		configureButton.setText( Messages.alertingOptionsDot);
		configureButton.addSelectionListener( new SelectionAdapter() {
			@Override
			public void widgetSelected( SelectionEvent e ) {
				MessageEvent me = new MessageEvent( MessageEventConstants.ConfigureAlerts );
				// The key has the form "com.ibm.bcs/<selected app name in lower case>/<ict
				// queue>"; with the default selection the middle part is the lowercased text of
				// Messages.all.
				me.setProperty( "alert_settings_key", 
						"com.ibm.bcs" + "/" + appListCombo.getText().toLowerCase() + "/" + getIctQueue() );
				me.setProperty( "scopetext", 
						NLS.bind( Messages.theseSettingsAffect, 
								getSuperDisplayName(), appListCombo.getText() ) );
				 BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent( me );
			}
		});
		FormData cfgFD = new FormData();
		cfgFD.bottom = new FormAttachment(100,0);
		cfgFD.right = new FormAttachment(100,0);
		configureButton.setLayoutData(cfgFD);
		
		Label alertLabel = new Label(group, SWT.NONE | SWT.WRAP);
		alertLabel.setText(text);
		FormData labelFD = new FormData();
		labelFD.top = new FormAttachment(0,0);
		labelFD.left = new FormAttachment(alertImageLabel,5);
		labelFD.right = new FormAttachment(100,0);
		// The label is laid out between the image and the right edge, and stops 5 pixels above the
		// configure button.
		labelFD.bottom = new FormAttachment(configureButton,-5);

		alertLabel.setLayoutData(labelFD);
		
		
		// Read-only, so only the "all" entry or an application display name can be chosen.
		appListCombo = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		appListCombo.add(Messages.all);
		appListCombo.setText(Messages.all);
		
		// The cast assumes applicationList yields only BCSApplication items; a null list fails
		// here.
		for(BCSApplication application : (Iterable<BCSApplication>) this.applicationList){
			appListCombo.add(application.getDisplayName());
		}
		
		FormData appComboFD = new FormData();
		appComboFD.left = new FormAttachment(alertImageLabel,5);
		appComboFD.bottom = new FormAttachment(100,0);
		// The combo sits at the bottom, between the image and the configure button.
		appComboFD.right = new FormAttachment(configureButton,-5);
		appListCombo.setLayoutData(appComboFD);
		
		return group;
	}
	
	/**
	 * Builds a group containing the display bar of active applications for this community
	 * @param mainBeanComposite the parent composite
	 */
	private void createActiveApplicationsGroup(Composite mainBeanComposite)
	{
		activeApplicationsGroup = new Group(mainBeanComposite, SWT.NONE);
		activeApplicationsGroup.setText(Messages.appsBroadcasts );
		GridLayout groupLayout = new GridLayout(1, true);
		activeApplicationsGroup.setLayout(groupLayout);
		GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
		activeApplicationsGroup.setLayoutData(groupData);
		
		// Fills the group right away; it can be called again later to rebuild it.
		this.updateActiveApplicationsGroup();
	}
	
	/**
	 * updates the community's active applications group's toolbar of applications
	 */
	void updateActiveApplicationsGroup(){
		//dump any old controls that may be there
		for(Control childControl : activeApplicationsGroup.getChildren()){
			// Removes all children, so repeated calls rebuild the group instead of adding more
			// controls.
			childControl.dispose();
		}
		
		ToolBar toolBar = new ToolBar(activeApplicationsGroup, SWT.FLAT | SWT.WRAP);
		GridData toolbarData = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_CENTER);
		toolBar.setLayoutData(toolbarData);	
		
		
		// only clone the plug-in's application list when none is set yet
		if (this.applicationList == null) {
			// Uses a clone, so changes to this community's list do not affect the plug-in's shared
			// list.
			this.applicationList = (BCSListModel)BroadcastSuitePlugIn.getDefault().getApplicationList().clone();
		}
			
		int appCount = 0;
		for(Object applicationObject : this.applicationList){
			// Starts a new toolbar row every APPS_PER_ROW items; with 5 per row, items 0-4 go on
			// the first toolbar and item 5 starts a second one.
			if((appCount % APPS_PER_ROW == 0) && (appCount != 0) ){
				toolBar = new ToolBar(activeApplicationsGroup, SWT.FLAT | SWT.WRAP);
				toolbarData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
				toolBar.setLayoutData(toolbarData);	
			}
			
			BCSApplication application = (BCSApplication)applicationObject;
			ToolItem toolItem = new ToolItem(toolBar, SWT.FLAT | SWT.PUSH);
			toolItem.setData(application);
			toolItem.setImage(application.getIcon());
			// An application not enabled for this community is still shown, but disabled.
			if(!this.applicationEnabled(application.getIctQueue())){
				toolItem.setEnabled(false);
			}
			toolItem.setText(application.getDisplayName());
			toolItem.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected( SelectionEvent event )
				{
					handleApplicationSelected((ToolItem)event.getSource());	
				}
			});
			
			appCount++;
		}
		
		String title = super.getDisplayName();
		Label appGroupLabel = new Label(activeApplicationsGroup, SWT.WRAP);
		appGroupLabel.setText(title);
		GridData data = new GridData( GridData.FILL_BOTH );
		GC gc = new GC(appGroupLabel);
		// Reserves room for three lines of text in the current font; the GC is disposed right away
		// to free the native resource.
		data.heightHint = gc.getFontMetrics().getHeight()*3;
		gc.dispose();
		appGroupLabel.setLayoutData(data);	
	}
	
	/**
	 * Called when an application tool item has been selected, posts a broadcast request event for it
	 * @param toolItem the selected tool item
	 */
	private void handleApplicationSelected( ToolItem toolItem )
	{
		BCSApplication application = (BCSApplication)toolItem.getData();
		// The event code has the form /app/com.ibm.bcs/<ict queue>/broadcast/request.
		MessageEventCode mec = new MessageEventCode("/app/com.ibm.bcs/" + application.getIctQueue() + "/" +"broadcast/request"); //$NON-NLS-2$
		MessageEvent event = new MessageEvent(mec);
		event.setProperty("application", new Application(application));
		// Sends a plain Community built from the name without the online count, not this
		// BCSCommunity.
		event.setProperty("community", new Community(getSuperDisplayName(), getCommunityType(),getDescription(),getCommunityLeader(),getIcon(),isActive()));
		BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(event);
	}

	/**
	 * Subscribes to this Community through the pubsub utility
	 */
	void subscribe()
	{
		BroadcastSuitePlugIn.getDefault().getPubsubUtil().subscribe(this);
	}
	
	/**
	 * the string format of this bean
	 */
	@Override
	public String toString(){
		return super.getDisplayName();
	}
	
	@Override
	public Object clone()
	{
		// The application list and settings widgets are not copied; the copy rebuilds them on its
		// own.
		BCSCommunity copy = new BCSCommunity(super.getDisplayName(), getCommunityType(), getDescription(), getCommunityLeader(), getIcon());
		copy.setActive(this.isActive());
		// Subscribed is copied from the active flag; setActive already keeps the two flags equal.
		copy.setSubscribed(this.isActive());
		copy.setCanPublish(this.canPublish());
		copy.setCanSubscribe(this.canSubscribe());
		copy.setLastNumberOnline(this.getLastNumberOnline());
		return copy;
	}

	@Override
	public void setList( BCSListModel list ) {
		// do nothing
	}

	@Override
	public void setActive( boolean bool )
	{
		super.setActive( bool );
		// Active and subscribed always change together here.
		super.setSubscribed( bool );
	}
	
	public void setLastNumberOnline(int numberOnline){
		this.lastNumberOnline = numberOnline;
	}
	
	public int getLastNumberOnline(){
		return this.lastNumberOnline;
	}

	/**
	 * Asynchronously append the last known number online to the given label
	 */
	public void appendNumOnline(final CLabel label) {
		// Reads the count off the UI thread; the label itself is only updated on the display
		// thread through asyncExec.
		Thread getNum = new Thread() {
			public void run() {
				final int num = getLastNumberOnline();
				if (num > -1) {
					final Display display = label.getDisplay();
					display.asyncExec( new Runnable() {
						@Override
						public void run() {
							// Appends the count each time this runs, so repeated calls add more
							// than one suffix.
							label.setText(label.getText() + " (" + num + ")");
						}
					});
				}
			}
		};
		
		getNum.start();
	}
	
	@Override
	public String getDisplayName(){
		// For example, "Sales" with lastNumberOnline 12 gives "Sales (12)", and with -1 gives
		// "Sales".
		return super.getDisplayName() + (this.lastNumberOnline < 0 ? "" : " (" + lastNumberOnline + ")");
	}
	
	public String getSuperDisplayName(){
		return super.getDisplayName();
	}
	
	@Override
	public Image getIcon() {
		// Calling compareTo on the constant throws NullPointerException if the community type is
		// null.
		if(TYPE_OPEN.compareTo(this.getCommunityType()) == 0){
			return BroadcastSuitePlugIn.getImage("images/Open_Community_16x16.png", //$NON-NLS-1$
					"com.ibm.collaboration.realtime.bcs_images/Open_Community_16x16.png");
		} else if(TYPE_MODERATED_PUBLISH.compareTo(this.getCommunityType()) == 0){
			return BroadcastSuitePlugIn.getImage("images/Mod_Sub_Community_Broad_16x16.png", //$NON-NLS-1$
					"com.ibm.collaboration.realtime.bcs_images/Mod_Sub_Community_Broad_16x16.png");
		} else if(TYPE_PRIVATE.compareTo(this.getCommunityType()) == 0){
			return BroadcastSuitePlugIn.getImage("images/Private_Interest_Group_16x16.png", //$NON-NLS-1$
					"com.ibm.collaboration.realtime.bcs_images/Private_Interest_Group_16x16.png");
		}
		else if(TYPE_MODERATED_SUBSCRIBE.compareTo(this.getCommunityType()) == 0){
			return BroadcastSuitePlugIn.getImage("images/Mod_Community_Broad_16x16.png", //$NON-NLS-1$
					"com.ibm.collaboration.realtime.bcs_images/Mod_Community_Broad_16x16.png");
		}
		// Unknown types fall back to the base class icon.
		return super.getIcon();
	}

	public String getExtendedDescription(){
		String description = "";
		// The recipient count is added only when it is positive.
		if(this.getSubscribeCount() > 0){
			description = getDescription() + "\n" + Messages.onlineRecipients + " " + getSubscribeCount();
		}else{
			description = getDescription();
		}
		return description;
	}
}
