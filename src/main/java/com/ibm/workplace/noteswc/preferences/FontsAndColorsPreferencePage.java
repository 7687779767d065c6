package com.ibm.workplace.noteswc.preferences;

import com.ibm.rcp.managedsettings.ManagedSettingsScope;
import com.ibm.rcp.ui.internal.preferences.FontsPreferencePage;
import com.ibm.rcp.ui.internal.preferences.FontsizeChangedListener;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.ColorFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;

/**
 * The page visible when <strong>Preferences >> Fonts And Colors </strong> is
 * selected.
 * 
 * 
 */

public class FontsAndColorsPreferencePage extends FontsPreferencePage implements FontsizeChangedListener
{

    private boolean disableUnreadMailIndication;
    private boolean hasOldUnreadMailIndication = false;

    private ManagedSettingsScope mss = new ManagedSettingsScope();
	private IEclipsePreferences noteswcPrefs = mss.getNode(NoteswcPlugin.PLUGIN_ID);
    private String[] fonts = { "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" };
    private static final String COLOR_LABEL = "";
    private static final String RCP_UI_PLUGIN = "com.ibm.rcp.ui";
    private static final String UI_FONT_FACE = "UI_FONT_FACE";
    
    // The font family can only be customized when the RCP UI font face
    // preference is not set.
    private boolean useCustomFontFamily = true;

    private Combo fontCombo;
    private Combo fontFamily;

    private Button readBold;
    private Button unreadBold;

    private ColorFieldEditor unreadCFE;
    private ColorFieldEditor readCFE;

    private Combo unreadCombo;

    private IPreferenceStore theStore = NoteswcPlugin.getDefault().getPreferenceStore();
    private boolean isHighContrast;

    /* Platform flag */
    private static boolean _isMac = false;

    static
    {
        /* Test for Mac OS */
        _isMac = Platform.getOS().equalsIgnoreCase(org.eclipse.core.runtime.Platform.OS_MACOSX);

    }

    /**
     * Constructor
     */
    public FontsAndColorsPreferencePage()
    {
        IEclipsePreferences rcpuiPrefs=mss.getNode(RCP_UI_PLUGIN);
		String uiFontFace=rcpuiPrefs.get(UI_FONT_FACE , "");
        if (uiFontFace != null && !"".equals(uiFontFace))
        {
            useCustomFontFamily = false;		
        }
        addFontsizeChangedListener(this);
    }

    /**
     * Create the content for this page.
     * 
     * @param parent
     *            the parent composite. Should never be null.
     */
    @Override
    public Control createContents(Composite parent)
    {

        Control fontControl = super.createContents(parent);

        isHighContrast = getShell().getDisplay().getHighContrast();
        createUnreadMailIndicationCombo((Composite)fontControl);
        
        return parent;
    }

    private void createUnreadMailIndicationCombo(Composite parent)
    {
        Group mailfontGroup = new Group(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        mailfontGroup.setLayout(gridLayout);
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gData.verticalIndent = 10;
        mailfontGroup.setLayoutData(gData);
        mailfontGroup.setText(NotesWcLogger.getResourceString("str.notes.preference.font.mailfontlabel")); 
        
        createFontsize(mailfontGroup);
        initFontSize();

        // Font family is read only if the RCP UI Font Face is set.
        if (useCustomFontFamily)
            initFontFamily();

        createMailIndication(mailfontGroup);
        initializeFontStyles(false);
        initFontColors();
        
        if (disableUnreadMailIndication)
        {
        	createWarningMessage(parent);
        }
    }

    private void createWarningMessage(Composite parent)
    {
    	Composite messageComp = new Composite(parent, SWT.None);
    	GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		messageComp.setLayoutData(gData);
		
		FormLayout formLayout = new FormLayout();
    	messageComp.setLayout(formLayout);
		
    	CLabel warning = new CLabel(messageComp, SWT.None);
    	warning.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    	warning.setText(NotesWcLogger.getResourceString( "str.notes.preferencepage.fontsAndColors.warningMessage")); 
    	FormData formData = new FormData();
    	formData.bottom = new FormAttachment(100);
    	warning.setLayoutData(formData);
	}

	private int getUnreadMailIndicationPref()
    {
        // Anything other than 1 is treated as 0
        return noteswcPrefs.getInt("UNREAD_MAIL_INDICATION", 0) == 1 ? 1 : 0;
    }

    private boolean isUnreadMailIndicationReadOnly()
    {
        return mss.isReadOnly(NoteswcPlugin.PLUGIN_ID,"UNREAD_MAIL_INDICATION");
    }

    /**
     * This method creates the Fontsize combo.
     * 
     * @param parent
     *            The parent composite
     */
    private void createFontsize(Composite parent)
    {
        Composite fontsizeComp = new Composite(parent, SWT.NONE);
        
        GridData fontGData = null;

        if (useCustomFontFamily)
            fontGData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        else
            fontGData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        fontsizeComp.setLayoutData(fontGData);

        GridLayout readmailgridLayout = new GridLayout();
        
        if (useCustomFontFamily)
            readmailgridLayout.numColumns = 3;
        else
            readmailgridLayout.numColumns = 2;

        fontsizeComp.setLayout(readmailgridLayout);

        Label sizelabel = new Label(fontsizeComp, SWT.NONE);
        sizelabel.setText(NotesWcLogger.getResourceString("str.notes.preference.font.mailsizelabel")); 
        sizelabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false)); 
        
