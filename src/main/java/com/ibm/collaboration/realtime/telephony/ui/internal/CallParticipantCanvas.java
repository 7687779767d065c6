/*
 * Renders one call participant as a fixed 106x106 SWT tile that shows their photo, dims it when
 * the call or participant is inactive, and draws a border whose colour reflects talking, inactive
 * or active state. The canvas listens for property changes on both the participant and its person.
 * Image-related changes clear a blank placeholder so the photo is looked up again, and state
 * changes schedule a repaint on the UI thread. The photo comes from the participant's own image, a
 * local directory path, or a lookup through the user data provider on a single-thread executor,
 * and falls back to a shared blank image. reset() releases images, the hover card and listeners,
 * and runs both when the participant changes and on dispose.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/*
 * Draws the participant
 */
public class CallParticipantCanvas  extends Canvas implements FontColorConstants, PropertyChangeListener {

	/**
	 * Current participant; reset() removes this canvas as its listener before another participant
	 * replaces it.
	 */
	private ParticipantInternal _participant;

	/**
	 * Cached photo, which may be the shared blankImage; that shared image must never be disposed
	 * by one canvas.
	 */
	private Image _image;
	/**
	 * Copy of the photo drawn when the tile is disabled; it is paired with _image, so
	 * transparentBlankImage always goes with blankImage.
	 */
	private Image _transparentImage;

	/**
	 * Stored here rather than passed to Control.setMenu, so the menu is shown only by doMouseDown.
	 */
	private Menu _menu;
	/**
	 * Created lazily on the first hover and disposed in reset().
	 */
	private HoverBusinessCard _card;

	/**
	 * Single worker for background photo lookups, so lookups for this tile run one at a time; it
	 * is shut down in dispose().
	 */
	private ExecutorService msgExecutor = Executors.newSingleThreadExecutor();

	private static final Logger logger = Logger.getLogger(CallParticipantCanvas.class.getPackage().getName());

	public static final int WIDTH = 106;
	public static final int HEIGHT = 106;
	private static final Image blankImage;
	private static final Image transparentBlankImage;
	private UserDataProviderExt dataProvider;
	/**
	 * Set once the provider reports a loaded photo; after that, createImage submits no further
	 * background lookups.
	 */
	private boolean extendPhotoLoaded=false;

	static {
		// The shared images are created once per class and reused by every tile; reset() compares
		// against them by identity so they are never disposed.
		FontColorUtils.populateAllCaches();
		blankImage = ImageUtils.getImage("images/oneUI/NoPhotoPerson128.png");
		transparentBlankImage = getTransparentImage(blankImage);
	}
	
