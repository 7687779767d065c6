package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * All the common ui stuff for a view goes here.
 * This contains generic code that handles objects such as Shell and
 * Display. 
 *
 */
public abstract class RtcUIView implements IPerspectiveListener {
    
    protected static final Logger logger = Logger.getLogger(RtcUIView.class.getPackage().getName());

    private Shell _shell;
    private Composite _composite;
    private boolean _isAlive;


    protected abstract RtcUIPlugin getPlugin();

    
    /**
     * Runs initWindow only once until the view is marked not alive again.
     */
    public void createPartControl(Composite parent) {
        if (!_isAlive) {
            _composite = parent;
            initWindow();
            _isAlive = true;
        }
    }

    /**
     * Order: the own standalone shell, then the active shell on the composite's display, then the
     * composite's own shell; null if neither shell nor live composite exists.
     */
    protected Shell getShell() {
        Shell shell = null;

        if (_shell != null) {
            shell = _shell;
        } else if (_composite != null && !_composite.isDisposed()){
            Display d = _composite.getDisplay();
            
            shell = d.getActiveShell();
            
            // Fall back to the composite's shell when no shell is active
            if (shell == null) {
            	shell = _composite.getShell();
            }
        }

        return shell;
    }

    protected Composite getComposite() {
        return _composite;
    }
    
    protected boolean isStandalone() {
        return PlatformUtil.isStandalone();
    }

    
    /**
     * Called to set focus to this dialog/window/view.
     * If the dialog has been shutdown then re-initialize it.
     */
    public void showWindow() {
        // Order matters: the shell must exist before initWindow builds into it; getShell may still
        // be null outside standalone mode.
        initShell();
        initWindow();
        updateShellImage();
        Shell shell = getShell();
        if (shell == null) {
            return;
        }

        if(shell.getMinimized()) {
            shell.setMinimized(false);
        }
        if (!shell.isVisible()) {
            shell.setVisible(true);
        }
        shell.setActive();
        shell.forceActive();
        //set the view open flag to true
        _isAlive = true;
    }    

    protected void initShell() {
        Shell shell = getShell();

        // A new shell is made only in standalone mode when no usable shell exists, and it becomes
        // the composite.
        if(isStandalone() && (shell == null || shell.isDisposed())) {
           
            _shell = new Shell(getDisplay());
            _composite = _shell;
            
            Image img = getPlugin().getImageIcon();
            if (img != null) {
                _shell.setImage(img);
            }
            String text = getPlugin().getAlias();
            if (text != null) {
                _shell.setText(text);
            }
            
            //  Be sure to load the position of the shell.
            loadShellPositionInformation();
            
            _shell.addShellListener(new ShellAdapter() {
                public void shellClosed(ShellEvent shellEvent) {
                    // Vetoing the close keeps SWT from disposing the shell so closeWindow can save
                    // state and dispose it itself.
                    shellEvent.doit = false;
                    closeWindow();
                }
            });
        }
    }
    
    protected void initWindow() {
    }

    protected void updateShellImage() {
        
    }

    /**
     * Assumes _shell is set; position is saved before disposal while the widgets still report
     * their bounds.
     */
    protected void closeWindow() {
        // Set the visible state of this dialog in java prefs
        saveShellPositionInformation();
        getPlugin().setProperty("openState", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        // Saves the plugin preferences
        getPlugin().saveConfig();

        _shell.setVisible(false);
        
        // Subclass teardown runs while the shell is still undisposed.
        destroyWindow();
        
        _shell.dispose();
        _shell = null;
        _isAlive = false;
        
        // request a garbage collection
        System.gc();
    }

    protected Display getDisplay() {
        Display d = null;
        Shell shell = null;
        if (_shell != null && !_shell.isDisposed()) {
            shell = _shell;
            d = shell.getDisplay();
        } else {
            d = DisplayLoop.getDisplay();
        }
        
        return d;
    }

      protected String getProperty(String key) {
        return getPlugin().getProperty(key);
    }
    
    protected void setProperty(String key, String val) {
        getPlugin().setProperty(key, val);
    }
    
    public void loadShellPositionInformation() {
        if (_composite == null || _composite.isDisposed())
                return;
        
        //  First read the position.
        final String xposStr = getProperty("xpos"); //$NON-NLS-1$
        final String yposStr = getProperty("ypos"); //$NON-NLS-1$
        if (xposStr != null && yposStr != null) {
            try {
                final int xpos = Integer.parseInt(xposStr);
                final int ypos = Integer.parseInt(yposStr);
                // Only the top-left corner is checked against the client area; negative values are
                // accepted.
                if (xpos <= getDisplay().getClientArea().width && ypos <= getDisplay().getClientArea().height) {
                    _composite.setLocation(xpos, ypos);
                }
            } catch (NumberFormatException nfex) {
            }
        }
        
        //  Now read the size.
        final String xsize = getProperty("xsize"); //$NON-NLS-1$
        final String ysize = getProperty("ysize"); //$NON-NLS-1$
        if ((xsize != null) && (ysize != null)) {
            try {
                // A malformed size leaves the current size; a malformed position skips only the
                // location.
                _composite.setSize(Integer.parseInt(xsize), Integer.parseInt(ysize));
            } catch (NumberFormatException nfex) {
            }
        }
        
    }
    
    protected void saveShellPositionInformation() {
        //  It's *very* important that we don't save the persistence information for a plugin
        //  if the visual components haven't been instantiated yet.   
        if ((_composite != null) && (_composite.getChildren().length > 0)) {
            setProperty("xpos", "" + _composite.getLocation().x); //$NON-NLS-1$ //$NON-NLS-2$
            setProperty("ypos", "" + _composite.getLocation().y); //$NON-NLS-1$ //$NON-NLS-2$
            setProperty("xsize", "" + _composite.getSize().x); //$NON-NLS-1$ //$NON-NLS-2$
            setProperty("ysize", "" + _composite.getSize().y); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    protected void destroyWindow() {
    	
    }
    

    public Point getShellLocation() {
        Point p = null;
        if(_shell != null) {
            p = _shell.getLocation();
        }
        return p;
    }

    public void openMessageBoxError(String title, String msg) {
        MessageDialog.openError(_shell, title, msg);
    }
    
    protected void postMessageEvent(MessageEvent me) {
        MessageProcessor.getInstance().postMessageEvent(me);
    }
    
    protected boolean isAlive() {
        return _isAlive;
    }
    

    protected void setIsAlive(final boolean alive) {
        _isAlive = alive;
    }

	@Override
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) {
		// Do nothing. 
	}

	@Override
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		// Throws NullPointerException if changeId is null.
		if (changeId.equals("editorClose")) {
			// If the editor is closed then close just close this page.
	        getPlugin().setProperty("openState", "false"); //$NON-NLS-1$ //$NON-NLS-2$
	        // Saves the plugin preferences
	        getPlugin().saveConfig();

			destroyWindow();
			_isAlive = false;
			// After this _composite is null, so createPartControl must run again before getShell
			// can find a shell.
			if (_composite != null) {
				_composite.dispose();
			}
			_composite = null;
		}
	}
}
