/*
 * Opens information, error or warning message dialogs whose text is rendered as form markup, so
 * hyperlinks in it reach an optional listener, with a "do not show" toggle below the text. The
 * three public methods differ only in the dialog type they pass to the shared builder. The builder
 * queues all of its work on the UI display with asyncExec, so callers on any thread return at once
 * and the dialog appears later. A non-null preference key gates the dialog on that boolean
 * preference and binds the toggle to the same key, while a null key shows the dialog every time.
 */
package com.ibm.collaboration.realtime.telephony.sut.diagnostics;

import com.ibm.collaboration.realtime.telephony.sut.diagnostics.strings.Messages;
import com.ibm.collaboration.realtime.ui.DisplayLoop;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * This class contains util methods to show dialogs.
 */
public class DiagnosticsDialog {

    public static void openInformation(final Shell parent, final String title,
            final String message, final String preference,
            final IHyperlinkListener listener) {
        createDiagnosticsMessageDialog(parent, title, message, preference,
                listener, MessageDialogWithToggle.INFORMATION);

    }

    public static void openError(final Shell parent, final String title,
            final String message, final String preference,
            final IHyperlinkListener listener) {
        createDiagnosticsMessageDialog(parent, title, message, preference,
                listener, MessageDialogWithToggle.ERROR);
    }

    public static void openWarning(final Shell parent, final String title,
            final String message, final String preference,
            final IHyperlinkListener listener) {
        createDiagnosticsMessageDialog(parent, title, message, preference,
                listener, MessageDialogWithToggle.WARNING);
    }

    private static void createDiagnosticsMessageDialog(final Shell parent,
            final String title,
            final String message,
            final String preference,
            final IHyperlinkListener listener,
            final int messageDialogType) {
        // Everything below runs later on the display thread, so the preference read and the widget
        // creation happen there rather than on the caller's thread.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                IPersistentPreferenceStore preferenceStore = (IPersistentPreferenceStore) Activator
                        .getDefault().getPreferenceStore();

                // A null key means no gating; otherwise the dialog is skipped whenever the stored
                // boolean for that key is false.
                if (preference == null
                        || preferenceStore.getBoolean(preference)) {
                    String[] buttons = { Messages.okButton };

                    // A single OK button with default index 0; the null argument is the title
                    // image, while the icon comes from the dialog type; the toggle starts
                    // unchecked.
                    MessageDialogWithToggle diagnosticsMsgDialog = new MessageDialogWithToggle(
                            parent, title,
                            null, message, messageDialogType, buttons, 0,
                            Messages.doNotShowMessageDialog, false) {
                        // Replaces the standard message label with a FormText, placing the type
                        // icon first when one exists, and returns the same composite it was given.
                        @Override
                        protected Control createMessageArea(
                                final Composite composite) {
                            Image image = getImage();

                            if (image != null) {
                                imageLabel = new Label(composite, SWT.NULL);
                                image.setBackground(imageLabel.getBackground());
                                imageLabel.setImage(image);
                                imageLabel.setLayoutData(new GridData(
                                        GridData.BEGINNING));
                            }

                            // FormText renders the message as markup so hyperlinks are clickable
                            FormText text = new FormText(composite, SWT.NONE);
                            // The first flag makes FormText parse the message as markup tags; the
                            // second leaves plain URLs in it as ordinary text.
                            text.setText(message, true, false);

                            if (listener != null) {
                                text.addHyperlinkListener(listener);
                            }

                            return composite;
                        }
                    };

                    // Only with a key can the toggle's state be written back to the same store
                    // that the gating check above reads.
                    if (preference != null) {
                        diagnosticsMsgDialog.setPrefStore(preferenceStore);
                        diagnosticsMsgDialog.setPrefKey(preference);
                    }

                    diagnosticsMsgDialog.open();
                }
            }
        });
    }
}
