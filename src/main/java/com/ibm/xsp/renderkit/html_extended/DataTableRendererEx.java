/*
 * Renders a UIDataEx component as an HTML table and decodes the row expand and collapse clicks
 * that the table itself produces. encodeBegin works out the column list, the categorized columns
 * that are not rendered, and a bit mask of which caption, header and footer parts exist, and
 * stores them as encode parameters on the component. It then opens the main table and writes the
 * caption and headers. encodeChildren writes one tbody row per model row, taking a category-aware
 * path for a TabularDataModel. encodeEnd writes the footers, closes the table, renders the event
 * handler children, drops the stored lists and sets focus after a toggle. When forceFixedWidths is
 * "true", each header and footer part is written as its own table around the main table, with a
 * fixed table layout.
 */
package com.ibm.xsp.renderkit.html_extended;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesRowAttrsComponent;
import com.ibm.xsp.component.UIColumnEx;
import com.ibm.xsp.component.UIDataEx;
import com.ibm.xsp.component.UIEventHandler;
import com.ibm.xsp.component.UIViewColumn;
import com.ibm.xsp.component.internal.UIViewColumnCheckbox;
import com.ibm.xsp.component.internal.UIViewColumnImage;
import com.ibm.xsp.component.internal.UIViewColumnLink;
import com.ibm.xsp.component.xp.XspColumn;
import com.ibm.xsp.component.xp.XspDataTableEx;
import com.ibm.xsp.component.xp.XspEventHandler;
import com.ibm.xsp.component.xp.XspViewColumn;
import com.ibm.xsp.component.xp.XspViewPanel;
import com.ibm.xsp.context.FacesContextEx;
import com.ibm.xsp.event.ToggleRowEvent;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.TabularDataModel;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.renderkit.html_basic.DataExAjaxRenderer;
import com.ibm.xsp.renderkit.html_basic.HtmlRendererUtil;
import com.ibm.xsp.util.AjaxUtilEx;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.HtmlUtil;
import com.ibm.xsp.util.JSUtil;
import com.ibm.xsp.util.JavaScriptUtil;
import com.ibm.xsp.util.ResourceUtil;
import com.ibm.xsp.util.TypedUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;
import javax.faces.render.Renderer;

/**
 * Instance fields hold only constants, so the state that encodeBegin, encodeChildren and encodeEnd
 * share for one component is kept in HtmlUtil encode parameters ("columns",
 * "hiddenCategoryColumns", "ntables") keyed by that component.
 */
public class DataTableRendererEx extends Renderer implements DataExAjaxRenderer{
	
	public static final String RENDERER_TYPE = "com.ibm.xsp.TableEx";
	/**
	 * Toggle control ids are the column client id, a delimiter and the model row position. An
	 * expanded row gets SHRINK_DELIMITER and a collapsed row gets EXPAND_DELIMITER, so the id
	 * names the action a click performs. All three delimiters are nine characters long, and
	 * createToggleEvent depends on that.
	 */
	private final String EXPAND_DELIMITER = "__expand:";
	private final String SHRINK_DELIMITER = "__shrink:";
    /**
     * Used only for the ids of the leaf-row spacer, which are built from the component id rather
     * than the client id.
     */
    private final String SPACER_DELIMITER = "__spacer:";
	
	/**
	 * Bits of the table mask built by computeTableBitwiseFlags. For example, a table with a header
	 * facet and at least one column header facet gets 0x02 | 0x04 = 6.
	 */
	private static final int RENDER_CAPTION       = 0x01;
	private static final int RENDER_HEADERFACET   = 0x02;
	private static final int RENDER_HEADERCELL    = 0x04;
	private static final int RENDER_FOOTERCELL    = 0x08;
	private static final int RENDER_FOOTERFACET   = 0x10;

	public DataTableRendererEx() {
	}

	@SuppressWarnings("unchecked")
    @Override
	public void encodeEnd( FacesContext context, UIComponent component ) throws IOException {
		if( context==null || component==null ) {
			throw new NullPointerException();
		}
		if (!component.isRendered()) {
			return;
		}
		// If encodeBegin did not run for this component, the flags fall back to 0 and no footer
		// markup is written.
		Integer ntables = (Integer)HtmlUtil.readEncodeParameter(context, component, "ntables");
		int tableFlags = ( ntables != null ) ? ntables.intValue() : 0;

		ResponseWriter w = context.getResponseWriter();
		
        Map<String,Object> attrs = TypedUtil.getAttributes(component);
		String title = (String)attrs.get("title");
		String styleClass = (String)attrs.get("styleClass");
		String dir = (String)attrs.get("dir");
		String lang = (String)attrs.get("lang");
		String role = (String)attrs.get("role");
		String border = null;
		// The border may be a String or an Integer. A value of any other type leaves border null,
		// so no border attribute is written.
		Object val = attrs.get("border");
           if (val != null) {
                if (val instanceof String) {
                    border = (String)val;
                }
                if (val instanceof Integer) {
                    border = val.toString();
                }
            }
        String cellpadding = (String)attrs.get("cellpadding");
        String cellspacing = (String)attrs.get("cellspacing");
        String bgcolor = (String)attrs.get("bgcolor");
        String frame = (String)attrs.get("frame");
        String rules = (String)attrs.get("rules");
        String summary = (String)attrs.get("summary");

        String tableWidth = (String)attrs.get("width");
		String tableStyle = (String)attrs.get("style");
		String onclick = (String)attrs.get("onclick");
		String ondblclick = (String)attrs.get("ondblclick");
		String onkeydown = (String)attrs.get("onkeydown");
		String onkeypress = (String)attrs.get("onkeypress");
		String onkeyup = (String)attrs.get("onkeyup");
		String onmousedown = (String)attrs.get("onmousedown");
		String onmousemove = (String)attrs.get("onmousemove");
		String onmouseout = (String)attrs.get("onmouseout");
		String onmouseover = (String)attrs.get("onmouseover");
		String onmouseup = (String)attrs.get("onmouseup");
		String fixedWidthsFlag = (String)attrs.get("forceFixedWidths");
		boolean aa = false;
		// The flag is trimmed and compared case-insensitively, so " TRUE " switches fixed widths
		// on.
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.trim().equalsIgnoreCase( "true" );

		int isFixed = 0;
		if(aa)isFixed = 1;
		
		//with forced fixed widths the tables take the full width and use a fixed layout
		if(isFixed != 0){
			// These defaults must match the ones applied in encodeBegin, so that the split footer
			// tables line up with the main table's columns.
			if(tableWidth == null){
				tableWidth = "100%";
			}
			
			if(tableStyle == null) {
				tableStyle = "table-layout: fixed;";
			}else{
				// The layout declaration is appended with no separator. For example, "color:red;"
				// becomes "color:red;table-layout: fixed;".
				tableStyle += "table-layout: fixed;";
			}
			
		}
		
        boolean hasFooterColumn = ( ( tableFlags & RENDER_FOOTERCELL ) != 0 );
        boolean hasFooterFacet = ( ( tableFlags & RENDER_FOOTERFACET ) != 0 );

		//without fixed widths the footers go inside the main table
		if(isFixed == 0){
			
			// Order matters here. Without fixed widths, doFooterCells opens the tfoot and leaves
			// it open when a footer facet follows, and doFooterFacet then adds its row and closes
			// the shared tfoot.
			if ( hasFooterColumn ) {
				doFooterCells( context, component, tableFlags );				
			}
			
			if ( hasFooterFacet ) {
				doFooterFacet( context, component, tableFlags );				
			}
		}
		// Closes the main table that encodeBegin opened. In fixed-width mode the footer tables
		// below become siblings that follow it.
		w.endElement( "table" );
		JSUtil.writeTextln(w);
		
		//with fixed widths the footer cells and the footer facet each get their own table
		if(isFixed != 0){
			//Do the footerCells first;
			if(hasFooterColumn){
				// The split footer-cell table takes the main client id plus "foot1", and the
				// footer facet table takes "foot2", so each of the tables written for one
				// component has its own id.
				w.startElement("table", component);
				String clientID = component.getClientId(context);
				w.writeAttribute("id", clientID+"foot1", null);
				
				// The four border widths are zeroed so that the footer table joins the main table
				// without a doubled border. The main table's own style, including table-layout
				// fixed, is appended after them.
				String outerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; ";
				outerTableStyle += tableStyle;
				// When a footer facet table follows, the same zero-border prefix is put in front
				// again. The repeated declarations leave the result unchanged.
				if ( hasFooterFacet ) {
					outerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; " + outerTableStyle;
				}
			
				if ( outerTableStyle != null ) {
					w.writeAttribute( "style", outerTableStyle, "style" );
				}
				if ( title != null ) {
					w.writeAttribute( "title", title, "title" );
				}
				if ( styleClass != null ) {
					w.writeAttribute( "class", styleClass, null );
				}
				
				if ( dir != null ) {
					w.writeAttribute( "dir", dir, "dir" );
				}
				if ( lang != null ) {
					w.writeAttribute( "lang", lang, "lang" );
				}
				// The split tables are layout containers, so they default to role presentation.
				// Only the main table is marked as a grid.
				if ( role != null ) {
					w.writeAttribute( "role", role, "role" );
				}else{
					w.writeAttribute( "role", "presentation", null );
				}
				if ( tableWidth != null ) {
					w.writeAttribute( "width", tableWidth, "width" );
				}
				if ( border != null ) {
					w.writeAttribute( "border", border, "border" );
				}
				if ( cellpadding != null ) {
					w.writeAttribute( "cellpadding", cellpadding, "cellpadding" );
				}
				if ( cellspacing != null ) {
					w.writeAttribute( "cellspacing", cellspacing, "cellspacing" );
				}
				if ( bgcolor != null ) {
					w.writeAttribute( "bgcolor", bgcolor, "bgcolor" );
				}
				if ( frame != null ) {
					w.writeAttribute( "frame", frame, "frame" );
				}
				if ( rules != null ) {
					w.writeAttribute( "rules", rules, "rules" );
				}
				if ( summary != null ) {
					w.writeAttribute( "summary", summary, "summary" );
				}
				
				if ( onclick != null ) {
					w.writeAttribute( "onclick", onclick, "onclick" );
				}
				if ( ondblclick != null ) {
					w.writeAttribute( "ondblclick", ondblclick, "ondblclick" );
				}
				if ( onkeydown != null ) {
					w.writeAttribute( "onkeydown", onkeydown, "onkeydown" );
				}
				if ( onkeypress != null ) {
					w.writeAttribute( "onkeypress", onkeypress, "onkeypress" );
				}
				if ( onkeyup != null ) {
					w.writeAttribute( "onkeyup", onkeyup, "onkeyup" );
				}
				if ( onmousedown != null ) {
					w.writeAttribute( "onmousedown", onmousedown, "onmousedown" );
				}
				if ( onmousemove != null ) {
					w.writeAttribute( "onmousemove", onmousemove, "onmousemove" );
				}
				if ( onmouseout != null ) {
					w.writeAttribute( "onmouseout", onmouseout, "onmouseout" );
				}
				if ( onmouseover != null ) {
					w.writeAttribute( "onmouseover", onmouseover, "onmouseover" );
				}
				if ( onmouseup != null ) {
					w.writeAttribute( "onmouseup", onmouseup, "onmouseup" );
				}
				
				//write the content
				doFooterCells( context, component, tableFlags );
				w.endElement( "table" );
				JSUtil.writeTextln(w);
			}
			if(hasFooterFacet){
				w.startElement("table", component);
				String clientID = component.getClientId(context);
				// The footer facet table is written after the footer-cell table, so in page order
				// it sits below it.
				w.writeAttribute("id", clientID+"foot2", null);
				
				String outerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; ";
				outerTableStyle += tableStyle;
			
				if ( outerTableStyle != null ) {
					w.writeAttribute( "style", outerTableStyle, "style" );
				}
				if ( title != null ) {
					w.writeAttribute( "title", title, "title" );
				}
				if ( styleClass != null ) {
					w.writeAttribute( "class", styleClass, null );
				}
				
				if ( dir != null ) {
					w.writeAttribute( "dir", dir, "dir" );
				}
				if ( lang != null ) {
					w.writeAttribute( "lang", lang, "lang" );
				}
				if ( role != null ) {
					w.writeAttribute( "role", role, "role" );
				}else{
					w.writeAttribute( "role", "presentation", null );
				}
				if ( tableWidth != null ) {
					w.writeAttribute( "width", tableWidth, "width" );
				}
				if ( border != null ) {
					w.writeAttribute( "border", border, "border" );
				}
				if ( cellpadding != null ) {
					w.writeAttribute( "cellpadding", cellpadding, "cellpadding" );
				}
				if ( cellspacing != null ) {
					w.writeAttribute( "cellspacing", cellspacing, "cellspacing" );
				}
				if ( bgcolor != null ) {
					w.writeAttribute( "bgcolor", bgcolor, "bgcolor" );
				}
				if ( frame != null ) {
					w.writeAttribute( "frame", frame, "frame" );
				}
				if ( rules != null ) {
					w.writeAttribute( "rules", rules, "rules" );
				}
				if ( summary != null ) {
					w.writeAttribute( "summary", summary, "summary" );
				}
				
				if ( onclick != null ) {
					w.writeAttribute( "onclick", onclick, "onclick" );
				}
				if ( ondblclick != null ) {
					w.writeAttribute( "ondblclick", ondblclick, "ondblclick" );
				}
				if ( onkeydown != null ) {
					w.writeAttribute( "onkeydown", onkeydown, "onkeydown" );
				}
				if ( onkeypress != null ) {
					w.writeAttribute( "onkeypress", onkeypress, "onkeypress" );
				}
				if ( onkeyup != null ) {
					w.writeAttribute( "onkeyup", onkeyup, "onkeyup" );
				}
				if ( onmousedown != null ) {
					w.writeAttribute( "onmousedown", onmousedown, "onmousedown" );
				}
				if ( onmousemove != null ) {
					w.writeAttribute( "onmousemove", onmousemove, "onmousemove" );
				}
				if ( onmouseout != null ) {
					w.writeAttribute( "onmouseout", onmouseout, "onmouseout" );
				}
				if ( onmouseover != null ) {
					w.writeAttribute( "onmouseover", onmouseover, "onmouseover" );
				}
				if ( onmouseup != null ) {
					w.writeAttribute( "onmouseup", onmouseup, "onmouseup" );
				}
				
				//write the content
				doFooterFacet( context, component, tableFlags );
				w.endElement( "table" );
				JSUtil.writeTextln(w);
			}
			
		}

		// The stored column list is dropped only after the footers have used it. The next encode
		// pass then rebuilds it from the current children in getColumnList.
		HtmlUtil.removeEncodeParameter(context, component, "columns");
		// Because getRendersChildren returns true, event handler children are not rendered by the
		// framework. They are written here, after the table markup has closed.
		if( component.getRendersChildren() ) {
			List children = component.getChildren();
			for( Iterator it = children.iterator(); it.hasNext(); ) {
			    UIComponent child = (UIComponent)it.next();
			    if( child instanceof XspEventHandler ) {
			        FacesUtil.renderComponent( context, child );
			    }
			}
		}
		HtmlUtil.removeEncodeParameter(context, component, "hiddenCategoryColumns");
		
		// After a toggle, put the focus on the button that toggles back
		String sTCAId = (String)HtmlUtil.readEncodeParameter( context, component, "__toggleActionClientId__", true );
		if(sTCAId!= null){
			String sID = null;
			if(sTCAId.contains(SHRINK_DELIMITER)){
				 // replaceAll treats its first argument as a regular expression. These delimiters
				 // contain only underscores, letters and a colon, so they match literally.
				 sID = sTCAId.replaceAll(SHRINK_DELIMITER, EXPAND_DELIMITER)+"button";
			}
			else{
				sID = sTCAId.replaceAll(EXPAND_DELIMITER, SHRINK_DELIMITER)+"button";
			}
			StringBuilder sb = new StringBuilder();
			sb.append("XSP.setFocus(");
			JavaScriptUtil.addString( sb, sID);
			sb.append(");\n" );
			// The focus call runs after the page loads, once the button written during this render
			// exists in the page.
			JavaScriptUtil.addScriptOnLoad(sb.toString());
		}
	}
	
