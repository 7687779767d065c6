/*
 * Drives a step-by-step spelling review of a StyledText in its own shell. open() snapshots the
 * text and schedules a background SpellCheckJob. When that job ends, suggestListener stores the
 * misspellings, and on the UI thread gotoNextMisspelling() selects each one in turn and schedules
 * another job for its suggestions. The list and button handlers replace, ignore or learn the
 * current word and then advance. Misspelling offsets refer to the snapshot, so currentDelta
 * carries the net length change of earlier edits. A handled entry is marked by a null word, and
 * its begin index keeps its length change.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.textanalyzer.TextAnalyzerException;
import com.ibm.rcp.textanalyzer.spellchecker.MisspelledWord;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SpellCheckWindow {
    private Shell window;
    private List suggestions;

    private StyledText textControl;

    /**
     * Results of the full-text check, in text order. Null until the job reports and again after
     * dispose(); entries are edited in place to mark them handled.
     */
    private MisspelledWord[] misspellings = null;
    /**
     * Text captured when open() runs; every misspelling offset is relative to it.
     */
    private String original = null;
    private Text misspelled;
    /**
     * Range of the current misspelling in the live text, already shifted by currentDelta;
     * replaceWord() derives the length change from it.
     */
    private Point selection;
    /**
     * Index of the misspelling on show; -1 before the first, so the first gotoNextMisspelling()
     * call moves to 0.
     */
    private int current = -1;
    /**
     * Net length change from edits made before the current position, added to snapshot offsets to
     * find words in the edited text. For example, replacing 'teh' at 0..3 with 'these' adds 2, so
     * a later word at 8..11 is selected at 10..13.
     */
    private int currentDelta = 0;

    public SpellCheckWindow(StyledText textControl) {
        this.textControl = textControl;
    }

    private void createShell(final Shell parent) {
        // An open shell is reused, so calling open() again does not build a second window.
        if (window != null && !window.isDisposed()) {
            return;
        }

        window = new Shell(parent, SWT.SHELL_TRIM);
        window.setImages(new Image[] {
            ImageCache.getImage(SpellcheckerPlugin.getDefault(), "images/tb_18_checksp_n.png")
        });
        window.setText(com.ibm.collaboration.realtime.spellchecker.strings.Messages.spellcheck_on);
        window.setLayout(new FormLayout());
        window.addShellListener(new ShellAdapter() {
            public void shellClosed(ShellEvent e) {
                // Closing through the title bar is vetoed and routed to dispose(), so the same
                // state reset runs as for OK and Cancel.
                e.doit = false;
                SpellCheckWindow.this.dispose();
            }
        });

        Shell parentShell = parent;
        if (parentShell.getImage() != null) {
            window.setImage(parentShell.getImage());
        }

        Label misspellingLabel = new Label(window, SWT.NONE);
        misspellingLabel.setText(Messages.misspelling);
        misspelled = new Text(window, SWT.BORDER | SWT.READ_ONLY);
        misspelled.setBackground(misspelled.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        Label suggestionsLabel = new Label(window, SWT.NONE);
        suggestionsLabel.setText(Messages.suggestions);
        suggestions = new List(window, SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
        suggestions.setBackground(suggestions.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        suggestions.addMouseListener(new MouseAdapter() {
            public void mouseDoubleClick(MouseEvent e) {
                // With no suggestions the list has no selection, so nothing is replaced.
                if (suggestions.getSelectionCount() == 0) {
                    return;
                }
                replaceWord(suggestions.getSelection()[0]);
                gotoNextMisspelling();
            }
        });

        Composite replaceButtons = new Composite(window, SWT.NONE);
        replaceButtons.setLayout(new GridLayout());

        Button replaceButton = new Button(replaceButtons, SWT.NONE);
        replaceButton.setText(Messages.replaceWord);
        replaceButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (suggestions.getSelectionCount() == 0) {
                    return;
                }
                replaceWord(suggestions.getSelection()[0]);
                gotoNextMisspelling();
            }
        });
        replaceButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button replaceAllButton = new Button(replaceButtons, SWT.NONE);
        replaceAllButton.setText(Messages.replaceAll);
        replaceAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (suggestions.getSelectionCount() == 0) {
                    return;
                }
                // Replaces this word and every later unhandled occurrence of it, marking them
                // handled so the walk steps over them.
                replaceAll(suggestions.getSelection()[0]);
                gotoNextMisspelling();
            }
        });
        replaceAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button ignoreButton = new Button(replaceButtons, SWT.NONE);
        ignoreButton.setText(Messages.ignore);
        ignoreButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                gotoNextMisspelling();
            }
        });
        ignoreButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button ignoreAllButton = new Button(replaceButtons, SWT.NONE);
        ignoreAllButton.setText(Messages.ignoreAll);
        ignoreAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Marks the current entry and every later entry with the same word as handled; the
                // current one is then simply passed by the advance below.
                String ignoreWord = misspellings[current].getWord();

                for (int i = current; i < misspellings.length; i++) {
                    if (ignoreWord.equals(misspellings[i].getWord())) {
                        misspellings[i].setWord(null);
                        // a skipped entry's begin index is added to the delta; the text length is unchanged
                        misspellings[i].setBeginIndex(0);
                    }
                }

                gotoNextMisspelling();
            }
        });
        ignoreAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button addToDictionaryButton = new Button(replaceButtons, SWT.NONE);
        addToDictionaryButton.setText(Messages.addToDictionary);
        addToDictionaryButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String word = misspellings[current].getWord();
                // Replacing the word with itself changes no text but marks each later occurrence
                // handled with a zero length change, so none is shown again.
                replaceAll(word);
                try {
                    SpellcheckerPlugin.getDefault().getUserDic().addUserWord(word);
                } catch (TextAnalyzerException e1) {
                }
                gotoNextMisspelling();

            }
        });
        addToDictionaryButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label separator = new Label(window, SWT.HORIZONTAL | SWT.SEPARATOR);

        Composite dialogButtons = new Composite(window, SWT.NONE);
        dialogButtons.setLayout(new RowLayout());

        Button okButton = new Button(dialogButtons, SWT.NONE);
        okButton.setText(IDialogConstants.OK_LABEL);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                SpellCheckWindow.this.dispose();
            }
        });

        Button cancelButton = new Button(dialogButtons, SWT.NONE);
        cancelButton.setText(IDialogConstants.CANCEL_LABEL);
        cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                SpellCheckWindow.this.dispose();
            }
        });

        // The misspelled word sits on top, the button column hangs at the right below it, and the
        // suggestion list fills the space between its label, that column and the separator above
        // the OK and Cancel row at the bottom right.
        FormData misspellingLabelData = new FormData();
        misspellingLabelData.top = misspellingLabelData.left = new FormAttachment(0, 5);
        misspellingLabel.setLayoutData(misspellingLabelData);

        FormData misspelledData = new FormData();
        misspelledData.top = new FormAttachment(0, 5);
        misspelledData.left = new FormAttachment(misspellingLabel, 5);
        misspelledData.right = new FormAttachment(100, -5);
        misspelled.setLayoutData(misspelledData);

        FormData dialogButtonsData = new FormData();
        dialogButtonsData.bottom = dialogButtonsData.right = new FormAttachment(100, -5);
        dialogButtons.setLayoutData(dialogButtonsData);

        FormData separatorData = new FormData();
        separatorData.bottom = new FormAttachment(dialogButtons, -3);
        separatorData.left = new FormAttachment(0, 5);
        separatorData.right = new FormAttachment(100, -5);
        separator.setLayoutData(separatorData);

        FormData replaceButtonsData = new FormData();
        replaceButtonsData.top = new FormAttachment(misspelled, 5);
        replaceButtonsData.right = new FormAttachment(100, -5);
        replaceButtons.setLayoutData(replaceButtonsData);

        FormData suggestionsLabelData = new FormData();
        suggestionsLabelData.top = new FormAttachment(misspellingLabel, 10);
        suggestionsLabelData.left = new FormAttachment(misspellingLabel, 0, SWT.LEFT);
        suggestionsLabel.setLayoutData(suggestionsLabelData);

        FormData suggestionsData = new FormData();
        suggestionsData.top = new FormAttachment(misspelled, 5);
        suggestionsData.bottom = new FormAttachment(separator, -5);
        suggestionsData.left = new FormAttachment(suggestionsLabel, 5);
        suggestionsData.right = new FormAttachment(replaceButtons, -5);
        suggestions.setLayoutData(suggestionsData);

        // The explicit size below overrides the packed size; under high contrast the 300 by 200
        // base is scaled, so a font scale offset of 1.5 gives 450 by 300.
        window.pack();

        if (SwtUtils.usingHighContrast()) {
            double fontScaleOffset = SwtUtils.getFontScaleOffset();
            window.setSize((int) (300 * fontScaleOffset), (int) (200 * fontScaleOffset));
        } else {
            window.setSize(400, 300);
        }
    }

    public void open() {
        // Resets the walk so a re-run, even with the shell still open, starts over from the
        // current text.
        original = textControl.getText();
        misspellings = null;
        current = -1;
        currentDelta = 0;

        createShell(textControl.getShell());

        window.open();

        // The check runs as a job; its results arrive through suggestListener, not here.
        SpellCheckJob job = new SpellCheckJob(original);
        job.addJobChangeListener(suggestListener);
        job.schedule();
    }

    private void gotoNextMisspelling() {
        // Before the full check reports, misspellings is null and the call does nothing.
        if (misspellings != null) {
            current++;

            if (current >= misspellings.length) {
                // Past the last entry the review is finished and the window closes.
                dispose();
                return;
            }

            final MisspelledWord word = misspellings[current];

            if (word.getWord() == null) { // Already handled
                // A handled entry contributes its stored length change (zero for ignored ones),
                // then the walk recurses to the following entry.
                currentDelta += word.getBeginIndex();
                gotoNextMisspelling();
                return;
            }

            selection = new Point(word.getBeginIndex() + currentDelta, word.getEndIndex() + currentDelta);
            // Selecting the range lets replaceWord() use StyledText.insert, which replaces the
            // selection.
            textControl.setSelection(selection);

            misspelled.setText(word.getWord());
            // A separate job per word; its results reach the suggestion list through
            // suggestListener.
            SpellCheckJob sugJob = new SpellCheckJob(word.getWord(), true);
            sugJob.addJobChangeListener(suggestListener);
            sugJob.schedule();
        }
    }

    private void replaceWord(String newText) {
        // Computed from the selection before insert() changes the text: replacing 'teh' (3 chars)
        // with 'the' adds 0, with 'these' adds 2.
        int selectionLength = selection.y - selection.x;
        currentDelta += (newText.length() - selectionLength);

        textControl.insert(newText);
    }

    /**
     * Example: currentDelta 0, entries 'teh' 0..3, 'dgo' 4..7, 'teh' 8..11, replacement 'these'.
     * Entry 0 becomes 0..5 with lengthDelta 2 and currentDelta 2; 'dgo' is left alone; entry 2 is
     * found at 10..13 and replaced. The next advance selects 'dgo' at 6..9, and skipping entry 2
     * later adds its 2 to currentDelta.
     */
    private void replaceAll(String newText) {
        String wrongWord = misspellings[current].getWord();
        // Local running offset for later entries: starts at currentDelta and grows with each
        // replacement and with the stored change of entries already handled.
        int delta = currentDelta;

        for (int i = current; i < misspellings.length; i++) {
            if (wrongWord.equals(misspellings[i].getWord())) {
                Point currentSelection = new Point(misspellings[i].getBeginIndex() + delta,
                    misspellings[i].getEndIndex() + delta);
                int length = currentSelection.y - currentSelection.x;

                // Each later occurrence is located with the running delta, since earlier
                // replacements in this loop have already shifted it.
                textControl.replaceTextRange(currentSelection.x, length, newText);

                int lengthDelta = newText.length() - length;
                misspellings[i].setWord(null); // marks the entry as handled; its
                                               // begin index now holds the
                                               // length change
                misspellings[i].setBeginIndex(lengthDelta);
                misspellings[i].setEndIndex(lengthDelta);
                delta += lengthDelta;

                // The current entry is passed by the next advance rather than re-read as skipped,
                // so its change goes straight into currentDelta; later entries add theirs when
                // skipped.
                if (current == i) {
                    currentDelta += lengthDelta;
                }
            } else if (misspellings[i].getWord() == null) {
                // Entries handled earlier still shifted the text, so their stored change must be
                // counted to locate later matches.
                delta += misspellings[i].getBeginIndex();
            }
        }
    }

    /**
     * Receives completion of both kinds of job. done() runs on a job thread, so widget work is
     * posted to the UI thread with asyncExec and skipped if the window has closed meanwhile.
     */
    private final IJobChangeListener suggestListener = new JobChangeAdapter() {
        public void done(IJobChangeEvent event) {
            if (event.getJob() instanceof SpellCheckJob) {
                SpellCheckJob job = (SpellCheckJob) event.getJob();

                if (job.isCheckingSuggestions()) {
                    final String[] suggest = job.getSuggestions();
                    if (suggest != null) {
                        Display.getDefault().asyncExec(new Runnable() {
                            public void run() {
                                if (window == null || window.isDisposed()) {
                                    return;
                                }
                                suggestions.setItems(suggest);
                                // Preselecting the first suggestion lets Replace work without a
                                // click.
                                suggestions.setSelection(0);
                            }
                        });
                    }
                } else {
                    // Assigned on the job thread, before the UI runnable reads it.
                    misspellings = job.getMisspellings();

                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            if (window == null || window.isDisposed()) {
                                return;
                            }
                            if (misspellings == null || misspellings.length == 0) {
                                MessageDialog.openInformation(window, Messages.noErrorsTitle, Messages.noErrorsMessage);
                                dispose();
                            } else {
                                // current is -1 here, so this shows the first misspelling.
                                gotoNextMisspelling();
                            }
                        }
                    });
                }
            }
        }
    };

    private void dispose() {
        // Focus goes back to the edited text once the shell is gone.
        window.dispose();
        textControl.setFocus();

        // Clearing window makes the next createShell() build a fresh shell, and the runnables'
        // window check then ignores late job results.
        window = null;
        misspellings = null;
        original = null;
        current = -1;
        currentDelta = 0;
    }
}
