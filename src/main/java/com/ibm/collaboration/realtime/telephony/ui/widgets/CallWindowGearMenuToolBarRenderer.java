/*
 * Builds a call window's dark toolbar strip and the button that closes the window once the call
 * has ended. createContents must run first: it lays out a FormLayout row on the parent, with the
 * main black area (blackLine), thin gradient strips, a gear dropdown area and two blue lines
 * underneath, and then calls createCallActionToolbar. That method in turn creates the hidden close
 * button and the call action toolbar as children of blackLine. showCloseWindowButton later swaps
 * the toolbar for the close button. getCallActionToolBar also schedules a UI job that draws a
 * "starting call" caption onto blackLine while a video call is not yet connected.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.jface.action.SToolBarManager;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.progress.UIJob;

/**
 * Call window toolbar renderer
 */
public class CallWindowGearMenuToolBarRenderer 
{
	/**
	 * Main toolbar area; it hosts the call action toolbar and the close button, and its bounds
	 * define the gradient rectangle used by every paint listener in createContents.
	 */
	private Composite blackLine;
	private ICallWindow _callWindow;
	private CallActionToolBar _callActionToolBar;
	/**
	 * One-pixel-wide gradient image used as blackLine's background; it is owned here and disposed
	 * before each replacement.
	 */
	private Image roomToolbarBackground;
	/**
	 * Custom-painted close button, created hidden and shown only by showCloseWindowButton.
	 */
	private Composite _leaveCallButton;
	
	private SToolBarManager _collapseToolbarManager = null;
	private Composite _collapseButtonArea = null;
	private Composite sepearator3 = null;
	private Composite sepearator4 = null;
	
	private boolean isLargeFont = false;
	/**
	 * Extra height in pixels, 4 when the font check reports a large font and 0 otherwise, so strip
	 * heights become 40 or 36.
	 */
	private int HEIGHT_PADDING=0;

	
	
	public CallWindowGearMenuToolBarRenderer(ICallWindow callWindow) 
	{
		_callWindow = callWindow;
	}