    /**
     * Table footer cell information.
     * 
     * @param context
     * @param component
     * @param tableFlags
     * @throws IOException
     */
    private void doFooterCells( FacesContext context, UIComponent component, int tableFlags ) throws IOException {
		//read the forceFixedWidths flag
		int isFixed = 0;
		boolean aa = false;
		String fixedWidthsFlag = null;
		
		Object ularf = null;
		
		fixedWidthsFlag = (String)component.getAttributes().get("forceFixedWidths");
		
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.trim().equalsIgnoreCase( "true" );
		if(aa)isFixed = 1;
		
		ResponseWriter w = context.getResponseWriter();
				
		// This is the list stored by encodeBegin. It still contains columns that are not rendered,
		// and the loop skips those.
		List columns = getColumnList( context, (UIData)component );
				
	    // The tfoot is always opened here. The code at the end of this method decides whether it
	    // also closes it.
	    w.startElement("tfoot", component );
		
		// One spacer URL serves every column that has no footer facet, so each cell holds
		// something and keeps its width.
		String spacerUrl = context.getExternalContext().encodeResourceURL("/.ibmxspres/global/theme/common/images/1x1.gif");
		
		w.startElement( "tr", component );
		
		Iterator i=columns.iterator();
		
        // Loop through the table columns and render the footers
		while(i.hasNext()){
			UIColumn col = (UIColumn)i.next();
			if(!col.isRendered()) {
                // if the column is not rendered, there's nothing to output for it.
				continue;
			}
			// Only XspViewColumn supplies a width. For any other column this returns null, and the
			// cell gets no width attribute and no inner div.
			String colWidth = getColumnWidth( col ); 

			String ftr = null;
			String style = null;
			
			// The footer class and style come from typed getters for the two known column types.
			// Any other UIColumn is read through its attribute map, where absent keys stay null.
			if (col instanceof XspColumn) {

				ftr = ((XspColumn)col).getFooterClass();
				style = ((XspColumn)col).getStyle();
			
			} else if (col instanceof XspViewColumn) {             
                ftr = ((XspViewColumn)col).getFooterClass();
				style = ((XspViewColumn)col).getStyle();
             } else {  
            	 ularf = col.getAttributes().get("footerClass");
            	 if(ularf!=null){
            		 ftr=((String)ularf);
            	 }
            	 ularf = col.getAttributes().get("style");
            	 if(ularf!=null){
            		 style=(String)ularf;
            	 }
             }
			
			w.startElement( "td", col );
			
			if(ftr!=null)
				w.writeAttribute("class", ftr, null);
			w.writeAttribute("scope", "col", null);
			if(style!=null)
				w.writeAttribute("style", style, null);
			// A width adds an inner div that hides horizontal overflow. A percentage makes the div
			// fill the cell. Any other value has "px" added when it ends in a digit, so "120"
			// gives "width:120px" and "8em" is left unchanged.
			if(colWidth!=null){
				w.writeAttribute("width", colWidth, null);
				w.startElement( "div", col );
				if (colWidth.charAt(colWidth.length() - 1) == '%') {
					w.writeAttribute("style", "overflow: -moz-scrollbars-none; overflow-x: hidden; width: 100%;", null);
				} else {
					colWidth = checkMeasurementMetric( colWidth );	
					w.writeAttribute("style", "overflow: -moz-scrollbars-none; overflow-x: hidden; width:" + colWidth, null);
					}				
			}
			
			UIComponent ftrComponent = col.getFacet("footer");
			
			if(ftrComponent !=null ){
				FacesUtil.renderComponent( context, ftrComponent );
            } else {
                // There is not a footer component to render for column. Render a spacer image instead.
                w.startElement("img", ftrComponent);
                w.writeAttribute("src", spacerUrl, null);
                w.endElement("img");
            }
			
			if(colWidth!=null){
				w.endElement( "div" );
			}
			w.endElement( "td" );
		}
        
		w.endElement( "tr" );
		JSUtil.writeTextln(w);

        // Without fixed widths, the tfoot stays open when a footer facet follows, because
        // doFooterFacet writes into the same tfoot and closes it. With fixed widths, this table
        // owns its tfoot.
        boolean hasFooterFacet = ( ( tableFlags & RENDER_FOOTERFACET ) != 0 );
        	
        if( isFixed == 0){
            // the footer facet closes the shared tfoot
            if ( !hasFooterFacet ) {
				w.endElement( "tfoot" );
            }
		}else{// else we have forceFixedWidths
            w.endElement( "tfoot" );   
		}		
		return;
	}
	
	/**
	 * Writes one row with a single cell that holds the table's "footer" facet. It is called only
	 * when the RENDER_FOOTERFACET bit is set, so the facet is non-null by the time it is rendered.
	 */
	private void doFooterFacet( FacesContext context, UIComponent component, int tableFlags ) throws IOException {
		
		String footerClass = (String)component.getAttributes().get("footerClass");
		String fixedWidthsFlag = (String)component.getAttributes().get("forceFixedWidths");
		boolean aa = false;
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.trim().equalsIgnoreCase( "true" );

		int isFixed = 0;
		if(aa)isFixed = 1;
		
		ResponseWriter w = context.getResponseWriter();
				
		List columns = getColumnList( context, (UIData)component );
			
		UIComponent faceComp = component.getFacet( "footer" );
			
        boolean hasFooterColumn = ( ( tableFlags & RENDER_FOOTERCELL ) != 0 );
        
        // The tfoot is opened here unless doFooterCells already opened it in the same main table.
        if( isFixed != 0){
            w.startElement("tfoot", component );
		}else{
            // the footer cells have already opened the tfoot
            if( !hasFooterColumn ) {
				w.startElement("tfoot", component );			 
            }
		}
			
		w.startElement( "tr", component );
		
		w.startElement( "td", component );
		w.writeAttribute("scope", "colgroup", null);
		if(footerClass != null)
			w.writeAttribute("class", footerClass, null);

        // Without fixed widths, the cell spans the rendered columns. For example, five columns
        // with one not rendered gives colspan 4. In fixed-width mode the facet has a table of its
        // own and needs no span.
        if ( ( isFixed == 0 ) && ( columns != null ) ) {
			w.writeAttribute("colspan", Integer.toString( columns.size() - getHiddenColumnCount( (UIData)component ) ), null );
		}
		FacesUtil.renderComponent( context, faceComp );	
		w.endElement( "td" );
		
		w.endElement( "tr" );
		JSUtil.writeTextln(w);
		// Always closes the tfoot, whether it was opened here or by doFooterCells.
		w.endElement( "tfoot" );
		return;
	}

