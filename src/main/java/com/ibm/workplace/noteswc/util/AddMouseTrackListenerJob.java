/*
 * Installs, from a UI job, a hover listener on the Notes shortcut bar that lazily builds a help
 * popup and shows it just below the bar. The popup and the listener live in static fields of
 * NoteswcPluginUtil, so the listener, the close listener and every later hover share the same
 * instances. The first hover creates, fills, styles and opens the popup; later hovers only make it
 * visible again. When the popup closes with its checkbox ticked, the opt-out is written to the
 * preference store and the listener is detached from the bar.
 */
package com.ibm.workplace.noteswc.util;

import com.ibm.rcp.jface.window.CustomPopup;
import com.ibm.rcp.platform.personality.IPlatformPersonality2;
import com.ibm.workplace.noteswc.NotesWcLogger;

import java.util.HashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * A UI job that, on a Notes client, attaches a hover listener to the shortcut bar which shows a
 * one-time help popup. It runs in the UI thread because it creates SWT widgets and reads shell
 * data.
 */
class AddMouseTrackListenerJob extends UIJob {
    /**
     * Supplies the client type and the personality through its data, and the display used for
     * cursor and coordinate mapping.
     */
    private final Shell shell;
    
    /**
     * Receives the SHOW_SHORTCUT_POPUP opt-out when the user ticks the checkbox.
     */
    private final IPreferenceStore preference;

    /**
     * The name goes to UIJob; the shell and the store are only read once the job runs in the UI
     * thread.
     */
    AddMouseTrackListenerJob(String name, Shell shell, IPreferenceStore preference) {
        super(name);
        this.shell = shell;
        this.preference = preference;
    }

