/*
 * Renders the body rows of a file download table. encodeChildren positions the component on each
 * row from getFirst onward, for at most getRows rows and only while isRowAvailable. Each row
 * becomes a tr with cycled row classes, and each rendered column becomes a td. In read-only mode
 * the delete column is dropped and the cells get tighter padding. The file type column also gets
 * an img whose path comes from getFileIconUrl. That method looks up the lowercase extension in
 * FILE_ICONS_MAP and falls back to a generic file icon. The row index is reset to -1 once all rows
 * are written.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.UIColumnEx;
import com.ibm.xsp.component.xp.XspFileDownload;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Inherits the table machinery and replaces only the body-row rendering shown here.
 */
public class FileDownloadRenderer extends DataTableRendererEx {
    private static final String BMP_FILE_EXT    = ".bmp";  //$NON-NLS-1$
    private static final String GIF_FILE_EXT    = ".gif";  //$NON-NLS-1$
    private static final String JPG_FILE_EXT    = ".jpg";  //$NON-NLS-1$
    private static final String JPEG_FILE_EXT   = ".jpeg";  //$NON-NLS-1$
    private static final String PNG_FILE_EXT    = ".png";  //$NON-NLS-1$
    private static final String DOC_FILE_EXT    = ".doc";  //$NON-NLS-1$
    private static final String PPT_FILE_EXT    = ".ppt";  //$NON-NLS-1$
    private static final String PDF_FILE_EXT    = ".pdf";  //$NON-NLS-1$
    
    /**
     * The five image extensions all share one icon path.
     */
    private static final String BMP_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconImage.gif";  //$NON-NLS-1$
    private static final String GIF_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconImage.gif";  //$NON-NLS-1$
    private static final String JPG_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconImage.gif";  //$NON-NLS-1$
    private static final String JPEG_FILE_ICON  = "/.ibmxspres/global/theme/common/images/iconImage.gif";  //$NON-NLS-1$
    private static final String PNG_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconImage.gif";  //$NON-NLS-1$
    
    private static final String DOC_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconWord.gif";  //$NON-NLS-1$
    private static final String PPT_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconPPT.gif";  //$NON-NLS-1$
    private static final String PDF_FILE_ICON   = "/.ibmxspres/global/theme/common/images/iconPDF.gif";  //$NON-NLS-1$
    
    /**
     * Invoked to render the children. This method overrides the default behavior because we dont
     * want to use UiData.getRowCount when iterating over the rows but a rowIndex value defined
     * by the user.
     */
    @Override
    public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
        if(context==null||component==null) {
            throw new NullPointerException();
        }
        // check have required component
        XspFileDownload fileDownload = (component instanceof XspFileDownload) ? 
        		(XspFileDownload) component : null;
        // Any component that is not an XspFileDownload is rejected with a NullPointerException.
        if(fileDownload==null) {
            throw new NullPointerException();
        }
        if(!fileDownload.isRendered()) {
            return;
        }
        
        boolean readonly = fileDownload.isReadOnlyMode(context);

        ResponseWriter w = context.getResponseWriter();
        