        fontCombo = new Combo(fontsizeComp, SWT.READ_ONLY);
        GridData fGData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
        fGData.horizontalIndent = 5;
        // Wider combo on Mac
        if (_isMac)
        {
            fGData.widthHint = 80;
        }
        else
        {
            fGData.widthHint = 60;
        }
        fontCombo.setLayoutData(fGData);
        fontCombo.setToolTipText(NotesWcLogger.getResourceString("str.notes.preference.font.combotooltip"));
        
        populatedFont();

        // Like the font size combo we should do the same for the font family
        // combo
        if (useCustomFontFamily)
        {
            fontFamily = new Combo(fontsizeComp, SWT.READ_ONLY);
            GridData faData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
            faData.horizontalIndent = 5;
            fontFamily.setLayoutData(faData);
            fontFamily.setToolTipText(NotesWcLogger.getResourceString("str.notes.preference.font.familytooltip"));
            populateFontFamily();
        }        
    }

    /**
     * This method populates the Font Family combo.
     */
    private void populateFontFamily()
    {
        List<String> aList = FontsAndColorsHelper.getFontFamily();
        Iterator<String> ffitr = aList.iterator();

        while (ffitr.hasNext())
        {
            String value = ffitr.next();
            fontFamily.add(value);
        }
    }

    /**
     * This method creates the Unread and Read Mail indication. The Unread and
     * Read Mail indication includes the font style, font color.
     * 
     * @param parent
     *            The parent composite
     */
    private void createMailIndication(Composite parent)
    {

        Composite mailComp = new Composite(parent, SWT.None);
        GridData mailData = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
        mailComp.setLayoutData(mailData);

        GridLayout readmailgridLayout = new GridLayout();

        readmailgridLayout.numColumns = 3;

        mailComp.setLayout(readmailgridLayout);

        mailIndication(mailComp, false);
        mailIndication(mailComp, true);
    }

    private void mailIndication(Composite mailComp, boolean read)
    {
        Label styleLabel = new Label(mailComp, SWT.NONE);
        GridData lData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1);
        styleLabel.setLayoutData(lData);
        if (read)
        {
            lData.verticalIndent = 8;
            styleLabel.setText(NotesWcLogger.getResourceString("str.notes.preference.font.readlabel"));
        }
        else
        {
            lData.verticalIndent = 3;
            styleLabel.setText(NotesWcLogger.getResourceString("str.notes.preference.font.unreadlabel"));
        }

        Composite colorComp = new Composite(mailComp, SWT.NONE);
        GridData colorData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
        colorData.horizontalIndent = 2;

        colorComp.setLayoutData(colorData);
        if (read)
        {
            colorData.verticalIndent = 5;
            readCFE = new ColorFieldEditor("pref.read.mail.color", COLOR_LABEL, colorComp);
            renderColorEditor(readCFE, colorComp, NotesWcLogger
                    .getResourceString("str.notes.preference.font.readcolortooltip"), "mailReadColor");
        }
        else
        {
            if (disableUnreadMailIndication)
            {
                lData.verticalIndent = 8;
                colorData.verticalIndent = 0;
                colorData.horizontalSpan = 2;
                colorComp.setLayout(new GridLayout(2, false));
                unreadCombo = new Combo(colorComp, SWT.READ_ONLY | SWT.DROP_DOWN);
                
                if(getUnreadMailIndicationPref() == 0)
                {
                	unreadCombo.add(NotesWcLogger.getResourceString("str.notes.preferencepage.fontsAndColors.unreadMailIndication.boldBlack"));
                }else if(getUnreadMailIndicationPref() == 1){
                	unreadCombo.add(NotesWcLogger.getResourceString("str.notes.preferencepage.fontsAndColors.unreadMailIndication.plainRed"));
                }
                
                unreadCombo.setEnabled(false);
                unreadCombo.select(0);
                GridData unreadTextData = new GridData(GridData.CENTER, SWT.FILL, false, false);
                unreadTextData.horizontalIndent = 5;
                unreadTextData.verticalIndent=0;
                unreadCombo.setLayoutData(unreadTextData);

                // Hidden editor and checkbox keep the stored unread values available
                Composite colorFieldComp = new Composite(colorComp, SWT.NONE);
                GridData colorFieldData = new GridData();
                colorFieldData.widthHint = 0;
                colorFieldData.heightHint = 0;
                colorFieldComp.setLayoutData(colorFieldData);
                unreadCFE = new ColorFieldEditor("pref.unread.mail.color", COLOR_LABEL, colorFieldComp);
                unreadBold = new Button(colorFieldComp, SWT.CHECK);
            }
            else
            {
                unreadCFE = new ColorFieldEditor("pref.unread.mail.color", COLOR_LABEL, colorComp);
                renderColorEditor(unreadCFE, colorComp, NotesWcLogger
                        .getResourceString("str.notes.preference.font.unreadcolortooltip"), "mailUnreadColor");
            }
        }
        if (!read && disableUnreadMailIndication)
        {
        }
        else
            createFontPanel(read, mailComp);
    }

    private void renderColorEditor(ColorFieldEditor cEditor, Composite parent, String tooltip, final String colorLabel)
    {
        Label editorLabel = cEditor.getLabelControl(parent);
        editorLabel.moveAbove(cEditor.getColorSelector().getButton());
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        gd.widthHint = 80;
        cEditor.getColorSelector().getButton().setLayoutData(gd);
        if (tooltip != null)
            cEditor.getColorSelector().getButton().setToolTipText(tooltip);
        cEditor.getColorSelector().getButton().getAccessible().addAccessibleListener(new AccessibleAdapter()
        {
            @Override
            public void getName(AccessibleEvent e)
            {
                e.result = colorLabel;
            }

        });
    }

    private void renderButton(boolean read, Composite parent, Button bt, String text, String tooltip)
    {
        if (bt != null && text != null && !("".equals(text)))
        {
            GridData btData = new GridData(SWT.FILL, SWT.BEGINNING, false,
                    false);
            btData.horizontalIndent = 15;
            if (read)
                btData.verticalIndent = 8;
            else
                btData.verticalIndent = 3;
            bt.setLayoutData(btData);
            bt.setText(text);
            if (tooltip != null)
                bt.setToolTipText(tooltip);
        }
        else
        {
            throw new IllegalArgumentException("Can't create a button without a given name");
        }
    }

    /**
     * This method creates the font style of the unread and read email.
     * 
     * @param parent
     *            The parent composite
     */
    private void createFontPanel(boolean read, Composite parent)
    {
        if (read)
        {
            readBold = new Button(parent, SWT.CHECK);
            renderButton(read, parent, readBold, NotesWcLogger.getResourceString("str.notes.preference.font.bold"),
                    NotesWcLogger.getResourceString("str.notes.preference.font.readboldtooltip"));
        }
        else
        {
            unreadBold = new Button(parent, SWT.CHECK);
            renderButton(read, parent, unreadBold, NotesWcLogger.getResourceString("str.notes.preference.font.bold"),
                    NotesWcLogger.getResourceString("str.notes.preference.font.unreadboldtooltip"));
            if (disableUnreadMailIndication)
            {
                unreadBold.setEnabled(false);
            }
        }
    }

    /**
     * Populate fontCombo
     */
    private void populatedFont()
    {
        if (null == fontCombo || fontCombo.isDisposed())
          return;

        for (int i = 0; i < fonts.length; i++)
        {
            fontCombo.add(fonts[i]);
        }
    }

    /**
     * This method reads the font size from the preference string and assign
     * this value to the font combo.
     */
    private void initFontSize()
    {
        int fontsize = theStore.getInt("pref.font.size");
        if (fontsize > 0 && fontCombo != null && !fontCombo.isDisposed())
        {
            fontCombo.setText(String.valueOf(fontsize));
        }
    }

    /**
     * This method reads the font family from the preference string and assign
     * this value to the font family combo.
     */
    private void initFontFamily()
    {
        String ffvalue = theStore.getString("pref.font.family");

        if (ffvalue == null || "".equals(ffvalue))
        {
            applyDefaultFontFamily();
        }
        else
        {
            if (fontFamily != null && !fontFamily.isDisposed())
            {
                fontFamily.setText(ffvalue);
            }
        }
    }

    /**
     * This method initializes the font colors of the unread and read emails
     * from the preference file.
     */
    private void initFontColors()
    {
        String readColor = theStore.getString("pref.read.mail.color");
        applyFontColors(readCFE, readColor);

        String unreadColor = theStore.getString("pref.unread.mail.color");
        if (hasOldUnreadMailIndication)
        {
            if (getUnreadMailIndicationPref() == 0)
            {
                unreadColor = "000,000,000";
            }
            else
            {
                unreadColor = "255,000,000";
            }
        }
        applyFontColors(unreadCFE, unreadColor);
    }

    public void fontsizeChanged(int fontsizeIndex)
    {
        int fontsize = FontsAndColorsHelper.getFontSize(fontsizeIndex);

        if (fontsize > 0 && fontCombo != null && !fontCombo.isDisposed())
        {
            fontCombo.setText(String.valueOf(fontsize));
        }
    }

    /*
     * Initialize the font styles of the unread and read email from the
     * preference string
     */
    private void initializeFontStyles(boolean defaultValue)
    {
        String unreadfontstyles = "";
        String readfontstyles = "";

        if (defaultValue)
        {
            if (!disableUnreadMailIndication)
                unreadfontstyles = theStore.getDefaultString("pref.unread.mail.font");
            readfontstyles = theStore.getDefaultString("pref.read.mail.font");
        }
        else
        {
            if (hasOldUnreadMailIndication)
            {
                if (getUnreadMailIndicationPref() == 0)
                    unreadfontstyles = "bold";
            }
            else
            {
                unreadfontstyles = theStore.getString("pref.unread.mail.font");
            }

            readfontstyles = theStore.getString("pref.read.mail.font");
        }

        // Based on the font style, the corresponding checkbox is checked
        if (unreadfontstyles != null && !("".equals(unreadfontstyles)))
        {
            if (unreadfontstyles.contains("bold"))
            {
                unreadBold.setSelection(true);
            }
        }

        if (readfontstyles != null && !("".equals(readfontstyles)))
        {
            if (readfontstyles.contains("bold"))
            {
                readBold.setSelection(true);
            }
        }
    }

    /**
     * Apply default font styles, font color, and font family
     */
    private void applyDefaultFontStyles()
    {
        // Clear all styles buttons in the UI
        clearButtonValue(readBold);
        if (!disableUnreadMailIndication)
            clearButtonValue(unreadBold);

        // Apply styles based on the defaults from the preference store. Styles
        // are represented by a custom format
        initializeFontStyles(true);

        // Get the default font colors and apply them
        String readDefaultColor = theStore.getDefaultString("pref.read.mail.color");
        applyFontColors(readCFE, readDefaultColor);
        if (!disableUnreadMailIndication)
        {
            String unreadDefaultColor = theStore.getDefaultString("pref.unread.mail.color");
            applyFontColors(unreadCFE, unreadDefaultColor);
        }

        applyDefaultFontFamily();
    }

    private void applyDefaultFontFamily()
    {
        String defaultFontFamily = theStore.getDefaultString("pref.font.family");

        if (defaultFontFamily != null && !("".equals(defaultFontFamily)))
        {
            if (fontFamily != null && !fontFamily.isDisposed())
                fontFamily.setText(defaultFontFamily);
        }
    }

    private void clearButtonValue(Button bt)
    {
        if (bt != null && !bt.isDisposed())
        {
            bt.setSelection(false);
            bt.setEnabled(true);
        }
    }

    private void applyFontColors(ColorFieldEditor cEditor, String color)
    {
        // The color values are saved as a string in the following format:
        // red,green,blue. For example 204,0,0
        String[] rgbValue = color.split(",");
        if (rgbValue.length != 3)
            return;
        int red = Integer.parseInt(rgbValue[0]);
        int green = Integer.parseInt(rgbValue[1]);
        int blue = Integer.parseInt(rgbValue[2]);

        RGB rgb = new RGB(red, green, blue);
        cEditor.getColorSelector().setColorValue(rgb);
    }

    /**
     * This method constructs a string based on the selected font style for the
     * unread mails.
     * 
     * @return The string that represents the font style
     */
    private String getUnreadFontStyles()
    {
        StringBuffer unreadBuffer = new StringBuffer();

        if (unreadBold.getSelection())
        {
            unreadBuffer.append("bold");
        }
        else
        {
            unreadBuffer.append("normal");
        }

        return unreadBuffer.toString();
    }

    /**
     * This method constructs a string based on the selected font style for the
     * read mails.
     * 
     * @return The string that represents the font style
     */
    private String getReadFontStyles()
    {
        StringBuffer readBuffer = new StringBuffer();

        if (readBold.getSelection())
        {
            readBuffer.append("bold");
        }
        else
        {
            readBuffer.append("normal");
        }

        return readBuffer.toString();
    }

    /**
     * Returns the selected color for the unread mail.
     */
    private RGB getUnreadColor()
    {
        if (unreadCFE != null)
        {
            return unreadCFE.getColorSelector().getColorValue();
        }
        else
            return null;
    }

    /**
     * Returns the selected color for the read mail.
     */
    private RGB getReadColor()
    {
        if (readCFE != null)
        {
            return readCFE.getColorSelector().getColorValue();
        }
        else
            return null;
    }

    /**
     * This method returns the font size selected in the combo.
     */
    private int getFontSize()
    {
        if (fontCombo != null && !fontCombo.isDisposed())
        {
            String fontValue = fontCombo.getText();
            if (fontValue == null || fontValue.equals(""))
            {
                return 8;
            }
            else
            {
                return Integer.parseInt(fontValue);
            }    
        }
        else
        {
            return 8;
        }
    }

    /**
     * This method returns the Font Family.
     */
    private String getFontFamily()
    {
        String fontfamilyValue = null;
        if (fontFamily != null && !fontFamily.isDisposed())
            fontfamilyValue = fontFamily.getText();

        return fontfamilyValue;
    }

    /**
     * This method saves the font family to the preference store.
     */
    private void saveFontFamily()
    {
        theStore.setValue("pref.font.family", getFontFamily());
    }

    /**
     * This method saves the font style to the preference store.
     */
    private void saveFontStyles()
    {
        theStore.setValue("pref.unread.mail.font", getUnreadFontStyles());
        theStore.setValue("pref.read.mail.font", getReadFontStyles());
    }

    /**
     * This method saves the font size to the preference store.
     */
    private void saveFontSize()
    {
        theStore.setValue("pref.font.size", getFontSize());
    }

    /**
     * This method saves the font color to the preference store.
     */
    private void saveFontColors()
    {

        // The rgb color values are saved into the preference store as string
        // with the following format: red,green,blue, so they can be split
        // again when the font color is initialized
        RGB rgb = getReadColor();
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(rgb.red) + "," + rgb.green + "," + rgb.blue);
        theStore.setValue("pref.read.mail.color", sb.toString());

        rgb = getUnreadColor();
        sb = new StringBuffer();
        sb.append(String.valueOf(rgb.red) + "," + rgb.green + "," + rgb.blue);
        theStore.setValue("pref.unread.mail.color", sb.toString());
    }

    /**
     * This method returns whether the mail indication preferences is the
     * default value or not
     * 
     * @return if the preference values are set to the default value return
     *         true. Otherwise, return false.
     */
    private boolean isDefaultMailIndication()
    {
        boolean isFontFamilyDefault = false;
        String ffValue = theStore.getDefaultString("pref.font.family");
        isFontFamilyDefault = ffValue.equals(getFontFamily());
        if (!isFontFamilyDefault)
            return false;

        boolean isReadFSDefault = false;
        String curReadFSValue = theStore.getDefaultString("pref.read.mail.font");
        isReadFSDefault = curReadFSValue.equals(getReadFontStyles());
        if (!isReadFSDefault)
            return false;

        boolean isUnreadDefault = false;
        String curUnreadFSValue = theStore.getDefaultString("pref.unread.mail.font");
        isUnreadDefault = curUnreadFSValue.equals(getUnreadFontStyles());
        if (!isUnreadDefault)
            return false;

        // Check to see if the current color for the read mail is the as default
        String color = theStore.getDefaultString("pref.read.mail.color");
        boolean isReadDefaultColor = isFontColorEquals(color, true);
        if (!isReadDefaultColor)
            return false;

        // Check to see if the current color for the unread mail has been
        // changed
        color = theStore.getDefaultString("pref.unread.mail.color");
        boolean isUnreadColorChanged = isFontColorEquals(color, false);
        if (!isUnreadColorChanged)
            return false;

        return true;
    }

    /*
     * Checks to determine if the mail font size was changed
     */
    private boolean isMailFontChanged()
    {
        int fontsize = theStore.getInt("pref.font.size");
        if (fontsize != getFontSize())
        {
            return true;
        }

        return false;
    }

    /*
     * Detected if the unread mail indication preferences was changed
     */
    private boolean isUnreadMailIndicationChanged()
    {
        boolean isUnreadFS = true;

        // Check to see if the font style value for the unread mail has changed.
        // If it has changed we should set the notes.mail.user.styles property
        String curUnreadFSValue = theStore.getString("pref.unread.mail.font");
        isUnreadFS = curUnreadFSValue.equals(getUnreadFontStyles());
        if (!isUnreadFS)
            return true;

        // Check to see if the font color value for the unread mail has changed.
        // If it has changed we should set the notes.mail.user.styles property
        String color = theStore.getString("pref.unread.mail.color");
        boolean isUnreadColorChanged = isFontColorEquals(color, false);
        if (!isUnreadColorChanged)
            return true;

        return false;
    }

    /*
     * Detected if the read mail indication was changed
     */
    private boolean isReadMailIndicationChanged()
    {
        boolean isReadFS = true;

        // Check to see if the font style value for the read mail has changed.
        // If it has changed we should set the notes.mail.user.styles property
        String curReadFSValue = theStore.getString("pref.read.mail.font");
        isReadFS = curReadFSValue.equals(getReadFontStyles());
        if (!isReadFS)
            return true;

        // Check to see if the font color value for the read mail has changed.
        // If it has changed we should set the notes.mail.user.styles property
        String color = theStore.getString("pref.read.mail.color");
        boolean isReadDefaultColor = isFontColorEquals(color, true);
        if (!isReadDefaultColor)
            return true;

        return false;
    }

    /*
     * Checks if the Font Family was changed
     */
    private boolean isFontFamilyChanged()
    {
        boolean isFontFC = true;
        String fontFamilyValue = theStore.getString("pref.font.family");
        isFontFC = !(fontFamilyValue.equals(getFontFamily()));
        return isFontFC;
    }

    /*
     * Returns true if the given rgb string matches the current read or unread
     * mail color
     */
    private boolean isFontColorEquals(String color, boolean isRead)
    {
        String[] rgbArray = color.split(",");
        if (rgbArray.length != 3)
            return false;
        int red = Integer.parseInt(rgbArray[0]);
        int green = Integer.parseInt(rgbArray[1]);
        int blue = Integer.parseInt(rgbArray[2]);

        RGB rgb = null;

        if (isRead)
        {
            rgb = getReadColor();
        }
        else
        {
            rgb = getUnreadColor();
        }

        if (rgb.red == red && rgb.green == green && rgb.blue == blue)
            return true;
        else
            return false;
    }

    /*
     * Update and save the mail indication preferences. If changes were made to
     * the UI or any of fontsize, font color, font family, and font style,
     * store the generated CSS in the MAIL_USER_STYLES preference.
     */
    private void updateReadUnreadIndications()
    {
        String integratedCssValue = null;

        boolean isdefaultMailConfig = isDefaultMailIndication();
        boolean isReadMailChanged = isReadMailIndicationChanged();
        boolean isUnreadMailChanged = isUnreadMailIndicationChanged();
        boolean isMailFontChanged = isMailFontChanged();
        boolean isFontFamilyChanged = isFontFamilyChanged();

        if (isHighContrast == false)
        {
            String readValue = null;
            String unreadValue = null;
            String readFontFamily = null;
            String unreadFontFamily = null;

            // If at least one of the settings is different than the default or the current mail 
            // indication preferences were changed, then call the FontsAndColorsHelper to create the CSS
            if (isReadMailChanged || !isdefaultMailConfig || isFontFamilyChanged || isMailFontChanged)
            {

                readValue = FontsAndColorsHelper.createReadUnreadCSS(true, getReadFontStyles(), getReadColor(),
                        getFontSize());

                readFontFamily = FontsAndColorsHelper.createReadUnreadFontFamily(true, getFontFamily());

            }
            if (isUnreadMailChanged || !isdefaultMailConfig || isFontFamilyChanged || isMailFontChanged)
            {

                unreadValue = FontsAndColorsHelper.createReadUnreadCSS(false, getUnreadFontStyles(), getUnreadColor(),
                        getFontSize());

                unreadFontFamily = FontsAndColorsHelper.createReadUnreadFontFamily(false, getFontFamily());
            }

            integratedCssValue = FontsAndColorsHelper.integrateCSS(readValue, unreadValue, readFontFamily,
                    unreadFontFamily);

        }// IF HIGHCONTRAST==FALSE
        // Save the new preference values for the mail indications
        saveFontSize();
        if (useCustomFontFamily)
            saveFontFamily();
        saveFontStyles();
        saveFontColors();

        cleanOldUnreadIndicatorPreference();
        
        if (integratedCssValue != null && !integratedCssValue.equals(""))
        {
        	 noteswcPrefs.put("MAIL_USER_STYLES", integratedCssValue);
        }
    }

    private void cleanOldUnreadIndicatorPreference()
    {
        if (!disableUnreadMailIndication && hasOldUnreadMailIndication)
        {
            theStore.setValue("UNREAD_MAIL_INDICATION", 2);
            if (NotesWcLogger.get().isLoggable(Level.FINEST))
                NotesWcLogger.get().log(Level.FINEST, "set unread indicator to other because preference changed");
        }
    }

    private boolean hasOldUnreadMailIndication()
    {
        String unreadIndicator = theStore.getString("UNREAD_MAIL_INDICATION");
        if (NotesWcLogger.get().isLoggable(Level.FINEST))
            NotesWcLogger.get().log(Level.FINEST, "init unread indicator:" + unreadIndicator);

        if (unreadIndicator == null || "".equals(unreadIndicator) || unreadIndicator.equals("2"))
        {
            if (NotesWcLogger.get().isLoggable(Level.FINEST))
                NotesWcLogger.get().log(Level.FINEST, "useOldUnreadMailIndication: false");
            return false;
        }

        if (NotesWcLogger.get().isLoggable(Level.FINEST))
            NotesWcLogger.get().log(Level.FINEST, "useOldUnreadMailIndication: true");

        return true;
    }

    @Override
    public void init(IWorkbench workbench)
    {
        super.init(workbench);

        disableUnreadMailIndication = isUnreadMailIndicationReadOnly();
        hasOldUnreadMailIndication = hasOldUnreadMailIndication();
    }

    /*
     * Invoked when the user presses Restore Defaults. In this method we only
     * redraw the font styles UI, font colors, and font family to their default
     * values.
     */
    @Override
    protected void performDefaults()
    {
        super.performDefaults();
        applyDefaultFontStyles();
    }

    /*
     * Detect if the user decided to hit the OK button.
     */
    @Override
    public boolean performOk()
    {
        updateReadUnreadIndications();

        return super.performOk();
    }
}