	/**
	 * Returning true makes the framework call encodeChildren instead of rendering the children
	 * itself. Column children are then written per row, and event handlers are written in
	 * encodeEnd.
	 */
	public boolean getRendersChildren(){
		return true;
	}

    /**
     * Returns the list stored under "columns" while it exists, that is from encodeBegin until
     * encodeEnd removes it. Otherwise it collects the direct UIColumn children in child order,
     * keeping those that are not rendered. An empty list results when there are no column
     * children.
     */
    @SuppressWarnings("unchecked")
    protected List<UIColumn> getColumnList( FacesContext context, UIComponent component ) {
        
        List storedColumns = (List)HtmlUtil.readEncodeParameter(context, component, "columns",false);
        if(storedColumns!=null) {
            return storedColumns;
        }
        
        List<UIColumn> columns = new ArrayList(component.getChildCount());
        for(UIComponent u: TypedUtil.getChildren(component)) {
            if( u instanceof UIColumn ) {
                columns.add( (UIColumn)u );
            }
        }
        return columns;
    }
    
    /*
     * Counts the child columns that are not rendered.
     */
    private int getHiddenColumnCount(UIComponent component){
        // Counts direct children, not the stored list. Both hold the same columns when the stored
        // list came from getColumnList.
        int rtn = 0;
        for(UIComponent u: TypedUtil.getChildren(component)) {
            if( u instanceof UIColumn ) {
                if (!u.isRendered()) {rtn++;}
            }
        }
        return rtn;
    }


	/**
	 * Overridable hook that opens a body row. endRow is its counterpart, and the row loops call
	 * them in matched pairs.
	 */
	protected void startRow( ResponseWriter w, FacesContext context, UIData component ) throws IOException {
		w.startElement( "tr", component );
		return;
	}

	/**
	 * Decodes toggle clicks and the table's event handlers. A component that is not a UIDataEx
	 * causes a NullPointerException.
	 */
	public void decode( FacesContext context, UIComponent component ) {
		if( context==null || component==null ) {
			throw new NullPointerException();
		}
		if (!component.isRendered()) {
			return;
		}
	    super.decode( context, component );

	    UIDataEx d = null;
	    if(component instanceof UIDataEx) {
			d = (UIDataEx)component;
		}
		if(d==null) {
			throw new NullPointerException();
		}

		// When the hidden field value is a toggle id belonging to this table, a ToggleRowEvent is
		// queued on the table. The id carries the row position and the direction.
		String id = FacesUtil.getHiddenFieldValue(context);
		if(isToggleAction(context, d, id)){
			ToggleRowEvent event = createToggleEvent(d, id);	
			d.queueEvent(event);
		}
        
		// Event handler children are decoded here, for the same reason they are rendered in
		// encodeEnd: this renderer takes over child processing.
		if( component.getRendersChildren() ) {
			for(Iterator it = component.getChildren().iterator(); it.hasNext(); ) {
				UIComponent u = (UIComponent)it.next();
				if(u instanceof UIEventHandler) {
					u.decode(context);
				}
			}
		}
	    return;
	}
	
	/**
	 * All three tests must pass: the value is non-empty, it contains one of the delimiters, and it
	 * starts with the table's client id. For example, with table id "v:vp", the value
	 * "v:vp:col__expand:2.1" qualifies, and "v:other__expand:2" does not.
	 */
	private boolean isToggleAction(FacesContext context, UIDataEx data, String hiddenFieldValue) {
		if(!StringUtil.isNotEmpty(hiddenFieldValue)) return false;
		if(!hiddenFieldValue.contains(EXPAND_DELIMITER) && !hiddenFieldValue.contains(SHRINK_DELIMITER)) return false;
		if(!hiddenFieldValue.startsWith( data.getClientId( context ))) return false;
		return true;
	}
	
	/**
	 * The position is the text after the last delimiter, and the length of EXPAND_DELIMITER serves
	 * for both delimiters because they are equally long. For example, "v:vp:col__shrink:2.1" gives
	 * position "2.1" and expand false. If both delimiters occur, the shrink branch runs last and
	 * its values stand.
	 */
	private ToggleRowEvent createToggleEvent(UIComponent source, String clientId) {
		ToggleRowEvent event = new ToggleRowEvent(source);
		
		int delemiterLength = EXPAND_DELIMITER.length();
		if(clientId.lastIndexOf(EXPAND_DELIMITER)!=-1){
			event.setPosition( clientId.substring( clientId.lastIndexOf(EXPAND_DELIMITER)+delemiterLength));
			event.setExpand(true);
			event.setClientID(clientId);
		}
		if(clientId.lastIndexOf(SHRINK_DELIMITER)!=-1){
			event.setPosition( clientId.substring( clientId.lastIndexOf(SHRINK_DELIMITER)+delemiterLength));
			event.setExpand(false);
			event.setClientID(clientId);
		}
		
		return event;
	}
	

