package com.ibm.workplace.noteswc.editors;

import com.ibm.workplace.noteswc.NotesViewContext;
import com.ibm.workplace.noteswc.NoteswcPlugin;
import com.ibm.workplace.noteswc.listeners.INotesLogoutListener;
import com.ibm.workplace.noteswc.menus.NotesMenus;
import com.ibm.workplace.noteswc.views.NotesView;

import java.net.URL;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.progress.UIJob;

/**
 * Host application for each Notes design editor.
 */
public class NotesEditorPart extends NotesView implements IEditorPart, INotesLogoutListener
{
	/**
	 * The NOTES_CONTROL_INIT constant defines that the SWT control should
	 * always be initialized when the editor is initalized.
	 */
	public static final short NOTES_CONTROL_INIT = 0x80;

	/**
	 * Index value for the tab which represents the welcome page tab.
	 */
	public static final int WELCOME_PAGE_CONSTANT = 0xffeb;
	
	/**
	 * The editor's input.
	 */
	private IEditorInput editorInput;
	
	/**
	 * The site we were constructed with.
	 */
	private IWorkbenchPartSite _site;
	
	/**
	 * Cached value of getSecondaryId; null until the first call.
	 */
	private String secondaryId;
	
	private Image image;
	
	/**
	 * The constructor
	 */
	public NotesEditorPart()
	{
		super();
	}

	/**
     * The constructor.
     */
    public NotesEditorPart(IEditorSite siteWrapper)
    {
    	super();
        this._site = siteWrapper;
    }
    
    public IWorkbenchPartSite getSite()
    {
		// Prefer the site given to the constructor or to init; the superclass site is used only
		// when neither has set one.
		if (this._site != null)
			return this._site;
		return super.getSite();
    }

	public void dispose() 
	{
		if( getNotesControl() != null )
		{
			// The shared map entry is removed only for editors that created a Notes control and
			// whose context has a URL path.
			if( getContext().getUrlWithPath() != null )
			{
				// The key must match the stored form, the URL path with "?OpenDesign" appended, or
				// the entry stays in the map.
				String key = getContext().getUrlWithPath() + "?OpenDesign";
				if( NotesView.getSecondaryIdMap().containsKey(key) )
				{
					if( _logger.isLoggable(Level.FINEST))
					{
						_logger.finest("Removing from secondaryId map the url: " + key + " and the map: " + NotesView.getSecondaryIdMap() );
					}
					NotesView.getSecondaryIdMap().remove(key);
				}
			}
		}
    	// The map cleanup reads this part's control and context, so it runs before the superclass
    	// dispose.
    	super.dispose();
	}
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
        // IEditorSite extends IWorkbenchPartSite
        super.setSite(site);
        // The site is stored both in the superclass and here so that getSite and getEditorSite
        // return the same object.
        this._site = site;

