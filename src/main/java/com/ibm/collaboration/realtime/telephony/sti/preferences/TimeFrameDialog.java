/*
 * A dialog that limits call routing to chosen weekdays or a date range, with an optional daily
 * time window. On OK it checks each active section and, on success, stores a compact timespan code
 * in the "temp_pref_timespan" plug-in preference. The constructor fixes the default dates (today
 * and seven days later) and builds the date and time formats. createDialogArea builds the controls
 * and then applies setDefault. Radio-button listeners switch which groups of controls are enabled.
 * okPressed gathers all errors into one message box and keeps the dialog open, or writes the code
 * and closes.
 */
package com.ibm.collaboration.realtime.telephony.sti.preferences;

import com.ibm.collaboration.realtime.telephony.sti.service.STICallServiceProvider;
import com.ibm.collaboration.realtime.telephony.sti.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TimeFrameDialog extends Dialog {

    private Button btn_day;
    private Button btn_date;
    private Button btn_Mon;
    private Button btn_Tue;
    private Button btn_Wed;
    private Button btn_Thu;
    private Button btn_Fri;
    private Button btn_Sat;
    private Button btn_Sun;
    private Button btn_alltime;
    private Button btn_timerange;
    private Text lbl_timerange;
    private Combo cmb_start_hour;
    private Combo cmb_start_minute;
    private Combo cmb_end_hour;
    private Combo cmb_end_minute;
    private Text txt_startdate;
    private Text txt_enddate;
    private Button btn_autodelete;

    /**
     * Non-lenient and used only in the constructor to compute today and the date seven days later.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final Date today;
    private final Date nextweek;

    /**
     * Display and input pattern for dates, taken from the localized message and falling back to
     * MM/dd/yyyy. It is non-lenient, so a value such as 13/45/2020 fails to parse instead of
     * rolling over.
     */
    private final SimpleDateFormat sdf_MMddyyyy;
    /**
     * Storage pattern for dates: each date in the saved code becomes eight digits.
     */
    private final SimpleDateFormat sdf_yyyyMMdd;
    /**
     * Parses the joined hour and minute combo texts for the ordering check; it keeps
     * SimpleDateFormat's default leniency.
     */
    private final SimpleDateFormat sdf_HHmm;

    private TimeZone timezone;
    /**
     * Static and shared by every dialog. It starts as the localized separator, but either format
     * factory resets it to ":" when its localized pattern fails. Because the constructor calls
     * both factories before the minute combos are built, that fallback reaches the combo items.
     */
    private static String timeHrMinSeparator = Messages.separator_time;
    public static String newline = System.getProperty("line.separator");

    protected TimeFrameDialog(Shell parentShell) {
        super(parentShell);

        calendar.setLenient(false);
        today = calendar.getTime();
        // The add rolls over month and year boundaries: the 28th of a 30-day month plus 7 gives
        // the 5th of the next month.
        calendar.add(Calendar.DATE, 7);
        nextweek = calendar.getTime();

        sdf_MMddyyyy = getSimpleDateFormat();
        sdf_MMddyyyy.setLenient(false);
        sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
        sdf_yyyyMMdd.setLenient(false);
        sdf_HHmm = getSimpleTimeFormat();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title comes from the core telephony strings rather than this package's Messages,
        // with its mnemonic marker removed.
        newShell.setText(SwtUtils.removeMnemonic(com.ibm.collaboration.realtime.telephony.core.strings.Messages.routing_calls));
    }

    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout());

        Text infoText = new Text(container, SWT.WRAP | SWT.READ_ONLY);
        infoText.setText(Messages.time_frame_label);
        GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        infoText.setLayoutData(gd1);

        //date group
        final Group dateGroup = new Group(container, SWT.NONE);
        dateGroup.setText(Messages.date_group);
        dateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        dateGroup.setLayout(new GridLayout());

        // btn_day and btn_date are radio buttons with the same parent, so SWT lets only one of
        // them be selected.
        btn_day = new Button(dateGroup, SWT.RADIO);
        btn_day.setText(Messages.day_of_week);
        GridData gd0 = new GridData();
        btn_day.setLayoutData(gd0);

        Composite dayComposite = new Composite(dateGroup, SWT.NONE);
        GridData gd01 = new GridData();
        gd01.grabExcessHorizontalSpace = true;
        gd01.horizontalIndent = 10;
        dayComposite.setLayoutData(gd01);
        dayComposite.setLayout(new RowLayout(SWT.HORIZONTAL));


        btn_Mon = new Button(dayComposite, SWT.CHECK);
        btn_Mon.setText(Messages.Monday);
        btn_Tue = new Button(dayComposite, SWT.CHECK);
        btn_Tue.setText(Messages.Tuesday);
        btn_Wed = new Button(dayComposite, SWT.CHECK);
        btn_Wed.setText(Messages.Wednesday);
        btn_Thu = new Button(dayComposite, SWT.CHECK);
        btn_Thu.setText(Messages.Thursday);
        btn_Fri = new Button(dayComposite, SWT.CHECK);
        btn_Fri.setText(Messages.Friday);
        btn_Sat = new Button(dayComposite, SWT.CHECK);
        btn_Sat.setText(Messages.Saturday);
        btn_Sun = new Button(dayComposite, SWT.CHECK);
        btn_Sun.setText(Messages.Sunday);


        btn_date = new Button(dateGroup, SWT.RADIO);
        btn_date.setText(Messages.by_date);
        GridData gd02 = new GridData();
        btn_date.setLayoutData(gd02);

        Composite dateComposite = new Composite(dateGroup, SWT.NONE);
        GridData gd03 = new GridData();
        gd03.horizontalIndent = 10;
        dateComposite.setLayoutData(gd03);
        dateComposite.setLayout(new GridLayout(4, false));

        Label lbl_startdate = new Label(dateComposite, SWT.NONE);
        lbl_startdate.setText(Messages.start_date);
        GridData gd04 = new GridData();
        lbl_startdate.setLayoutData(gd04);

        txt_startdate = new Text(dateComposite, SWT.BORDER);
        // Ten characters fits the MM/dd/yyyy form, for example 12/31/2030.
        txt_startdate.setTextLimit(10);
        txt_startdate.setText(sdf_MMddyyyy.format(today));
        GridData gd05 = new GridData();
        txt_startdate.setLayoutData(gd05);

        Label lbl_enddate = new Label(dateComposite, SWT.NONE);
        lbl_enddate.setText(Messages.end_date);
        GridData gd06 = new GridData();
        gd06.horizontalIndent = 10;
        lbl_enddate.setLayoutData(gd06);

        txt_enddate = new Text(dateComposite, SWT.BORDER);
        txt_enddate.setTextLimit(10);
        txt_enddate.setText(sdf_MMddyyyy.format(nextweek));
        GridData gd07 = new GridData();
        txt_enddate.setLayoutData(gd07);

        btn_autodelete = new Button(dateComposite, SWT.CHECK);
        btn_autodelete.setText(Messages.auto_delelte_rule);
        GridData gd08 = new GridData();
        // Spanning all four columns of the date grid puts the auto-delete box on its own row under
        // the two date fields.
        gd08.horizontalSpan = 4;
        btn_autodelete.setLayoutData(gd08);


        //time group
        final Group timeGroup = new Group(container, SWT.NONE);
        timeGroup.setText(Messages.time_group);
        timeGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        timeGroup.setLayout(new GridLayout());

        // SWT sends selection events to a radio button both when it is chosen and when it loses
        // the choice, so each listener reads both buttons instead of assuming its own is on.
        // lbl_timerange is assigned further down, but it exists before any click can happen. The
        // relayout is needed because the hint text length changes.
        btn_day.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setEnabledDay(btn_day.getSelection());
                setEnabledDate(btn_date.getSelection());
                lbl_timerange.setText(Messages.time_range_for_weekdays);
                timeGroup.layout();
            }
        });
        btn_date.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setEnabledDay(btn_day.getSelection());
                setEnabledDate(btn_date.getSelection());
                lbl_timerange.setText(Messages.time_range_for_dates);
                timeGroup.layout();
            }
        });

        btn_alltime = new Button(timeGroup, SWT.RADIO);
        btn_alltime.setText(Messages.all_time);
        GridData gd1p = new GridData();
        btn_alltime.setLayoutData(gd1p);

        btn_timerange = new Button(timeGroup, SWT.RADIO);
        btn_timerange.setText(Messages.time_range2);
        GridData gd1n = new GridData();
        btn_timerange.setLayoutData(gd1n);

        // Choosing btn_alltime deselects btn_timerange, which fires this listener with
        // getSelection() false, so the time combos are disabled without a listener on btn_alltime.
        btn_timerange.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                setEnabledTime(btn_timerange.getSelection());
            }
        });
        lbl_timerange = new Text(timeGroup, SWT.WRAP | SWT.READ_ONLY);
        lbl_timerange.setText(Messages.time_range_for_weekdays);
        double fontScaleOffset = SwtUtils.getFontScaleOffset();
        GridData gdx7 = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
        gdx7.horizontalIndent = 15;
        // The height hint scales with the font scale offset so the wrapped hint text keeps room at
        // larger fonts.
        gdx7.heightHint = (int)(30 * fontScaleOffset);
        lbl_timerange.setLayoutData(gdx7);

        Composite timeComposite = new Composite(timeGroup, SWT.NONE);
        timeComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Five columns give each of the two rows: hour label, hour combo, minute label, minute
        // combo, time zone name.
        timeComposite.setLayout(new GridLayout(5, false));

        Label lbl_start_hour = new Label(timeComposite, SWT.NONE);
        lbl_start_hour.setText(Messages.start_hour);
        GridData gd11 = new GridData();
        gd11.horizontalIndent = 10;
        lbl_start_hour.setLayoutData(gd11);

        cmb_start_hour = createHoursCombo(timeComposite);
        // The combo index equals the hour, so index 9 shows "09".
        cmb_start_hour.select(9);

        Label lbl_start_minute = new Label(timeComposite, SWT.NONE);
        lbl_start_minute.setText(Messages.start_minute);
        GridData gd12 = new GridData();
        gd12.horizontalIndent = 10;
        lbl_start_minute.setLayoutData(gd12);

        cmb_start_minute = createMinutesCombo(timeComposite);
        cmb_start_minute.select(0);

        timezone = TimeZone.getTimeZone(STICallServiceProvider.getInstance().getUserTimezoneId());
        // Daylight status is taken for the current moment, so the long and short zone names match
        // the present season. The left-to-right embedding keeps the name and its bracketed short
        // form in order in right-to-left locales.
        boolean inDaylightTime = timezone.inDaylightTime(new Date());
        String longZoneName = timezone.getDisplayName(inDaylightTime, TimeZone.LONG, Locale.getDefault());
        String shortZoneName = timezone.getDisplayName(inDaylightTime, TimeZone.SHORT, Locale.getDefault());
        String timezoneText = SwtUtils.wrapLeftToRightEmbedding(longZoneName + " (" + shortZoneName + ")");
        Text timezone1 = new Text(timeComposite, SWT.LEFT_TO_RIGHT | SWT.READ_ONLY);

        timezone1.setText(timezoneText);
        GridData gd13 = new GridData();
        gd13.horizontalIndent = 10;
        timezone1.setLayoutData(gd13);

        Label lbl_end_hour = new Label(timeComposite, SWT.NONE);
        lbl_end_hour.setText(Messages.end_hour);
        GridData gd14 = new GridData();
        gd14.horizontalIndent = 10;
        lbl_end_hour.setLayoutData(gd14);

        cmb_end_hour = createHoursCombo(timeComposite);
        // Only the end combo gets "24", at index 24, so a window can run to the end of the day;
        // index 17 shows "17".
        cmb_end_hour.add("24");
        cmb_end_hour.select(17);
        cmb_end_hour.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // End hour 24 forces the end minute to its first item (00) and locks it, so the
                // end time cannot go past 24:00.
                if (cmb_end_hour.getSelectionIndex() == 24) {
                    cmb_end_minute.select(0);
                    cmb_end_minute.setEnabled(false);
                } else {
                    cmb_end_minute.setEnabled(true);
                }
            }
        });

        Label lbl_end_minute = new Label(timeComposite, SWT.NONE);
        lbl_end_minute.setText(Messages.end_mintue);
        GridData gd15 = new GridData();
        gd15.horizontalIndent = 10;
        lbl_end_minute.setLayoutData(gd15);

        cmb_end_minute = createMinutesCombo(timeComposite);
        cmb_end_minute.select(0);

        Text timezone2 = new Text(timeComposite, SWT.LEFT_TO_RIGHT | SWT.READ_ONLY);
        timezone2.setText(timezoneText);
        GridData gd16 = new GridData();
        gd16.horizontalIndent = 10;
        timezone2.setLayoutData(gd16);
        
        Text timezoneNote = new Text(container, SWT.WRAP | SWT.READ_ONLY);
        timezoneNote.setText(Messages.timezone_note);
        GridData gd17 = new GridData();
        // Width hint of 900 in high-contrast mode and 480 otherwise.
        gd17.widthHint = SwtUtils.usingHighContrast()?900:480;
        timezoneNote.setLayoutData(gd17);

        // Must run after every control exists, since setDefault touches the day, date and time
        // controls.
        setDefault();

        container.layout();
        return container;
    }

    /**
     * Monday to Friday in weekday mode with all times. The enabled states are set by hand because
     * setSelection called from code does not fire the radio listeners.
     */
    private void setDefault() {
        btn_day.setSelection(true);
        btn_Mon.setSelection(true);
        btn_Tue.setSelection(true);
        btn_Wed.setSelection(true);
        btn_Thu.setSelection(true);
        btn_Fri.setSelection(true);
        btn_alltime.setSelection(true);
        setEnabledDay(true);
        setEnabledDate(false);
        setEnabledTime(false);
    }

    /**
     * Checks are applied only to the mode each radio button has chosen. Messages add up in order,
     * so several problems show together. The date-order check runs only when both dates parse.
     */
    protected void okPressed() {
        // Check that input data is OK before saving it
        // If data is not ok, display error dialog

        StringBuffer sb = new StringBuffer();
        boolean ok = true;

        if (btn_day.getSelection()) {
            if (!isValidDay()) {
                sb.append(Messages.incorrect_days);
                ok = false;
            }
        }

        if (btn_date.getSelection()) {
            if (!isValidDate(txt_startdate.getText()) || !isValidDate(txt_enddate.getText())) {
                sb.append(Messages.incorrect_date_format);
                ok = false;
            } else {
                if (!isDateRangeInOrder()) {
                    sb.append(Messages.incorrect_date_ordering);
                    ok = false;
                }
            }
        }

        if (btn_timerange.getSelection()) {
            if (!isTimeRangeInOrder()) {
                sb.append(Messages.incorrect_time_ordering);
                ok = false;
            }
        }


        // On error the dialog stays open with the user's input kept.
        if (ok == false) {
            MessageDialog.openError(
                    Display.getCurrent().getActiveShell(),
                    Messages.adjust_settings_title,
                    sb.toString());
        } else {
            // The buffer is rebuilt as the timespan code: a frame digit with its day or date part.
            // If a time window is chosen, "hh mm hh mm" follows, with substring(1, 3) dropping the
            // one-character separator from each minute. For example, 09 :00 to 17 :30 adds
            // 09001730.
            sb = new StringBuffer();

            //date frame
            if (btn_day.getSelection()) {
                //timespan: [frame:1][Mon][Tue][Wed][Thu][Fri][Sat][Sun]
                sb.append("1");
                // Each day takes a fixed position and its own letter, or X when unchecked
                // (Thursday is H and Sunday is U). Monday and Wednesday alone give 1MXWXXXX.
                sb.append(btn_Mon.getSelection() ? "M" : "X");
                sb.append(btn_Tue.getSelection() ? "T" : "X");
                sb.append(btn_Wed.getSelection() ? "W" : "X");
                sb.append(btn_Thu.getSelection() ? "H" : "X");
                sb.append(btn_Fri.getSelection() ? "F" : "X");
                sb.append(btn_Sat.getSelection() ? "S" : "X");
                sb.append(btn_Sun.getSelection() ? "U" : "X");
            }
            //date range
            else {//btn_date.getSelection()
                //timespan: [frame:2 or 3][start date][end date]
                sb.append(btn_autodelete.getSelection() ? "3" : "2");
                // Frame 3 means auto-delete is checked. Both dates have already passed
                // isValidDate, so each adds eight yyyyMMdd digits, making 17 characters in all.
                try {
                    sb.append(sdf_yyyyMMdd.format(sdf_MMddyyyy.parse(txt_startdate.getText())));
                    sb.append(sdf_yyyyMMdd.format(sdf_MMddyyyy.parse(txt_enddate.getText())));
                } catch (Exception e) {}
            }

            //time range
            if (btn_timerange.getSelection()) {
                //timespan: [start hour][start minute][end hour][end minute]
                sb.append(
                        cmb_start_hour.getText()
                        + cmb_start_minute.getText().substring(1, 3)
                        + cmb_end_hour.getText()
                        + cmb_end_minute.getText().substring(1, 3));
            }

            //every day at any time: no timespan restriction
            if (sb.toString().equals("1MTWHFSU")) {
                // All seven days with no time window is stored as an empty string, meaning no
                // restriction.
                sb = new StringBuffer("");
            }

            //store the timespan in a temporary preference
            TelephonyUIPlugin.getDefault().getPluginPreferences().setValue(
                    "temp_pref_timespan",
                    sb.toString());
            // The preference is written before close(), so it is set by the time the dialog
            // returns.
            close();
        }
    }

    /**
     * Items 00 to 23 are zero-padded, so each index equals its hour and every hour text is two
     * digits, as the fixed-width code requires.
     */
    private Combo createHoursCombo(Composite composite) {
        Combo c = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        for (int ii = 0; ii < 10; ii++) {
            c.add("0" + Integer.toString(ii));
        }
        for (int ii = 10; ii < 24; ii++) {
            c.add(Integer.toString(ii));
        }
        return c;
    }

    /**
     * Twelve items from 00 to 55 in steps of five, so index i is minute 5*i. The first two are
     * padded by hand because the loop starts at 10. Each item is prefixed with the separator,
     * which okPressed strips again.
     */
    private Combo createMinutesCombo(Composite composite) {
        Combo c = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.BORDER);
        String prefix = getTimeHrMinSeprator();
        c.add(prefix + "00");
        c.add(prefix + "05");
        for (int ii = 10; ii < 60; ii += 5) {
            c.add(prefix + ii);
        }
        return c;
    }

    private void setEnabledDay(boolean isEnabled) {
        btn_Mon.setEnabled(isEnabled);
        btn_Tue.setEnabled(isEnabled);
        btn_Wed.setEnabled(isEnabled);
        btn_Thu.setEnabled(isEnabled);
        btn_Fri.setEnabled(isEnabled);
        btn_Sat.setEnabled(isEnabled);
        btn_Sun.setEnabled(isEnabled);
    }

    private void setEnabledDate(boolean isEnabled) {
        txt_startdate.setEnabled(isEnabled);
        txt_enddate.setEnabled(isEnabled);
        btn_autodelete.setEnabled(isEnabled);
    }

    /**
     * The end minute stays disabled while the end hour is 24, matching the end-hour listener.
     */
    private void setEnabledTime(boolean isEnabled) {
        cmb_start_hour.setEnabled(isEnabled);
        cmb_start_minute.setEnabled(isEnabled);
        cmb_end_hour.setEnabled(isEnabled);
        cmb_end_minute.setEnabled(isEnabled && (cmb_end_hour.getSelectionIndex() != 24));
    }

    /**
     * The pattern's four-letter year reads digits literally, so "1/2/25" would parse as year 25.
     * Requiring a run of four digits anywhere in the text rejects such short years before the
     * non-lenient parse decides the rest.
     */
    private boolean isValidDate(String text) {
        try {
            //require a run of four consecutive digits (the year)
            boolean yyyyReady = false;
            int continuousDigit = 0;
            for (int ii = 0; ii < text.length(); ii++) {
                if (Character.isDigit(text.charAt(ii))) {
                    continuousDigit++;
                    if (continuousDigit == 4) {
                        yyyyReady = true;
                        break;
                    }
                } else {
                    continuousDigit = 0;
                }
            }
            if (!yyyyReady) return false;
            sdf_MMddyyyy.parse(text);
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * At least one weekday must be checked.
     */
    private boolean isValidDay() {
        return
            btn_Mon.getSelection() ||
            btn_Tue.getSelection() ||
            btn_Wed.getSelection() ||
            btn_Thu.getSelection() ||
            btn_Fri.getSelection() ||
            btn_Sat.getSelection() ||
            btn_Sun.getSelection();

    }

    /**
     * "Not after" lets the start and end dates be the same day.
     */
    private boolean isDateRangeInOrder() {
        try {
            return !sdf_MMddyyyy.parse(txt_startdate.getText()).after(sdf_MMddyyyy.parse(txt_enddate.getText()));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Hour and minute texts are joined with their separator, for example "09:00" and "17:30". The
     * comparison is strict, so equal start and end are rejected. Under the lenient HH:mm fallback
     * pattern, "24:00" rolls to the next day's midnight and so comes after every start.
     */
    private boolean isTimeRangeInOrder() {
        String start = cmb_start_hour.getText() + cmb_start_minute.getText();
        String end = cmb_end_hour.getText() + cmb_end_minute.getText();
        try {
            return sdf_HHmm.parse(start).before(sdf_HHmm.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }


    /**
     * A localized pattern that SimpleDateFormat rejects falls back to MM/dd/yyyy. That fallback
     * also resets the shared static separator to ":".
     */
    public static SimpleDateFormat getSimpleDateFormat() {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(Messages.date_format);
        } catch (Throwable t) {
            sdf = new SimpleDateFormat("MM/dd/yyyy");
            timeHrMinSeparator = ":";
        }

        return sdf;
    }

    /**
     * Same fallback scheme as getSimpleDateFormat, with HH:mm as the default time pattern.
     */
    public static SimpleDateFormat getSimpleTimeFormat() {
        SimpleDateFormat sdf = null;
        try {
            sdf = new SimpleDateFormat(Messages.time_format);
        } catch (Throwable t) {
            sdf = new SimpleDateFormat("HH:mm");
            timeHrMinSeparator = ":";
        }
    
        return sdf;
    }

    /**
     * Returns the static separator that the minute combos put before each minute value.
     */
    public String getTimeHrMinSeprator() {
        return timeHrMinSeparator;
    }
}