	/*
	 * Writes the opening table markup; with forced fixed widths the header facet and the header cells get their own tables.
	 */
	@Override
    @SuppressWarnings("unchecked")
	public void encodeBegin( FacesContext context, UIComponent component ) throws IOException {
	    // Compute the hidden category column list
	    HtmlUtil.storeEncodeParameter(context, component, "hiddenCategoryColumns", getHiddenCategoryColumnList(context, component) );
	    
		// Compute the column list
		List columns = getColumnList( context, component );
		// Once this value is stored, every getColumnList call in this pass returns the same list,
		// until encodeEnd removes it.
		HtmlUtil.storeEncodeParameter(context, component, "columns", columns );
		
		// See if we have facets to deal with		
		int tableFlags = computeTableBitwiseFlags(context, component, columns);
		// Only encodeEnd reads this value back. The header and footer helpers receive the flags as
		// an argument.
		HtmlUtil.storeEncodeParameter(context, component, "ntables",  Integer.valueOf(tableFlags));		

		ResponseWriter w = context.getResponseWriter();
		
		Map<String,Object> attrs = TypedUtil.getAttributes(component);
			
		String title = (String)attrs.get("title");
        String styleClass = (String)attrs.get("styleClass");
        String dir = (String)attrs.get("dir");
        String lang = (String)attrs.get("lang");
        String role = (String)attrs.get("role");
		String border = null;
            // An Integer border is written only when it is zero or more. For example, 0 gives
            // border="0" and -1 gives no attribute.
            Object bordv = component.getAttributes().get("border");
            if (bordv != null) {
                if (bordv instanceof String) {
                    border = (String)bordv;
                }
                if (bordv instanceof Integer) {
                    int x = (Integer)bordv;
					if (x >= 0) {
						border = Integer.toString(x);
					}
                }
            }

        String cellpadding = (String)attrs.get("cellpadding");
        String cellspacing = (String)attrs.get("cellspacing");
        String bgcolor = (String)attrs.get("bgcolor");
        String frame = (String)attrs.get("frame");
        String rules = (String)attrs.get("rules");
        String summary = (String)attrs.get("summary");
        String tableWidth = (String)attrs.get("width");
		String tableStyle = (String)attrs.get("style");
		String onclick = (String)attrs.get("onclick");
		String ondblclick = (String)attrs.get("ondblclick");
		String onkeydown = (String)attrs.get("onkeydown");
		String onkeypress = (String)attrs.get("onkeypress");
		String onkeyup = (String)attrs.get("onkeyup");
		String onmousedown = (String)attrs.get("onmousedown");
		String onmousemove = (String)attrs.get("onmousemove");
		String onmouseout = (String)attrs.get("onmouseout");
		String onmouseover = (String)attrs.get("onmouseover");
		String onmouseup = (String)attrs.get("onmouseup");
		String fixedWidthsFlag = (String)attrs.get("forceFixedWidths");
		boolean aa = false;
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.equalsIgnoreCase( "true" );

		int isFixed = 0;
		if(aa)isFixed = 1;
		
		// The caption facet is written only once, into the first table that is opened. In
		// fixed-width mode that is a split header table, not the main table.
		boolean captionDone = false;
		boolean isViewPanel = false;
		
		//with forced fixed widths the tables take the full width and use a fixed layout
		if(isFixed != 0){
			if(tableWidth == null){
				tableWidth = "100%";
			}
			
			if(tableStyle == null) {
				tableStyle = "table-layout: fixed;";
			}else{
				tableStyle += "table-layout: fixed;";
			}
			
		}
		
		boolean hasFooterColumn = ( ( tableFlags & RENDER_FOOTERCELL ) != 0 );
		boolean hasFooterFacet = ( ( tableFlags & RENDER_FOOTERFACET ) != 0 );
		boolean hasHeaderFacet = ( ( tableFlags & RENDER_HEADERFACET ) != 0 );
		boolean hasHeaderColumn = ( ( tableFlags & RENDER_HEADERCELL ) != 0 );
		
		//here check whether we are forcing fixed Widths or not and whether we have a headerFacet or not.
		if(isFixed != 0){
			
			// In fixed-width mode the header facet goes first, into a table with id suffix
			// "head1". The header cells follow, in "head2", and the main table comes last.
			if(hasHeaderFacet){
				//Separate table holding the header facet
				w.startElement("table", component);
				String clientID = component.getClientId(context);
				w.writeAttribute("id", clientID+"head1", null);
				
				String outerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px;";
				if ( outerTableStyle != null ) {
					outerTableStyle += tableStyle;
				}
			
				if ( outerTableStyle != null ) {
					w.writeAttribute( "style", outerTableStyle, "style" );
				}
				if ( tableStyle != null ) {
					w.writeAttribute( "style", tableStyle, "style" );
				}
				if ( title != null ) {
					w.writeAttribute( "title", title, "title" );
				}
				if ( styleClass != null ) {
					w.writeAttribute( "class", styleClass, null );
				}
				
				if ( dir != null ) {
					w.writeAttribute( "dir", dir, "dir" );
				}
				if ( lang != null ) {
					w.writeAttribute( "lang", lang, "lang" );
				}
				// The split header tables default to role presentation, and only the main table
				// carries the grid role.
				if ( role != null ) {
					w.writeAttribute( "role", role, "role" );
				}else{
					w.writeAttribute( "role", "presentation", null );
				}
				if ( tableWidth != null ) {
					w.writeAttribute( "width", tableWidth, "width" );
				}
				if ( border != null ) {
					w.writeAttribute( "border", border, "border" );
				}
				if ( cellpadding != null ) {
					w.writeAttribute( "cellpadding", cellpadding, "cellpadding" );
				}
				if ( cellspacing != null ) {
					w.writeAttribute( "cellspacing", cellspacing, "cellspacing" );
				}
				if ( bgcolor != null ) {
					w.writeAttribute( "bgcolor", bgcolor, "bgcolor" );
				}
				if ( frame != null ) {
					w.writeAttribute( "frame", frame, "frame" );
				}
				if ( rules != null ) {
					w.writeAttribute( "rules", rules, "rules" );
				}
				if ( summary != null ) {
					w.writeAttribute( "summary", summary, "summary" );
				}
				
				if ( onclick != null ) {
					w.writeAttribute( "onclick", onclick, "onclick" );
				}
				if ( ondblclick != null ) {
					w.writeAttribute( "ondblclick", ondblclick, "ondblclick" );
				}
				if ( onkeydown != null ) {
					w.writeAttribute( "onkeydown", onkeydown, "onkeydown" );
				}
				if ( onkeypress != null ) {
					w.writeAttribute( "onkeypress", onkeypress, "onkeypress" );
				}
				if ( onkeyup != null ) {
					w.writeAttribute( "onkeyup", onkeyup, "onkeyup" );
				}
				if ( onmousedown != null ) {
					w.writeAttribute( "onmousedown", onmousedown, "onmousedown" );
				}
				if ( onmousemove != null ) {
					w.writeAttribute( "onmousemove", onmousemove, "onmousemove" );
				}
				if ( onmouseout != null ) {
					w.writeAttribute( "onmouseout", onmouseout, "onmouseout" );
				}
				if ( onmouseover != null ) {
					w.writeAttribute( "onmouseover", onmouseover, "onmouseover" );
				}
				if ( onmouseup != null ) {
					w.writeAttribute( "onmouseup", onmouseup, "onmouseup" );
				}
				
				//write the content, the table elements beneath
				if ( !captionDone ) {
					UIComponent capt = component.getFacet( "caption" );
					if ( capt != null ) {
						doCaptionFacet( context, capt );
						captionDone = true;
					}
				}
				
				// In fixed-width mode doHeaderFacet opens and closes its own thead.
				doHeaderFacet( context, component, tableFlags );

				
				w.endElement( "table" );
				JSUtil.writeTextln(w);
				
			}
			
			// A table for the column header cells. When no header facet table was written before
			// it, it may also take the caption.
			if ( hasHeaderColumn ) {
				w.startElement("table", component);
				String clientID = component.getClientId(context);
				w.writeAttribute("id", clientID+"head2", null);
				
				// In both branches the zero-border prefix is put in front of the main table style,
				// so this table joins the tables written above and below it.
				String innerTableStyle = tableStyle;
				if(hasHeaderFacet){
					innerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; "+ innerTableStyle ;
				}else{
					innerTableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; "+ innerTableStyle;
				}
				
				if ( innerTableStyle != null ) {
					w.writeAttribute( "style", innerTableStyle, "style" );
				}
				if ( title != null ) {
					w.writeAttribute( "title", title, "title" );
				}
				if ( styleClass != null ) {
					w.writeAttribute( "class", styleClass, null );
				}
				if ( dir != null ) {
					w.writeAttribute( "dir", dir, "dir" );
				}
				if ( lang != null ) {
					w.writeAttribute( "lang", lang, "lang" );
				}
				if ( role != null ) {
					w.writeAttribute( "role", role, "role" );
				}else{
					w.writeAttribute( "role", "presentation", null );
				}
				if ( tableWidth != null ) {
					w.writeAttribute( "width", tableWidth, "width" );
				}
				if ( border != null ) {
					w.writeAttribute( "border", border, "border" );
				}
				if ( cellpadding != null ) {
					w.writeAttribute( "cellpadding", cellpadding, "cellpadding" );
				}
				if ( cellspacing != null ) {
					w.writeAttribute( "cellspacing", cellspacing, "cellspacing" );
				}
				if ( bgcolor != null ) {
					w.writeAttribute( "bgcolor", bgcolor, "bgcolor" );
				}
				if ( frame != null ) {
					w.writeAttribute( "frame", frame, "frame" );
				}
				if ( rules != null ) {
					w.writeAttribute( "rules", rules, "rules" );
				}
				if ( summary != null ) {
					w.writeAttribute( "summary", summary, "summary" );
				}
				if ( onclick != null ) {
					w.writeAttribute( "onclick", onclick, "onclick" );
				}
				if ( ondblclick != null ) {
					w.writeAttribute( "ondblclick", ondblclick, "ondblclick" );
				}
				if ( onkeydown != null ) {
					w.writeAttribute( "onkeydown", onkeydown, "onkeydown" );
				}
				if ( onkeypress != null ) {
					w.writeAttribute( "onkeypress", onkeypress, "onkeypress" );
				}
				if ( onkeyup != null ) {
					w.writeAttribute( "onkeyup", onkeyup, "onkeyup" );
				}
				if ( onmousedown != null ) {
					w.writeAttribute( "onmousedown", onmousedown, "onmousedown" );
				}
				if ( onmousemove != null ) {
					w.writeAttribute( "onmousemove", onmousemove, "onmousemove" );
				}
				if ( onmouseout != null ) {
					w.writeAttribute( "onmouseout", onmouseout, "onmouseout" );
				}
				if ( onmouseover != null ) {
					w.writeAttribute( "onmouseover", onmouseover, "onmouseover" );
				}
				if ( onmouseup != null ) {
					w.writeAttribute( "onmouseup", onmouseup, "onmouseup" );
				}
				
					//write the content
					if ( !captionDone ) {
						UIComponent capt = component.getFacet( "caption" );
						if ( capt != null ) {
							doCaptionFacet( context, capt );
							captionDone = true;
						}
					}
				
					// In fixed-width mode the header cells have their own thead inside this table.
					doHeaderCells( context, component, tableFlags );
				
					w.endElement( "table" );
					JSUtil.writeTextln(w);
					
			}			
			
		}

		// Start the main table
		w.startElement( "table", component );
		// Only the main table carries the plain client id, role grid and aria-readonly.
		// Client-side code therefore finds the data rows under this id.
		String id = component.getClientId( context );
		w.writeAttribute("id", id, null);
		w.writeAttribute("role", "grid", null);
		w.writeAttribute("aria-readonly", "true", null);

		// The zero-border prefix is added once for split tables above and once for split tables
		// below. For example, with a header and a footer table it is prefixed twice, which gives
		// the same result as once.
		if(isFixed != 0 ){
			if(hasHeaderFacet || hasHeaderColumn){
				tableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; "+tableStyle;
			}
			if(hasFooterFacet || hasFooterColumn){
				tableStyle = "border-bottom-width:0px; border-top-width:0px; border-left-width:0px; border-right-width:0px; "+tableStyle;
			}
		}
			
		if ( tableStyle != null ) {
			w.writeAttribute( "style", tableStyle, "style" );
		}
		if ( title != null ) {
			w.writeAttribute( "title", title, "title" );
		}
		if ( styleClass != null ) {
			w.writeAttribute( "class", styleClass, null );
		}
		if ( dir != null ) {
			w.writeAttribute( "dir", dir, "dir" );
		}
		if ( lang != null ) {
			w.writeAttribute( "lang", lang, "lang" );
		}
		if ( tableWidth != null ) {
			w.writeAttribute( "width", tableWidth, "width" );
		}
		if ( border != null ) {
			w.writeAttribute( "border", border, "border" );
		}
		if ( cellpadding != null ) {
			w.writeAttribute( "cellpadding", cellpadding, "cellpadding" );
		}
		if ( cellspacing != null ) {
			w.writeAttribute( "cellspacing", cellspacing, "cellspacing" );
		}
		if ( bgcolor != null ) {
			w.writeAttribute( "bgcolor", bgcolor, "bgcolor" );
		}
		if ( frame != null ) {
			w.writeAttribute( "frame", frame, "frame" );
		}
		if ( rules != null ) {
			w.writeAttribute( "rules", rules, "rules" );
		}
		if ( summary != null ) {
			w.writeAttribute( "summary", summary, "summary" );
		}
		
		if ( onclick != null ) {
			w.writeAttribute( "onclick", onclick, "onclick" );
		}
		if ( ondblclick != null ) {
			w.writeAttribute( "ondblclick", ondblclick, "ondblclick" );
		}
		if ( onkeydown != null ) {
			w.writeAttribute( "onkeydown", onkeydown, "onkeydown" );
		}
		if ( onkeypress != null ) {
			w.writeAttribute( "onkeypress", onkeypress, "onkeypress" );
		}
		if ( onkeyup != null ) {
			w.writeAttribute( "onkeyup", onkeyup, "onkeyup" );
		}
		if ( onmousedown != null ) {
			w.writeAttribute( "onmousedown", onmousedown, "onmousedown" );
		}
		if ( onmousemove != null ) {
			w.writeAttribute( "onmousemove", onmousemove, "onmousemove" );
		}
		if ( onmouseout != null ) {
			w.writeAttribute( "onmouseout", onmouseout, "onmouseout" );
		}
		if ( onmouseover != null ) {
			w.writeAttribute( "onmouseover", onmouseover, "onmouseover" );
		}
		if ( onmouseup != null ) {
			w.writeAttribute( "onmouseup", onmouseup, "onmouseup" );
		}
		
		// Called after the standard attributes, so the component's extra attributes are written
		// last.
		encodeMainTableAttrs( context, w, component );
		
		isViewPanel = (component instanceof XspViewPanel);

        // View panels get no caption here. For other tables, the caption facet comes first.
        // Otherwise the caption text and class come from the XspDataTableEx getters, or from the
        // attribute map for other components.
        if ( ( !captionDone ) && ( !isViewPanel ) ) {
			UIComponent capt = component.getFacet( "caption" );
			if ( capt != null ) {
				doCaptionFacet( context, capt );
            } else {
                String caption = null;
                String capClass = null;
                XspDataTableEx tab = ( component instanceof XspDataTableEx ) ? (XspDataTableEx)component : null;
                if ( tab != null ) {
                    caption = tab.getCaption();
                    capClass = tab.getCaptionStyleClass();
                } else {
                    caption = (String)component.getAttributes().get( "caption" );
                    capClass = (String)component.getAttributes().get( "captionStyleClass" );
                }
                if ( caption != null ) {
					w.startElement( "caption", component );
					if ( capClass != null ) {
						w.writeAttribute("class", capClass, null);
					}
					
					// writeText writes the caption as text content, not as markup.
					w.writeText( caption, "caption" );
					
					w.endElement( "caption" );
				}
			}
			
			captionDone = true;
		}
        // Without fixed widths, both header parts go into the main table and share one thead.
        // doHeaderFacet leaves it open when header cells follow, and doHeaderCells closes it.
        if( isFixed == 0){
			if(hasHeaderFacet){				
				doHeaderFacet( context, component, tableFlags );
		    }
				
			if(hasHeaderColumn){
				doHeaderCells( context, component, tableFlags );
			}	
					
		}
		
		return;
	}
	/**
	 * Hook for extra attributes on the main table. View panels get none, and a FacesAttrsObject
	 * component gets its attrs written through AttrsUtil.
	 */
	protected void encodeMainTableAttrs(FacesContext context, ResponseWriter w, UIComponent component) throws IOException {
		if( component instanceof XspViewPanel ){
                return;
        }
        if( component instanceof FacesAttrsObject ) {
            AttrsUtil.encodeAttrs( context, w, (FacesAttrsObject)component );
        }
    }
    /**
     * Both row loops call this with the table component itself, not with a row object. So extra
     * row attributes come only when the table implements FacesRowAttrsComponent.
     */
    protected void encodeRowAttrs(FacesContext context, ResponseWriter w, UIComponent row) throws IOException {
        if( row instanceof FacesRowAttrsComponent ) {
            AttrsUtil.encodeRowAttrs( context, w, (FacesRowAttrsComponent)row );
        }  
	}	
		
	/**
	 * The caption element takes the facet's style and styleClass attributes, and the facet is then
	 * rendered inside it.
	 */
	private void doCaptionFacet( FacesContext context, UIComponent component ) throws IOException {
		ResponseWriter w = context.getResponseWriter();
		w.startElement("caption", component);
		String capStyle = (String)component.getAttributes().get("style");
		String capClass = (String)component.getAttributes().get("styleClass");
		if(capStyle != null){
			w.writeAttribute("style", capStyle, null);
		}
		if(capClass != null){
			w.writeAttribute("class", capClass, null);
		}
		FacesUtil.renderComponent( context, component );		
		w.endElement("caption");
		JSUtil.writeTextln(w);
	}
	
