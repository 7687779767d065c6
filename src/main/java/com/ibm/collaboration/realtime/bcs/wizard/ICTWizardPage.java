package com.ibm.collaboration.realtime.bcs.wizard;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;

/**
 * A base page used by {@link ICTWizard} pages.
 * Each page creates its controls inside the page composite supplied by the wizard.
 * Pages can customize the texts of the navigation buttons the container shows when the page is active:
 * <ul>
 * <li> Next - Move to the next page in the wizard</li>
 * <li> Back - Move to the previous page in the wizard</li>
 * <li> Finish - Finish the wizard</li>
 * <li> Cancel - Cancel the wizard</li>
 * </ul>
 * Pages can use the preparePage method to recalculate their content.
 */
public abstract class ICTWizardPage
{
    public BaseWizard wizard;
    Composite pageComposite = null;
    /**
     * This is used to identify this page within the wizard.
     * It can be shown in any way the wizard container chooses to display the page information.
     */
    String pageDescripton = null;

    String subTitle = null;


    /**
     * Use this variable to hold any useful data you want transferred to another page
     */
    Object pageResults = null;

    /**
     * Reset to false whenever createControls() is invoked.
     */
    private boolean initialScrolledLayout = false;

    public String getSubTitle()
    {
        return subTitle;
    }

    public void setSubTitle(String subTitle)
    {
        this.subTitle = subTitle;
    }

    private ScrolledPage scrolledPage;

    /**
     * Vertical margin value, measured in pixels. 
     */
    public final static int MARGIN_HEIGHT = 10;

    /**
     * Horizontal margin value, measured in pixels. 
     */
    public final static int MARGIN_WIDTH = 10;

    private String customNextText = Messages.next;
    private String customBackText = Messages.back;
    private String customFinishText = Messages.finish;
    private String customCancelText = Messages.cancel;

    /**
     * Create a wizard page with an optional identifying pageDescription.
     */
    public ICTWizardPage(String pageDescription)
    {
        this.pageDescripton = pageDescription;
    }

    /**
     * Resets the scrolled layout flag and lets the page construct its controls inside the page composite.
     */
    public void createControls()
    {
        // The flag is cleared before the subclass builds its controls, so every rebuild starts
        // from a fresh scrolled layout state that the subclass or container can set again.
        initialScrolledLayout = false;
        // The page composite must have been set by the wizard first; otherwise the subclass
        // receives null as its parent.
        createControls(getPageComposite());
    }

    /**
     * Implemented by extensions to create the pages content and populate it with state data.
     */
    public abstract void createControls(Composite parent);

    /**
     * Called by the wizard container to pass data to the page.
     */
    public abstract void preparePage(Object data);

    /**
     * Called to retrieve this pages data. 
     */
    public abstract Object getPageResults();

    /**
     * Return the ICTWizard that owns this page.
     */
    public ICTWizard getWizard()
    {
        // The cast assumes the owner set through setWizard is an ICTWizard; any other BaseWizard
        // makes this throw ClassCastException, so callers holding only a BaseWizard should use
        // getBaseWizard instead.
        return (ICTWizard)wizard;
    }

    /**
     * Return the BaseWizard that owns this page.
     */
    public BaseWizard getBaseWizard()
    {
        return wizard;
    }

    public void setWizard(BaseWizard wizard)
    {
        this.wizard = wizard;
    }

    /**
     * Pages signal through these methods which navigation actions are currently allowed.
     */
    public abstract boolean canFinish();

    public abstract boolean canGoBack();

    public abstract boolean canGoNext();

    public boolean isFinalPage()
    {
        return false;
    }

    /**
     * Return the pages descriptive text.
     */
    public String getPageDescripton()
    {
        return pageDescripton;
    }

    /**
     * Set the pages descriptive text.
     */
    public void setPageDescripton(String pageDescripton)
    {
        this.pageDescripton = pageDescripton;
    }

    /**
     * A convenient method to construct a layout datum that will place one control below the other.
     * It can also be used to place a control that is aligned to the side of another control. 
     */
    protected FormData getLayoutData(Control controlAbove, int spaceAbove, Control controlAside, int spaceAside, boolean sidewallRightAlligned, boolean thisAlsoRightAlligned)
    {
        FormData fd = new FormData();
        // With no control above, the top edge is attached to the parent's top edge offset by
        // spaceAbove pixels.
        if (controlAbove != null)
            fd.top = new FormAttachment(controlAbove, spaceAbove);
        else
            fd.top = new FormAttachment(0, spaceAbove);

        // A left attachment is skipped only when there is no side control and the control itself
        // is right aligned, so its position then comes from the right edge alone.
        if (controlAside != null)
            fd.left = new FormAttachment(controlAside, spaceAside);
        else if(!thisAlsoRightAlligned)
        {
            fd.left = new FormAttachment(0, spaceAside);
        }

        // align/stick to the right is desired
        if (sidewallRightAlligned)
            fd.right = new FormAttachment(100, 0);       

        // This runs after the sidewall rule and replaces it, so the right edge lines up with the
        // control above instead of the parent's edge; without a control above, this rule has no
        // effect.
        if (thisAlsoRightAlligned && controlAbove != null)
            fd.right = new FormAttachment (controlAbove, 0, SWT.RIGHT);

        return fd;
    }