	/**
	 * Builds the whole strip and returns the gear menu toolbar. blackLine is anchored 50 pixels
	 * short of the parent's right edge. Two 1-pixel strips and the gear area fill that gap: the
	 * gear area stretches to the right edge, so it gets about 48 pixels. The colors created here
	 * are captured by the paint listeners below.
	 */
	public CallActionGearMenuToolBar createContents(Composite parent) 
	{
		Display display = Display.getCurrent();
		
		final Color bgCol1	= new Color (display, 82, 82, 82);
		final Color bgCol2 	= new Color (display, 38, 38, 38);
		final Color bgCol3 	= new Color (display, 34, 34, 34);
		final Color bgCol4 	= new Color (display, 10, 10, 10);
		
		final Color zblackCol1	= new Color (display, 70, 70, 70);
		final Color zblackCol2 	= new Color (display, 17, 17, 17);
		final Color _blueTop	= new Color (display, 14, 154, 213);
		final Color _blueBottom= new Color (display, 1, 117, 163);		
		
		final Color _white= new Color (display, 255, 255, 255);		
		
		parent.setLayout(new FormLayout());
		
		
		// The font check is measured against the close button tooltip text; the result sets the
		// padding used by every height below and by the close button's attachments.
		isLargeFont = TelephonyUtil.checkFontSize(parent,Messages.label_call_timeout);
		if(isLargeFont){
			HEIGHT_PADDING = 4;
		} else {
			HEIGHT_PADDING = 0;
		}
		blackLine = new Composite(parent, SWT.NONE);
		FormData blackLineFD = new FormData(100,36+HEIGHT_PADDING);
		blackLineFD.top = new FormAttachment(0, 0);
		blackLineFD.left = new FormAttachment(0,0);
		blackLineFD.right = new FormAttachment(100, 0-50);	
		blackLine.setLayoutData(blackLineFD);
		blackLine.setBackgroundMode( SWT.INHERIT_DEFAULT );
		
		
		// Regenerates the gradient background whenever blackLine changes size, because the image
		// height must match the client area.
		blackLine.addControlListener(new ControlListener()
		{
			@Override
			public void controlMoved(ControlEvent e)
			{
				
			}
			
			@Override
			public void controlResized(ControlEvent e)
			{
				recreateRoomToolbarCompositeBackground();
			}
		});
		FormLayout reLayout = new FormLayout();
		blackLine.setLayout(reLayout);
		
		// separator offsets for one to one calls
		int sep3NoGroup = 47;
		int sep4NoGroup = 48;

		// separator offsets for conference calls
		int sep3Group = 52;
		int sep4Group = 53;
		
		// The separators sit 5 pixels further right for conference calls, for example at 52 and 53
		// instead of 47 and 48.
		int sep3Location = sep3NoGroup;
		int sep4Location = sep4NoGroup;
		if(_callWindow.isConferenceCall()){
			sep3Location = sep3Group;
			sep4Location = sep4Group;
		}

		sepearator3 = new Composite(parent, SWT.NONE);
		FormData sep3FD = new FormData(1,36+HEIGHT_PADDING);
		
		sep3FD.top = new FormAttachment(0, 0);
		sep3FD.left = new FormAttachment(0, sep3Location);
		sepearator3.setLayoutData(sep3FD);
		FormLayout sep3Layout = new FormLayout();
		sepearator3.setLayout(sep3Layout);
		sepearator3.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				gc.setForeground(bgCol1);
				gc.setBackground(bgCol2);
				// Fills with blackLine's bounds rather than this control's own size, so the
				// vertical gradient spans the full toolbar height.
				gc.fillGradientRectangle(blackLine.getBounds().x, blackLine.getBounds().y, blackLine.getBounds().width, blackLine.getBounds().height, true);
			}
		});

		sepearator3.moveAbove(null);

		sepearator4 = new Composite(parent, SWT.NONE);
		FormData sep4FD = new FormData(1,36+HEIGHT_PADDING);
		sep4FD.top = new FormAttachment(0, 0);
		sep4FD.left = new FormAttachment(0, sep4Location);
		sepearator4.setLayoutData(sep4FD);
		FormLayout sep4Layout = new FormLayout();
		sepearator4.setLayout(sep4Layout);
		sepearator4.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				gc.setForeground(bgCol3);
				gc.setBackground(bgCol4);
				gc.fillGradientRectangle(blackLine.getBounds().x, blackLine.getBounds().y, blackLine.getBounds().width, blackLine.getBounds().height, true);

			}
		});
		sepearator4.moveAbove(null);
		//end of the separators

		sepearator3.setVisible(false);
		sepearator4.setVisible(false);
		
		Composite blueFn=new Composite(parent, SWT.NONE); 
		
		
		FormData blueFnFD = new FormData(1,36+HEIGHT_PADDING);
		blueFnFD.top = new FormAttachment(0, 0);
		// Attached to blackLine's right edge, so this strip and the ones after it follow blackLine
		// as it resizes.
		blueFnFD.left = new FormAttachment(blackLine, 0);
		blueFn.setLayoutData(blueFnFD);
		FormLayout bfnLayout = new FormLayout();
		blueFn.setLayout(bfnLayout);
		blueFn.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				gc.setForeground(bgCol1);
				gc.setBackground(bgCol2);
				gc.fillGradientRectangle(blackLine.getBounds().x, blackLine.getBounds().y, blackLine.getBounds().width, blackLine.getBounds().height, true);
				
			}
		});
		
		
		// part 2, to the right of the user buttons
		Composite blankSpace=new Composite(parent, SWT.NONE); 
		
		
		FormData blankSpaceFD = new FormData(1,36+HEIGHT_PADDING);
		blankSpaceFD.top = new FormAttachment(0, 0);
		blankSpaceFD.left = new FormAttachment(blueFn, 0);
		blankSpace.setLayoutData(blankSpaceFD);
		FormLayout bsLayout = new FormLayout();
		blankSpace.setLayout(bsLayout);

		blankSpace.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				gc.setForeground(bgCol3);
				gc.setBackground(bgCol4);
				gc.fillGradientRectangle(blackLine.getBounds().x, blackLine.getBounds().y, blackLine.getBounds().width, blackLine.getBounds().height, true);
				
			}
		});

		
		//**************************************************************************

		// part 3, the gear dropdown button
		Composite settingsFn=new Composite(parent, SWT.NONE); 
		
		
		FormData settingsFnFD = new FormData(20,36+HEIGHT_PADDING);
		settingsFnFD.top = new FormAttachment(0, 0);
		settingsFnFD.left = new FormAttachment(blankSpace, 0);
		// Left edge follows blankSpace and right edge reaches the parent edge, so the gear area
		// absorbs the remaining width; the 20 is only a preferred width.
		settingsFnFD.right = new FormAttachment(100, 0);
		settingsFn.setLayoutData(settingsFnFD);
		settingsFn.setLayout(new FormLayout());
		final Image gArrowImage = ImageUtils.getImage("images/oneUI/ST_gear_contact.png");
		final Image dArrowImage = ImageUtils.getImage("images/oneUI/ST_dropdown_top.png");
		
		settingsFn.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				GC gc = e.gc;
				gc.setForeground(zblackCol1);
				gc.setBackground(zblackCol2);
				gc.fillGradientRectangle(blackLine.getBounds().x, blackLine.getBounds().y, blackLine.getBounds().width, blackLine.getBounds().height, true);
				gc.setForeground(_white);
				// Fixed offsets place the gear icon and its dropdown arrow side by side, 17 pixels
				// apart horizontally.
				gc.drawImage(gArrowImage, 12, 9);
				gc.drawImage(dArrowImage, 29, 14);
			}
		});		
		
		
		
		
		// The gear toolbar is built inside settingsFn, on top of the painted background.
		CallActionGearMenuToolBar toolbar = new CallActionGearMenuToolBar(_callWindow, settingsFn);
		
		//blueline
		Composite blueLine=new Composite(parent, SWT.NONE); 
		
		
		FormData blueLineFD = new FormData(100,3);
		// Both blue lines are attached from blackLine's bottom to the parent's bottom, so they
		// stretch to fill whatever height is left under the toolbar.
		blueLineFD.top = new FormAttachment(blackLine, 0);
		blueLineFD.left = new FormAttachment(0, 0);
		blueLineFD.right = new FormAttachment(100, 0);
		blueLineFD.bottom = new FormAttachment(100, 0);
		blueLine.setLayoutData(blueLineFD);
		blueLine.setBackground(_blueTop);

		//blueline
		Composite blueLine2=new Composite(parent, SWT.NONE); 
		
		
		FormData blueLine2FD = new FormData(100,1);
		blueLine2FD.top = new FormAttachment(blackLine, 0);
		blueLine2FD.left = new FormAttachment(0, 0);
		blueLine2FD.right = new FormAttachment(100, 0);
		blueLine2FD.bottom = new FormAttachment(100, 0);
		blueLine2.setLayoutData(blueLine2FD);
		blueLine2.setBackground(_blueBottom);
		
		//**************************************************************************
		createCallActionToolbar();
		
		return toolbar;
	}
	
	/**
	 * Creates the close button before the toolbar, since both are children of blackLine and
	 * showCloseWindowButton expects both to exist. Places the toolbar 4 pixels from blackLine's
	 * top. Needs blackLine from createContents; otherwise createCloseWindow returns without
	 * creating the button.
	 */
	public CallActionToolBar createCallActionToolbar()
	{	
		
		createCloseWindow();
		
		_callActionToolBar = new CallActionToolBarCallWindow(blackLine, _callWindow);
		
			FormData formData = new FormData();
			formData.top = new FormAttachment(0, 4);
			formData.left = new FormAttachment(0, 0);
			_callActionToolBar.setLayoutData( formData );
		
		return _callActionToolBar;
	}
	
	/**
	 * Returns at once for a null action; otherwise it binds the action to this window and to the
	 * call looked up by the window's call ID.
	 */
	private void createCollapseButton(final Composite collapseButtonComposite, CallAction closeCollapsedCallAction)
	{
		if(closeCollapsedCallAction==null)
		{
			return;
		}
		closeCollapsedCallAction.setControl(_callWindow);
		closeCollapsedCallAction.setCall(CallHandler.getCall(_callWindow.getCallID()));

	}
	
	
	
	
	public void setCollapseButtonAreaVisible(boolean isVisible)
	{
	}
	
	/**
	 * Has a side effect: each call schedules a status-caption repaint job before returning the
	 * toolbar.
	 */
	public CallActionToolBar getCallActionToolBar()
	{
	    paintStatus();
		return _callActionToolBar;
	}
	
	public SToolBarManager getCollapseToolBarManager()
	{
		return _collapseToolbarManager;
	}
	
	/**
	 * Builds a 1-pixel-wide image as tall as the client area, holding a gradient from grey 70 to
	 * grey 17. As a background it tiles horizontally across blackLine. INHERIT_FORCE makes the
	 * children show it too. When the height is 0, no image is made, but the temporary colors are
	 * still disposed.
	 */
	private void recreateRoomToolbarCompositeBackground() {
		Color color1 = new Color( null, 70, 70, 70 );
		Color color2 = new Color( null, 17, 17, 17 );
		
		Rectangle rect = blackLine.getClientArea();
		if( rect.height > 0 )
		{
			// In image view a toolbar narrower than 250 pixels has its preferred width raised to
			// 250; this only changes the layout data, so it takes effect on the next layout pass.
			if( rect.width < 250 && _callWindow.isImageView() )
			{
				FormData fd = (FormData)blackLine.getLayoutData();
				fd.width = 250;
			}
			
			if( roomToolbarBackground != null )
			{
				roomToolbarBackground.dispose();
				roomToolbarBackground = null;
			}
			
			roomToolbarBackground = new Image( Display.getDefault(), 1, rect.height );
			GC gc = new GC( roomToolbarBackground );
			gc.setForeground( color1 );
			gc.setBackground( color2 );
			gc.fillGradientRectangle( 0, 0, 1, rect.height, true);
			gc.dispose();


			blackLine.setBackgroundImage( roomToolbarBackground );
			blackLine.setBackgroundMode( SWT.INHERIT_FORCE );
		}
		color1.dispose();
		color2.dispose();
	}
	
	/**
	 * Get local participant
	 * 
	 * @return the local participant, or null if it cannot be obtained
	 */
	private ParticipantInternal getLocalParticipant()
	{
		if(_callWindow.getHelper()!=null)
		{
			return _callWindow.getHelper().getLocalParticipant();
		}
		else
		{
			try {
				return (ParticipantInternal)_callWindow.getCall().getLocalParticipant();
			} catch (TelephonyServiceException e) {
		
			}
		}
		
		return null;
	}
	
	
	
	
	/**
	 * Creates the close button hidden, inside blackLine. Pressing it sets do-not-close to false
	 * before closing, so close is allowed to proceed.
	 */
	private void createCloseWindow()
	{
		if( blackLine == null || blackLine.isDisposed() )
			return;
		
		final Action action = new Action()	
		{	@Override
			public void run()
			{	
					_callWindow.setDoNotClose(false);
					_callWindow.close();
			}
		};
			
		final Color whiteColor = new Color( Display.getDefault(), new RGB( 255, 255, 255 ) );
		_leaveCallButton = new Composite(blackLine, SWT.NONE );
		_leaveCallButton.setToolTipText( Messages.label_call_timeout );
		_leaveCallButton.setVisible( false );
		
		FormData leavecallFd = new FormData();
		// The first argument is a percentage of blackLine's height: 8 percent normally, and 4
		// percent when padding is 4. On a 36-pixel strip that is about 2 pixels.
		leavecallFd.top = new FormAttachment(8-HEIGHT_PADDING, 0);
		// On macOS the button stops 60 pixels short of the right edge and 5 from the bottom.
		// Elsewhere it reaches the right edge and stops 4 pixels from the bottom, or 0 with
		// large-font padding.
		if( TelephonyCoreUtil.isMac() ){
			leavecallFd.left = new FormAttachment(0,4);
			leavecallFd.right = new FormAttachment(100, -60);
			leavecallFd.bottom = new FormAttachment(100, -5);
		}else{
			leavecallFd.left = new FormAttachment(0,4);
			leavecallFd.right = new FormAttachment(100, 0);
			leavecallFd.bottom = new FormAttachment(100, -4+HEIGHT_PADDING);
		}		
		_leaveCallButton.setLayoutData(leavecallFd);
		
		_leaveCallButton.setVisible( false );
		final Color orangeColor = new Color( Display.getDefault(), new RGB( 243, 115, 79 ) );
		final Color boderColor = new Color( Display.getDefault(), new RGB( 238, 82, 58 ) );
		_leaveCallButton.addPaintListener( new PaintListener()
		{
			@Override
			public void paintControl( PaintEvent e )
			{
				GC gc = e.gc;
				gc.setForeground( whiteColor );
				
				gc.setFont( FontCache.getCachedFont( "BOLD_FONT" ) );
				Point extent = gc.stringExtent( Messages.close_window );
				
				gc.setBackground(orangeColor);
				// The box is sized from the measured text plus margins; for example, text
				// measuring 60 by 15 gives a 75 by 25 box starting 2 pixels down, with the text
				// drawn at 10,7 inside it.
				gc.fillRectangle(0, 2, extent.x+15, extent.y+10);
				gc.setForeground(boderColor);
				gc.drawRectangle(0, 2, extent.x+15, extent.y+10);
				
				gc.setForeground( whiteColor );
				gc.drawText( Messages.close_window, 10, 7, SWT.DRAW_TRANSPARENT|SWT.DRAW_MNEMONIC );
			}
		} );
		
		_leaveCallButton.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
			}
			
			@Override
			public void mouseDown(MouseEvent e)
			{
				// The action runs on mouse down, not on release.
				action.run();
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) 
			{
				
			}
		});
		
		_leaveCallButton.addFocusListener( new FocusListener()
		{
			@Override
			public void focusLost( FocusEvent e )
			{
				_leaveCallButton.redraw();
			}
			
			@Override
			public void focusGained( FocusEvent e )
			{
				// Draws the focus rectangle directly outside a paint event; it covers text extent
				// plus 27 by 14, and the redraw on focus lost repaints over it.
				GC gc = new GC( _leaveCallButton );
				Point extent = gc.stringExtent( Messages.close_window );
				gc.drawFocus( 0,0, extent.x+27,extent.y+14 );
				gc.dispose();
			}
		} );
		
		_leaveCallButton.addListener(SWT.Traverse, new TraverseHandler());
	    _leaveCallButton.addListener(SWT.KeyDown, new Listener() {
	        public void handleEvent(Event event) {
	        }
	      });
		
	}
	
	  // Handle the Traverse of "close window" button
	  private class TraverseHandler implements Listener {
	    /**
	     * Escape falls through the check without closing and just allows traversal. Return and
	     * mnemonic close the window, then fall through to set doit as well. Tab and page keys
	     * allow normal traversal, and any other detail is left unchanged.
	     */
	    public void handleEvent(Event event) {
	      switch (event.detail) {
	      case SWT.TRAVERSE_ESCAPE:
	      case SWT.TRAVERSE_RETURN:
	      case SWT.TRAVERSE_MNEMONIC:
	    	if (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_MNEMONIC){
	    		//Need to call the action to leave the call.
		        _callWindow.setDoNotClose(false);
		        _callWindow.close();
		        event.doit = true;
	    	}
	      case SWT.TRAVERSE_TAB_NEXT:
	      case SWT.TRAVERSE_PAGE_NEXT:
	      case SWT.TRAVERSE_PAGE_PREVIOUS:
	      case SWT.TRAVERSE_TAB_PREVIOUS:
	      event.doit = true;
	      break;
	      // otherwise, it's a no change; don't process this event
	      }
	    }
	  }

	  /**
	   * Requires createContents to have run, since it dereferences the button and toolbar
	   * directly. The separators are created together, so checking one for null covers both.
	   */
	  public void showCloseWindowButton()
	  {
		  _leaveCallButton.setVisible( true );
		  _callActionToolBar.setVisible(false);
		  if(sepearator3!=null){
			  sepearator3.setVisible(false);
			  sepearator4.setVisible(false);
		  }
	  }
	  
	  /**
	   * Paints the starting-call caption when the window has a call that is a video call and not
	   * yet connected. The caption is placed 10 pixels right of the call action toolbar's width,
	   * for example at x 130 after a 120-pixel toolbar. Any exception is printed, and the job
	   * still reports OK.
	   */
	  private class PaintStatusJob extends UIJob
	  {
		  public PaintStatusJob(String name)
		  {
			  super(name);
		  }

		  @Override
		  public IStatus runInUIThread(IProgressMonitor monitor) 
		  {
			  try
			  {
				  if( 	_callWindow != null		&& 
						_callWindow.getCall()	!= null)			
				  {
					  if(!_callWindow.getCall().isConnected() && _callWindow.getCall().isVideoCall())
					  {
						  if(blackLine != null && !blackLine.isDisposed())
						  {
							  GC gc = new GC( blackLine );
							  gc.setForeground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR"));
							  gc.setFont( FontCache.getCachedFont( "MEETINGS_TOOLBAR_TEXT_FONT" ) );
							  int offset = 0;
							  if(_callActionToolBar != null && !_callActionToolBar.isDisposed())
							  {
								  
								  offset = _callActionToolBar.getBounds().width;
							  }

							  if(!_callWindow.getCall().isConferenceCall()){
								  gc.drawString(Messages.avshelf_starting_call, 10+offset, 10, true );							  
							  }else{
								  gc.drawString(Messages.avshelf_starting_call, 10+offset, 10, true );
							  }
							  gc.dispose();
						  }
					  }
				  }
			  }
			  catch(Exception ex)
			  {
				  ex.printStackTrace();
			  }
			  return Status.OK_STATUS;
		  }
	  }
	  
	  /**
	   * Runs the caption job about 20 milliseconds later on the UI thread, marked as a system job.
	   */
	  public void paintStatus()
	  {
		  try
		  {
			  PaintStatusJob job = new PaintStatusJob("Paint Status Job");
			  job.setSystem(true);
			  job.schedule(20);
		  }
		  catch(Exception ex)
		  {
			  ex.printStackTrace();
		  }
	  }
}