	/**
	 * Writes one header row whose single th holds the table's "header" facet. It is called only
	 * when the RENDER_HEADERFACET bit is set.
	 */
	private void doHeaderFacet( FacesContext context, UIComponent component, int tableFlags ) throws IOException {
		String headerClass = (String)component.getAttributes().get("headerClass");
		String fixedWidthsFlag = (String)component.getAttributes().get("forceFixedWidths");
		boolean aa = false;
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.trim().equalsIgnoreCase( "true" );

		int isFixed = 0;
		if(aa)isFixed = 1;
		
		ResponseWriter w = context.getResponseWriter();
				
		List columns = getColumnList( context, (UIData)component );
			
		UIComponent faceComp = component.getFacet( "header" );
			
		// The thead is always opened here. Without fixed widths, doHeaderCells adds its row to
		// this same thead.
		w.startElement("thead", component );		
		
		w.startElement( "tr", component );
		
		w.startElement( "th", component );
		w.writeAttribute("scope", "colgroup", null);
		if(headerClass != null)
			w.writeAttribute("class", headerClass, null);
		
        boolean hasHeaderColumn = ( ( tableFlags & RENDER_HEADERCELL ) != 0 );	
        // the span leaves out the columns that are not rendered
        if ( ( isFixed == 0 ) && ( columns != null ) ) {
			w.writeAttribute("colspan", Integer.toString( columns.size() - getHiddenColumnCount( (UIData)component ) ), null );
		}
		FacesUtil.renderComponent( context, faceComp );	
		w.endElement( "th" );
		
		w.endElement( "tr" );
		JSUtil.writeTextln(w);

        // Without fixed widths, the thead stays open when header cells follow, and doHeaderCells
        // closes it.
        if( isFixed == 0){
            // the header cells close the shared thead
            if ( !hasHeaderColumn ) {
				w.endElement( "thead" );
            }
		}else{// else we have forceFixedWidths
            w.endElement( "thead" );   
		}
		
		return;
	}
	

	/**
	 * Writes the header row, with one th per rendered column and a spacer image where a column has
	 * no header facet. It closes the thead whether it opened it or doHeaderFacet did.
	 */
	private void doHeaderCells( FacesContext context, UIComponent component, int tableFlags ) throws IOException {
		//read the forceFixedWidths flag
		int isFixed = 0;
		boolean aa = false;
		String fixedWidthsFlag = null;
		
		fixedWidthsFlag = (String)component.getAttributes().get("forceFixedWidths");
		
		if(fixedWidthsFlag!=null)aa=fixedWidthsFlag.trim().equalsIgnoreCase( "true" );
		if(aa)isFixed = 1;
		
		ResponseWriter w = context.getResponseWriter();
				
		List columns = getColumnList( context, (UIData)component );
				
        boolean hasHeaderFacet = ( ( tableFlags & RENDER_HEADERFACET ) != 0 );

		//the header facet has already opened the thead unless widths are fixed
		if(isFixed != 0){
            w.startElement("thead", component );
		}else{
            
            if( !hasHeaderFacet ) {
				w.startElement("thead", component );		
			}
		}
		
		
		// The same spacer image as the footer, so that header cells without a facet still have
		// content.
		String spacerUrl = context.getExternalContext().encodeResourceURL("/.ibmxspres/global/theme/common/images/1x1.gif");
		
		w.startElement( "tr", component );
		w.writeAttribute("role", "row", null);
		Iterator i=columns.iterator();
		while(i.hasNext()){
			UIColumn col = (UIColumn)i.next();
			if(!col.isRendered()) {
			    // if the column is not rendered, there's nothing to output for it.
				continue;
			}
			String colWidth = getColumnWidth( col );

			String hdr = null;
			String style = null;

			if (col instanceof XspColumn) {
				hdr = ((XspColumn)col).getHeaderClass();

				style = ((XspColumn)col).getStyle();
			} else if (col instanceof XspViewColumn) {
				hdr = ((XspViewColumn)col).getHeaderClass();
				
				// the view column header may be missing
				if(((XspViewColumn)col).getHeader()!=null){
					// For view columns, the cell style comes from the column's header component
					// and not from the column's own style. If there is no header component, the
					// cell gets no style.
					style = (String)((XspViewColumn)col).getHeader().getAttributes().get("style");
				}
			} else{
				hdr = (String)col.getAttributes().get("headerClass");
				style = (String)col.getAttributes().get("style");
			}
			
			// A column without its own header class falls back to the table's headerClass. The
			// footer cells have no such fallback.
			if(hdr == null){
				hdr = (String)component.getAttributes().get("headerClass");
			}
			
			w.startElement( "th", col );
			w.writeAttribute("role", "columnheader", null);
			if(hdr!=null)w.writeAttribute("class", hdr, null);
			w.writeAttribute("scope", "col", null);
			if(style!=null)w.writeAttribute("style", style, null);
			// This follows the same width rule as the footer cells: a percentage fills the cell,
			// and a bare number such as "90" becomes "width:90px".
			if(colWidth!=null){
				w.writeAttribute("width", colWidth, null);
				
				w.startElement( "div", col );
				
				if (colWidth.charAt(colWidth.length() -1) == '%') {
					w.writeAttribute("style","overflow: -moz-scrollbars-none; overflow-x: hidden; width: 100%;", null);
					
				}else{
					colWidth = checkMeasurementMetric( colWidth );	
					w.writeAttribute("style","overflow: -moz-scrollbars-none; overflow-x: hidden; width:" + colWidth, null);
				}
				
			}
			
			UIComponent hdrComponent = col.getFacet("header");
			
			if(hdrComponent !=null ){
				FacesUtil.renderComponent( context, hdrComponent );
            } else {
                // There is not a header component to render for column. Render a spacer image instead.
                w.startElement("img", hdrComponent);
                w.writeAttribute("src", spacerUrl, null);
                w.endElement("img");
            }
			
			if(colWidth!=null){
				w.endElement( "div" );
			}
			
			w.endElement( "th" );
		}

		w.endElement( "tr" );
		JSUtil.writeTextln(w);
		
		// Closes the thead whether this method opened it or doHeaderFacet did.
		w.endElement( "thead" );
		return;
	}
	// Whether any of the columns has the named facet
	private boolean columnFacetCheck(Iterator<UIColumn> i, String facetName) {
		boolean rtn = false;
		while(i.hasNext()){
			UIColumn h = i.next();
			if(h.getFacet( facetName )!=null){
				rtn = true;
				return rtn;
			} else {
				continue;
			}
		}

		return rtn;
	}
	
	/**
	 * Builds the mask from the table facets and the column facets. For example, a caption facet
	 * together with a footer facet gives 0x01 | 0x10 = 0x11.
	 */
	private int computeTableBitwiseFlags(FacesContext context, UIComponent component, List<UIColumn> columns) {

		int flags = 0;

        UIComponent facet = component.getFacet( "caption" );
		flags |= ( (facet != null) ? RENDER_CAPTION : 0 );
        
        facet = component.getFacet( "header" );
		flags |= ( (facet != null) ? RENDER_HEADERFACET : 0 );
		
		// A null or empty column list leaves the header-cell and footer-cell bits clear.
		boolean isHeaderCell = ( ( columns != null ) ? ( ( columns.size() > 0 ) ? columnFacetCheck( columns.iterator(), "header" ) : false ) : false );
		flags |= ( ( isHeaderCell ) ? RENDER_HEADERCELL : 0 );
		
		boolean isFooterCell = ( ( columns != null ) ? ( ( columns.size() > 0 ) ? columnFacetCheck( columns.iterator(), "footer" ) : false ) : false );
		flags |= ( ( isFooterCell ) ? RENDER_FOOTERCELL : 0 );

        facet = component.getFacet( "footer" );
		flags |= ( (facet != null) ? RENDER_FOOTERFACET : 0 );	
				
		return flags;
	}

	// The table data model children rendering
	@Override
	public void encodeChildren( FacesContext context, UIComponent component ) throws IOException {
		// Writes the tbody rows. A component that is not a UIDataEx causes a NullPointerException.
		// A TabularDataModel takes the category-aware path, and any other DataModel gets plain
		// cells.
		if( context==null || component==null )
            throw new NullPointerException();

		if (!component.isRendered()) {
			return;
		}	
        UIDataEx d = null;
        if (component instanceof UIDataEx)
            d = (UIDataEx)component;
        if (d == null)
            throw new NullPointerException();

        DataModel model = d.getDataModel();
        if(model instanceof TabularDataModel){
            encodeTabularDataModelChildren(context, d, (TabularDataModel)model);
        }else{
            encodeDataModelChildren(context, d, model);
        }
		
	}
	
    /**
     * Writes the rows from getFirst, counting getRows, and then resets the row index to -1. That
     * reset leaves the component unpositioned after rendering.
     */
    public void encodeTabularDataModelChildren( FacesContext context, UIDataEx component, TabularDataModel model ) throws IOException {
		ResponseWriter w = context.getResponseWriter();	
		w.startElement( "tbody", component );
		JSUtil.writeTextln(w);
        // Here getRows is passed as a count, so the last row written has index first + rows - 1.
        encodeTabularDataModelRows( context, component, model, component.getFirst(), component.getRows() );
		w.endElement( "tbody" );
		JSUtil.writeTextln(w);
		component.setRowIndex(-1);
	}
	 
