package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.annotate.IAnnotationProperties;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.EditMenu;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A right click menu with spell check suggestions and options for an
 * annotated word
 */
public class SpellingSuggestionPopup {
	
	public static void showPopup(final IAnnotationProperties anno, Point point) {
		// We extend the edit menu to give access to the standard copy, paste, etc.
		// menu items
		Menu menu = new EditMenu(anno.getStyledText()).getMenu();
		// Falls back to a bare popup when the edit menu gives none.
		if(menu == null) menu = new Menu(anno.getStyledText().getShell(), SWT.POP_UP);
		
		// Add a suggestion item for each suggestion
		final SpellingAnnotationProvider.SpellingProperties spellingProperties =
				(SpellingAnnotationProvider.SpellingProperties)anno.getAnnotationProviderProperties();
		final String[] suggestions = spellingProperties.getSuggestions(anno.getModifiedAnnotatedText());
		MenuItem ignoreAll = null;
		MenuItem addToDictionary = null;
		// Menu layout with suggestions: suggestions at 0..n-1, separator at n, Ignore All at n+1,
		// Add to Dictionary at n+2, separator at n+3, ahead of the edit items.
		if(suggestions.length != 0) {
			for(int i = 0; i < suggestions.length; i++) {
				MenuItem mi = new MenuItem(menu, SWT.CASCADE, i);
				mi.setText(suggestions[i]);
				mi.setData(suggestions[i]);
				mi.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem mi = (MenuItem)e.getSource();
						String selectedSuggestion = (String)mi.getData();
						// End index is inclusive here, hence the -1.
						String annotatedWord = anno.getStyledText().getText(anno.getModifiedBeginIndex(),
								anno.getModifiedEndIndex() - 1);
						// make sure the text we had was not changed while we were looking at the
						// menu
						if(annotatedWord.compareTo(anno.getModifiedAnnotatedText()) == 0) {
							// Get the style ranges before we replace any text in case we have
							// squiggles that might be erased if things get replaced
							StyleRange [] ranges = anno.getStyledText().getStyleRanges(
									anno.getModifiedBeginIndex(),
									anno.getModifiedEndIndex() - anno.getModifiedBeginIndex());
							// Change the spelling of the annotatedWord to the one chosen on this menu
							anno.getStyledText().replaceTextRange(anno.getModifiedBeginIndex(),
									anno.getModifiedEndIndex() - anno.getModifiedBeginIndex(),
									selectedSuggestion);
							// Advance the end of the last style range to the end of the new text
							if ( ranges != null && ranges.length > 0 ) {
								// Grows or shrinks the last range by the length change, e.g.
								// replacing a 4-character word with 6 adds 2; the indices are read
								// after the replace, so this relies on them still giving the old
								// span.
								ranges[ranges.length-1].length = ranges[ranges.length-1].length +
										(selectedSuggestion.length() - 
										(anno.getModifiedEndIndex() - anno.getModifiedBeginIndex()));
								// Fix up the style ranges that we broke above
								anno.getStyledText().replaceStyleRanges(anno.getModifiedBeginIndex(),
										selectedSuggestion.length(),
										ranges);
							}
						}
					}
				});
			}
			// Inserting at explicit indices keeps these items above the edit menu's own entries.
			new MenuItem(menu, SWT.SEPARATOR, suggestions.length);
			ignoreAll = new MenuItem(menu, SWT.CASCADE, suggestions.length + 1);
			ignoreAll.setText(Messages.ignoreAll);
			addToDictionary = new MenuItem(menu, SWT.CASCADE, suggestions.length + 2);
			addToDictionary.setText(Messages.addToDictionary);
			new MenuItem(menu, SWT.SEPARATOR, suggestions.length + 3);

		} else {
			// Without suggestions the two actions sit at the very top, followed by a separator.
			ignoreAll = new MenuItem(menu, SWT.CASCADE, 0);
			ignoreAll.setText(Messages.ignoreAll);
			addToDictionary = new MenuItem(menu, SWT.CASCADE, 1);
			addToDictionary.setText(Messages.addToDictionary);			
			new MenuItem(menu, SWT.SEPARATOR, 2);
		}

		// Clicking on this menu item will ignore the current annotatedWord and all others
		// that are identical
		ignoreAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				spellingProperties.ignoreAll(anno.getModifiedAnnotatedText());
				// After ignoring or adding the word, every matching squiggle is cleared, not just
				// this one.
				AnnotationManager.removeAllAnnotationsLike(anno);
			}
		});

		// Clicking on this menu item will add the current annotatedWord to the spell
		// checker's dictionary
		addToDictionary.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				spellingProperties.addToDictionary(anno.getModifiedAnnotatedText());
				AnnotationManager.removeAllAnnotationsLike(anno);
			}
		});

		menu.setVisible(true);

	}
}
