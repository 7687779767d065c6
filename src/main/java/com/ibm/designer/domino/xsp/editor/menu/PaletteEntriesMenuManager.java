/*
 * Builds a Create menu from the editor's palette: each visible creation tool entry becomes a menu
 * action, and each palette drawer becomes a submenu, with palette groups flattened into their
 * parent. The palette viewer and graphical viewer come from the editor through getAdapter, so both
 * need _editorPart to be set. Entries go into a shared create menu found in the main menu by
 * PALETTE_MENU_MANAGER_ID or, if there is none, into this manager itself. updateEditorAndMenu
 * removes the previous entries and rebuilds them for a new editor, and mnemonics are assigned per
 * parent menu through _shortcutMap, which createMenu clears before each rebuild.
 */
package com.ibm.designer.domino.xsp.editor.menu;

import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.etools.xve.editor.viewer.XVEGraphicalViewerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.palette.CreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchActionConstants;

public class PaletteEntriesMenuManager extends MenuManager {
	public static final String PALETTE_MENU_MANAGER_ID = "com.ibm.rcp.ui.createmenu"; //$NON-NLS-1$
	private IEditorPart _editorPart = null;
	private boolean _disposed = false;
	private IMenuManager _mainMenu = null;
	/**
	 * Maps each parent menu manager to the list of uppercase Character mnemonics already used in
	 * it, so labels within one menu get distinct keys.
	 */
	private Map/* <Object, List> */_shortcutMap = new HashMap();
	/**
	 * Items this class inserted into the shared create menu; updateEditorAndMenu removes exactly
	 * these and leaves other contributions in place.
	 */
	private List<IContributionItem> _menusAdded = new ArrayList<IContributionItem>();
	/**
	 * Shared create menu found in the main menu by PALETTE_MENU_MANAGER_ID, or null, in which case
	 * entries are added to this manager instead.
	 */
	private IMenuManager _createMenu = null;

	public PaletteEntriesMenuManager(IEditorPart editorPart, IMenuManager mainMenu) {
		super(ResourceHandler.getString("PaletteEntriesMenuManager.Create"), PALETTE_MENU_MANAGER_ID); //$NON-NLS-1$
		Assert.isTrue(mainMenu != null);
		_editorPart = editorPart;
		_mainMenu = mainMenu;
		_createMenu = mainMenu.findMenuUsingPath(PALETTE_MENU_MANAGER_ID);
		// Contents are kept on show, since no listener refills them; rebuilds go through
		// updateEditorAndMenu.
		this.setRemoveAllWhenShown(false);
		if (_editorPart == null || _mainMenu == null) {
			// With no editor, a single empty action is added instead of palette entries.
			add(new Action() {
			});
		} else {
			createMenu(_editorPart, _mainMenu);
		}
	}

	/**
	 * Returns the menu that actually holds the entries: the shared create menu if one was found,
	 * otherwise this manager.
	 */
	public IMenuManager getCreateMenu() {
		if (_createMenu != null) {
			return _createMenu;
		}
		return this;
	}

	/**
	 * Swaps the editor the entries act on and rebuilds them; with a null editor the menu is left
	 * empty after the old entries are removed.
	 */
	public void updateEditorAndMenu(IEditorPart editorPart, IMenuManager mainMenu) {
		_editorPart = editorPart;
		_mainMenu = mainMenu;
		// Only the tracked items are removed from the shared menu, since it can hold contributions
		// from elsewhere.
		if (_createMenu != null) {
			for (int i = 0; i < _menusAdded.size(); i++) {
				_createMenu.remove(_menusAdded.get(i));
			}
			_menusAdded.clear();
		} else {
			removeAll();
		}
		if (editorPart == null) {
			return;
		}
		createMenu(_editorPart, _mainMenu);
	}

