/*
 * Draws a grey, collapsible section header: a fixed 8x8 toggle area on the left and read-only
 * white text filling the rest of the row. A left-click, Enter or Space on either control flips an
 * open/closed flag, and isContentsVisible combines that flag with the attached SectionData's own
 * display rule. SectionData supplies the label text, the item count and the rule for which
 * elements belong to the section. The header allocates its own background Color and releases it
 * when it is disposed.
 */
package com.ibm.collaboration.realtime.telephony.ui.newParticipantList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Registers itself as its own dispose listener, so the Color it allocates has an owner that frees
 * it.
 */
public class SectionHeader extends Composite implements DisposeListener{

	private final static String IMAGE_EXPANDED = 	"st9_expanded.png";
	private final static String IMAGE_COLLAPSED =	"st9_collapsed.png";
	private final static String IMAGE_EXPANDED_FOCUSED =	"st9_expanded_focused.png";
	private final static String IMAGE_COLLAPSED_FOCUSED =	"st9_collapsed_focused.png";

	private final static boolean OPEN = true;
	private final static boolean CLOSED = false;
	
	private SectionData sectionData = null;
	private Text sectionText = null;

	private Color backgroundColor = null;
	
	private Composite toggleImageComposite = null;
	/**
	 * Starts OPEN, so contents count as visible until the first toggle.
	 */
	private boolean sectionToggleState = OPEN;
	/**
	 * Kept current by the toggle area's focus listener; each change is followed by a call to
	 * setToggleImage.
	 */
	private boolean isFocused = false;
		
	public SectionHeader(Composite parent, int style) {
		super(parent, style);

		// Registered before the Color below is created, so widgetDisposed always has a Color to
		// release.
		addDisposeListener(this);

		FormLayout layout = new FormLayout();
		layout.marginLeft = 12;
		layout.marginTop = 8;
		layout.marginBottom = 8;
		setLayout(layout);

		// This widget owns the Color; widgetDisposed disposes it.
		backgroundColor = new Color(Display.getDefault(), 134, 134, 134);        
		setBackground(backgroundColor);
		
		// INHERIT_FORCE lets the toggle area and the text draw on this grey instead of their own
		// defaults.
		setBackgroundMode(SWT.INHERIT_FORCE);
		
		toggleImageComposite = new Composite(this, SWT.NONE);
		
		sectionText = new Text(this, SWT.LEFT | SWT.READ_ONLY);
		sectionText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		// Pins the toggle area to the left edge at a fixed 8x8 pixels, inside the layout's
		// 12-pixel left margin.
		FormData data = new FormData();		
		data.left = new FormAttachment(0, 0);
		data.height = 8;
		data.width = 8;
		toggleImageComposite.setLayoutData(data);
		
		FormData data1 = new FormData();		
		// The text starts 4 pixels right of the toggle area and stretches to the right edge.
		data1.left = new FormAttachment(toggleImageComposite, 4);
		data1.top = new FormAttachment(0, 0);
		data1.right = new FormAttachment(100, 0);
		sectionText.setLayoutData(data1);
		
		sectionText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only button 1 toggles the section, so other buttons leave it unchanged.
				if (e.button == 1)
					toggleSectionVisible();
			}
		});
		
		sectionText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
					// Enter and Space toggle the section and are consumed with doit false, so the
					// text control never handles them; every other key passes through.
					if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE) {
						toggleSectionVisible();
						e.doit = false;
					}
					else
						e.doit = true;
			}
			
		});

		toggleImageComposite.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (e.keyCode == SWT.CR || e.keyCode == SWT.SPACE)
				{
					toggleSectionVisible();
					e.doit = false;
				}
				else
					e.doit = true;
			}
		});
		
		toggleImageComposite.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(org.eclipse.swt.events.TraverseEvent e)
			{
				// Return keeps whatever doit SWT supplied, while every other traversal, such as
				// Tab, is forced to proceed so focus can leave the toggle area.
				switch(e.detail){
				case SWT.TRAVERSE_RETURN:
					break;
				default:
					e.doit = true;
					break;
				}
			};
		});

		
		toggleImageComposite.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				if(e.button==1) toggleSectionVisible();
			}});
		
		toggleImageComposite.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent e){
				isFocused = true;
				setToggleImage();
			}
			public void focusLost(FocusEvent e){
				isFocused = false;
				setToggleImage();				
			}
		});

	}

	/**
	 * Each call inverts the state, so two toggles restore the original visibility.
	 */
	private void toggleSectionVisible() {
		sectionToggleState = !sectionToggleState;
		handleSectionVisibleState();	
	}
	
	private void setToggleImage() {

	}
	
	private void handleSectionVisibleState() {
		setToggleImage();
	}
	
	/**
	 * Requires setSectionData to have been called first, because getSectionData returns null until
	 * then. The label is refreshed after the count changes, so it shows whatever display name
	 * SectionData builds from the new count.
	 */
	public void setItemCount(int itemCount) {
		getSectionData().setItemCount(itemCount);
		sectionText.setText(getSectionData().getDisplayName());
	}
	
	public int getItemCount() {
		return getSectionData().getItemCount();
	}
		
	/**
	 * With no section data, no element belongs to this section.
	 */
	public boolean isInSection(Object element) {
		if (sectionData != null)
			return sectionData.isInSection(element);
		
		return false;
	}
	
	/**
	 * With no section data the header is shown by default.
	 */
	public boolean isHeaderVisible() {
		if (sectionData != null)
			return sectionData.shouldDisplayHeader();
		
		return true;
	}
	
	/**
	 * Contents are visible only if the header is open and the data allows items. For example, open
	 * plus shouldDisplayItems false gives false, and closed always gives false.
	 */
	public boolean isContentsVisible() {
		boolean toggle = sectionToggleState;

		if (sectionData != null)
			toggle = toggle && sectionData.shouldDisplayItems();

		return toggle;
	}
	
	/**
	 * The argument must be non-null, because its display name is read at once.
	 */
	public void setSectionData(SectionData sectionData) {
		this.sectionData = sectionData;

		sectionText.setText(this.sectionData.getDisplayName());
		redraw();
	}

	public SectionData getSectionData() {
		return sectionData;
	}
	
/**
 * Frees the background Color allocated in the constructor.
 */
public void widgetDisposed(DisposeEvent e) {
		backgroundColor.dispose();
	}
	
}
