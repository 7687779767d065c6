/*
 * Builds and maintains a scrollable, sectioned list of call participants inside an SWT parent. The
 * constructor creates the composites, adds one section (a header plus a CustomDrawnList), then
 * adds each participant from the viewer's call helper. Adding a participant creates a
 * ParticipantItemContainer for each section that accepts it, starts a photo lookup, and attaches
 * property listeners whose events refresh that participant's containers on the display thread.
 * Photo lookups go through the user data provider or the person's directory info and end in
 * createImageAtPath, which posts handleUpdateImage. The listener maps filled on add are walked
 * when the parent is disposed, to detach the listeners.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantsViewerEx;
import com.ibm.collaboration.realtime.telephony.ui.internal.TableParticipantsRendererEx;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ParticipantListNewViewPart
{
  private static final String SECTION_EXTENSION_POINT_ID = "com.ibm.rtc.meetings.participants.ui.participantListSection";
  private ScrolledComposite scrolledComp = null;
  private Composite scInnerComposite = null;
  private UserDataProviderExt photoUrlDataProvider;
  /**
   * Holds one handler per Person; retrievePhotoFromDirectoryInfo checks it so it attaches a
   * handler only when none is mapped yet, and handleDispose detaches every handler it holds.
   */
  private Map<Person, PersonPropertyChangeHandler> personDataListeners = null;
  /**
   * Containers a participant owns, at most one per section id; the property listeners look up the
   * rows to refresh here.
   */
  private Map<ParticipantInternal, List<ParticipantItemContainer>> pContainersByParticipant = null;
  private Map<ParticipantInternal, ParticipantListener> participantsPropertyListeners = null;
  private static Logger logger = Logger.getLogger(ParticipantListNewViewPart.class.getName());
  private List<SectionHeader> sectionHeaders = null;
  private Map<SectionHeader, CustomDrawnList> listsBySection = null;
  /**
   * List of the most recently added section; the next section's header is attached below it.
   */
  private CustomDrawnList lastList = null;
  private Color backgroundColor = null;
  /**
   * Static, so getViewer returns the viewer passed to whichever instance was constructed last.
   */
  private static CallParticipantsViewerEx _viewer = null;

  public static CallParticipantsViewerEx getViewer()
  {
    return _viewer;
  }

  public Composite _parent = null;
  /**
   * The most recently added section; resetCompositeSize and getRightCompositeForWidth read only
   * this one.
   */
  private SectionHeader header;
  private Canvas _statusCanvas = null;
  private Composite mainComposite = null;

  public ParticipantListNewViewPart(Composite parent, CallParticipantsViewerEx viewer, TableParticipantsRendererEx.ParticipantStatusCanvas status)
  {
    _parent = parent;
    // Disposing the parent drives cleanup: handleDispose releases the color and all mapped
    // listeners.
    parent.addDisposeListener(new DisposeListener()
    {
      public void widgetDisposed(DisposeEvent e)
      {
        handleDispose();
      }
    });
    _viewer = viewer;
    _statusCanvas = status;

    sectionHeaders = new ArrayList();
    listsBySection = new HashMap();
    mainComposite = new Composite(parent, SWT.NONE);
    FillLayout fillLayout = new FillLayout();
    fillLayout.marginWidth = 0;
    fillLayout.marginHeight = 0;
    mainComposite.setLayout(fillLayout);
    this.scrolledComp = new ScrolledComposite(this.mainComposite, SWT.V_SCROLL);
    // Created here, so handleDispose must dispose it; the high-contrast branch uses a system color
    // instead, which this class does not own.
    this.backgroundColor = new Color(Display.getDefault(), 241, 241, 241);
    if (SwtUtils.usingHighContrast())
      this.scrolledComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
    else {
      this.scrolledComp.setBackground(this.backgroundColor);
    }
    // The inner composite is the scrolled content; resetCompositeSize sets its size by hand, and
    // that size defines the scrollable extent.
    this.scInnerComposite = new Composite(this.scrolledComp, SWT.NONE);
    this.scrolledComp.setContent(this.scInnerComposite);
    // Each resize recomputes the content size so the width follows the viewport and the vertical
    // scroll range matches the rows.
    this.scrolledComp.addControlListener(new ControlAdapter()
    {
      public void controlResized(ControlEvent e)
      {
        ParticipantListNewViewPart.this.resetCompositeSize();
      }
    });
    FormLayout layout = new FormLayout();
    this.scInnerComposite.setLayout(layout);

    processSectionExtensions();
    this.photoUrlDataProvider = new UserDataProviderServiceImpl().getUserDataProvider();

    // The maps must exist before loadCurrentParticipants, whose addParticipant calls fill them.
    this.personDataListeners = new HashMap();
    this.pContainersByParticipant = new HashMap();
    this.participantsPropertyListeners = new HashMap();

    addSection(new AllUsersSection());
    loadCurrentParticipants();
    resetCompositeSize();
  }

  /**
   * Releases what this view owns when the parent is disposed: the background color and every
   * listener still held in the two maps.
   */
  private void handleDispose() {
    // An exception stops the remaining removals and is ignored.
    try {
      this.backgroundColor.dispose();
      if (this.personDataListeners != null) {
        for (Map.Entry entry : this.personDataListeners.entrySet()) {
          ((Person)entry.getKey()).removePropertyChangeListener((PropertyChangeListener)entry.getValue());
        }
      }

      if (this.participantsPropertyListeners != null)
        for (Map.Entry entry : this.participantsPropertyListeners.entrySet())
          ((ParticipantInternal)entry.getKey()).removePropertyChangeListener((PropertyChangeListener)entry.getValue()); 
    }
    catch (Exception e) {
    }
  }

  public void setFocus()
  {
  }

  public Composite getMainComposite() {
    return this.mainComposite;
  }

  private void addSection(SectionData data)
  {
    this.header = new SectionHeader(this.scInnerComposite, 0);
    this.header.setSectionData(data);
    this.sectionHeaders.add(this.header);
    CustomDrawnList sectionList = new CustomDrawnList(this.scInnerComposite, 0);
    sectionList.setScrolledComposite(this.scrolledComp);
    this.listsBySection.put(this.header, sectionList);

    FormData headerData = new FormData();
    // The first section is pinned to the top, and later ones stack under the previous section's
    // list; both header and list stretch from 0% to 100% of the width.
    if (this.lastList != null)
      headerData.top = new FormAttachment(this.lastList, 0);
    else {
      headerData.top = new FormAttachment(0, 0);
    }
    headerData.left = new FormAttachment(0, 0);
    headerData.right = new FormAttachment(100, 0);

    this.header.setLayoutData(headerData);

    FormData listData = new FormData();
    listData.top = new FormAttachment(this.header, 0);
    listData.left = new FormAttachment(0, 0);
    listData.right = new FormAttachment(100, 0);
    sectionList.setLayoutData(listData);
    this.lastList = sectionList;
  }

  /**
   * Picks the composite whose client area gives the usable width: the scrolled composite when its
   * contents overflow vertically (its client area leaves out a visible scroll bar), otherwise the
   * outer main composite. On Mac, and on any exception, the scrolled composite is used.
   */
  private Composite getRightCompositeForWidth()
  {
    try {
      if (OSUtils.isMac()) {
        return this.scrolledComp;
      }

      int headerHeight = 0;
      CustomDrawnList list = this.listsBySection.get(this.header);

      // headerHeight holds the list's preferred height at the current client width; for example, a
      // 450-pixel list in a 300-pixel viewport returns scrolledComp, and a 200-pixel list returns
      // mainComposite.
      if (this.header.isContentsVisible()) {
        headerHeight = list.computeSize(this.scrolledComp.getClientArea().width, -1).y;
      }
      if (headerHeight > this.scrolledComp.getClientArea().height) {
        return this.scrolledComp;
      }

      return this.mainComposite;
    }
    catch (Exception localException) {
    }
    return this.scrolledComp;
  }

  /**
   * Recomputes the scrollable content size from the last section: the header height when it is
   * shown, plus the list height when its contents are shown, with the widest preferred width.
   * Example: width 280, a header 24 high and a list 400 high give an inner size of 280 by 424.
   */
  private void resetCompositeSize()
  {
    this.scInnerComposite.layout();
    Rectangle clientArea = getRightCompositeForWidth().getClientArea();
    int width = -1;
    // A width of -1 (SWT.DEFAULT) lets computeSize use the preferred width while the control has
    // no size yet.
    if (clientArea.width > 0) width = clientArea.width;

    Point bottomLoc = new Point(width, 0);

    FormData formData = null;
    // The header gets a fresh FormData that carries only the height; the attachments set in
    // addSection are not kept for it.
    formData = new FormData();

    if (this.header.isHeaderVisible()) {
      this.header.setVisible(true);
      Point sectionSize = this.header.computeSize(width, -1);
      formData.height = sectionSize.y;
      bottomLoc.y += sectionSize.y;

      if (sectionSize.x > bottomLoc.x)
        bottomLoc.x = sectionSize.x;
    }
    else {
      this.header.setVisible(false);
      formData.height = 0;
    }

    this.header.setLayoutData(formData);

    CustomDrawnList list = this.listsBySection.get(this.header);
    // The list keeps its FormData from addSection, so its attachment under the header stays and
    // only the height changes.
    formData = (FormData)list.getLayoutData();

    if (this.header.isContentsVisible()) {
      list.setVisible(true);
      Point listSize = list.computeSize(width, -1);
      formData.height = listSize.y;
      bottomLoc.y += listSize.y;

      if (listSize.x > bottomLoc.x)
        bottomLoc.x = listSize.x;
    }
    else {
      list.setVisible(false);
      formData.height = 0;
    }

    list.setLayoutData(formData);
    list.layout();

    this.scInnerComposite.layout(true);
    // The size set here is what the ScrolledComposite scrolls over.
    this.scInnerComposite.setSize(bottomLoc.x, bottomLoc.y);
    this.scrolledComp.layout();
  }

  /**
   * Rebuilds all rows from the viewer's current participants: counts are reset, lists cleared and
   * the container map emptied, then every participant is added again and the rows are striped.
   */
  private void sortParticipantsIntoSections()
  {
    for (SectionHeader header : this.sectionHeaders) {
      header.setItemCount(0);

      // Each pass clears the list mapped to the header field, not the one mapped to the loop's
      // header.
      CustomDrawnList itemList = this.listsBySection.get(this.header);
      itemList.clearAllItems();
    }

    this.pContainersByParticipant.clear();
    ParticipantInternal[] participants = _viewer.getCallWindow().getHelper().getParticipants();
    for (ParticipantInternal p : participants)
      addParticipant(p);
    stripeParticipantsInSections();
  }

  /**
   * Used at construction; unlike sortParticipantsIntoSections it neither clears nor stripes.
   */
  private void loadCurrentParticipants() {
    ParticipantInternal[] participants = _viewer.getCallWindow().getHelper().getParticipants();
    for (ParticipantInternal p : participants)
      addParticipant(p);
  }

  /**
   * Adds one participant: a row in every section that accepts it, a photo lookup, a resize and two
   * listeners. The person handler is put after retrievePhoto, so it replaces in the map any
   * handler retrievePhotoFromDirectoryInfo registered for the same person; that earlier handler
   * stays attached and is the one handleDirectoryInfoPropertyChange later detaches.
   */
  public void addParticipant(ParticipantInternal participant)
  {
    for (SectionHeader header : this.sectionHeaders) {
      addParticipantToSection(participant, header);
    }

    retrievePhoto(participant);
    resetCompositeSize();

    ParticipantListener listener = new ParticipantListener();
    this.participantsPropertyListeners.put(participant, listener);
    participant.addPropertyChangeListener(listener);

    PersonPropertyChangeHandler handler = new PersonPropertyChangeHandler(participant);
    this.personDataListeners.put(participant.getPerson(), handler);
    participant.getPerson().addPropertyChangeListener(handler);

    // The status canvas is optional and may already be disposed.
    if ((this._statusCanvas != null) && (!this._statusCanvas.isDisposed()))
      this._statusCanvas.redraw();
  }

  /**
   * Returns the participant's existing container for this section if there is one, so a repeat
   * call adds no duplicate. Otherwise it returns null when the section rejects the participant, or
   * a new container appended to the section's list, with the section's count raised by one. An
   * empty container list is stored even when nothing is added.
   */
  private ParticipantItemContainer addParticipantToSection(ParticipantInternal participant, SectionHeader header)
  {
    ParticipantItemContainer result = null;
    List containerList = (List)this.pContainersByParticipant.get(participant);
    if (containerList != null) {
      for (Iterator iterator = containerList.iterator(); iterator.hasNext(); ) { ParticipantItemContainer container = (ParticipantItemContainer)iterator.next();
        // Section ids are ints, so == compares their values.
        if (container.getSectionId() == header.getSectionData().getSectionId()) {
          return container;
        }
      }
    }
    else {
      containerList = new ArrayList();
      this.pContainersByParticipant.put(participant, containerList);
    }
    if (!header.isInSection(participant))
    {
      return null;
    }

    result = new ParticipantItemContainer();
    result.setParticipant(participant);
    result.setSectionId(header.getSectionData().getSectionId());

    CustomDrawnList itemList = this.listsBySection.get(header);
    itemList.addItem(result);
    itemList.layout();

    containerList.add(result);
    header.setItemCount(header.getItemCount() + 1);
    return result;
  }

  /**
   * Removes the first of the participant's containers found in this section's list and lowers the
   * count by one; nothing changes if the participant has no containers or none of them is in this
   * section.
   */
  private void removeParticipantFromSection(ParticipantInternal participant, SectionHeader header)
  {
    List<ParticipantItemContainer> containerList = this.pContainersByParticipant.get(participant);
    ParticipantItemContainer container = null;
    if (containerList != null) {
      CustomDrawnList itemList = this.listsBySection.get(header);
      for (ParticipantItemContainer temp : containerList) {
        if (itemList.containsItem(temp))
        {
          itemList.removeItem(temp);
          itemList.layout();
          container = temp;

          this.participantsPropertyListeners.remove(participant);
          this.personDataListeners.remove(participant.getPerson());
          break;
        }
      }
    }
    else
    {
      return;
    }

    if (container != null) {
      header.setItemCount(header.getItemCount() - 1);
      containerList.remove(container);
    }
  }

  private void stripeParticipantsInSections() {
    for (SectionHeader header : this.sectionHeaders) {
      CustomDrawnList itemList = this.listsBySection.get(header);
      itemList.stripeItems();
    }
  }

  /**
   * Chooses the photo source: the user data provider when present, falling back to directory info
   * if it throws, and directory info alone otherwise. With a provider but a null person, nothing
   * happens.
   */
  private void retrievePhoto(ParticipantInternal part) {
    Person user = part.getPerson();

    if (logger.isLoggable(Level.FINE)) {
      logger.fine(new StringBuilder().append("retrieving photo for person -- ").append(user).toString());
    }

    if (this.photoUrlDataProvider != null) {
      try {
        if (logger.isLoggable(Level.FINER)) {
          logger.finer(new StringBuilder().append("Retrieving photo from a secondary data provider for participant -- ").append(part.getDisplayName()).toString());
        }

        if (user != null)
        {
          PhotoUserDataListener l = new PhotoUserDataListener(part);
          // A non-null path is usable at once; the listener lets the provider report a path later
          // through photoLoaded.
          String photoPath = this.photoUrlDataProvider.getPhotoUrl(user, l);

          if (photoPath != null)
            createImageAtPath(part, photoPath);
        }
      }
      catch (Exception e)
      {
        if (logger.isLoggable(Level.SEVERE)) {
          logger.log(Level.SEVERE, "Exception using the photoUrlDataProvider", e);
        }

        retrievePhotoFromDirectoryInfo(user, part);
      }
    } else {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(new StringBuilder().append("Retrieving photo from the directory info object for -- ").append(part.getDisplayName()).toString());
      }
      retrievePhotoFromDirectoryInfo(user, part);
    }
  }

  /**
   * Loads the image from a URL when the path starts with http (so https too), otherwise from a
   * file path, then posts handleUpdateImage to the display thread. A load or URL failure is logged
   * at INFO and no refresh is posted.
   */
  private void createImageAtPath(final ParticipantInternal part, String imagePath)
  {
    if (logger.isLoggable(Level.FINEST)) {
      logger.finest(new StringBuilder().append("createImageAtPath imagePath for user ").append(part.getDisplayName()).append(" is -- ").append(imagePath).toString());
    }

    try {
      ImageDescriptor imgDescriptor = null;
      if (imagePath.startsWith("http")) {
        imgDescriptor = ImageDescriptor.createFromURL(new URL(imagePath));
      }
      else {
        // A null location class makes imagePath a plain file-system path.
        imgDescriptor = ImageDescriptor.createFromFile(null, imagePath);
      }

      final Image newImg = imgDescriptor.createImage(Display.getDefault());

      Display.getDefault().asyncExec(new Runnable()
      {
        public void run() {
          ParticipantListNewViewPart.this.handleUpdateImage(part, newImg);
        }

      });
    }
    catch (Exception e)
    {
      if (logger.isLoggable(Level.INFO))
        logger.log(Level.INFO, e.getMessage(), e);
    }
  }

  /**
   * Refreshes every row of the participant, then disposes the image; the image itself is never
   * handed to the rows.
   */
  private void handleUpdateImage(ParticipantInternal part, Image img)
  {
    if (logger.isLoggable(Level.FINER))
      logger.finer(new StringBuilder().append("handleUpdateImage on participant (").append(part).append(") with image (").append(img).append(")").toString());
    List<ParticipantItemContainer> pContainers = this.pContainersByParticipant.get(part);
    if (pContainers != null)
      for (ParticipantItemContainer container : pContainers)
        container.refreshUI();
    if (img != null)
      img.dispose();
  }

  /**
   * Handles three cases for a non-null person. A local ImagePath is loaded at once, and an http
   * ImagePath only gets a change handler. A person with no directory info or no ImagePath gets a
   * handler plus a request to the people service to load its data; the resulting directoryInfo
   * change reaches handleDirectoryInfoPropertyChange. The containsKey checks keep this path to one
   * handler per person.
   */
  private void retrievePhotoFromDirectoryInfo(Person user, ParticipantInternal part)
  {
    String oid = null;

    if (user != null) {
      if ((user.getDirectoryInfo() != null) && (user.getDirectoryInfo().get("ImagePath") != null))
      {
        String imagePath = (String)user.getDirectoryInfo().get("ImagePath");

        if (imagePath.startsWith("http")) {
          if (!this.personDataListeners.containsKey(user)) {
            PersonPropertyChangeHandler l = new PersonPropertyChangeHandler(part);
            this.personDataListeners.put(user, l);
            user.addPropertyChangeListener(l);
          }
          else if (logger.isLoggable(Level.FINER)) {
            logger.finer("In ImagePath starts with HTTP, THIS PRINT INDICATES FIXED LEAK");
          }
        } else {
          createImageAtPath(part, imagePath);
        }
      } else {
        if (logger.isLoggable(Level.FINER));
        if (!this.personDataListeners.containsKey(user)) {
          PersonPropertyChangeHandler l = new PersonPropertyChangeHandler(part);
          this.personDataListeners.put(user, l);
          user.addPropertyChangeListener(l);
          PeopleUtil.getPeopleService().loadPersonData(new Person[] { user });
        }
        else if (logger.isLoggable(Level.FINER))
          logger.finer("In DirectoryInfo()==NULL Path, THIS PRINT INDICATES FIXED LEAK");
      }
    }
  }

  /**
   * A local, non-http image path is loaded at once; http paths keep waiting. Only a photo listener
   * is removed then: the one in personDataListeners also refreshes the rows on status changes.
   */
  private void handleDirectoryInfoPropertyChange(ParticipantInternal part, PropertyChangeListener l, PropertyChangeEvent evt)
  {
    // Every person property change comes through here, but only directoryInfo is handled;
    // directory info must then be non-null, since it is dereferenced.
    if (evt.getPropertyName().equals("directoryInfo")) {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(new StringBuilder().append("Directory info property change received for -- ").append(part.getDisplayName()).toString());
      }

      Person user = (Person)evt.getSource();
      String imagePath = (String)user.getDirectoryInfo().get("ImagePath");
      if ((imagePath != null) && (!imagePath.startsWith("http"))) {
        if (logger.isLoggable(Level.FINER)) {
          logger.finer("IMAGE_PATH is not NULL and points to a local file system cache.");
        }
        if (this.personDataListeners.get(user) != l)
          user.removePropertyChangeListener(l);
        createImageAtPath(part, imagePath);
      }
    }
  }

  /**
   * Moves a participant between sections after its data changes: rows are added or refreshed where
   * isInSection holds and removed elsewhere. The add call cannot return null here because
   * membership was just checked.
   */
  private void evaluateParticipantInSections(ParticipantInternal participant)
  {
    for (SectionHeader header : this.sectionHeaders)
      if (header.isInSection(participant))
        addParticipantToSection(participant, header).refreshUI();
      else
        removeParticipantFromSection(participant, header);
  }

  private void processSectionExtensions()
  {
    List sections = new ArrayList();
  }

  /**
   * Receives photo paths from the user data provider and hands them to createImageAtPath on the
   * display thread.
   */
  private class PhotoUserDataListener
		  implements UserDataListener
		{
		  private ParticipantInternal part = null;

		  public PhotoUserDataListener(ParticipantInternal part) {
		    this.part = part;
		  }

		  /**
		   * Image creation and the later refresh both go through asyncExec, so this may be called
		   * from any thread.
		   */
		  public void photoLoaded(Person p, final String photoPath)
		  {
		    Display.getDefault().asyncExec(new Runnable()
		    {
		      public void run() {
		        ParticipantListNewViewPart.this.createImageAtPath(ParticipantListNewViewPart.PhotoUserDataListener.this.part, photoPath);
		      }
		    });
		  }
		}

  /**
   * Listens to a Person on behalf of one participant: every event is checked for a directoryInfo
   * photo path, and status, alerts or statusImgKey changes refresh the participant's rows and the
   * status canvas on the display thread.
   */
  private class PersonPropertyChangeHandler
		  implements PropertyChangeListener
		{
		  private ParticipantInternal participant;

		  public PersonPropertyChangeHandler(ParticipantInternal participant)
		  {
		    this.participant = participant;
		  }

		  public void propertyChange(final PropertyChangeEvent evt) {
		    ParticipantListNewViewPart.this.handleDirectoryInfoPropertyChange(this.participant, this, evt);
		    if ((evt.getPropertyName().equals("status")) || (evt.getPropertyName().equals("alerts")) || (evt.getPropertyName().equals("statusImgKey")))
		    {
		      DisplayLoop.getDisplay().asyncExec(new Runnable()
		      {
		        public void run() {
		          // Looked up when the runnable runs, so the rows refreshed are the ones that
		          // exist then, including any rebuilt after the event fired.
		          List<ParticipantItemContainer> pContainers = ParticipantListNewViewPart.this.pContainersByParticipant.get(ParticipantListNewViewPart.PersonPropertyChangeHandler.this.participant);
		          if (pContainers != null)
		            for (ParticipantItemContainer container : pContainers) {
		              container.refreshUI();

		              if ((ParticipantListNewViewPart.this._statusCanvas != null) && (!ParticipantListNewViewPart.this._statusCanvas.isDisposed()))
		                ParticipantListNewViewPart.this._statusCanvas.redraw();
		            }
		        }
		      });
		    }
		  }
		}
  /**
   * Refreshes rows for any property change of a participant. The rows are found through the event
   * source, which must be the ParticipantInternal used as the map key.
   */
  class ParticipantListener implements PropertyChangeListener {
    ParticipantListener() {
    }

    @Override
    public void propertyChange(final PropertyChangeEvent evt) {
      DisplayLoop.getDisplay().asyncExec(new Runnable()
      {
        public void run()
        {
          Object participant = evt.getSource();
          List<ParticipantItemContainer> pContainers = ParticipantListNewViewPart.this.pContainersByParticipant.get(participant);
          if (pContainers != null)
            for (ParticipantItemContainer container : pContainers) {
              container.refreshUI();

              if ((ParticipantListNewViewPart.this._statusCanvas != null) && (!ParticipantListNewViewPart.this._statusCanvas.isDisposed()))
                ParticipantListNewViewPart.this._statusCanvas.redraw();
            }
        }
      });
    }
  }
}
