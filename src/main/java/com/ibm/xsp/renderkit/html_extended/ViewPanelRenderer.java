package com.ibm.xsp.renderkit.html_extended;

import com.ibm.xsp.ajax.AjaxUtil;
import com.ibm.xsp.component.FacesAttrsObject;
import com.ibm.xsp.component.FacesNestedDataTable;
import com.ibm.xsp.component.UIViewPager;
import com.ibm.xsp.component.xp.XspViewPanel;
import com.ibm.xsp.component.xp.XspViewTitle;
import com.ibm.xsp.renderkit.FacesRenderer;
import com.ibm.xsp.renderkit.html_basic.AttrsUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.JSUtil;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.Renderer;

public class ViewPanelRenderer extends FacesRenderer {
    
	public static final String POS_BOTTOM = "bottom";
	public static final String POS_TOP = "top";

	public static final String INTERNAL_DATATABLE_SUFFIX = "__internalDataTable";
	public static final String INTERNAL_TOPPAGER_DELUX = "__internalTop_DeluxPager";
	public static final String INTERNAL_TOPPAGER_GOTO = "__internalTop_gotoPager";
	public static final String INTERNAL_BOTTOMPAGER_DELUX = "__internalBottom_DeluxPager";
	public static final String INTERNAL_BOTTOMPAGER_GOTO = "__internalBottom_gotoPager";
	public static final String INTERNAL_TITLE_SUFFIX = "_internalTitle";

	public static final String DEFAULT_PAGER_POSITION = "right";
	public static final String DEFAULT_TITLE_POSITION="left";	

	public ViewPanelRenderer() {
	}

	public boolean getRendersChildren() {
		return true;
	}
	
	public void decode(FacesContext context, UIComponent component) {
		super.decode( context, component );
		
		// We need to decode the children now
		Renderer rdr = context.getRenderKit().getRenderer("javax.faces.Data", "com.ibm.xsp.TableEx");
		rdr.decode(context, component);
		
	}
	

	
	public void encodeBegin(FacesContext context, UIComponent component) throws IOException {
		// Throws when the context or the component is null.
		if(context==null || component==null) {
			throw new IOException();
		}
		// A component that is not rendered writes nothing. It also leaves the partial refresh flag
		// unchanged.
		if(!component.isRendered() ){
			return;
		}

		XspViewPanel viewPanel = null;
		// Properties come from the typed getters on XspViewPanel. For any other component they are
		// read from the attributes map.
		if (component instanceof XspViewPanel) {
			viewPanel = (XspViewPanel) component;
		}

		// AJAX Partial Refresh
		boolean wasRendering=false;
		// During a partial refresh, rendering is switched on only when the refreshed id equals
		// this panel's outer table id. The previous flag is kept so that it can be restored after
		// the whole markup is written.
		if(AjaxUtil.isAjaxPartialRefresh(context)) {
			wasRendering = AjaxUtil.isRendering(context);
			if(!wasRendering) {
				Object obj = null;
				if(viewPanel!=null) { 
					obj = viewPanel.getOuterTableClientId(context);
				} else {
					obj = component.getClientId(context);
				}
				String id = AjaxUtil.getAjaxComponentId(context);
				if(id.equals(obj)) {
					AjaxUtil.setRendering(context,true);
				}
			}
		}

		super.encodeBegin(context, component);
		ResponseWriter writer = context.getResponseWriter();

		// Variables used in current context
		String viewWidth = null;
		String viewHeight = null;
		String dir = null;
		String lang = null;
		String role = null;

		String caption = null;
		String captionStyleClass = null;

		String outerTableClientId= null;

		// Get viewPanel properties.
		if ( viewPanel != null) {
			viewWidth = viewPanel.getViewWidth();
			viewHeight = viewPanel.getViewHeight();
			dir = viewPanel.getDir();
			lang = viewPanel.getLang();
			role = viewPanel.getRole();

			// The outer table id is used both as the element id and as the id matched against the
			// partial refresh target.
			outerTableClientId = ((FacesNestedDataTable) viewPanel)
					.getOuterTableClientId(context);

		} else {
			viewWidth = (String) component.getAttributes().get("viewWidth");
			viewHeight = (String) component.getAttributes().get("viewHeight");
			dir = (String) component.getAttributes().get("dir");
			lang = (String) component.getAttributes().get("lang");
			role = (String) component.getAttributes().get("role");

			outerTableClientId = component.getClientId(context);
		}
		
		// If the view has a North or a South part, we render a basic table that will contain the tables for each part
		boolean hasNorthSouth = false;
		// A north or south facet wraps the view in an extra outer table. That table then carries
		// the size, dir, lang, id and extra attrs, and the inner view table gets only the role.
		if( (component.getFacet("north")!=null) || (component.getFacet("south")!=null) ) {
			hasNorthSouth = true;
			
			writer.startElement("table", component);
			
			
			if( viewWidth != null ) {                 
				writer.writeAttribute("width", viewWidth, null);
			}
			if( viewHeight != null ) {                 
				writer.writeAttribute("height", viewHeight, null);
			}
			
			if ( dir != null ) {
				writer.writeAttribute("dir", dir, null);
			}
	        if( lang != null ){
	            writer.writeAttribute("lang", lang, null);
	        }            
			// Role attribute.          
			if ( role != null ) {                 
				// When no role is set, presentation is written, because these tables are used only
				// for layout.
				writer.writeAttribute("role", role, null);
			} else {                 
				writer.writeAttribute("role", "presentation",null);
			}          
	        writer.writeAttribute("id", outerTableClientId, null);
	        
			// Render the attrs from the component
			if( component instanceof FacesAttrsObject ) {
				AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) component);
			}
			