    /**
     * Creates a SWT button and it's associated label and adds them to the composite.
     * An extra data field is added to the button with the name of the label object to reference it.
     * 
     */
    public Button createCheckboxInForm(Composite parentComp, Control leftSideRefrence, int xOffset, Control topSideRefrence, int yOffset, String text)
    {
        Button checkbox = new Button(parentComp, SWT.CHECK);
        checkbox.setBackground(parentComp.getBackground());
        FormData gridData = new FormData();
        // A null reference attaches to the parent's edge, which FormAttachment treats as offset
        // from 0 percent.
        gridData.left = new FormAttachment(leftSideRefrence, xOffset);
        gridData.top = new FormAttachment(topSideRefrence, yOffset);
        checkbox.setLayoutData(gridData);

        Label label = new Label(parentComp, SWT.WRAP);
        label.setBackground(parentComp.getBackground());
        label.setText(text);
        FormData gridData2 = new FormData();
        // The label sits 3 pixels to the right of the checkbox and stretches to the parent's right
        // edge, so its text with SWT.WRAP wraps within the remaining width.
        gridData2.left = new FormAttachment(checkbox, 3);
        gridData2.top = new FormAttachment(topSideRefrence, yOffset);
        gridData2.right = new FormAttachment(100, 0);
        label.setLayoutData(gridData2);

        //Store a refrence to the associated label for later use
        checkbox.setData(Label.class.getName(), label);

        return checkbox;
    }

    public void boldAllLabels(Composite parent)
    {
        // Composites are searched recursively and never re-fonted themselves; only Label leaves
        // get the title font, which is owned by the wizard and not disposed here.
        Control[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof Composite)
            {
                boldAllLabels((Composite)children[i]);
            }
            else if (children[i] instanceof Label)
            {
                children[i].setFont(this.getWizard().getTitleFont());
            }
        }
    }

    /**
     * @return the pageComposite
     */
    public Composite getPageComposite()
    {
        return pageComposite;
    }

    /**
     * @param pageComposite the pageComposite to set
     */
    public void setPageComposite(Composite pageComposite)
    {
        this.pageComposite = pageComposite;
    }

    /**
     * Returns the layout for wizard's pages
     * @return layout
     */
    public Layout getPageLayout()
    {
        // A new layout is returned on each call, so every page composite gets its own instance
        // with 10 pixel margins.
        FormLayout layout = new FormLayout();
        layout.marginWidth = MARGIN_WIDTH;
        layout.marginHeight = MARGIN_HEIGHT;
        return layout;
    }

    /**
     * Sets custom next button text
     */
    public void setWizardNextButtonText(String text)
    {
        this.customNextText = text;
    }

    /**
     * Sets custom back button text
     */
    public void setWizardBackButtonText(String text)
    {
        this.customBackText = text;
    }

    /**
     * Sets custom finish button text
     */
    public void setWizardFinishButtonText(String text)
    {
        this.customFinishText = text;
    }

    /**
     * Sets custom cancel button text.
     */
    public void setWizardCancelButtonText(String text)
    {
        this.customCancelText = text;
    }

    protected String getNextButtonText()
    {
        return customNextText;
    }

    protected String getBackButtonText()
    {
        return customBackText;
    }

    protected String getFinishButtonText()
    {
        return customFinishText;
    }

    protected String getCancelButtonText()
    {
        return customCancelText;
    }

    /**
     * Performs any necessary processing and validation before the Finish action is completed within the wizard.
     * 
     * @return Return <code>true</code> to allow the final button operation (finish) to be executed. Return <code>false</code> to prevent the final button operation from executing.
     */

    public boolean preHandleFinish()
    {
        return true;
    }


    /**
     * Create wizard page container that will be scrolled on overflow.
     * @param parent - the parent composite that will host the new scrolled composite.
     * @return The body composite of the scrolled page container.
     */
    protected Composite createScrolledPage(Composite parent)
    {
        // create scrolled container 
        scrolledPage = new ScrolledPage(parent);
        Composite body = scrolledPage.getBody();
        // scrolled will take all the room in the composite
        FormData spfd = new FormData();
        spfd.left = new FormAttachment(0, 0);
        spfd.right = new FormAttachment(100, 0);
        spfd.top = new FormAttachment(0, 0);
		// The bottom edge sits 3 pixels above the parent bottom on Mac OS X and flush on other
		// systems.
		if (isOSX()) {
		    // small bottom inset on Mac OS X
		    spfd.bottom = new FormAttachment(100, -3);
		}
        else
		    spfd.bottom = new FormAttachment(100, 0);
        scrolledPage.setLayoutData(spfd);        
        FormLayout layout = new FormLayout();
        // add a margin around the page body
        layout.marginHeight = ICTWizardPage.MARGIN_HEIGHT;
        layout.marginWidth = ICTWizardPage.MARGIN_WIDTH;
        // The body gets its own margins; the scrolled page itself is attached flush to the parent
        // on the other sides.
        body.setLayout(layout);
        return body;
    }

    public static boolean isOSX()
    {
        String os = System.getProperty("os.name");
        // Only an exact case-insensitive match of the os.name property counts; a missing property
        // would throw NullPointerException here.
        return os.equalsIgnoreCase("Mac OS X");
    }

    /**
     * Allow to access page's scroll container.
     * @return Wizard page scrolled page wrapper or null if it isn't set.
     */
    protected ScrolledPage getScrolledPage()
    {
        return scrolledPage;
    }


    public boolean isInitialScrolledLayout()
    {
        return initialScrolledLayout;
    }

    public void setInitialScrolledLayout(boolean value)
    {
        this.initialScrolledLayout = value;
    }
}
