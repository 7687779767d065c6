package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * An extension from the call action interface that allows the button to be
 * drawn as a menu button, making the menu come up from beneath it.
 */
public abstract class MenuEnabledCallAction extends CallAction implements IMenuCreator
{
	
	/**
	 * Menu attached to this button.
	 */
	public Menu _menu = null;
	/**
	 * Menu listener attached to this menu
	 */
	public MenuListener _menuListener = null;
	
	/**
	 * The control to which the menu should be attached.  If null, then the menu
	 * is attached to the current shell.
	 */
	private Control _parentControl;
	
	/**
	 * Constructor with style option.
	 * 
	 * @param style is the style option.
	 */
	public MenuEnabledCallAction(int style)
	{
		super(style);
	}
	
	/**
	 * Constructor with no style option (delegating to the superclass).
	 */
	public MenuEnabledCallAction()
	{
		super();
	}

	/**
	 * Returns a drop down menu creator.
	 * 
	 * @return a drop down menu creater.
	 */
	public IMenuCreator getMenuCreator()
	{
		return this;
	}
	
	/**
	 * Set a parent control to which the menu should be attached.
	 * This is used if not attached to a toolbar. 
	 * 
	 * @param parentControl is the control to which the menu is attached.
	 */
	public void setParentControl(Control parentControl)
	{
		_parentControl = parentControl;
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent)
	{
		return createMenu(parent);
	}

	/*
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent)
	{
		return createMenu(parent);
	}
	
	/**
	 * Create the menu attached to this button.
	 * 
	 * @param parent is the parent control or menu.
	 * @return a new menu attached to the parent.
	 */
	private Menu createMenu(Object parent)
	{
		/*
		 * Make sure we are not leaking menus.
		 */
		if(_menu != null && ! _menu.isDisposed())
		{
			// An earlier menu is disposed before a new one is created, so each action owns at most
			// one live menu.
			_menu.removeMenuListener(_menuListener);
			_menu.dispose();
			_menu = null;
		}
		
		/*
		 * Create the menu (but don't add action items yet.)
		 */
		if(parent instanceof Control)
		{
			// The menu is created for whichever parent type was given; any other parent leaves
			// _menu null, and null is returned.
			_menu = new Menu((Control)parent);
		}
		else if(parent instanceof Menu)
		{
			_menu = new Menu((Menu)parent);
		}

		/*
		 * But if a menu was created, add a menu listener (if not created already).
		 */
		if(_menu != null)		
		{
			// One listener is created once and shared by every menu this action creates.
			if(_menuListener == null)
			{
				_menuListener = new MenuListener()
				{

					public void menuHidden(MenuEvent e)
					{
						// unused
					}

					/*
					 * If a menu pops up, we may need to rebuild it to reflect the current state
					 * of the call.
					 */
					public void menuShown(MenuEvent e)
					{
						/* Rebuild and refresh the menu */
						if(e.getSource() instanceof Menu
							&& ((Menu)e.getSource()).getParentMenu() != null)
						{
							MenuItem[] items = _menu.getItems();
			                for (int i = 0; items != null && i < items.length; i++)
			                {
			                    items[i].dispose();
			                }
			                
							internalAddMenuItems();		                
						}
					}				
				};
			}
			
			_menu.addMenuListener(_menuListener);			
		}

		/*
		 * If there is a menu, then add all the menu items to it
		 */
		internalAddMenuItems();
		return _menu;
	}
	
	/**
	 * Add the menu items necessary to this menu.
	 */
	private void internalAddMenuItems()
	{
		if(_menu == null)
		{
			return;
		}
		
		// The subclass's items are added first and the modify delegate's items after them.
		addMenuItems(_menu);
		if(getActionModifyDelegate() != null)
		{
			getActionModifyDelegate().addMenuItems(this, _menu);
		}

	}
	
	/**
	 * Each subclass implements this method where a new top-level menu item needs
	 * to be added to this menu.
	 * 
	 * @param addTo is the menu to add the menu items to.
	 */
	public abstract void addMenuItems(Menu addTo);
	
	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run()
	{
		Menu menu = null;
		Point where = null;
		int width = 0, maxY = 0; 
		
		/*
		 * Check where the parent control is, and locate the menu there.
		 */
		Shell shell = getControlShell();

		// Menu placement is measured against the display's client-area height.
		maxY = shell.getDisplay().getClientArea().height;
		
		if(_parentControl != null)
		{
			menu = getMenu(_parentControl);
			if(menu != null)
			{
				Rectangle rec = _parentControl.getBounds();
				// Without a parent control, placement uses the tool item bounds; with no bounds
				// the menu is built but not shown.
				width = rec.width;
				where = _parentControl.toDisplay(0, rec.height);
			}
		}
		else
		{
			Rectangle rec = getToolItemBounds();
			width = rec != null ? rec.width : 0;
	
			menu = getMenu(shell);
			if(rec != null && menu != null)
			{
				where = new Point(rec.x, rec.y + rec.height);
			}
		}
		
		if (menu != null && where != null) 
		{			
			// if bottom of menu is offscreen but the top is on screen then lets move it to the right
			int menuHeight = 140;							// ballpark number
			
			if(OSUtils.isMac())
			{
				int offset = 4;								//small offset for mac_osx toolbar item border around each item.
				if((where.y + offset) < maxY) 
				{
					where.y += offset; 
				}
			}
			
			if((where.y + menuHeight) > maxY) 
			{
				where.x += width;
			}
			menu.setLocation(where);			
			menu.setVisible(true);
						
		}
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose()
	{
		// The menu field keeps its disposed reference after this; createMenu checks isDisposed
		// before reusing it.
		if(_menu != null && ! _menu.isDisposed())
		{
			if(_menuListener != null)
			{
				_menu.removeMenuListener(_menuListener);
			}
			_menu.dispose();
		}

	}

}