	public CallParticipantCanvas(Composite parent, int style, ParticipantInternal participant) {
		// The tile paints its whole area itself, so SWT skips clearing the background and buffers
		// drawing.
		super(parent, style | SWT.NO_REDRAW_RESIZE | SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
		
		setParticipant(participant);
		
		TelephonyUtil.loadPersonData(_participant.getPerson());
		
		// The provider must be set before getImage(), because createImage uses it for the
		// background lookup when no image path is known.
		dataProvider = new UserDataProviderServiceImpl().getUserDataProvider();
		_image = getImage();
		
		setForeground(ColorCache.getCachedColor("IMAGEBORDERFOREGROUNDWHITE"));
		setBackground(ColorCache.getCachedColor("PARTICIPANT_VIEW_BACKGROUND"));
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				doPaintControl(event);
			}
		});
		
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				doMouseDown(event);
			}
		});
		
		addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseHover(MouseEvent event) {
				doMouseHover(event);
			}	
		});	
			
	}
	
	/**
	 * Overrides SWT menu handling: the menu is only stored here and is shown from doMouseDown on
	 * any mouse button.
	 */
	@Override
	public void setMenu(Menu menu) {
		_menu = menu;
	}
	
	/**
	 * Null is ignored and the current participant is kept. Otherwise reset() first drops the old
	 * participant's images, card and listeners, so no stale photo or listener survives the switch.
	 */
	public void setParticipant(ParticipantInternal participant) {
		if (participant == null) {
			return;
		}
		
		reset();
		
		_participant = participant;
		_participant.addPropertyChangeListener(this);
		_participant.getPerson().addPropertyChangeListener(this);
	}
	
	/**
	 * Runs on whatever thread fires the event; only the drawing is moved to the UI thread, through
	 * asyncExec.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		 
		String propertyName = event.getPropertyName();
		if("directoryInfo".equals(propertyName)
				|| "PARTICIPANT_IMAGE".equals(propertyName)
				|| "displayName".equals(propertyName)) {
			// A blank placeholder means no photo was available yet, so clearing it lets getImage()
			// retry with the new data; a real photo is kept as is.
			if(_image == blankImage) {
				_image = null;
				_transparentImage = null;
			}
			getImage();
		}
		
		// displayName triggers the image reload above but is not in requiresRedraw, so it does not
		// repaint by itself.
		if (requiresRedraw(propertyName) && !isDisposed()) {
			getDisplay().asyncExec( new Runnable() {
				public void run() {
					// Checked again because the widget may be disposed before the queued runnable
					// runs.
					if (!isDisposed()) {
						redraw();
						update();
					}
				}
			});
		}
	
	}
	
	@Override
	public void dispose() {
		reset();
		msgExecutor.shutdown();
		
		super.dispose();
	}
	
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Without a participant, the caller's hints are returned unchanged; otherwise the tile is
		// always WIDTH x HEIGHT.
		if (_participant == null) {
			return new Point(wHint, hHint);
		}
		
		return new Point(WIDTH, HEIGHT);
	}
	
	/**
	 * The shared blank images are only dereferenced, never disposed, because every canvas uses the
	 * same static instances.
	 */
	private void reset() {
		if (_image != null && !_image.isDisposed()) {
			if(blankImage != _image) {
				_image.dispose();
			}
			_image = null;
		}
		
		if (_transparentImage != null && !_transparentImage.isDisposed()) {
			if(transparentBlankImage != _transparentImage) {
				_transparentImage.dispose();
			}
			_transparentImage = null;
		}

		if (_card != null && !_card.isDisposed()) {
			_card.dispose();
			_card = null;
		}
		
		// Removes the listeners from both the participant and its person, matching the two
		// registrations in setParticipant.
		if (_participant != null) {
			_participant.removePropertyChangeListener(this);
			
			_participant.getPerson().removePropertyChangeListener(this);
		}
	}
	
	/**
	 * Lists the properties that change what doPaintControl draws: the state flags that decide
	 * dimming and border colour, and the image sources.
	 */
	private boolean requiresRedraw(String propertyName) {
		if ("PARTICIPANT_STATUS".equals(propertyName) 
				|| "PARTICIPANT_IS_TALKING".equals(propertyName) 
				|| "PARTICIPANT_IS_AUDIO_MUTED".equals(propertyName)
				|| "PARTICIPANT_IS_AUDIO_MUTED_BY_MODERATOR".equals(propertyName)
				|| "PARTICIPANT_IS_PAUSED".equals(propertyName)
				|| "directoryInfo".equals(propertyName)
				|| "PARTICIPANT_IMAGE".equals(propertyName)) {
		 
			return true;
		}
		
		return false;
	}
	
	private void doPaintControl(PaintEvent event) {
		if (_participant == null) {
			return;
		}
		
		GC gc = event.gc;
		Rectangle area = getClientArea();
		
		// fill background
		gc.setBackground(getBackground());
		gc.fillRectangle(area);
		
		// Never null, because getImage falls back to blankImage.
		Image scaledImage = getImage();
		
		// 1 pixel border on each side
		int iw = area.width - 2;
		int ih = area.height - 2;
		int ix = 1;
		int iy = 1;	
		Rectangle rect = scaledImage.getBounds();
		
		int w = rect.width;
		int h = rect.height;
		// keep aspect ratio
		if (w != iw || h != ih) {
			
			boolean wgth = w > h;
			double aspect = wgth ? h / (double) w : w / (double) h;
	
			w = wgth ? iw : (int) (aspect * iw);
			h = wgth ? (int) (aspect * ih) : ih;
	
			ix = wgth ? ix : ix + (iw - w) / 2;
			iy = wgth ? iy + (ih - h) / 2 : iy;
		}
		
		Call call = CallHandler.getCall(_participant.getCallId());
		 
		// The tile is dimmed when the call is gone or inactive, or when the participant is not
		// connected, has declined or is paused.
		boolean disabled = (call == null || !call.isActive()) || 
				!_participant.isConnected() || 
					_participant.isDeclined() || 
						_participant.isPaused(); 
	 
		if (disabled) {
			gc.setBackground(ColorCache.getCachedColor("PARTICIPANT_CANVAS_BACKGROUND"));
			gc.fillRectangle(ix, iy, w, h);
			scaledImage = getTransparentImage();
		}
		
		// Draws the whole source image into the computed box, shifted down 5 pixels to line up
		// with the border rectangles, which start at y = 5.
		gc.drawImage(scaledImage, 0, 0, rect.width, rect.height,  ix, iy + 5, w, h);	

		// Talking draws a double border in the speaking colour; the foreground is not changed
		// afterwards, so the final drawRectangle repaints the outer line in that same colour.
		if (_participant.isTalking()) {
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_ACTIVE_SPEAKING_IMAGE_BORDER"));
			gc.drawRectangle(0, 5, area.width - 1, area.height - 6);
			gc.drawRectangle(1, 6, area.width - 3, area.height - 8);
		}
		else if (disabled) {
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_INACTIVE_IMAGE_BORDER"));
		}
		else {
			gc.setForeground(ColorCache.getCachedColor("PARTICIPANT_ACTIVE_IMAGE_BORDER"));
		}

		gc.drawRectangle(0,5, area.width-1, area.height-6);	
	}
 
	private void doMouseDown(MouseEvent event) {
		if (_menu == null || _menu.isDisposed()) {
			return;
		}
		
		// Converts the click point inside the canvas into display coordinates, which the menu uses
		// for its position.
		final Point point = toDisplay(new Point(event.x, event.y));
		
		_menu.setLocation(point.x, point.y);
		_menu.setVisible(true);		
	}
 
	private void doMouseHover(MouseEvent event) {
		HoverBusinessCard card = getBusinessCard();
		if (card == null || card.isDisposed()) {
			return;
		}
		
		card.show(toDisplay(new Point(event.x, event.y)));		
	}
	
	/**
	 * Created once per participant on the first hover; reset() disposes it, so a new participant
	 * gets a fresh card.
	 */
	private HoverBusinessCard getBusinessCard() {
		if (_card == null) {
			_card = new HoverBusinessCard(getShell(), _participant.getPerson(), null);
		}
		
		return _card;
	}

	/**
	 * Built from the current photo on first use and then cached; when the photo is the blank
	 * image, getImage has already set this to the shared transparentBlankImage.
	 */
	private Image getTransparentImage() {
		if (_transparentImage == null) {
			_transparentImage = getTransparentImage(getImage());
		}
	
		return _transparentImage;
	}
	
	/**
	 * Creates a separate Image on the current display from the given image's pixel data; it must
	 * run on a UI thread, because Display.getCurrent() returns null on other threads.
	 */
	private static Image getTransparentImage(Image image) {
		ImageData data = image.getImageData();
		return new Image(Display.getCurrent(), data);
	}

	/**
	 * Lookup order: the cached image, then the participant's own image descriptor, then a local
	 * path from directory info. Anything missing or disposed becomes the shared blank image,
	 * together with its paired copy.
	 */
	private Image getImage() {

		if (_image != null && !_image.isDisposed()) {
			return _image;
		}
		
		if (_participant != null) {
			
			if (_participant.getImage() != null ) {
				_image = _participant.getImage().createImage(false);
			}
			else {
				_image = createImage(_participant.getPerson().getDirectoryInfo());
			}
		}
			
		if (_image == null || _image.isDisposed()) {
			_image = blankImage;
			_transparentImage = transparentBlankImage;
		}
		return _image;	
	}
 
	/**
	 * Returns an image only for a local ImagePath, and paths starting with http yield null. With
	 * no path, it may start a background lookup and return null at once, so the caller shows the
	 * blank image until that lookup's redraw.
	 */
	public Image createImage(DirectoryInfo directoryInfo) {

		Image img = null;
		ImageDescriptor imageDesc = null;
		try {
			if (directoryInfo != null) {
				String imagePath = (String) directoryInfo
						.get("ImagePath");
				if (imagePath != null) {
					if (!imagePath.startsWith("http")) {
						imageDesc = ImageDescriptor.createFromURL(new File(
								imagePath).toURL());
						img = imageDesc.createImage(false);
					}
				} else if (dataProvider != null && !extendPhotoLoaded
						&& !_participant.getPerson().isExternal()) {
					logger.fine("entered into critical section...");
					// load the photo in the background and redraw once it is available
					msgExecutor.submit(new Runnable() {
						public void run() {
							try {
								ImageDescriptor imageDesc = null;
								// The listener passed here receives a later photoLoaded callback
								// when the provider reports the photo.
								String imagePath = dataProvider
										.getPhotoUrl(
												_participant.getPerson(),
												new PhotoUserDataListener());
								logger.fine("imagePath :: "+ imagePath);
								if (imagePath != null) {
									imageDesc = ImageDescriptor
											.createFromURL(new URL("file:///"
													+ imagePath));
									logger.fine("imageDesc :: " + imageDesc);
									if (imageDesc != null) {
										_image = imageDesc.createImage(false);
										logger.fine("_image " + _image);
										if (_image == null
												|| _image.isDisposed()) {
											logger.fine("image is null..");
											_image = blankImage;
											_transparentImage = transparentBlankImage;
										} else if (_transparentImage == transparentBlankImage) {
											_transparentImage = null;
										}
									}
								}
								// Redraws even when no image was found; the redraw is posted to
								// the UI thread because this code runs on the executor thread.
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										if (!isDisposed()) {
											logger.fine("run redraw & update ....");
											redraw();
											update();
										}
									}
								});
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					});

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return img;
	}
	
	/**
	 * Callback from the user data provider when a photo has loaded for a person.
	 */
	private class PhotoUserDataListener implements UserDataListener {
		 
		public void photoLoaded(Person person, String photoId)
		{
			String imagePath;
			// Asks for the URL again, this time passing no listener.
			imagePath = dataProvider.getPhotoUrl(person, null);
			// Stops createImage from submitting further background lookups for this tile.
			extendPhotoLoaded = true;
			// Stores the path in directory info so the next createImage call can use it directly;
			// http paths are also handed to the people service for download.
			person.getDirectoryInfo().put("ImagePath", imagePath);
			if (imagePath.indexOf("http") == 0) {
				PeopleServiceInternal peopleService = PeopleUtil.getPeopleService();
				if (peopleService != null) {
					try {
						peopleService.requestImageDownload(person);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if (!isDisposed()) {
						redraw();
						update();
					}
				}
			});
		}	
	}
	 
}