        this.editorInput = input;
        // The back-link lets the input's tooltip lookup reach this editor's context.
        if (this.editorInput instanceof NotesEditorInput)
        {
        	((NotesEditorInput) this.editorInput).part = this;
        }
        this.setInput(input);
	}

	public String getTitleToolTip()
	{
	    // A non-empty tooltip from the input wins; a null or empty one falls back to the
	    // superclass tooltip.
	    if (this.getEditorInput() != null) {
	        String tooltip = this.getEditorInput().getToolTipText();
	        if (tooltip != null && tooltip.length() > 0) {
	            return tooltip;
	        }
	    }
		return super.getTitleToolTip();
	}
	
    public void setInput(IEditorInput input)
    {
        this.editorInput = input;
    }

    public IEditorInput getEditorInput()
    {
        return this.editorInput;
    }
    
	public IEditorSite getEditorSite()
	{
	    // _site is only ever assigned an IEditorSite, so the cast holds; this is null when built
	    // with the no-arg constructor and before init.
	    return (IEditorSite) this._site;
	}

    /**
	 * This class implements a simple editor
	 * input suitable for opening a Notes Document.
	 */
	static class NotesEditorInput implements IEditorInput
	{
		// The host editor
		NotesEditorPart part;
		
		// the unique session ID key
		String id;
		
		// the document title
		String title;
		
		private Image image;
		
		private String toolTip = null;
		/**
		 * Creates a sample editor input.
		 */
		public NotesEditorInput(String idCode, Image img)
		{
			this.id = idCode;
			this.image = img;
		}
		
		public NotesEditorInput(String idCode)
		{
			this.id = idCode;
		}
		
		/**
		 * Returns whether the editor input exists.
		 *
		 * @return <code>true</code> if the editor input exists; <code>false</code> otherwise
		 */
		public boolean exists()
		{
			// An input without an id is reported as not existing.
			return (this.id != null);
		}

        /**
         * Sets the editor (tab) title
         * @param name
         */
        public void setTitle(String name)
        {
            this.title = name;
        }
        
		/**
		 * Returns the image descriptor for this input.
		 *
		 * @return the image descriptor for this input.
		 */
		public ImageDescriptor getImageDescriptor()
		{
			// Null when the icon is not in the plugin bundle, so callers must allow for no
			// descriptor.
			URL imageUrl = NoteswcPlugin.getDefault().getBundle().getEntry("icons/sample.gif"); //$NON-NLS-1$
			if(imageUrl != null)
				return ImageDescriptor.createFromURL(imageUrl);
			return null;
		}

		/**
		 * Returns the display name of this input.
		 *
		 * @return the display name.
		 */
		public String getName()
		{
			// Never returns null; an unset title gives an empty name.
			return (this.title == null) ? "" : this.title; //$NON-NLS-1$
		}

		/**
		 * Returns an object which is the persistable
		 * element for this object. Returns null if
		 * there is no persistable element for this object.
		 *
		 * @return the persistable element, or <code>null</code>
		 */
		public IPersistableElement getPersistable()
		{
			// With no persistable element the workbench does not save or restore this input
			// between sessions.
			return null;
		}

        /* 
         * @see org.eclipse.ui.IEditorInput#getToolTipText()
         */
        public String getToolTipText()
        {
        	// Once computed, the tooltip is cached and returned on every later call, even if the
        	// title or context changes afterwards.
        	if (this.toolTip != null)
        	{
        		return this.toolTip;
        	}
        	
        	if (this.part != null)
        	{
        		// The adapter is null when no factory provides NotesPartTooltip for this part; the
        		// title is used then.
        		NotesPartTooltip tipManager = (NotesPartTooltip) Platform.getAdapterManager().getAdapter(this.part, NotesPartTooltip.class);
        		NotesViewContext nvc = this.part.getContext();
        		if (tipManager != null)
        		{
        			this.toolTip = tipManager.getToolTip(nvc);
        			// A null or empty adapter tooltip is not kept; it falls through to the title
        			// below.
        			if (this.toolTip != null && this.toolTip.length() > 0)
        			{
        				return this.toolTip;
        			}
        		}
        	}
        	String s;
        	// Cache the title, or an empty string when there is no title, as the tooltip of last
        	// resort.
        	this.toolTip = (this.title == null) ? (s = "") : (s = this.title); // use title if no other choice
			return s;
        }

		/**
		 * Returns the adapter from this object.
		 * 
		 * @return the adapter from this object.
		 */
		public Object getAdapter(Class adapter)
		{
			// This input offers no adapters.
			return null;
		}

		/**
		 * Return 'true' if this NotesEditorInput has the same id as the supplied object.
		 *
         * @see java.lang.Object#equals(Object)
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof NotesEditorInput)
			{
				if (((NotesEditorInput) obj).id == this.id)
				{
					return true;
				}
			}
			
			return false;
		}

		/**
		 * Returns a human readable string, used mostly for
		 * debugging purposes.
		 * @return 
		 */
		public String toString()
		{
			return this.id;
		}

        /**
		 * @return Returns the image.
		 */
		public Image getImage()
		{
			return this.image;
		}
	}

    /**
     * An optional tooltip source provider for detailed tooltips for Notes parts
     *
     */
	public interface NotesPartTooltip
	{
	    /**
	     * request a (NLS) string from this part's context for a detailed tooltip for Notes documents.
	     * @param context
	     * @return The string to be used as the tooltip for this part (based on the Notes document).
	     */
	    public String getToolTip(NotesViewContext context);
	}
	
	public IActionBars getActionBars()
	{
		// Null before a site is set, since getEditorSite is then null.
		if (this.getEditorSite() != null)
			return this.getEditorSite().getActionBars();
		return null;
	}

	/* 
	 * @return 
	 * @see org.eclipse.ui.IWorkbenchPart3#getSecondaryId()
	 */
	public String getSecondaryId()
	{
		// Derived once from the editor context key and reused for the life of the part.
		if (this.secondaryId == null)
		{
			// make a 'secondaryId' for this editor from its editor context key
			this.secondaryId = EditorContextHelper.getInstance().getKey(this);
		}
		
		return this.secondaryId;
	}

    public void hookupTabMenus()
    {
    }

    /**
     * used to make sure dirty editor is active whenever about to close it
     */
    public void handleClose()
    {
        IWorkbenchPage wp = this.getSite().getPage();
        // A dirty editor is brought to the front first so the save prompt from closeEditor belongs
        // to the editor the user sees.
        if (this.isDirty && wp.getActivePart() != this)
            wp.activate(this);
        wp.closeEditor(this, true);
    }

    /**
     * @param monitor
     */
    public void doSave(IProgressMonitor monitor)
    {
        // save through the Notes menu command
        NotesMenus.executeMenuCommand(1610612747);
    }

    protected void setTitleImage(Image image)
    {
        super.setTitleImage(image);
    }

	public void setDirty(boolean value)
	{
		// Only real changes update the context and notify listeners; setting the same value again
		// does nothing.
		if (this.isDirty != value)
		{
			this.isDirty = value;

			getContext().setDirty(value);
			// let the editor get dirty or clean as needed
			
			UIJob	uiJob;
			
			// The dirty property change is posted through a UIJob so listeners run on the UI
			// thread, whatever thread calls setDirty.
			uiJob = new UIJob("SetDirtyState") //$NON-NLS-1$
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					NotesEditorPart.this.firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);
					return Status.OK_STATUS;
				}
			};
			uiJob.schedule();
		}
	}

    /**
     * overridden from superclass to add an icon to this part (editor) tab's label
     */
    protected void setTabIcon()
    {
        ImageDescriptor imgDesc = null;
        // Without a context or design type the tab keeps its current icon.
        if( this.getContext() == null || this.getContext().getDesignType() == null){
        	return; 
        }
        // The design type is held as a string; a non-numeric value throws NumberFormatException
        // here.
        int type = new Integer(this.getContext().getDesignType()).intValue();
        switch( type )
        {
            case 2:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/view.png");
                break;

            case 3:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/form.png");
            	break;
            	
            case 4:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/navigator.png");
                break;

            case 6:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/fset.png");
                break;
                
            case 7:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/page.png");
                break;

            case 10:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/aboutdocument.png");
                break;

            case 11:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/usingdocument.png");
                break;

            case 15:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/events.png");
                break;

            case 20:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/folder16.png");
                break;

            case 22:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/outline.png");
                break;

            case 24:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/subform.png");
            	break;

            case 25:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/Fields.png");
                break;

            case 26:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/scripts.png");
                break;

            case 27:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/dbscripts.png");
                break;

            case 28:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/sharedaction.png");
                break;

            case 29:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/wsProvider.png");
                break;

            case 30:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/dataconnections.png");
                break;

            case 33:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/styleSheet.png");
                break;

            case 36:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/Columns.png");
                break;

            case 37:
                imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/dav.png");
                break;
            }

        // Design types not listed above get the home icon only when the context has the checked
        // location; otherwise the title image is left as it is.
        if (imgDesc != null)
        {
            this.setTitleImage(imgDesc.createImage());
        }
        else if( this.getContext().hasLocation( 4 ) )
        {		
    		imgDesc = NoteswcPlugin.getDefault().getImageDescriptor("/ddeIcons/home_16.png");
            if (imgDesc != null)
            {
                this.setTitleImage(imgDesc.createImage());
            }
        }
    }
}