	/**
	 * Fills the entries from the palette root's children; with no palette viewer or no root, it
	 * empties and disposes this manager and marks it disposed.
	 */
	private void createMenu(IEditorPart editorPart, IMenuManager mainMenu) {
		PaletteViewer pv = getPaletteViewer();
		if (pv == null) {
			removeAll();
			dispose();
			_disposed = true;
			return;
		}
		// Cleared so mnemonics are handed out afresh for the rebuilt entries instead of counting
		// as taken by the previous build.
		if (_shortcutMap != null) {
			_shortcutMap.clear();
		}

		PaletteRoot pr = pv.getPaletteRoot();
		if (pr != null) {
			addCreationToolEntries((_createMenu != null ? _createMenu : this), pr.getChildren());
		} else {
			removeAll();
			dispose();
			_disposed = true;
		}
	}

	public boolean isDynamic() {
		return true;
	}

	/**
	 * Walks the palette tree recursively: PaletteGroup children go straight into parent, any other
	 * container becomes a submenu named by its label, and CreationToolEntry items become actions;
	 * invisible entries and other entry types are skipped.
	 */
	private void addCreationToolEntries(IMenuManager parent, List children) {
		for (int i = 0; children != null && i < children.size(); i++) {
			Object child = children.get(i);

			// first check if the children are visible. IF they aren't we don't
			// add them to the menu
			if (child instanceof PaletteEntry) {
				if (!((PaletteEntry) child).isVisible()) {
					continue;
				}
			}

			if (child instanceof PaletteGroup) {
				addCreationToolEntries(parent, ((PaletteGroup) child).getChildren());
			} else if ((child instanceof PaletteContainer)) {
				PaletteContainer container = (PaletteContainer) child;
				String s = createShortcut(container.getLabel(), parent);
				MenuManager groupMenu = new MenuManager(s, container.getId());
				addCreationToolEntries(groupMenu, container.getChildren());
				// In the shared create menu, inserted before MB_ADDITIONS so contributed submenus
				// keep their position ahead of the additions slot.
				if (_createMenu != null && parent == _createMenu) {
					parent.insertBefore(IWorkbenchActionConstants.MB_ADDITIONS, groupMenu);
					_menusAdded.add(groupMenu);
				} else {
					parent.add(groupMenu);
				}
			} else {
				if (child instanceof CreationToolEntry) {
					final CreationToolEntry entry = (CreationToolEntry) child;
					String s = createShortcut(entry.getLabel(), parent);

					// Running the action imitates a click on the canvas: the entry becomes the
					// active palette tool, a left-button down and up are sent to the graphical
					// viewer at the caret, or at (0,0) when there is no caret, and the tool is
					// cleared again.
					Action action = new Action(s, entry.getSmallIcon()) {
						private CreationToolEntry _toolEntry = entry;

						public void run() {
							PaletteViewer pal = getPaletteViewer();
							// Palette redraw is turned off while the active tool is switched and
							// turned back on at the end of run.
							if (pal.getControl() != null) {
								pal.getControl().setRedraw(false);
							}
							pal.setActiveTool(_toolEntry);
							GraphicalViewer vi = getGraphicalViewer();

							Event e = new Event();
							e.button = 1;
							e.x = 0;
							e.y = 0;

							if (vi instanceof XVEGraphicalViewerImpl) {
								Point caretLocation = ((XVEGraphicalViewerImpl)vi).getCaretLocation();
								if (caretLocation != null) {
									e.x = caretLocation.x;
									e.y = caretLocation.y;
								}
							}

							vi.getControl().notifyListeners(SWT.MouseDown, e);
							vi.getControl().notifyListeners(SWT.MouseUp, e);

							pal.setActiveTool(null);
							if (pal.getControl() != null) {
								pal.getControl().setRedraw(true);
							}
						}
					};
					ActionContributionItem createEntry = new ActionContributionItem(action);
					// Tracked so updateEditorAndMenu can later remove it from the shared menu.
					if (_createMenu != null && parent == _createMenu) {
						_menusAdded.add(createEntry);
						parent.insertBefore(IWorkbenchActionConstants.MB_ADDITIONS, createEntry);
					} else {
						parent.add(createEntry);
					}
				}
			}
		}
	}

	private GraphicalViewer getGraphicalViewer() {
		return (GraphicalViewer) _editorPart.getAdapter(GraphicalViewer.class);
	}

	private PaletteViewer getPaletteViewer() {
		return (PaletteViewer) _editorPart.getAdapter(PaletteViewer.class);
	}

	public boolean isDisposed() {
		return _disposed;
	}

