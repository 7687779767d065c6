package com.ibm.collaboration.realtime.bcs.wizard;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Vector;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard to guide user through a process. Need to addPage() in upper derived class to guide
 */
public abstract class BaseWizard extends Dialog {
  /**
   * Shared by every wizard instance: each constructor overwrites it, so the most recently
   * constructed wizard decides the value all of them read.
   */
  public static int WIZ_WIDTH = 500, WIZ_HEIGHT = 500;

  Object initParameters;
  Object passParameters;
  Object finalResult;

  protected Vector<ICTWizardPage> pages = new Vector<ICTWizardPage>();
  int currentPage = 0;

  Shell wizardShell;
  public Composite pagesComposite;
  public StackLayout pagesStack = new StackLayout();

  // Titles
  String wizardWindowTitle;
  String wizardTitle;
  Font titleFont;
  protected boolean isNotUsingTheme = false;

  /*
   * Listeners
   */
  private ListenerList itsFinishListeners = new ListenerList();


  /**
   * @param parent
   * @param style
   * @param wiz_width
   * @param wiz_height
   */
  public BaseWizard(Shell parent, int style, final int wiz_width, final int wiz_height) {
    super(parent, style);

    // The shared static size is written before the shell below is sized from it.
    BaseWizard.WIZ_WIDTH = wiz_width;
    BaseWizard.WIZ_HEIGHT = wiz_height;

    // The wizard window is its own top-level shell on the default display, not a child of the
    // parent; the parent only lends its icons.
    wizardShell = new Shell(Display.getDefault(), style);

    wizardShell.setText(getText());
    // Icons are copied from the parent only when it has at least one.
    if (getParent().getImages().length > 0)
      wizardShell.setImages(getParent().getImages());

    wizardShell.setSize(BaseWizard.WIZ_WIDTH, BaseWizard.WIZ_HEIGHT);

    FormLayout flayout = new FormLayout();
    wizardShell.setLayout(flayout);

    //
    // Font
    //
    FontData fd = wizardShell.getDisplay().getSystemFont().getFontData()[0]; // make the title
                                                                             // font bold
    fd.setStyle(SWT.BOLD);
    // Bold copy of the system font, owned by the wizard and disposed together with the shell.
    titleFont = new Font(wizardShell.getDisplay(), fd);

    wizardShell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        if (titleFont != null)
          titleFont.dispose();
      };
    });

    buildWizardFrame(wizardShell);
  }

  public void open() {
    // All three navigation states are cleared first, and flipToPage then sets them from the first
    // page. At least one page must have been added, or pages.get(0) throws
    // ArrayIndexOutOfBoundsException.
    setCanFinish(false);
    setCanGoBack(false);
    setCanGoNext(false);
    // The first page receives the init parameters; each later page receives the results of the
    // page before it.
    passParameters = initParameters;
    pages.get(0).preparePage(passParameters);
    flipToPage(0);
    Display display = DisplayLoop.getDisplay();
    // Centred horizontally on the DisplayLoop display and vertically on the parent's display, e.g.
    // a client area 1280 wide and a shell 500 wide give x = 390.
    wizardShell.setLocation(
        (display.getClientArea().width - wizardShell.getSize().x) / 2,
        (getParent().getDisplay().getClientArea().height - wizardShell.getSize().y) / 2);

    wizardShell.open();

    /*
     * dispose the title font along with the shell
     */
    wizardShell.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        if (titleFont != null)
          titleFont.dispose();
      };
    });
  }


  public void addFinishListener(BaseWizardFinishListener listener) {
    itsFinishListeners.add(listener);
  }

  public void removeFinishListener(BaseWizardFinishListener listener) {
    itsFinishListeners.remove(listener);
  }


  /**
   * Build the wizard frame
   * 
   * @param c
   */
  private void buildWizardFrame(Composite c) {
    // Fixed order: the page composite is built last because a subclass attaches its top and bottom
    // to the title bar and the button bar, which must already exist.
    buildTitleBar(c);
    buildButtonBar(c);
    buildPageComposite(c);
  }


  /**
   * Build the title bar region of the wizard window
   * 
   * @param c
   */
  public abstract void buildTitleBar(Composite c);


  /**
   * Build the button bar region
   * 
   * @param c
   */
  public abstract void buildButtonBar(Composite c);


  /**
   * Area where pages are layed out
   * 
   * @param c
   */
  public abstract void buildPageComposite(Composite c);


  /**
   * Shell.dispose
   */
  public void closeWizard() {
    wizardShell.dispose();
  }


  /**
   * Query current page for final response
   */
  protected void handleFinish() {
    // The results of the page showing when Finish is pressed become the final result. Listeners
    // are told in registration order, before the shell is disposed.
    finalResult = pages.get(currentPage).getPageResults();

    // inform listeners of final result
    Object[] listeners = itsFinishListeners.getListeners();
    // getListeners returns an array, so a listener that removes itself during the loop does not
    // disturb it.
    for (int x = 0; x < listeners.length; x++) {
      BaseWizardFinishListener listener = (BaseWizardFinishListener) listeners[x];
      listener.wizardFinished(finalResult);
    }

    // dispose of the wizard
    wizardShell.dispose();
  }


  /**
   * Add final unique page to the end of the pages collection
   * 
   * @param page
   */
  public void addPage(ICTWizardPage page) {
    // The page's composite is created under pagesComposite, so buildPageComposite must already
    // have run. createControls is called only after the composite is assigned to the page.
    page.setWizard(this);
    pages.add(page);
    final Composite c = new Composite(getPageComposite(), SWT.NONE);
    c.setLayout(page.getPageLayout());
    c.setBackground(getDefaultBackgroundColor());
    page.setPageComposite(c);
    page.createControls();
  }

  public Color getDefaultBackgroundColor() {
    return (SwtUtils.usingHighContrast() || isNotUsingTheme) ?
        getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND) : getDisplay().getSystemColor(
            SWT.COLOR_WHITE);
  }

  public ICTWizardPage getPage(int index) {
    return pages.get(index);
  }

  /**
   * Add a page to the collection of wizard pages at index
   * 
   * @param index
   * @param page
   */
  public void addPage(int index, ICTWizardPage page) {
    page.setWizard(this);
    // Vector.add(index, ...) throws ArrayIndexOutOfBoundsException when index is greater than
    // size; index equal to size appends.
    pages.add(index, page);
    final Composite c = new Composite(getPageComposite(), SWT.NONE);
    c.setBackground(getDefaultBackgroundColor());
    c.setLayout(page.getPageLayout());
    page.setPageComposite(c);
    page.createControls();
  }


  /**
   * Workhorse that turns the wizard page
   * 
   * @param index
   */
  private void flipToPage(final int index) {
    // The index is updated before the page's states are read, so subclasses that query
    // getCurrentPageIndex see the new page.
    currentPage = index;
    ICTWizardPage page = pages.get(index);

    // set the state of the wizard (not super)
    setCanGoNext(page.canGoNext());
    setCanGoBack(page.canGoBack());
    setCanFinish(page.canFinish());
    preparePage(page);

    // StackLayout shows only topControl, and the change takes effect only after the layout pass in
    // layoutControls.
    pagesStack.topControl = pages.get(index).getPageComposite();
    layoutControls();
  }


  public abstract void preparePage(ICTWizardPage page);


  public void layoutControls() {

  }


  public void flipToNextPage() {
    // The results of the page being left are handed to the next page. There is no bounds check, so
    // callers check pagesAfter first; otherwise get throws after currentPage has already been
    // incremented.
    passParameters = pages.get(currentPage).getPageResults();
    currentPage++;
    pages.get(currentPage).preparePage(passParameters);
    flipToPage(currentPage);
  }


  public void flipBackOnePage() {
    currentPage--;
    // Passing null tells the page it was reached by going back.
    pages.get(currentPage).preparePage(null); // null for no backwards
    flipToPage(currentPage);
  }


  public void setNextPage(ICTWizardPage newNextPage) {
    try {
      // Inserts the new page directly after the current one. The catch appends instead, but only
      // an index beyond size throws.
      addPage(currentPage + 1, newNextPage);
    } catch (ArrayIndexOutOfBoundsException e) {
      addPage(newNextPage);
    }
  }


  /**
   * Callback to set the wait for user interaction
   * 
   * @param b
   */
  public abstract void setCanGoBack(boolean b);


  /**
   * Callback to set the wait for user interaction
   * 
   * @param b
   */
  public abstract void setCanGoNext(boolean b);


  /**
   * Callback to set the wait for user interaction
   * 
   * @param b
   */
  public abstract void setCanFinish(boolean b);


  public Object getInitParameters() {
    return initParameters;
  }


  public void setInitParameters(Object initParameters) {
    this.initParameters = initParameters;
  }


  public boolean pagesBefore() {
    if (currentPage > 0) {
      return true;
    }
    return false;
  }


  public boolean pagesAfter() {
    // True while a later page exists, e.g. with 3 pages the last index 2 gives false.
    if (currentPage < pages.size() - 1) {
      return true;
    } else {
      return false;
    }
  }


  public Display getDisplay() {
    return wizardShell.getDisplay();
  }


  public void setImages(Image[] images) {
    wizardShell.setImages(images);
  }


  public void setSize(int width, int height) {
    wizardShell.setSize(width, height);
  }


  public int getCurrentPageIndex() {
    return currentPage;
  }


  public Composite getPageComposite() {
    return pagesComposite;
  }


  public Vector<ICTWizardPage> getPages() {
    return pages;
  }

  public Shell getShell() {
    return wizardShell;
  }

  public void setNotUsingTheme(boolean isNotUsingTheme) {
    if (isNotUsingTheme == this.isNotUsingTheme) {
      return;
    } else {
      this.isNotUsingTheme = isNotUsingTheme;
    }
  }
}