    /**
     * endRow is a row count. For example, with row 10 and endRow 5, rows 10 to 14 are written
     * while they are available. Unlike encodeDataModelRows, the first available row is written
     * even when endRow is 0.
     */
    public void encodeTabularDataModelRows( FacesContext context, UIDataEx component, TabularDataModel model, int row, int endRow ) throws IOException {

		// Render one row at a time
		FacesContextEx ctx = (FacesContextEx)context;
		ResponseWriter w = context.getResponseWriter();	
		int rowIndex = row;
		int rowEnd = rowIndex + endRow;
		boolean available = false;
        component.setRowIndex(rowIndex);
		available = component.isRowAvailable();
		// The column classes are split on commas and later picked by column index modulo their
		// count.
		String columnClasses = (String)component.getAttributes().get("columnClasses");
		String[] classes = null;
		if(columnClasses!=null) {
			classes = StringUtil.splitString(columnClasses,',');
		}
		String rowClasses = (String)component.getAttributes().get("rowClasses");
		// When rowClasses is a value binding, it is evaluated again on each row, so the class list
		// can change as the row moves. A literal string is split once, before the loop.
		ValueBinding vb = component.getValueBinding("rowClasses");
        boolean dynamicAlternating = (vb != null);
		String[] rowClassArray = null;
        if (rowClasses != null && !dynamicAlternating)
			rowClassArray = StringUtil.splitString(rowClasses, ',');
		
		String unreadMarksClass = (String)component.getAttributes().get("unreadMarksClass");
		String readMarksClass 	= (String)component.getAttributes().get("readMarksClass");
		Boolean showUnreadMarksObj = (Boolean)component.getAttributes().get("showUnreadMarks");
		boolean showUnreadMarks = false;
		boolean rowIsUnread = false;
		
		if(showUnreadMarksObj != null) {
			showUnreadMarks = showUnreadMarksObj.booleanValue();
		}

		List columns = getColumnList(context, component);
		List<UIViewColumn> hiddenCategoryColumnList = getHiddenCategoryColumnList(context, component);
		int nCol = columns.size();	
		// Filled in on the first row written. Afterwards it marks the categorized columns that
		// show a checkbox, and data rows use it to render only that checkbox.
		boolean[] isParentCol = new boolean[nCol]; //Used to ensure that checkbox is only rendered in the parent category column.
		// The counter starts at the first row index, not at zero. For example, with rowClasses
		// "odd,even" and first 3, the first row written gets "even".
		int rowCounter = rowIndex;
		
		while( available) {
			startRow( w, context, component );
            w.writeAttribute("role", "row", null);
			String rowClass = null;
            if (dynamicAlternating) {
				rowClasses = (String)vb.getValue(context);
				rowClassArray = StringUtil.splitString(rowClasses, ',');
			}
			if(rowClasses != null && rowClassArray.length>0) {				
				rowClass = rowClassArray[rowCounter%rowClassArray.length];
			}
			
			// Read and unread classes apply only to rows that are not category rows, and only when
			// both class names are non-empty. On other rows, rowIsUnread keeps the value it had
			// from the previous row.
			if(showUnreadMarks && model.isRowCategory() == false) {
				if(StringUtil.isNotEmpty(unreadMarksClass) && StringUtil.isNotEmpty(readMarksClass)) {
					if(model.isRowUnread()) {	
						rowIsUnread = true;
						if(StringUtil.isNotEmpty(rowClass)) {
							rowClass += " "+unreadMarksClass;
						} else {
							rowClass = unreadMarksClass;
						}
					 } else {
                        rowIsUnread = false;
						if(StringUtil.isNotEmpty(rowClass)) {
							rowClass += " "+readMarksClass;
						} else {
							rowClass = readMarksClass;
						}
					}
				}
			}
			
			if(StringUtil.isNotEmpty(rowClass)){
				w.writeAttribute( "class", rowClass, null );
			}
			
			encodeRowAttrs(context, w, component);

			// the model values of the current row, in column order
			Vector<?> rowVector = null;
			if(model!=null)rowVector = model.getColumnValues();
			boolean categoryColumnDone = false;
			boolean categoryAtRowLevel = false;
			// shown counts the rendered columns before the current one
			for(int cc2=0, shown=0; cc2<nCol; cc2++, shown++){
				UIColumn col = (UIColumn)columns.get(cc2);
				if(!col.isRendered()) {
					// if the column is not rendered, there's nothing to output for it.
					shown--;
					continue;
				}

				String colVal = null;
				Object colVals = null;
				boolean rowHasOtherData = false;
				boolean startCatRow = false;
				boolean catColumn = false;
				UIViewColumn uvc = null;
				uvc = (col instanceof UIViewColumn) ? (UIViewColumn)col : null;

				if(uvc!=null){
					// This scan runs only when column 0 is rendered. It casts every column to
					// UIViewColumn, so it expects all the columns to be view columns. Because it
					// ends on column 0, catColumn and colVal are left holding column 0's values,
					// unless column 0's name is empty.
					if (cc2==0 && rowCounter==row ) {
						// on the first row, mark the categorized columns that show a checkbox
						for(int ce1=nCol-1; ce1>-1; ce1--){
							uvc = (UIViewColumn)columns.get(ce1);
							colVal = uvc.getColumnName();
							if(StringUtil.isNotEmpty(colVal)){
								catColumn = model.isColumnCategorized( colVal );
							}
							if(catColumn && uvc.isShowCheckbox()){
								isParentCol[ce1] = true;
							}
						}
					} else {
						// On other cells, catColumn is set only when the column has a name, so a
						// column without a name is never treated as categorized.
						colVal = uvc.getColumnName();

						if(StringUtil.isNotEmpty(colVal)){
							catColumn = model.isColumnCategorized( colVal );
						}
					}
					
				} 

				int colSpan = -1;
				
				if(model!=null){
					// row type 1 is a category row
					startCatRow = ( model.getRowType() == 1 );
					if(startCatRow && uvc != null){
                        colVals = uvc.getValue();
					}	
					
					// The category cell hides the column's own checkbox and view text children,
					// and spans from this column to the end of the row.
					if(startCatRow && catColumn){
						// the category cell hides the column's own children and spans the remaining columns
                        filterCategoryColumnKids( col );
						colSpan = columns.size()-shown;
										
                        // An empty category value is drawn only when it is the row's first
                        // category, no categorized column further right has a value, and the
                        // column's category index equals the row level. A category cell already
                        // drawn in this row suppresses any later empty one.
                        if ( hasNoValue( colVals ) ) {
                            if ( !categoryColumnDone ) {
                                // an empty category gives way to a categorized column further right that has a value
    							for(int cciRoder=cc2+1; cciRoder<columns.size(); cciRoder++){
    								UIViewColumn uvcRoder = (UIViewColumn)columns.get(cciRoder);
    								if(model.isColumnCategorized(uvcRoder.getColumnName()) && !hasNoValue(uvcRoder.getValue())){
    									catColumn = false;
    									break;
    								}
    							}
                                if ( catColumn ) {
                                    // only render it at the category level of the row position
                                    if ( model.getCategoryColumnIndex(colVal) != positionLevel(model.getRowPosition()) ) {
                                        catColumn = false;
                                    } else {
                                        categoryAtRowLevel = true;
                                    }
                                }
                            } else {
                                catColumn = false;
                            }
                        }
                        // Any categorized column that is not rendered and has a value takes over
                        // the category, so the visible column does not draw one.
                        if ( catColumn && !hiddenCategoryColumnList.isEmpty() ) {
                            // a hidden categorized column with a value takes precedence
                            for ( UIViewColumn hiddenCol : hiddenCategoryColumnList ) {
                                if ( !hasNoValue( hiddenCol.getValue() ) ) {
                                    catColumn = false;
                                }
                            }
                        }
                    }
					if(catColumn && startCatRow){
						categoryColumnDone = true;
					}
					if(startCatRow){
						// The check is looser when the category was placed at the row level.
						// Otherwise the category value itself counts as one value, and a second
						// non-empty value is needed before the row counts as having other data.
						rowHasOtherData = categoryRowHasOtherData( rowVector, categoryAtRowLevel ? false : categoryColumnDone );
					}
                    // With no category cell drawn yet, the cell does not span. Once the category
                    // is drawn and the row has other data, the span is kept only when every later
                    // column is empty. If the span is kept, the row counts as having no other data
                    // and ends after this cell.
                    if ( !categoryColumnDone ) {
                        colSpan = -1;
                    } else if ( categoryColumnDone && rowHasOtherData ) {
                        // only span when none of the following columns has a value
						for(int cci=cc2+1; cci<columns.size(); cci++){
							UIViewColumn uvcx = (UIViewColumn)columns.get(cci);
							if(!hasNoValue(uvcx.getValue())){
								colSpan = -1;
								break;
							}
						}
						if(colSpan != -1){
							rowHasOtherData = false;
						}
                    }
				}

				// Write the start tag.
				encodeStandardColumnAttributes( w, col, classes, cc2, colSpan, showUnreadMarks, rowIsUnread, startCatRow );
				// Indentation and the twistie or spacer go only into ordinary cells of columns
				// that indent responses, never into the category cell.
				boolean indentCell = (uvc != null) ? uvc.isIndentResponses() : false;
				if(!catColumn && indentCell){
					encodeColumnHeader( ctx, component, uvc, cc2, model, w );
				}

				// The column's children are rendered for ordinary cells, and for category-row
				// cells that carry other data and have a value. Every other cell stays empty,
				// apart from the checkbox rule below.
				if((!catColumn && !startCatRow) || (rowHasOtherData && !hasNoValue(colVals))){
					if ( col.getChildCount() > 0) {
						UIComponent c = (UIComponent)col.getChildren().get(0);
						if(c instanceof UIViewColumnLink) {
							UIViewColumnLink link = (UIViewColumnLink)c;
							// The unread mark goes only into the cell at index 0. A link child
							// carries it as a flag, and any other first child gets an image
							// written before the children.
							if (showUnreadMarks && rowIsUnread && cc2 == 0) {
								link.setShowUnreadMark(true);
							} else {
								link.setShowUnreadMark(false);
							}
						} else
							if (showUnreadMarks && rowIsUnread && cc2 == 0) {
								HtmlUtil.encodeUnreadMarkImage(w, col, context);
							}
					}
					FacesUtil.renderChildren( context, col );
				} else {
					// The checkbox configuration should be restrained to a single cat col for a given cat row.
					if(isParentCol[cc2] && !startCatRow){
						encodeColumnElement( ctx, uvc, UIViewColumnCheckbox.class);
					}
				}
				if(!catColumn && indentCell){
					encodeColumnFooter( ctx, component, uvc, cc2, model, w );
				}

				if(catColumn && startCatRow){
					// Writes the category's twistie and link inside this cell.
					encodeCategoryColumn( ctx, component, uvc, colVals, w );
				}

				w.endElement("td");
				JSUtil.writeTextln(w);
				
				// the category cell spans the rest of the row
				if(categoryColumnDone && !rowHasOtherData){
					break;
				}

			}
			
			endRow( w , context, component );
			
			// The loop stops either at the count limit or at the first row the model reports as
			// unavailable, whichever comes first.
			if( ( rowIndex+1 ) < rowEnd ){
				rowIndex++;
				component.setRowIndex(rowIndex);
				available = component.isRowAvailable();				
			} else {
				available = false;
			}
            rowCounter++;
		}	
	}
	
    // Number of dots in a row position, that is its category level
    private static int positionLevel(String position) {
        int c = 0;
        int n = position.length();
        for ( int i = 0; i < n; ++i )
            if ( position.charAt( i ) == '.' )
                c += 1;
        return c;
    }
    
	@SuppressWarnings("unchecked")
	protected List<UIViewColumn> getHiddenCategoryColumnList(FacesContext context, UIComponent component) {
	    List l = (List)HtmlUtil.readEncodeParameter(context, component, "hiddenCategoryColumns", false);
	    if(l!=null) {
	        return l;
	    }
	    return computeHiddenCategoryColumnList(component);
	}
	
	/**
	 * Hides the column children named "_colcbox" and "_internalViewText" before a category cell is
	 * drawn. The rendered flag is set on the components themselves, and nothing in this class sets
	 * it back.
	 */
	protected void filterCategoryColumnKids(UIComponent col) {
        UIComponent y = FacesUtil.findChildComponent( col, "_colcbox" );
        if(y!=null){
        	y.setRendered( false );
        }
        
        UIComponent q = FacesUtil.findChildComponent( col, "_internalViewText" );
        if(q!=null){
            q.setRendered( false );
        }
	}

	
	
	/*
	 * Collects the categorized view columns that are not rendered.
	 */
	@SuppressWarnings("unchecked")
	protected List<UIViewColumn> computeHiddenCategoryColumnList(UIComponent component){
		List<UIViewColumn> blegh = new ArrayList<UIViewColumn>();
		for(UIComponent child: TypedUtil.getChildren(component)) {
			if( child instanceof UIViewColumn ) {
				if (component instanceof UIDataEx) {
					DataModel herm = ((UIDataEx)component).getDataModel();
					if(herm instanceof TabularDataModel){	
						UIViewColumn uvc = (UIViewColumn)child;
						boolean itsColumn = ((TabularDataModel)herm).isColumnCategorized(uvc.getColumnName());
						if(itsColumn){	
							if(!child.isRendered()){
								blegh.add(uvc);
							}		
						}
					}
				}
			}
		}
		return blegh;	
	}
	