	/**
	 * Clears the entries and drops the editor reference; isDisposed reports true afterwards.
	 */
	public void dispose() {
		super.dispose();
		removeAll();
		_editorPart = null;
		_disposed = true;
	}

	/**
	 * Uses the characters in the label to generate a shortcut
	 * 
	 * @param what
	 *            label we're creating the shortcut for
	 * @param keyObject
	 *            all shortcuts within a keyObject aren't duplicated
	 * @return the label with the shortcut marker
	 */
	private String createShortcut(String what, Object keyObject) {
		if (what != null) {
			char[] chars = what.toCharArray();
			StringBuffer sb = new StringBuffer();
			char focusKey = '&';
			Character focusKeyChar = null;
			ArrayList focusKeys = (ArrayList) _shortcutMap.get(keyObject);
			if (focusKeys == null) {
				focusKeys = new ArrayList();
			}
			boolean foundCharacter = false;
			// Labels with any character outside Basic Latin and Latin-1 Supplement get a bracketed
			// capital letter appended instead of a marked letter of their own: capital letters
			// from A upward are tried in order and the first one not yet used in keyObject is
			// taken, so with A taken a label L becomes L(&B).
			if (containsNonLatinCharacters(what)) {
				for (int i = 65; i < 90 && !foundCharacter; i++) {
					char code = (char) i;
					focusKeyChar = new Character(code);
					// already taken, try the next letter
					if (focusKeys.contains(focusKeyChar)) {
						continue;
					} else {
						foundCharacter = true;
						focusKeys.add(focusKeyChar);
						_shortcutMap.put(keyObject, focusKeys);
					}
				}
				// Every candidate letter is already taken, so the label is returned unmarked.
				if (!foundCharacter) {
					return what;
				}

				// Check there's no "..." or similar at
				// the end of the shortcut
				int idx = what.indexOf("...");
				// A trailing ellipsis stays after the marker, so a label ending in ... becomes its
				// text, then (&B), then the ellipsis.
				if (idx != -1) {
					sb.append(what.substring(0, idx)).append("(" + focusKey + focusKeyChar + ")").append(
							what.substring(idx, what.length()));
				} else {
					sb.append(what).append("(" + focusKey + focusKeyChar + ")");
				}

				return sb.toString();
			}

			// Latin labels get '&' before their first non-space character whose uppercase form is
			// not yet taken in keyObject; for example, with E taken, "Edit Box" becomes "E&dit
			// Box" and D is recorded as used.
			boolean ampersandPutIn = false;
			for (int i = 0; i < chars.length; i++) {
				char coD = chars[i];
				char upper = Character.toUpperCase(coD);
				focusKeyChar = new Character(upper);
				boolean space = Character.isSpaceChar(coD);
				if (space == true) {
					sb.append(coD);
				} else {
					if (focusKeys.contains(focusKeyChar)) {
						sb.append(coD);
					} else {
						if (ampersandPutIn == false) {
							ampersandPutIn = true;
							focusKeys.add(focusKeyChar);
							_shortcutMap.put(keyObject, focusKeys);
							sb.append("&");
							sb.append(what.substring(i, what.length()));
							return sb.toString();
						}
					}
				}
			}
			// Every character was a space or already taken, so the first character is marked even
			// though its key repeats one in use and nothing is recorded.
			if (ampersandPutIn == false) {
				return "&" + what; //$NON-NLS-1$
			}

			return sb.toString();
		}
		return null;
	}

	private boolean containsNonLatinCharacters(String what) {
		int length = what.length();
		for (int i = 0; i < length; i++) {
			char theChar = what.charAt(i);
			if (isNonLatinCharacter(theChar)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only Basic Latin and Latin-1 Supplement count as Latin; Latin Extended and every other
	 * Unicode block count as non-Latin.
	 */
	private boolean isNonLatinCharacter(char c) {
		Character.UnicodeBlock charBlock = Character.UnicodeBlock.of(c);
		if (charBlock == Character.UnicodeBlock.BASIC_LATIN) {
			return false;
		}
		if (charBlock == Character.UnicodeBlock.LATIN_1_SUPPLEMENT) {
			return false;
		}
		return true;
	}

}
