/*
 * Maps fixed numeric icon codes, given as decimal strings, to icon names through one static table
 * filled when the class initializes. getIconName is a single map lookup, so callers must pass the
 * exact key text: "3" gives "Copy", while "03", " 3" or a code without an entry gives null.
 * Several names appear under more than one key, and a block of keys above 1000 names right-to-left
 * variants.
 */
package com.ibm.notes.images.internal;

import java.util.HashMap;
import java.util.Map;

public class IconLookup
{

    /**
     * Raw HashMap from String key to String name. Only the static block below writes to it and
     * getIconName only reads it, so after class initialization its content never changes through
     * this class.
     */
    final static Map icons;

    /**
     * Runs once, on first use of the class, before getIconName can read the map.
     */
    static
    {
        // Every key is put exactly once, so no later entry overwrites an earlier one, and the
        // order of the puts has no effect on lookup.
        icons = new HashMap();
        // Keys start at 3; codes 1 and 2 have no entry and look up as null.
        icons.put( "3", "Copy" );
        icons.put( "4", "Cut" );
        icons.put( "5", "Paste" );
        icons.put( "6", "Undo" );
        icons.put( "7", "Document_Properties" );
        icons.put( "8", "Indent_Paragraph" );
        icons.put( "9", "Indent_First_Line" );
        icons.put( "10", "Form_Properties" );
        icons.put( "11", "FieldProperties" );
        icons.put( "12", "Create_Field" );
        icons.put( "13", "ExitNotes" );
        icons.put( "14", "Insert_Shared_Field" );
        icons.put( "15", "Design_Synopsis" );
        icons.put( "16", "EditDocument" );
        icons.put( "17", "Design_Icon" );
        icons.put( "18", "CreateHotspotButton" );
        icons.put( "19", "Insert_Page_Break" );
        icons.put( "20", "AccessControlList" );
        icons.put( "21", "View_Properties" );
        icons.put( "22", "Column_Properties" );
        icons.put( "23", "Form_Formula" );
        icons.put( "24", "InsertColumn" );
        icons.put( "25", "Context_Help" );
        icons.put( "26", "Selection_Conditions" );
        icons.put( "27", "Delete" );
        icons.put( "28", "Create_Index" );
        icons.put( "29", "Index_Info" );
        icons.put( "30", "Find_Replace" );
        icons.put( "31", "Find_Next" );
        icons.put( "32", "Header_Footer" );
        icons.put( "33", "Create_Object" );
        icons.put( "34", "InsertTable" );
        icons.put( "35", "External_Links" );
        icons.put( "36", "CopyAsLink" );
        icons.put( "37", "Next_Highlight" );
        icons.put( "38", "PasteSpecial" );
        icons.put( "39", "Previous_Highlight" );
        icons.put( "40", "Update_Index" );
        icons.put( "41", "Select_All" );
        icons.put( "42", "Page_Setup" );
        icons.put( "43", "DeleteSpecial" );
        icons.put( "44", "Table_Properties" );
        icons.put( "45", "InsertSpecial" );
        icons.put( "46", "Workspace" );
        icons.put( "47", "Open_Database" );
        icons.put( "48", "Copy_Database" );
        // Names are not always identifiers: this one and a few others below contain spaces, and
        // callers receive them unchanged.
        icons.put( "49", "SmartIcons Next Set" );
        icons.put( "50", "Database_Properties" );
        icons.put( "51", "New_Database" );
        icons.put( "52", "Export" );
        icons.put( "53", "Import" );
        icons.put( "54", "Save" );
        icons.put( "55", "Address" );
        icons.put( "56", "ForwardasMail" );
        icons.put( "57", "ScanUnreadMail" );
        icons.put( "58", "NormalText" );
        icons.put( "59", "Send" );
        icons.put( "60", "Print_Setup" );
        icons.put( "61", "NewMemo" );
        icons.put( "62", "Mark_All_Read" );
        icons.put( "63", "Align_Center" );
        icons.put( "64", "Align_Justified" );
        icons.put( "65", "Align_Left" );
        icons.put( "66", "Mark_All_Unread" );
        icons.put( "67", "Align_Right" );
        icons.put( "68", "Bold" );
        icons.put( "69", "Enlarge_Text" );
        icons.put( "70", "Text_Properties" );
        icons.put( "71", "Italic" );
        icons.put( "72", "Paragraph" );
        icons.put( "73", "Underline" );
        icons.put( "74", "Check_Spelling" );
        icons.put( "75", "CallServer" );
        icons.put( "76", "Replicate" );
        icons.put( "77", "HangUp" );
        icons.put( "78", "Mark_Read" );
        icons.put( "79", "Mark_Unread" );
        icons.put( "80", "ScanUnread" );
        icons.put( "81", "Scan_Preferred" );
        icons.put( "82", "EditCurrentLocation" );
        icons.put( "83", "Mail_Preferences" );
        icons.put( "84", "Ports" );
        icons.put( "85", "Collapse" );
        icons.put( "86", "Expand" );
        icons.put( "87", "SmartIcons Floating" );
        icons.put( "88", "Toolbar_Prefs" );
        icons.put( "89", "Reduce_Text" );
        icons.put( "90", "New_Replica" );
        icons.put( "91", "CollapseAll" );
        icons.put( "92", "ExpandAll" );
        // Refresh is stored again under key 170, so codes 93 and 170 resolve to the same name.
        icons.put( "93", "Refresh" );
        icons.put( "94", "Show_Server_Names" );
        icons.put( "95", "CreateHotspotTextPopup" );
        icons.put( "96", "Show_Page_Breaks" );
        icons.put( "97", "Help_Topics" );
        icons.put( "98", "Ruler" );
        icons.put( "99", "ShowUnread" );
        icons.put( "100", "Cascade" );
        icons.put( "101", "SendtoFront" );
        icons.put( "102", "SendtoBack" );
        icons.put( "103", "Tile" );
        // Key 104 returns the name smarticon_placeholder like any other entry; nothing here treats
        // it specially.
        icons.put( "104", "smarticon_placeholder" );
        icons.put( "105", "Next" );
        icons.put( "106", "Previous" );
        icons.put( "107", "Next_Selected" );
        icons.put( "108", "Previous_Selected" );
        icons.put( "109", "NextMain" );
        icons.put( "110", "PreviousMain" );
        icons.put( "111", "NextUnread" );
        icons.put( "112", "PreviousUnread" );
        icons.put( "113", "OpenMail" );
        icons.put( "114", "Categorize" );
        icons.put( "115", "Print" );
        icons.put( "116", "CreateHotspotPolygon" );
        icons.put( "117", "Attach" );
        icons.put( "118", "Server_Administration" );
        icons.put( "119", "ReplicationSettings" );
        icons.put( "120", "PublishDatabase" );
        icons.put( "121", "SwitchUserID" );
        icons.put( "122", "LockID" );
        // Search is stored under 123 and again under 166, so both codes yield the same name, and a
        // reverse lookup from name to key is ambiguous.
        icons.put( "123", "Search" );
        icons.put( "124", "Preview_Pane" );
        icons.put( "125", "NavigatorProperties" );
        icons.put( "126", "Spacing" );
        icons.put( "127", "Outdent" );
        icons.put( "128", "Bullets" );
        icons.put( "129", "Numbers" );
        icons.put( "130", "Style" );
        icons.put( "131", "PermPen" );
        icons.put( "132", "GoUptoParentView" );
        icons.put( "133", "PreviewParent" );
        icons.put( "134", "PreviewDocumentLink" );
        icons.put( "135", "Insert_Subform" );
        icons.put( "136", "Create_Layout_Region" );
        icons.put( "137", "CreateHotspotpectangle" );
        icons.put( "138", "CreateRectangle" );
        icons.put( "139", "CreateRoundedRectangle" );
        icons.put( "140", "Create_Polygon" );
        icons.put( "141", "Create_Polyline" );
        icons.put( "142", "CreateEllipse" );
        icons.put( "143", "CreateTextbox" );
        icons.put( "144", "Properties" );
        icons.put( "145", "Paragraph_Properties" );
        icons.put( "146", "DesignPane" );
        icons.put( "147", "ActionPane" );
        icons.put( "148", "Create_Agent" );
        icons.put( "149", "Create_Form" );
        icons.put( "150", "Create_Folder" );
        icons.put( "151", "CreateView" );
        icons.put( "152", "Create_Navigator" );
        icons.put( "153", "Create_Graphic_Button" );
        icons.put( "154", "Create_Subform" );
        icons.put( "155", "Create_Shared_Field" );
        icons.put( "156", "InsertRow" );
        icons.put( "157", "Delete_Row" );
        icons.put( "158", "CreateHotspotCircle" );
        icons.put( "159", "Set_LTR" );
        icons.put( "160", "Set_RTL" );
        // From here several names, such as Menu Button and More Buttons, contain spaces like the
        // SmartIcons entries above.
        icons.put( "161", "Separator" );
        icons.put( "162", "Gripper" );
        icons.put( "163", "Menu Button" );
        icons.put( "164", "More Buttons" );
        icons.put( "165", "New" );
        icons.put( "166", "Search" );
        icons.put( "167", "Go_Forward" );
        icons.put( "168", "Go_Back" );
        icons.put( "169", "Stop" );
        icons.put( "170", "Refresh" );
        icons.put( "171", "Internet_Explorer_Preview" );
        icons.put( "172", "Netscape 3 Preview" );
        icons.put( "173", "Netscape 4 Preview" );
        // Key 174 is skipped, so getIconName("174") returns null while 173 and 175 resolve.
        icons.put( "175", "Other_Preview" );
        icons.put( "176", "DisplayInfobox" );
        icons.put( "177", "NotesBrowserPreview" );
        icons.put( "178", "NotesPreview" );
        icons.put( "179", "CopyViewasTable" );
        icons.put( "180", "CustomizeView" );
        icons.put( "181", "GotoView" );
        icons.put( "182", "CreateLayer" );
        icons.put( "183", "User_Security" );
        icons.put( "184", "Netscape 6 Preview" );
        icons.put( "185", "InsertColumninView" );
        icons.put( "186", "DeleteColumninView" );
        icons.put( "187", "Append_Column_in_View" );
        // InsertColumn already sits under key 24, so codes 24 and 188 give one name, whereas 185
        // and 186 give distinct view-column names.
        icons.put( "188", "InsertColumn" );
        icons.put( "189", "DeleteColumn" );
        icons.put( "190", "Append_Column_in_Table" );
        icons.put( "191", "Chat" );
        // Several meeting entries carry spaces in their names while 193 uses none; callers get
        // each name exactly as stored.
        icons.put( "192", "Start Instant Audio Meeting" );
        icons.put( "193", "StartInstantChatMeeting" );
        icons.put( "194", "AddtoInstantContactLink" );
        icons.put( "195", "ShowHide_Instant_Contacts" );
        icons.put( "196", "Close_All_Tabs" );
        icons.put( "197", "debuglscript" );
        // Key 198 is absent, so its lookup returns null.
        icons.put( "199", "Start Instant Video Meeting" );
        icons.put( "200", "Start Instant Shared Meeting" );
        icons.put( "201", "Start Instant Collaboration Meeting" );
        icons.put( "202", "Instant_Spell_Check" );
        icons.put( "203", "Text_Color" );
        icons.put( "204", "Create_Link" );
        icons.put( "205", "Highlight_Yellow" );
        icons.put( "206", "Highlight_Pink" );
        // 207 is the highest key below the right-to-left block, so every code from 208 to 1007
        // looks up as null.
        icons.put( "207", "Highlight_Blue" );

        // Icons for rtl languages

        icons.put( "1009", "Indent_First_Line_Rtl" );
        // Each right-to-left key is 1000 plus the key of the name it extends with _Rtl: 1008 and 8
        // give Indent_Paragraph_Rtl and Indent_Paragraph, and 1127 and 127 give Outdent_Rtl and
        // Outdent. getIconName does no such arithmetic, so a caller wanting the variant must pass
        // the larger code itself.
        icons.put( "1008", "Indent_Paragraph_Rtl" );
        icons.put( "1127", "Outdent_Rtl" );
        icons.put( "1128", "Bullets_Rtl" );
        icons.put( "1129", "Numbers_Rtl" );
    }

    /**
     * Returns the name stored for the exact key string, or null for a key with no entry. HashMap
     * accepts a null key, so null input returns null rather than throwing.
     */
    public static String getIconName( String icon )
    {
        // The cast cannot fail because the static block stores only String values.
        return (String) icons.get( icon );
    }
}