	/**
	 * A value is empty when it is null or its string form is empty. For example, the Integer 0
	 * gives "0" and so counts as a value.
	 */
	private boolean hasNoValue(Object o){
		return (( o == null ) || StringUtil.isEmpty( o.toString() ));
	}
	
	// Whether the row has more non-empty values than the category value itself
	private boolean categoryRowHasOtherData(Vector<?> data, boolean doChecks){
		if(data == null) return false;
		int count = 0;
		int limit = ( doChecks ) ? 1 : 0;
        boolean vRtn = false;
        int i=0;
		while (i<data.size()){
			Object o = data.get(i);
			if(o!=null){
				if(StringUtil.isNotEmpty(o.toString())){
					count++;
				}
			}
			if(count > limit){
				vRtn = true;
				break;
			}else{
				i++;
			}
		}
		return vRtn;
	}
	
	/**
	 * The same tbody framing as the tabular path, without any category handling.
	 */
	public void encodeDataModelChildren( FacesContext context, UIDataEx component, DataModel model ) throws IOException {
		
		ResponseWriter w = context.getResponseWriter();	
		w.startElement( "tbody", component );
		JSUtil.writeTextln(w);
        encodeDataModelRows( context, component, model, component.getFirst(), component.getRows() );
		w.endElement( "tbody" );
		JSUtil.writeTextln(w);
		component.setRowIndex(-1);
	}
	 
    /**
     * Here endRow is also a count, but the first row is written only when the count is positive.
     * Every column is cast to UIColumnEx and gets a cell, rendered or not.
     */
    public void encodeDataModelRows( FacesContext context, UIDataEx component, DataModel model, int row, int endRow ) throws IOException {

		// Render one row at a time
		ResponseWriter w = context.getResponseWriter();	
		int rowIndex = row;
		int rowEnd = rowIndex + endRow;
        component.setRowIndex(rowIndex);
        boolean available = (rowIndex < rowEnd) && component.isRowAvailable();

		List columns = getColumnList(context, component);
		int nCol = columns.size();	
		
		// Get the column and row classes.
		String columnClasses = (String)component.getAttributes().get("columnClasses");
		String[] classes = null;
		if(columnClasses!=null) {
			classes = StringUtil.splitString(columnClasses,',');
		}
		String rowClasses = (String)component.getAttributes().get("rowClasses");
		String[] rowClassArray = null;
		if(rowClasses!=null) {
			rowClassArray = StringUtil.splitString(rowClasses,',');
		}
		int rowCounter = rowIndex;
        
		while( available) {
			
			startRow( w, context, component );
			String rowClass = null;
			// The row classes cycle by the absolute row counter. For example, "a,b,c" with first 4
			// starts with "b".
			if(rowClasses != null && rowClassArray.length>0) {				
				rowClass = rowClassArray[rowCounter%rowClassArray.length];
			}
			
			if(StringUtil.isNotEmpty(rowClass)){
				w.writeAttribute( "class", rowClass, null );
			}
			
			encodeRowAttrs(context, w, component);

                for( int cc=0; cc<nCol; ++cc ) { 
                    UIColumnEx col = (UIColumnEx)columns.get(cc);
                    w.startElement("td", col);
                    encodeColumnAttributes( w, col, classes, cc );
                    FacesUtil.renderChildren( context, col );
					w.endElement("td");
					JSUtil.writeTextln(w);
				}
			
			endRow( w , context, component );
			
			if( ( rowIndex+1 ) < rowEnd ){
				rowIndex++;
				component.setRowIndex(rowIndex);
				available = component.isRowAvailable();				
			} else {
				available = false;
			}
			rowCounter++;
		}	
	}
	
	/**
	 * The class is the column class picked by index, followed by the column's styleClass. For
	 * example, columnClasses "x,y" at index 3 with styleClass "z" gives "y z".
	 */
	protected void encodeColumnAttributes(ResponseWriter w, UIColumn col, String[] classes, int cc) throws IOException {
	    
        String colWidth = getColumnWidth( col ); 

        String style = null;
        String styleClass = null;
		
		if(col instanceof XspColumn) {
			style = ((XspColumn)col).getStyle();
			styleClass = ((XspColumn)col).getStyleClass();
		} 
		else
		if(col instanceof XspViewColumn) {
			style = ((XspViewColumn)col).getStyle();
			styleClass = ((XspViewColumn)col).getStyleClass();
		}
		else {
	        Map attrs = TypedUtil.getAttributes(col);
	        style = (String)attrs.get("style");
	        styleClass = (String)attrs.get("styleClass");
		}
	    if(colWidth!=null) {
            w.writeAttribute("width", colWidth, null );
	    }
		if(style != null) {
			w.writeAttribute("style", style, null);
		}
		String c = null;
		if(classes!=null) c = classes[cc%classes.length];
	    if(styleClass!=null){
	        if(StringUtil.isNotEmpty( c )) {
	            c += " "+styleClass;
	        } else {
	            c = styleClass;
	        }
	    }
	    if(StringUtil.isNotEmpty( c )) {
			w.writeAttribute("class", c, null );
		}
		
	    if(col instanceof FacesAttrsObject){
			AttrsUtil.encodeAttrs(FacesContext.getCurrentInstance(), w, (FacesAttrsObject)col);
	    }
    }
	
	/**
	 * Only view columns have a width. For every other column type this returns null.
	 */
	private String getColumnWidth( UIColumn col ){
		
		String colWidth = null;

		if( col instanceof XspViewColumn) {
			colWidth = ((XspViewColumn)col).getWidth();
		}

		return colWidth;
		
	}


    /**
     * The same as the full overload, with no label, so the title and alt carry only the default
     * text.
     */
    private void encodeExpandCollapseButton( FacesContextEx ctx, UIDataEx component, UIViewColumn col, boolean expand, 
                                                TabularDataModel model, ResponseWriter w ) throws IOException {
        encodeExpandCollapseButton( ctx, component, col, expand, null, model, w );
        }

	/**
	 * expand is true when the row is currently expanded. The id then uses SHRINK_DELIMITER, and
	 * the image is the expanded image, collapse.gif by default. A collapsed row gets the collapsed
	 * image, with an RTL variant when the column's direction is right to left. The label is added
	 * to the title and the alt text.
	 */
	private void encodeExpandCollapseButton( FacesContextEx ctx, UIDataEx component, UIViewColumn col, boolean expand,
            String label, TabularDataModel model, ResponseWriter w ) throws IOException {
        Map attrs = TypedUtil.getAttributes(col);
        String id = null;
        if ( expand ) {
            id = col.getClientId( ctx ) + SHRINK_DELIMITER + model.getRowPosition();
        } else {
            id = col.getClientId( ctx ) + EXPAND_DELIMITER + model.getRowPosition();
        }
        
		w.startElement("button", col);
		// The button id is the toggle id plus "button". encodeEnd rebuilds this same id to set
		// focus after a toggle.
		String imgButtonId = id+"button";
		w.writeAttribute("id", imgButtonId, null);
		w.writeAttribute("type", "button", null);
        if ( label != null ) {
            w.writeAttribute("title", getDefaultAlt( expand )+ " " + label, null );
        } else {
            w.writeAttribute("title", getDefaultAlt( expand ), null );
        }

		w.writeAttribute("style", "border:none;background-color:transparent;cursor:pointer;width:20px;", null);
		
		String dir = (String)attrs.get("dir");
		if(dir!=null){
			w.writeAttribute("dir", dir, null);
		}
		
		w.startElement("img", col);
		w.writeAttribute("id", id+"img", null );
		

		if(label != null) {
			w.writeAttribute("alt", getDefaultAlt( expand ) + " " + label, null);
		} else {
			w.writeAttribute("alt", getDefaultAlt( expand ), null);
		}
		

		if(dir!=null){
			w.writeAttribute("dir", dir, null);
		}
		
		String s = null;
		String imgURL = null;
		if (expand) {
			s = col.getExpandedImage();
			if(StringUtil.isEmpty(s)) {
				s = ResourceUtil.getHref("/.ibmxspres/global/theme/common/images/collapse.gif", true);
			}
		} else {
			s = col.getCollapsedImage();
			if(StringUtil.isEmpty(s)) {
				if (DirLangUtil.isRTL(col)) {
					s = ResourceUtil.getHref("/.ibmxspres/global/theme/common/images/expand_rtl.gif", true);
				} else {
					s = ResourceUtil.getHref("/.ibmxspres/global/theme/common/images/expand.gif", true);
				}
			}
		}
		
		if(StringUtil.isNotEmpty(s)) {
			imgURL = HtmlRendererUtil.getImageURL( ctx, s );
			w.writeAttribute("src", imgURL, null );
		}
		
		
		w.endElement("img");
		w.endElement("button");
		// The click handler is registered under the toggle id, so decode can recognise it from the
		// hidden field.
		setupSubmitOnClick( ctx, component, id, imgButtonId);
						
		return;
	}
	
	/**
	 * A transparent image 20px wide, matching the width of the button, so that leaf rows line up
	 * with rows that have a twistie.
	 */
	private void encodeTransparentBlock( FacesContext context, UIDataEx component, UIViewColumn col, TabularDataModel model, ResponseWriter w ) throws IOException {
		
		String id = component.getId()+ SPACER_DELIMITER + model.getRowPosition();
		w.startElement("span", col);
		w.writeAttribute("id", id+"span", null );
		w.writeAttribute("style", "border:none;background-color:transparent;cursor:pointer;", null);
		
		w.startElement("img", col);
		w.writeAttribute("id", id+"img", null );

		String s = ResourceUtil.getHref("/.ibmxspres/global/theme/common/images/transparent.gif", true);
		
		if(StringUtil.isNotEmpty(s)) {
			String imgURL = HtmlRendererUtil.getImageURL( context, s );
			w.writeAttribute("src", imgURL, null );
		}

		w.writeAttribute("alt", "", null);
		w.writeAttribute("style", "width:20px;", null);

		w.endElement("img");
		w.endElement("span");
		return;
	}

	/**
	 * Draws the column icon when one is set, then a link that shows the label. The link uses the
	 * same toggle id as the button, so clicking either one triggers the same toggle.
	 */
	private void encodeCategoryLink( FacesContextEx ctx, UIDataEx component, UIViewColumn col, boolean show, String label, TabularDataModel model, ResponseWriter w ) throws IOException {

		Map attrs = TypedUtil.getAttributes( col );

		if( StringUtil.isNotEmpty( col.getIconSrc() ) ){
			encodeColumnElement( ctx, col, UIViewColumnImage.class);
		}
		
		String id = null;
		
		if ( show ) {
			id = col.getClientId( ctx ) + SHRINK_DELIMITER + model.getRowPosition();
		} else {
			id = col.getClientId( ctx ) + EXPAND_DELIMITER + model.getRowPosition();
		}
		
		w.startElement("a", col);
		String sLinkID = id + "link";
		w.writeAttribute("id", sLinkID, null );
		w.writeAttribute("style", "cursor:pointer;", null);
		String stlc = (String)attrs.get("styleClass");
		
		if(stlc!=null){
			w.writeAttribute("class", stlc, null);
		}

		if ( label != null ) {
			w.writeText( label , null );
		}
		
		w.endElement( "a" );
		setupSubmitOnClick( ctx, component, id, sLinkID);
		
		return;
		
	}