			UIComponent northFacet = component.getFacet("north");
			if(northFacet!=null) {
				writer.startElement("tr", northFacet);
				writer.startElement("td", northFacet);
				// The north and south cells have their padding removed, so the facet content is
				// flush with the view.
				formatInnerCell(writer);
				FacesUtil.renderComponent(context, northFacet);
				writer.endElement("td");
				writer.endElement("tr");
			}
			writer.startElement("tr", component);
			JSUtil.writeTextln(writer);
			writer.startElement("td", component);
			formatInnerCell(writer);
			JSUtil.writeTextln(writer);
		}
		
		
		writer.startElement("table", component);

		// Role attribute.          
		if ( role != null ) {     
			writer.writeAttribute("role", role, null);
		} else {                 
			writer.writeAttribute("role", "presentation",null);
		}
		
		// Without a wrapper these attributes go on the view table itself. The id is written on
		// exactly one of the two tables, never on both.
		if(!hasNorthSouth) {
	        if( viewWidth != null ) {                 
		        writer.writeAttribute("width", viewWidth, null);
			}
			if( viewHeight != null ) {                 
		        writer.writeAttribute("height", viewHeight, null);
			}
			if ( dir != null ) {
	        	writer.writeAttribute("dir", dir, null);
	        }
	        if( lang != null ){
	            writer.writeAttribute("lang", lang, null);
	        }            
	        writer.writeAttribute("id", outerTableClientId, null);
	        
			// Render the attrs from the component
			if( component instanceof FacesAttrsObject ) {
				AttrsUtil.encodeAttrs(context, writer, (FacesAttrsObject) component);
			}
		}
		
		formatTable(component, writer, viewPanel);

		// TODO: Decide what are the correct attributes from viewPanel for the table.
		if(viewPanel != null){
			RenderUtil.writeAttribute(writer, "style", viewPanel.getViewStyle());
			RenderUtil.writeAttribute(writer, "class", viewPanel.getViewStyleClass());
		}else{
			RenderUtil.writeAttribute(writer, "style", component.getAttributes().get("viewStyle"));
			RenderUtil.writeAttribute(writer, "class", component.getAttributes().get("viewStyleClass"));
		}
		
		if (viewPanel != null) {
			caption = viewPanel.getCaption();
			captionStyleClass = viewPanel.getCaptionStyleClass();
		} else {
			caption = (String) component.getAttributes().get("caption");
			captionStyleClass = (String) component.getAttributes().get(
					"captionStyleClass");
		}

		// Add the title in a caption if needed.
		if( caption != null ){
			writer.startElement("caption", component);
			if( captionStyleClass != null ) {
				writer.writeAttribute("class", captionStyleClass, null);
			}
	        writer.writeText(caption,  "caption");
	        writer.endElement("caption");
		}

		
		// North row.
		JSUtil.writeTextln(writer);
		writer.startElement("tr", component);

		// The hidden vs visible should not be statically defined at render time.
		// It needs to be dynamically determined at runtime. You can make the
		// panel relative so that you can dynamically modify.
		String headerEndStyle = getStringValue(component.getAttributes().get(
				"headerEndStyle"));
		String headerEndStyleClass = getStringValue(component.getAttributes()
				.get("headerEndStyleClass"));

		String headerStartStyle = getStringValue(component.getAttributes().get(
				"headerStartStyle"));
		String headerStartStyleClass = getStringValue(component.getAttributes()
				.get("headerStartStyleClass"));

		String headerStyle = getStringValue(component.getAttributes().get(
				"headerStyle"));
		String headerStyleClass = getStringValue(component.getAttributes().get(
				"headerStyleClass"));

		JSUtil.writeTextln(writer);

		// A side column is shown when any one of its three facets is present. When it is shown,
		// all three rows get a cell in that column, even if only one facet is set.
		boolean showLeftColumn = isLeftColumnVisable(component);
		boolean showRightColumn = isRightColumnVisable(component);


		// Each header, middle and footer row has the same cell layout: a start cell, an optional
		// left column, the main cell, an optional right column and an end cell. The start and end
		// cells pass no facet name.
		processFacet(writer, context, null, component, headerStartStyle,
				headerStartStyleClass, false, null);

		if (showLeftColumn) {
			processFacet(writer, context, "northWest", component, headerStyle,
					headerStyleClass, false, null);
		}
		
		// We render the header cell which will contain the pager and the title
		UIComponent title = null;
		UIComponent pagerTop = null;
		UIComponent pagerBottom = null;

		if (component.getFacet("viewTitle") != null) {
			title = component.getFacet("viewTitle");
		}
		
		if (component.getFacet("headerPager") != null) {
			pagerTop = component.getFacet("headerPager");
		}
		
		if (component.getFacet("footerPager") != null) {
			pagerBottom = component.getFacet("footerPager");
		}

		writer.startElement("td", component);
		if (headerStyle != null) {
			writer.writeAttribute("style", headerStyle, "style");
		}

		if (headerStyleClass != null) {
			writer.writeAttribute("class", headerStyleClass, "class");
		}
		
		// We render the cell(s) associated with the pager and the title.
		processPagerCell(writer, context, component, pagerTop, title);

		writer.endElement("td");


		if (showRightColumn) {
			processFacet(writer, context, "northEast", component, headerStyle,
					headerStyleClass, false, null);
		}

		processFacet(writer, context, null, component, headerEndStyle,
				headerEndStyleClass, false, null);
		
		writer.endElement("tr");

		// Middle row.
		writer.startElement("tr", component);

		// Next part is the data table content
		String borderStyle = null;

		if (viewPanel != null) {
			borderStyle = viewPanel.getDataTableStyleClass();
		} else {
			borderStyle = (String) component.getAttributes().get("dataTableStyleClass");
		}

		// process west column
		if (showLeftColumn) {
			// The west and east cells use colspan 2 and the inner cell padding, so they line up
			// with the header and footer cells.
			processFacet(writer, context, "west", component, null, borderStyle, true, "2");
		}

		writer.startElement("td", component);


		// The data cell spans the columns that are not shown, so every row keeps the same width.
		// With no side facets it spans 3 cells: 1 plus 1 for each hidden side column. With both
		// side columns shown it spans 1.
		int colspanCnt = 1;
		if( !showLeftColumn ) {
			colspanCnt++;
		}
		if( !showRightColumn ) {
			colspanCnt++;
		}
		writer.writeAttribute("colspan", String.valueOf(colspanCnt), null);
		
		formatInnerCell(writer);
		writer.writeAttribute("width", "100%", "width");
		writer.writeAttribute("height", "100%", "height");
		writer.writeAttribute("valign", "top", "valign");

		// Here we render the inner cell which will contain the actual
		// data-table
		Renderer rdr = context.getRenderKit().getRenderer("javax.faces.Data",
				"com.ibm.xsp.TableEx");

		// Use the renderer to render the data-table
		rdr.encodeBegin(context, component);
		rdr.encodeChildren(context, component);
		rdr.encodeEnd(context, component);

		// Closed the inner cell which contained the data-table
		writer.endElement("td");

		if (showRightColumn) {
			processFacet(writer, context, "east", component, null, borderStyle, true, "2");
		}

		writer.endElement("tr");

		JSUtil.writeTextln(writer);

		// The hidden vs visible should not be statically defined at render
		// time.
		// It needs to be dynamically determined at runtime. You can make the
		// panel relative so that you can dynamically modify.
		String footerEndStyle = getStringValue(component.getAttributes().get(
				"footerEndStyle"));
		String footerEndStyleClass = getStringValue(component.getAttributes()
				.get("footerEndStyleClass"));

		String footerStartStyle = getStringValue(component.getAttributes().get(
				"footerStartStyle"));
		String footerStartStyleClass = getStringValue(component.getAttributes()
				.get("footerStartStyleClass"));

		String footerStyle = getStringValue(component.getAttributes().get(
				"footerStyle"));
		String footerStyleClass = getStringValue(component.getAttributes().get(
				"footerStyleClass"));

		// Here we render the bottom of the data-table
		writer.startElement("tr", component);
		
		this.processFacet(writer, context, null, component, footerStartStyle,
				footerStartStyleClass, false, null);
		
		if (showLeftColumn) {
			this.processFacet(writer, context, "southWest", component,
					footerStyle, footerStyleClass, false, null);
		}
		
		// The cell that contain the pager for the bottom
		writer.startElement("td", component);

		if (footerStyleClass != null) {
			writer.writeAttribute("class", footerStyleClass, "class");
		}

		if (footerStyle != null) {
			writer.writeAttribute("style", footerStyle, "style");
		}

		// The footer cell holds only the bottom pager, never the title.
		processPagerCell(writer, context, component, pagerBottom, null);

		writer.endElement("td");
		// end footerPager.

		if (showRightColumn) {
			this.processFacet(writer, context, "southEast", component,
					footerStyle, footerStyleClass, false, null);
		}

		this.processFacet(writer, context, null, component, footerEndStyle,
				footerEndStyleClass, false, null);
		
		writer.endElement("tr");

		// Final part of the bottom of the table.
		writer.endElement("table");

		// If the view has a North or a South part, we close the global basic table
		if( hasNorthSouth ) {
			
			// These close the wrapper cell and row that were opened before the view table in the
			// north/south branch.
			writer.endElement("td");
			writer.endElement("tr");

			UIComponent southFacet = component.getFacet("south");
			if(southFacet!=null) {
				writer.startElement("tr", southFacet);
				writer.startElement("td", southFacet);
				formatInnerCell(writer);
				FacesUtil.renderComponent(context, southFacet);
				writer.endElement("td");
				writer.endElement("tr");
			}

			writer.endElement("table");
		}
		
		
		// AJAX Partial Refresh
		if(AjaxUtil.isAjaxPartialRefresh(context)) {
			// Restore the state of the rendering attribute
			AjaxUtil.setRendering(context,wasRendering);
		}
	}
	
	
	public void encodeChildren(FacesContext context, UIComponent component) throws IOException {
		//Do nothing, because we called the renderer of the children (datatable) in encodeBegin
	}

	public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
		//Do nothing, because we called the encodeBegin of the renderer of the children (datatable) in encodeBegin,
		// we have to call the other methods in encodeBegin.
	}
	
	
	/**
	 * Writes cellspacing and cellpadding on the view table. Either value defaults to "0" when it
	 * is not set.
	 */
	private void formatTable(UIComponent comp, ResponseWriter writer,
			XspViewPanel viewPanel) throws IOException {

		String cellspacing = null;
		String cellpadding = null;

		if (viewPanel != null) {
			cellspacing = viewPanel.getCellspacing();
			cellpadding = viewPanel.getCellpadding();
		} else {
			cellspacing = (String) comp.getAttributes().get("cellspacing");
			cellpadding = (String) comp.getAttributes().get("cellpadding");
		}

		if (cellspacing == null) {
			cellspacing = "0";
		}

		if (cellpadding == null) {
			cellpadding = "0";
		}
		
		RenderUtil.writeAttribute(writer, "cellspacing", cellspacing);
		RenderUtil.writeAttribute(writer, "cellpadding", cellpadding);
	}
	
	
	/**
	 * Turns an attribute value into a string with String.valueOf. Null stays null, so the callers
	 * can leave out the attribute.
	 */
	private String getStringValue(Object attri) {
		if (attri == null) {
			return null;
		}
		return String.valueOf(attri);
	}

	private void formatInnerCell(ResponseWriter writer) throws IOException {
		// Remove default padding value. Should be in the CSS definitions.
		writer.writeAttribute("style", "padding:0px", "style");
	}
	
	/**
	 * Writes a nested table that places the title and the pager in a top row, a center row or a
	 * bottom row. A position is compared case-insensitively with "top", "left", "right" and
	 * "bottom". When the title and the pager are both absent, only a blank is written so that the
	 * cell keeps a width.
	 */
	private void processPagerCell(ResponseWriter writer, FacesContext context,
			UIComponent comp, UIComponent pager, UIComponent title) throws IOException {

		if ( pager== null && title==null ){
			writeEmptyCellContents(writer);
			return;
		}

		String titlePosition = null ;
		String pagerPosition = null ;
		
		// A missing panelPosition defaults to left for the title and right for the pager. Any
		// other unmatched value means that item is not rendered at all.
		if(title!=null){
			if(title instanceof XspViewTitle){
				titlePosition =( (XspViewTitle)title).getPanelPosition();	
			}else{
				titlePosition = (String)title.getAttributes().get("panelPosition");	
			}		
			if(titlePosition==null){
				titlePosition=DEFAULT_TITLE_POSITION;
			}
		}
		if(pager!=null){
			if(pager instanceof UIViewPager){
				pagerPosition = ((UIViewPager)pager).getPanelPosition();	
			}else{
				pagerPosition = (String)pager.getAttributes().get("panelPosition");	
			}		
			if(pagerPosition==null){
				pagerPosition=DEFAULT_PAGER_POSITION;
			}
		}
		
		writer.startElement("table", comp);
		writer.writeAttribute("role", "presentation", null);
		writer.writeAttribute("style", "width:100%; height:100%;", "style");

		// Generate the part of the panel to add and standard pager and/or a title
		// Top section
		if ( (POS_TOP.equalsIgnoreCase(titlePosition)) || (POS_TOP.equalsIgnoreCase(pagerPosition)) ) {
			
			writer.startElement("tr", comp);
			writer.startElement("td", comp);
			writer.writeAttribute("colspan", "2", "colspan");
			writer.writeAttribute("align", "center", "align");

			if(POS_TOP.equalsIgnoreCase(titlePosition)){
				// todo: use style constant. Need to add to master_style.
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerContainer", null);
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerLeft", null);
				FacesUtil.renderComponent(context, title);
				writer.endElement("span");
				writer.endElement("span");
			}

			if(POS_TOP.equalsIgnoreCase(pagerPosition)){
				FacesUtil.renderComponent(context, pager);
			}

			writer.endElement("td");
			writer.endElement("tr");
		}

		// Center section (either side by side or left and right)
		if ( ("left".equalsIgnoreCase(titlePosition)) 
				|| ("left".equalsIgnoreCase(pagerPosition))
				|| ("right".equalsIgnoreCase(titlePosition)) 
				|| ("right".equalsIgnoreCase(pagerPosition))){

			writer.startElement("tr", comp);
			writer.startElement("td", comp);
			writer.writeAttribute("style", "white-space:nowrap", "style");

			if("left".equalsIgnoreCase(titlePosition)){
				// todo: use style constant. Need to add to master_style.
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerContainer", null);
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerLeft", null);
				FacesUtil.renderComponent(context, title);
				writer.endElement("span");
				writer.endElement("span");
			}

			if("left".equalsIgnoreCase(pagerPosition)){
				FacesUtil.renderComponent(context, pager);
			}

			writer.endElement("td");

			writer.startElement("td", comp);
			writer.writeAttribute("style", "white-space:nowrap", "style");

			if("right".equalsIgnoreCase(titlePosition)){
				// todo: use style constant. Need to add to master_style.
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerContainer", null);
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerLeft", null);
				FacesUtil.renderComponent(context, title);
				writer.endElement("span");
				writer.endElement("span");
			}


			if("right".equalsIgnoreCase(pagerPosition)){
				FacesUtil.renderComponent(context, pager);
			}

			writer.endElement("td");
			writer.endElement("tr");
		}
		
		// Bottom section
		if ( (POS_BOTTOM.equalsIgnoreCase(titlePosition)) || (POS_BOTTOM.equalsIgnoreCase(pagerPosition)) ) {
			
			writer.startElement("tr", comp);
			writer.startElement("td", comp);
			writer.writeAttribute("colspan", "2", "colspan");
			writer.writeAttribute("align", "center", "align");

			if(POS_BOTTOM.equalsIgnoreCase(titlePosition)){
				// todo: use style constant. Need to add to master_style.
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerContainer", null);
				writer.startElement("span", null);
				writer.writeAttribute("style", "xspPagerLeft", null);
				FacesUtil.renderComponent(context, title);
				writer.endElement("span");
				writer.endElement("span");
			}

			if(POS_BOTTOM.equalsIgnoreCase(pagerPosition)){
				FacesUtil.renderComponent(context, pager);
			}

			writer.endElement("td");
			writer.endElement("tr");
		}

		writer.endElement("table");
	}

	private void writeEmptyCellContents(ResponseWriter writer) throws IOException {
		// write something to force a width for the paging cell
		JSUtil.writeTextBlank(writer);
	}

	/**
	 * Writes one td cell for the named facet, with optional style, class, padding and colspan.
	 * When the facet is missing, a blank is written instead, so that the cell is not collapsed.
	 */
	private void processFacet(ResponseWriter writer, FacesContext context, String facetName,
			UIComponent comp, String style, String styleClass,
			boolean addStandardStyle, String colspan) throws IOException {

		UIComponent c = comp.getFacet(facetName);
		JSUtil.writeTextln(writer);
		writer.startElement("td", c);
		if( style != null ) {
			writer.writeAttribute("style", style, "style");
		}
		if( styleClass != null ) {
			writer.writeAttribute("class", styleClass, "class");
		}
		if( addStandardStyle ) {
			formatInnerCell(writer) ;
		}
		if( colspan!=null ) {
       		writer.writeAttribute("colspan", colspan, null);  
		}
		
		JSUtil.writeTextln(writer);


		if ( c != null) {
			FacesUtil.renderComponent(context, c);
		} else {
			// We have to render something within the cell or it may be collapsed.
			JSUtil.writeTextBlank(writer);
		}
		
		JSUtil.writeTextln(writer);
		
		writer.endElement("td");

	}

	private boolean isLeftColumnVisable(UIComponent comp) {
		// The hidden vs visible should not be statically defined at render time.
		// probably needs to be dynamically determined at runtime.
		if ( comp.getFacet("northWest") != null || comp.getFacet("west") != null || comp.getFacet("southWest") != null) {
			return true;
		}

		return false;
	}

	/**
	 * Checks the northEast, east and southEast facets in the same way as the left column check.
	 */
	private boolean isRightColumnVisable(UIComponent comp) {
		// The hidden vs visible should not be statically defined at render time.
		// probably needs to be dynamically determined at runtime.
		if (comp.getFacet("northEast") != null || comp.getFacet("east") != null || comp.getFacet("southEast") != null) {
			return true;
		}

		return false;
	}


}