        // put rows in a tbody element
        w.startElement("tbody", component);
        w.writeText("\n", null); //$NON-NLS-1$
        boolean hasNextRow = true;
        int first = fileDownload.getFirst();
        // end is exclusive: first 2 and rows 3 render rows 2, 3 and 4. With rows 0, end equals
        // first, so the first row is still written once, because the loop body runs before the
        // bound check.
        int end = first+fileDownload.getRows();
        fileDownload.setRowIndex(first);
        hasNextRow = fileDownload.isRowAvailable();
        int rowClassIndex = 0;
        int columnClassIndex = 0; 
        List listColumns = getColumnList(context, fileDownload);
        String columnClassesStr = (String)component.getAttributes().get("columnClasses"); //$NON-NLS-1$
        String[] columnClasses = null;
        if (columnClassesStr!=null) {
        	columnClasses = StringUtil.splitString(columnClassesStr,',');
        }                                                                                   
        String rowClassesStr = (String)component.getAttributes().get("rowClasses"); //$NON-NLS-1$
        String[] rowClasses = null;
        if (rowClassesStr!=null) {
        	rowClasses = StringUtil.splitString(rowClassesStr,',');
        }
        while (hasNextRow) {
        	startRow(w, context, fileDownload);
        	w.writeAttribute("role", "row", null);
            String rowClass = null;
            // Row classes cycle: with "odd,even" the rows get odd, even, odd and so on as the
            // index wraps to 0. The non-null check on the string also guards the array.
            if(rowClassesStr!=null && rowClasses.length>0) {
               rowClass = rowClasses[rowClassIndex++];
               if (rowClassIndex>=rowClasses.length) {
                  rowClassIndex = 0;
               }
            }
            if(StringUtil.isNotEmpty(rowClass)) {
            	w.writeAttribute("class", rowClass, null);
            }

            encodeRowAttrs(context, w, fileDownload);
            
            for (int i=0; i<listColumns.size(); i++) {
                UIColumnEx uiColumn = (UIColumnEx) listColumns.get(i);
                if (uiColumn.isRendered()) {
                	if(readonly) {
                		// The skipped delete column does not advance columnClassIndex, so column
                		// classes shift onto the following cells.
                		if(uiColumn.equals(fileDownload.getFileDeleteColumn())) {
                			continue;
                		}
                	}
                	if(readonly) {
                		// setStyle writes into the column's attribute map, so the padding stays on
                		// the column component for later rows and later renders.
                		setStyle(uiColumn,"padding:0px");
                	}else {
                		setStyle(uiColumn,"padding:4px 4px 2px 2px");
                	}
                    w.startElement("td", uiColumn);
                    w.writeAttribute("role", "gridcell", null);
                    // columnClassIndex counts only emitted cells and is reset to 0 after each row.
                    encodeColumnAttributes(w, uiColumn, columnClasses, columnClassIndex++);
                    
                    // if this is "fileType" column -- add image with file type icon
                    if (uiColumn!=null && uiColumn.equals(fileDownload.getFileTypeColumn())) {
                        // getFileId is treated as a file name for the extension lookup, and the
                        // path is passed through encodeResourceURL before use.
                        String fileIconUrl = getFileIconUrl(fileDownload.getFileId());
                        String fileIconEncodedUrl = context.getExternalContext().encodeResourceURL(fileIconUrl);
                        if (fileIconEncodedUrl!=null) {
                            w.startElement("img", uiColumn);
                            w.writeAttribute("src",fileIconEncodedUrl,null); //$NON-NLS-1$
                            // The empty alt marks the icon as decorative.
                            w.writeAttribute("alt","",null);  //$NON-NLS-1$ //$NON-NLS-2$
                            w.endElement("img");
                        }
                    }
                    FacesUtil.renderChildren(context, uiColumn);
                    w.endElement("td");
                    w.writeText("\n", null); //$NON-NLS-1$
                }
            }
            endRow(w, context, fileDownload);
            columnClassIndex = 0;
            // Advancing stops at end even if the model has more rows available.
            if (first+1<end) {
               ++first;
               fileDownload.setRowIndex(first);
               hasNextRow = fileDownload.isRowAvailable();
            } else {
               hasNextRow = false;
            }
        }
        // end tbody element
        w.endElement("tbody");
        w.writeText("\n", null); //$NON-NLS-1$
        
        // Index -1 takes the component off any row after rendering.
        fileDownload.setRowIndex(-1);

    }    
    private void setStyle(UIColumnEx uiColumn, String style){
        Map attributes = TypedUtil.getAttributes(uiColumn);
        attributes.put("style", style);
    }

    
    /**
     * The extension is taken from the last dot onward, including the dot, and lowercased before
     * lookup. "Report.PDF" gives ".pdf" and the PDF icon; "notes.zip" gives ".zip", which is not
     * in the map. ".bmp" has its dot at index 0, so no lookup happens. Both of these cases, like
     * null or "", end with the generic iconFile.gif.
     */
    protected static String getFileIconUrl(String fileName) {
        String fileIconUrl = null;
        String ext = null;
        
        if (fileName==null || fileName.equals("")) { //$NON-NLS-1$
            // do nothing
        } else {
            int extIndex = fileName.lastIndexOf("."); //$NON-NLS-1$
            if(extIndex>0 && extIndex<fileName.length()) {
            	ext = fileName.substring(extIndex,fileName.length());
            	if(StringUtil.isNotEmpty(ext)){
            		fileIconUrl = FILE_ICONS_MAP.get(ext.toLowerCase());
            	}
            }
            
        }
        
        if (fileIconUrl==null || fileIconUrl.equals("")) { //$NON-NLS-1$
            fileIconUrl = "/.ibmxspres/global/theme/common/images/iconFile.gif";  //$NON-NLS-1$
        }
        
        return fileIconUrl;
    }
    
    
    /**
     * Keys are lowercase extensions with a leading dot, matching the lowercased lookup in
     * getFileIconUrl; the map is filled by the static block below.
     */
    private static final Map<String,String> FILE_ICONS_MAP = new HashMap<String, String>();
    static {
    	
        FILE_ICONS_MAP.put(BMP_FILE_EXT,  BMP_FILE_ICON);
        FILE_ICONS_MAP.put(GIF_FILE_EXT,  GIF_FILE_ICON);
        FILE_ICONS_MAP.put(JPG_FILE_EXT,  JPG_FILE_ICON);
        FILE_ICONS_MAP.put(JPEG_FILE_EXT, JPEG_FILE_ICON);
        FILE_ICONS_MAP.put(PNG_FILE_EXT,  PNG_FILE_ICON);
        
        FILE_ICONS_MAP.put(DOC_FILE_EXT,  DOC_FILE_ICON);
        FILE_ICONS_MAP.put(PPT_FILE_EXT,  PPT_FILE_ICON);
        FILE_ICONS_MAP.put(PDF_FILE_EXT,  PDF_FILE_ICON);
    }

}