	/**
	 * Writes a div holding the twistie and link for a category row. It writes nothing when the
	 * component or column is null, or when the model is not tabular.
	 */
	private void encodeCategoryColumn( FacesContextEx ctx, UIDataEx component, UIViewColumn col, Object value, ResponseWriter w ) throws IOException {
		if(component==null){
			return;
		}
		if(col==null){
			return;
		}

		DataModel mummy = component.getDataModel();
		if(mummy==null || !(mummy instanceof TabularDataModel)){
			return;
		}

		Map attrs = TypedUtil.getAttributes(col);

		String colStyle = null;
		String colStyleClass = null;
		
		Converter converter = null;
		w.startElement("div", col);
		// colStyle holds the styleClass value and is written as class, while colStyleClass holds
		// the style value and is written as style.
		colStyle = (String)attrs.get("styleClass");
		colStyleClass = (String)attrs.get("style");

		
		if(colStyle!=null){
			w.writeAttribute("class", colStyle, null);
		}
		
		if(StringUtil.isNotEmpty( colStyleClass )){
			w.writeAttribute("style", colStyleClass, null);	
		}	
		
		// The label is the converted value when a converter exists and the value is non-null,
		// otherwise the value's string form. A null value, or an empty string with no converter,
		// shows the NotCategorized text instead.
		converter = col.getConverter();
        String rtn;
        if(converter!=null){
			if (value!=null){
                rtn = converter.getAsString( ctx, col, value );
            }else{
                rtn = ResourceHandler.getString("DataTableRendererEx.NotCategorized");
            }
        }else{
            if (value!=null){
                rtn = value.toString();
                if(StringUtil.isEmpty(rtn)){
                    rtn = ResourceHandler.getString("DataTableRendererEx.NotCategorized");
                }
            }else{
                rtn = ResourceHandler.getString("DataTableRendererEx.NotCategorized");
            }
        }
        
		TabularDataModel tm = (TabularDataModel)mummy;

		// showIt is true when the row is expanded, and it selects the delimiter and image for both
		// the button and the link.
		boolean showIt = (!tm.isRowCollapsed());
		encodeExpandCollapseButton( ctx, component, col, showIt, rtn, (TabularDataModel)mummy, w );
        encodeCategoryLink( ctx, component, col, showIt, rtn, (TabularDataModel)mummy, w );

		w.endElement("div");
		
		return;
	}
	

	/**
	 * Writes output only for plain rows, meaning row type 0. A leaf at indent level 0 gets just
	 * the spacer. Otherwise one writeTextBlank(w,4) call is made per indent level, followed by the
	 * spacer for a leaf or the twistie for a row that has children. For example, a non-leaf row at
	 * level 2 gets two blank runs and then the button.
	 */
	private boolean encodeColumnHeader( FacesContextEx ctx, UIDataEx component, UIViewColumn col, int index, TabularDataModel model,
			ResponseWriter w ) throws IOException {
		if(component==null || col==null || model==null){
			return false;
		}
		
		boolean isChildCat = false;

		// only plain rows (type 0) get the indentation
		if(model.getRowType() != 0){
			isChildCat = true;
			return isChildCat;
		}
		
		if(model.isRowLeaf() && model.getColumnIndentLevel() == 0){
			encodeTransparentBlock(ctx, component, col, model, w);
		} else {
			for(int cc=0; cc<model.getColumnIndentLevel(); cc++){
				JSUtil.writeTextBlank(w,4);
			}
			if(model.isRowLeaf()){
				encodeTransparentBlock(ctx, component, col, model, w);
			} else {
				boolean show = ( !model.isRowCollapsed() );
				encodeExpandCollapseButton( ctx, component, col, show, model, w );
			}
		} 
		
		return true;
	}
	
	/**
	 * Writes nothing. It returns false when an argument is null, and true otherwise.
	 */
	private boolean encodeColumnFooter( FacesContext context, UIDataEx component, UIViewColumn col, int index, TabularDataModel model,
			ResponseWriter w ) throws IOException {
		if(component==null || col==null || model==null){
			return false;
		}

		boolean isChildCat = false;

		if(model.getRowType() != 0) {
			isChildCat = true;
			return isChildCat;
		}

		if (model.isRowLeaf() && model.getColumnIndentLevel() == 0){
			return true;
		}
		return true;
	}
	
	/**
	 * Renders the first child whose exact class is targetClass and stops there. Subclasses of the
	 * target class do not match.
	 */
	private void encodeColumnElement( FacesContext context, UIViewColumn col, Class<?> targetClass ) throws IOException {
		int j = col.getChildCount();
		if(j>0){
			List l = col.getChildren();
			UIComponent u = null;
			Class<?> c = null;
			for(int cc=0; cc<j; cc++){
				u = (UIComponent)l.get(cc);
				c = u.getClass();
				if(c == targetClass){
					FacesUtil.renderComponent( context, u );
					break;
				}
			}
		}
	}
	 	
	

	/**
	 * Sets the partial-execute target from the table's own setting, using its client id up to the
	 * last colon, so "v:p:vp" gives "v:p". Without that setting, the subtree component being
	 * rendered is used. The refresh target is chosen the same way, defaulting to
	 * AjaxUtilEx.getRefreshId when refreshId is empty.
	 */
	private void setupSubmitOnClick(FacesContextEx ctx, UIDataEx component, String id, String dupe_id) {

	    String ptName = null;
	    boolean doPtEx = false;
	    UIComponent subTreeComp = ctx.getSubTreeComponent();
	    boolean partialExecute = component.isPartialExecute();
		if( partialExecute ){
			String cString = component.getClientId( ctx );
			ptName = cString.substring( 0, cString.lastIndexOf( ':' ) );
			doPtEx = true;
		}else if ( subTreeComp != null ){
			ptName = subTreeComp.getClientId( ctx );
			doPtEx = true;
		}
		boolean partialRefresh = component.isPartialRefresh();
		String pr = null;
		boolean needsValidate = true;
		if( partialRefresh ){
			pr = component.getRefreshId();
			if( StringUtil.isEmpty( pr ) ){
                // Default behavior if refreshId is not provided is to refresh component
                pr = AjaxUtilEx.getRefreshId( ctx, component );
			}
		}else if ( subTreeComp != null ){
			partialRefresh = true;
			pr = subTreeComp.getClientId( ctx );
		}
		
		StringBuilder sb = new StringBuilder();
		
		int ptvals = ( ( doPtEx ) ? 0 : 2 );
		if( partialRefresh ){
            JavaScriptUtil.appendAttachPartialRefreshEvent( sb, id, dupe_id, ptName, "onclick", null, ptvals,
                                                                pr/* refreshId */, null, null, null );
		} else {
			JavaScriptUtil.appendAttachEvent( sb, id, dupe_id, ptName, "onclick", null,  needsValidate, ((doPtEx) ? 0 : 2) );
		}

		JavaScriptUtil.addScriptOnLoad( sb.toString() );
	}
	
    /**
     * A column whose scope is "row" gets a th, and any other column gets a td with role gridcell.
     * The attribute order below is the order in which the attributes appear in the tag.
     */
    private void encodeStandardColumnAttributes( ResponseWriter w, UIColumn col, String[] classes, int cc, int span, boolean showUnreadMark, boolean isUnread, boolean catRow ) throws IOException {
        
        Map<String,Object> attrs =  TypedUtil.getAttributes(col);
        
        String dir = (String)attrs.get("dir");
        String scope = (String)attrs.get("scope");
        String axis = (String)attrs.get("axis");
        String width = (String)attrs.get("width");
        String height = (String)attrs.get("height");
		boolean b = "true".equals( (String)attrs.get("nowrap") );

		String align = (String)attrs.get("align");
        String valign = (String)attrs.get("valign");
        String bgcolor = (String)attrs.get("bgcolor");
        String background = (String)attrs.get("background");
        String style = (String)attrs.get("style");
        String title = (String)attrs.get("title");
        String colstyleClass = (String)attrs.get("styleClass");

		if(scope != null && scope.equalsIgnoreCase("row")){
			w.startElement("th", col);
		}else{
			w.startElement("td", col);
			w.writeAttribute("role", "gridcell", null);
		}
		
	    if(dir != null) w.writeAttribute( "dir", dir, null );
        if(scope!=null) w.writeAttribute("scope", scope, null);
        if(axis!=null) w.writeAttribute("axis", axis, null);
        if(width!=null) w.writeAttribute("width", width, null);
        if(height!=null) w.writeAttribute("height", height, null);
        if(b) w.writeAttribute("nowrap", Boolean.TRUE, null);
        if(align!=null) w.writeAttribute("align", align, null);
        if(valign!=null) w.writeAttribute("valign", valign, null);
        if(bgcolor!=null) w.writeAttribute("bgcolor", bgcolor, null);
        if(background!=null) w.writeAttribute("background", background, null);
        if ( style != null ) w.writeAttribute( "style", style, null );
		if(title!=null) w.writeAttribute("title", title, null);
		// A span of -1 means no colspan attribute is written.
		if (-1 != span) {
			w.writeAttribute("colspan", Integer.toString(span), null);
		}

        String c2i = null;
        if(classes!=null) {
        	c2i = classes[cc%classes.length];
        }

	    if(colstyleClass!=null){
	        if(c2i != null) {
	        	c2i += " "+colstyleClass;
	        } else {
	        	c2i = colstyleClass;
	        }
	    }
	    
	    // Only show unread mark if set to show, cell is first cell and has unread marks
		if(!catRow && cc==0 && showUnreadMark && isUnread){
			if(c2i != null) {
				c2i += " xspColumnUnread";
			} else {
				c2i = "xspColumnUnread";
			}
		} // Only show read mark if set to show, cell is first cell and has read marks
		else if (!catRow && cc == 0 && showUnreadMark && isUnread == false) {
			if (c2i != null) {
				c2i += " xspColumnRead";
			} else {
				c2i = "xspColumnRead";
			}
		}

	    if(c2i != null) {
			w.writeAttribute("class", c2i, null );
		}

	    // Set the width on an inner div as well
		if ( ( width != null ) ) {
			w.startElement("div", col);
			String s2= "overflow: -moz-scrollbars-none; overflow-x: hidden; white-space: nowrap; ";
			char rolly = width.charAt( width.length() - 1 );
			if (rolly == '%') {
				s2 += "width: 100%;";
				w.writeAttribute("style", s2, null);
			} else {
				width = checkMeasurementMetric( width );	
				s2 += "width:"+ width;	
				w.writeAttribute("style", s2, null );
			}
		}
		

	}
	
	/**
	 * The text comes from resource bundle keys, and it describes the state shown rather than the
	 * action a click performs.
	 */
	private static String getDefaultAlt( boolean expand) {
		if(expand){
			return ResourceHandler.getString("DataTableRendererEx.twistieAltExpand");
		}
		return ResourceHandler.getString("DataTableRendererEx.twistieAltCollapse");
	}
	
	/**
	 * Overridable hook that closes a body row. It pairs with startRow.
	 */
	protected void endRow( ResponseWriter w, FacesContext context, UIData component ) throws IOException {
		w.endElement( "tr" );
		JSUtil.writeTextln(w);
	}
	
	// Appends "px" to a width that ends with a digit
	private String checkMeasurementMetric(String colWidth) {
		if (colWidth != null) {
			colWidth = colWidth.trim();
			
			if (colWidth.length() > 0 && Character.isDigit( colWidth.charAt( colWidth.length() - 1 ) )) {
				colWidth += "px";
			}
		}

		return colWidth;
	}


}