    @Override
    public IStatus runInUIThread(IProgressMonitor monitor) {
        // Does nothing unless the shell is tagged as a Notes client and carries a personality that
        // exposes a shortcut bar; on any other client the job just returns OK.
        if ("NOTES".equals(shell.getData("clientType"))) {
            // Any value that is not an IPlatformPersonality2, including null, ends the job without
            // attaching anything.
            Object obj = shell.getData("platformPersonality");
            if (obj instanceof IPlatformPersonality2) {
                // Declared final so the anonymous listener, the position handler and the close
                // listener can all capture it.
                final Composite shortcutBar = ((IPlatformPersonality2) obj).getShortcutBar();                
                // A personality without a shortcut bar also leaves the job with nothing to attach.
                if (shortcutBar != null) {
                    // The listener is kept in a static field so the close listener can later
                    // remove this exact instance from the bar.
                    NoteswcPluginUtil.shortcutMouseListener = new MouseTrackAdapter() {
                        public void mouseHover(MouseEvent e) {
                            // The popup is created once and reused, so later hovers only make it
                            // visible again instead of building a second popup.
                            if (NoteswcPluginUtil.popup != null) {
                                NoteswcPluginUtil.popup.setVisible(true);
                            } else {
                                // Place the popup just below the shortcut bar, kept inside its right edge
                                CustomPopup.IHoverPositionHandler pHandler = new CustomPopup.IHoverPositionHandler() {
                                    public Point getLocation() {
                                        // The location is recomputed on every call, starting from
                                        // the current cursor position.
                                        Display display = shell.getDisplay();
                                        Point p = display.getCursorLocation();
                                        // The bar's origin is mapped to display coordinates so it
                                        // can be compared with the cursor location, which is
                                        // already in display coordinates.
                                        int xPos = display.map(shortcutBar, null, shortcutBar.getLocation()).x;
                                        // Keeps a 300-pixel-wide popup from running past the bar's
                                        // right edge. For example, with the bar at x=100, width
                                        // 800 and the cursor at x=750, 1050 > 900, so the popup x
                                        // becomes 600.
                                        if (p.x + 300 > xPos + shortcutBar.getBounds().width)
                                            p.x = xPos + shortcutBar.getBounds().width - 300;
                                        // Uses the same mapping as for x, taking the y coordinate
                                        // instead.
                                        int yPos = display.map(shortcutBar, null, shortcutBar.getLocation()).y;
                                        // The popup sits 2 pixels below the bar's bottom edge
                                        // whatever the cursor's vertical position.
                                        p.y = yPos + shortcutBar.getBounds().height + 2;
                                        // The returned point is the cursor location with x
                                        // possibly clamped and y replaced.
                                        return p;
                                    }
                                };
                                // Anonymous subclass whose only change is the control layout
                                // below; the handler above decides where the popup appears.
                                NoteswcPluginUtil.popup = new CustomPopup(shortcutBar, true, pHandler) {
                                    // Builds the rows in grid order: title, a 2-pixel separator,
                                    // main text, a 1-pixel separator, the extra info line, an
                                    // invisible spacer, then the "do not show" checkbox. The
                                    // fields assigned here are the ones the popup later fills
                                    // through setText.
                                    protected void drawControls(SCanvas canvas) {
                                        // The skin supplies every font and colour used below, so
                                        // the popup follows the current tooltip skin.
                                        CustomPopup.TooltipSkin skin = canvas.getSkin();
                                        titleControl = new Label(canvas, SWT.NONE);
                                        // Only the title uses the skin's title font; the other
                                        // text controls use the normal tooltip font.
                                        titleControl.setFont(skin.getTooltipTitleFont());
                                        titleControl.setBackground(skin.getTooltipBgColor());
                                        titleControl.setLayoutData(new GridData());
                                        Label separatorLabel = new Label(canvas, SWT.BORDER);
                                        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
                                        gd.heightHint = 2;
                                        separatorLabel.setLayoutData(gd);
                                        separatorLabel.setBackground(skin.getTooltipBorderLineColor());
                                        // The main text and extra info labels wrap and use
                                        // FILL_BOTH, so they take both the spare width and the
                                        // spare height of their grid cells.
                                        textControl = new Label(canvas, SWT.WRAP);
                                        textControl.setFont(skin.getTooltipNormalFont());
                                        textControl.setLayoutData(new GridData(GridData.FILL_BOTH));
                                        textControl.setBackground(skin.getTooltipBgColor());
                                        separatorLabel = new Label(canvas, SWT.HORIZONTAL);
                                        gd = new GridData(GridData.FILL_HORIZONTAL);
                                        gd.heightHint = 1;
                                        separatorLabel.setLayoutData(gd);
                                        separatorLabel.setBackground(skin.getTooltipBorderLineColor());
                                        extraControl = new Label(canvas, SWT.WRAP);
                                        extraControl.setFont(skin.getTooltipNormalFont());
                                        extraControl.setBackground(skin.getTooltipBgColor());
                                        // Only the extra info line gets its own foreground, the
                                        // skin's info line colour, which sets it apart from the
                                        // main text.
                                        extraControl.setForeground(skin.getToolTipInfoLineColor());
                                        extraControl.setLayoutData(new GridData(GridData.FILL_BOTH));
                                        // An empty, hidden label that still takes a grid row,
                                        // leaving a gap above the checkbox.
                                        separatorLabel = new Label(canvas, SWT.NONE);
                                        gd = new GridData(GridData.FILL_HORIZONTAL);
                                        separatorLabel.setLayoutData(gd);
                                        separatorLabel.setVisible(false);
                                        // The only interactive control; its state is read back
                                        // through isCheckboxSelected when the popup closes.
                                        checkboxControl = new Button(canvas, SWT.CHECK);
                                        checkboxControl.setFont(skin.getTooltipNormalFont());
                                        checkboxControl.setBackground(skin.getTooltipBgColor());
                                        checkboxControl.setLayoutData(new GridData(GridData.FILL_BOTH));
                                    }
                                };
                                // The two null arguments leave those text slots empty. The last
                                // string labels the checkbox.
                                NoteswcPluginUtil.popup.setText(NotesWcLogger.getResourceString("str.notes.shortcutbar.ctooltip.title"),
                                        NotesWcLogger.getResourceString("str.notes.shortcutbar.ctooltip.shortcutinfo"),
                                        null,
                                        null,
                                        NotesWcLogger
                                        .getResourceString("str.notes.shortcutbar.ctooltip.editingtoolbarinfo"),
                                        NotesWcLogger.getResourceString("str.notes.shortcutbar.ctooltip.donotshow"));
                                // Created after the popup exists, because postClose reads the
                                // popup through the static field.
                                CustomPopup.ICloseListener cListener = new CustomPopup.ICloseListener() {
                                    public void postClose() {
                                        // Only a checked box stops future popups. Closing without
                                        // checking leaves the listener in place, so hovering shows
                                        // the popup again.
                                        boolean bSelected = NoteswcPluginUtil.popup.isCheckboxSelected();
                                        // A popup closed with the box unticked is kept, so the
                                        // next hover only makes it visible again.
                                        if (bSelected) {
                                            // Stores the opt-out so it persists, then detaches the
                                            // hover listener from the bar for the rest of this
                                            // session.
                                            preference.setValue("SHOW_SHORTCUT_POPUP", false);
                                            // Removal uses the instance held in the static field,
                                            // the same one that is added to the bar below.
                                            shortcutBar.removeMouseTrackListener(NoteswcPluginUtil.shortcutMouseListener);
                                        }
                                    }
                                };
                                NoteswcPluginUtil.popup.setCloseListener(cListener);
                                HashMap<String, String> elementStyleMap = new HashMap<String, String>();
                                // Gives the extra info label its own style name.
                                elementStyleMap.put("EXTRA_INFO", "shortcutPopupEditingToolbar");
                                NoteswcPluginUtil.popup.updateStyle(elementStyleMap);
                                NoteswcPluginUtil.popup.open();
                                // The open flag is set after open().
                                NoteswcPluginUtil.popup.setOpen(true);
                            }            
                        }
                    };
                    // The listener is added only after the static field holds it, so postClose can
                    // find this same instance to remove.
                    shortcutBar.addMouseTrackListener(NoteswcPluginUtil.shortcutMouseListener);
                }
            }
        } 
        // Every path returns OK, including clients where no listener was attached, so the job
        // never reports failure.
        return Status.OK_STATUS;
    }

}
