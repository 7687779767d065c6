package com.ibm.xsp.component;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.actions.DeleteAttachmentsAction;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.binding.ReadOnlyValueBinding;
import com.ibm.xsp.complex.Attr;
import com.ibm.xsp.component.internal.UIFileDownloadLink;
import com.ibm.xsp.component.xp.XspEventHandler;
import com.ibm.xsp.component.xp.XspGraphicImage;
import com.ibm.xsp.component.xp.XspOutputLink;
import com.ibm.xsp.component.xp.XspOutputText;
import com.ibm.xsp.convert.DateTimeConverter;
import com.ibm.xsp.convert.NumberConverter;
import com.ibm.xsp.extsn.ResourceHandler;
import com.ibm.xsp.model.DataSource;
import com.ibm.xsp.model.DocumentDataContainer;
import com.ibm.xsp.model.FileDownloadValue;
import com.ibm.xsp.model.FileRowData;
import com.ibm.xsp.model.FileRowDataEx;
import com.ibm.xsp.page.FacesComponentBuilder;
import com.ibm.xsp.util.DirLangUtil;
import com.ibm.xsp.util.FacesUtil;
import com.ibm.xsp.util.ResourceUtil;
import com.ibm.xsp.util.StateHolderUtil;
import com.ibm.xsp.util.TypedUtil;
import com.ibm.xsp.util.ValueBindingUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.el.EvaluationException;
import javax.faces.el.PropertyNotFoundException;
import javax.faces.el.ValueBinding;
import javax.faces.model.DataModel;

public class UIFileDownload extends UIDataEx implements FacesComponent, FacesThemeHandler, FacesAttrsObject, FacesRowAttrsComponent {

	public static final String COMPONENT_TYPE = "com.ibm.xsp.UIFileDownload"; //$NON-NLS-1$
	public static final String RENDERER_TYPE = "com.ibm.xsp.FileDownloadRenderer"; //$NON-NLS-1$
	private static final String DEFAULT_VAR = "attachment";

	
	// Simple fields
	private boolean displayCreated = true; // default to true
	private boolean displayLastModified = false; // default to false
	private boolean displaySize = true; // default to true
	private boolean displayType = true; // default to true
	private String fileNameTitle;
	private String fileNameValue;
	private String fileNameHrefValue;
	private boolean hideWhen = false;
	private boolean hideWhen_set = false;
	private String lastModifiedTitle;
	private String createdTitle;
	private String sizeTitle;
	private String sizeValue;
	private String typeTitle;
	private String typeValue;
	private boolean allowDelete;
	
	// Style Classes
	private String typeStyleClass;
	private String sizeStyleClass;
	private String nameStyleClass;
	private String modifiedStyleClass;
	private String createdStyleClass;
	private String deleteStyleClass;
	
	//delete button options
	private static final String DELETE_BUTTON_IMG = "/.ibmxspres/global/theme/common/images/trash.gif";
	private String deleteImageTitle;
	private String deleteMessage;

	
	private List<Attr> _attrs; 
	private List<Attr> _rowAttrs;

	// Column fields
	private transient FileDownloadValue fileDownloadValue;
	private static final int NOT_SET = -1;
	private int column_fileName = NOT_SET;
	private int column_displaySize = NOT_SET;
	private int column_displayLastModified = NOT_SET;
	private int column_displayCreated = NOT_SET;
	private int column_displayType = NOT_SET;
	private int column_delete = NOT_SET;
	private NumberConverter numberConverter;


	/**
	 * A theme style class is applied as the column header class only when neither the column's
	 * styleClass binding nor the matching explicit property is set. Theme properties for absent
	 * columns are reported as handled, and any other property returns false.
	 */
	public boolean setThemeProperty(String property, Object value) {
		// generic logic - if the property is specified then style take precedence 
		// (no need for two otherwise)
		if( property.equals("typeStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_displayType);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.typeStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		} else if( property.equals("sizeStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_displaySize);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.sizeStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		} else if( property.equals("nameStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_fileName);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.nameStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		} else if( property.equals("createdStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_displayCreated);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.createdStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		} else if( property.equals("modifiedStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_displayLastModified);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.modifiedStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		} else if( property.equals("deleteStyleClass") ) {
			UIColumnEx fileNameColumn = getColumn(column_delete);
			if( fileNameColumn==null ) {
				return true; // ignored
			}
			boolean hasLabelStyleClass = (fileNameColumn.getValueBinding("styleClass")!=null) || (this.deleteStyleClass!=null);
			if( !hasLabelStyleClass ) {
				fileNameColumn.setHeaderClass((String)value);
			}
			return true;
		}
		
		// unsupported
		return false;
	}
	
	// Type Style Class
	public String getTypeStyleClass() {
		if(null != typeStyleClass) {
			return typeStyleClass;
		}
		ValueBinding vb = getValueBinding("typeStyleClass"); //$NON-NLS-1$
		if(null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}
		
	// Display Style Class
	public String getSizeStyleClass() {
			if(null != sizeStyleClass) {
				return sizeStyleClass;
			}
			ValueBinding vb = getValueBinding("sizeStyleClass"); //$NON-NLS-1$
			if(null != vb) {
				return (String) vb.getValue(getFacesContext());
			}
			return null;
	}	
	
	// Name Display Class
	public String getNameStyleClass() {
		if(null != nameStyleClass) {
			return nameStyleClass;
		}
		ValueBinding vb = getValueBinding("nameStyleClass"); //$NON-NLS-1$
		if(null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}
	
	// Last Modified Style Class
	public String getModifiedStyleClass() {
		if(null != modifiedStyleClass) {
			return modifiedStyleClass;
		}
		ValueBinding vb = getValueBinding("modifiedStyleClass"); //$NON-NLS-1$
		if(null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;	
	}
	
	// Created Style Class
	public String getCreatedStyleClass() {
		if(null != createdStyleClass) {
			return createdStyleClass;
		}
		ValueBinding vb = getValueBinding("createdStyleClass"); //$NON-NLS-1$
		if(null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Delete Style Class
	public String getDeleteStyleClass() {
		if(null != deleteStyleClass) {
			return deleteStyleClass;
		}
		ValueBinding vb = getValueBinding("deleteStyleClass"); //$NON-NLS-1$
		if(null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;		
	}
	
	//Style Class Setters
	public void setTypeStyleClass(String typeStyleClass) {
		this.typeStyleClass=typeStyleClass;
	}
	
	public void setSizeStyleClass(String sizeStyleClass) {
		this.sizeStyleClass=sizeStyleClass;
	}
	
	public void setNameStyleClass(String nameStyleClass) {
		this.nameStyleClass=nameStyleClass;		
	}
		
	public void setModifiedStyleClass(String modifiedStyleClass) {
		this.modifiedStyleClass=modifiedStyleClass;		
	}
	
	public void setCreatedStyleClass(String createdStyleClass) {
		this.createdStyleClass=createdStyleClass;		
	}
	
	public void setDeleteStyleClass(String deleteStyleClass) {
		this.deleteStyleClass=deleteStyleClass;			
	}
		
	// Add, set and get attrs
	public List<Attr> getAttrs() { return _attrs; }
	public void addAttr(Attr object) {
		if(null == _attrs) {
			_attrs = new ArrayList<Attr>();
		}
		_attrs.add(object);
	}
	public void setAttrs(List<Attr> attrs) { _attrs = attrs; }

	public List<Attr> getRowAttrs() { return _rowAttrs; }
	public void addRowAttr(Attr object) {
		if(null == _rowAttrs) {
			_rowAttrs = new ArrayList<Attr>();
		}
		_rowAttrs.add(object);
	}
	public void setRowAttrs(List<Attr> rowAttrs) { _rowAttrs = rowAttrs; }

	
	public UIFileDownload() {
		setRendererType(RENDERER_TYPE);
	}
	
	@Override
	public String getStyleKitFamily() {
		return "DataTable.FileDownload";
	}

	// The number converter
	protected NumberConverter getNumberConverter() {
		if(null == numberConverter) {
			numberConverter = new NumberConverter();
			// Sizes are formatted with at most one fractional digit.
			numberConverter.setMaxFractionDigits(1);
		}
		return numberConverter;
	}
	
	// Add in the content, called by the builder
	public void buildContents(FacesContext context, FacesComponentBuilder builder) throws FacesException {
		
		if(null == getVar()) {
			setVar(DEFAULT_VAR);
		}
		// Columns are appended in a fixed order (type, size, name, created, last modified, delete)
		// and each column_* field records the child index at the moment it is added. With type and
		// size hidden, the name column is index 0.
		int i = 0;
		if(isDisplayType()) {// File Type
			String typeString = getTypeTitle();
			if (null == typeString) {
				typeString = ResourceHandler.getString("UIFileDownload.FileType");
			}
			
			// Add in the table column
			initBasicColumn(context, typeString, null, getTypeStyleClass(), new UIFileDownload.InternalType(this));

			column_displayType = i++;
		}

		if (isDisplaySize()) {// Size
			// Called to create the shared converter up front; getEffectiveSizeValue also creates
			// it lazily if this is skipped.
			getNumberConverter(); 
			String sizeTitle = getSizeTitle();
			// Default title
			if (null == sizeTitle) {
				sizeTitle = ResourceHandler.getString("UIFileDownload.Size");
			}
			
			// Add in the table column
			initBasicColumn(context, sizeTitle, null, getSizeStyleClass(), new UIFileDownload.InternalSizeValue(this));

			column_displaySize = i++;
		}
		
		// Add in the info to the table
		initFileNameColumn(context, getNameStyleClass());
		// The file name column is always built, so column_fileName is never NOT_SET after
		// buildContents.
		column_fileName = i++; // There will be a column for this...

		if (isDisplayCreated()) {// Created Date
			DateTimeConverter dateTimeConverter = new DateTimeConverter();
			dateTimeConverter.setType("both");// default to both
			// Czech and Polish locales get the medium date style; all other locales use short
			// dates. Time is always short.
			if(DirLangUtil.isCzechPolish(context)) {
				// CZ and PL languages show the medium date style
				dateTimeConverter.setDateStyle("medium");
			}else{
				dateTimeConverter.setDateStyle("short");
			}
			dateTimeConverter.setTimeStyle("short");
			String titleString = getCreatedTitle();
			if (null == titleString) {
				titleString = ResourceHandler.getString("UIFileDownload.CreatedOn");
			}
					
			// Add in the table column
			initBasicColumn(context, titleString, dateTimeConverter, getCreatedStyleClass(), new UIFileDownload.InternalCreated(this));
			column_displayCreated = i++;
		}

		if (isDisplayLastModified()) {// Last Modified Date / Time
			DateTimeConverter dateTimeConverter = new DateTimeConverter();
			dateTimeConverter.setType("both");// default to both
			if(DirLangUtil.isCzechPolish(context)) {
				// CZ and PL languages show the medium date style
				dateTimeConverter.setDateStyle("medium");
			}else{
				dateTimeConverter.setDateStyle("short");
			}
			dateTimeConverter.setTimeStyle("short");
			String titleString = getLastModifiedTitle();
			if (null == titleString) {
				titleString = ResourceHandler.getString("UIFileDownload.LastModified");
			}
					
			// Add in the table column
			initBasicColumn(context, titleString, dateTimeConverter, getModifiedStyleClass(), new UIFileDownload.InternalLastModified(this));
			column_displayLastModified = i++;
		}
		
		if (isAllowDelete()){ //File Delete
			initFileDeleteColumn(context);
			column_delete = i++;
		}
		
		// Invoke the action on the default implementation
		builder.buildAll(context, this, true);
	}
	
	@Override
	public boolean isRendered() {
		// Compute the hideWhen
		if(isHideWhen()) {
			Object val = getValue();
			if(null == val) {
				return false;
			}
			FacesContext context = getFacesContext();
			DataModel dm = ((ApplicationEx)context.getApplication()).createDataModel(val);
			if(dm.getRowCount()==0) {
				return false;
			}
		}
		return super.isRendered();
	}
	

	protected void initFileDeleteColumn(FacesContext context){
		
		XspOutputText deleteHeaderLabel = new XspOutputText();
		deleteHeaderLabel.setValue(ResourceHandler.getString("UIFileDownload.Deletefile"));
		// Want to hide the text in case it does show
		deleteHeaderLabel.setStyle("display:none");
		
		UIColumnEx column = new UIColumnEx();
		column.setHeader(deleteHeaderLabel);
		
		// The image
		String imgSrc = ResourceUtil.getHref(DELETE_BUTTON_IMG); 
		XspOutputLink trashCanLink = new XspOutputLink();
		trashCanLink.setRole("button");
		
		XspGraphicImage img = new XspGraphicImage();
		img.setUrl(imgSrc);
		String deleteImageTitle = getDeleteImageTitle(); 
		if (null == deleteImageTitle){
			deleteImageTitle= ResourceHandler.getString("UIFileDownload.Deletefile");
		}
		img.setTitle(deleteImageTitle);
		img.setAlt(deleteImageTitle);
		img.setStyle("cursor:pointer;");
		
		XspEventHandler eventHandler = new XspEventHandler();
		eventHandler.setEvent("onclick");
		eventHandler.setSubmit(true);
		eventHandler.setRefreshMode("complete");
		DeleteAttachmentsAction deleteFileAction = new DeleteAttachmentsAction();
		deleteFileAction.setComponent(this);
		String deleteMessage = getDeleteMessage();
		if(null == deleteMessage) {
			deleteMessage = ResourceHandler.getString("UIFileDownload.Deletethisfileattachment");
		}
		deleteFileAction.setMessage(deleteMessage);
		eventHandler.setAction(deleteFileAction);

		// Add in the eventHandler
		TypedUtil.getChildren(trashCanLink).add(eventHandler);
		//Add in image to output link
		TypedUtil.getChildren(trashCanLink).add(img);
		// Add in the outputLink
		TypedUtil.getChildren(column).add(trashCanLink);
		
		TypedUtil.getChildren(this).add(column);
		
		// Bind the names of the files to delete to the current row
		InternalId cmpVb = new InternalId(this);
		deleteFileAction.setValueBinding("names", cmpVb);
	}
	
	private void rebindDeleteColumn() {
		// we need to rebind it
		UIColumnEx column = getColumn(column_delete);
		if(null != column) {
			// NOTE - we should pick this up down the tree somewhat
			UIComponent trashCanLink = (UIComponent)column.getChildren().get(0);
			XspEventHandler evh = (XspEventHandler)trashCanLink.getChildren().get(0);
			DeleteAttachmentsAction action = (DeleteAttachmentsAction)evh.getAction();
			// The names ValueBinding should be the InternalId
			ValueBinding vb = action.getValueBinding("names");
			if(vb instanceof DownloadVb) {
				DownloadVb cmpVb = (DownloadVb)vb;
				cmpVb.setDownload(this);
			}
		}
	}
	
	public boolean isReadOnlyMode(FacesContext context) {
		boolean readOnlyMode = false;

		// The default Value Binding
		ValueBinding valueBinding = this.getValueBinding("value");
		if (valueBinding != null) {
			// The value binding
			String val = ValueBindingUtil.parseSimpleExpression(valueBinding.getExpressionString());
			if (StringUtil.isNotEmpty(val)) {
				// Try to read for readOnly
				int pos = val.indexOf(".");
				String var = (pos == -1) ? val : val.substring(0, pos);
				Boolean b = (Boolean) context.getExternalContext().getRequestMap().get(var + ".READONLY");
				if (b != null) {
					readOnlyMode = b.booleanValue();
				}
			}
		}

		return readOnlyMode;
	}
	
	/**
	 * Initialize for the file name column
	 */
	private void initFileNameColumn(FacesContext context, String titleStlye) {

		UIColumnEx column = new UIColumnEx();

		XspOutputText headerLabel = new XspOutputText();
		String fileName = getFileNameTitle();
		if (null == fileName) {
			fileName = ResourceHandler.getString("UIFileDownload.FileName");
		}
		headerLabel.setValue(fileName);
		column.setHeader(headerLabel);

		if (null != titleStlye) {
			column.setHeaderClass(titleStlye);
		}

		// File Name Column
		XspOutputLink outputLink = new UIFileDownloadLink();
		XspOutputText text1 = new XspOutputText();
		TypedUtil.getChildren(outputLink).add(text1);

		// Add in the table column
		TypedUtil.getChildren(column).add(outputLink);
		TypedUtil.getChildren(this).add(column);

		// Bind to the outputlink for the href value - relative
		InternalHref hrefVb = new InternalHref(this);
		outputLink.setValueBinding("value", hrefVb);

		// Bind to the link text for the visible text value
		InternalName cmpVb = new InternalName(this);
		text1.setValueBinding("value", cmpVb);

	}

	/**
	 * Want self reference to the first output link component so we can update the value
	 */
	private void rebindFileNameColumn() {
		// We need to cheat to set the value - search for the outputLink inside
		UIColumnEx column = getFileNameColumn();
		if (null != column) {
			UIOutput output = findFirstOutput(column);
			if (null != output) {
				// Rebind to the outputlink for the href value - relative
				ValueBinding vb = output.getValueBinding("value");
				if (vb instanceof DownloadVb) {
					DownloadVb hrefVb = (DownloadVb) vb;
					hrefVb.setDownload(this);
				}

				// The link text component is the first child of the link, which is itself the
				// first child of the column; both bindings are repointed at this component.
				output = findFirstOutput(output);
				if (null != output) {
					// Rebind to the outputlink for the text name value - visible
					vb = output.getValueBinding("value");
					if (vb instanceof DownloadVb) {
						DownloadVb cmpVb = (DownloadVb) vb;
						cmpVb.setDownload(this);
					}
				}
			}
		}
	}

	private UIOutput findFirstOutput(UIComponent component) {
		if (component.getChildCount() > 0) {
			UIComponent child = TypedUtil.getChildren(component).get(0);
			if (child instanceof UIOutput) {
				return (UIOutput) child;
			}
		}
		return null;
	}

	/**
	 * Initialize a basic column
	 */
	protected void initBasicColumn(FacesContext context, String label, Converter converter, String titleStlye, ValueBinding vb) {
		UIColumnEx column = new UIColumnEx();

		XspOutputText sizeHeaderLabel = new XspOutputText();
		sizeHeaderLabel.setValue(label);
		column.setHeader(sizeHeaderLabel);

		// Header style class
		if (null != titleStlye) {
			column.setHeaderClass(titleStlye);
		}

		// Column value text
		XspOutputText sizeText = new XspOutputText();
		if (null != converter) {
			sizeText.setConverter(converter);
		}

		// Add in the table column
		TypedUtil.getChildren(column).add(sizeText);
		TypedUtil.getChildren(this).add(column);

		// Add in the binding
		if (null != vb) {
			sizeText.setValueBinding("value", vb);
		}
	}

	/**
	 * Want self reference to the output text component so we can update the converter
	 */
	private void rebindBasicColumn(int pos) {
		// We need to cheat to set the value - search for the output text inside
		UIColumnEx column = getColumn(pos);
		if (null != column) {
			UIOutput output = findFirstOutput(column);
			if (null != output) {
				// Rebind to the component
				ValueBinding vb = output.getValueBinding("value");
				if (vb instanceof DownloadVb) {
					DownloadVb thisVb = (DownloadVb) vb;
					thisVb.setDownload(this);
				}
			}
		}
	}

	/**
	 * Secondary call after the ValueBinding has been applied to actually bind the value
	 */
	protected void bindBasicColumn(UIColumnEx column, DownloadVb vb) {
		if (null == column) {
			return;
		}
		UIColumnEx td = column;
		XspOutputText text = (XspOutputText) td.getChildren().get(0);
		text.setValueBinding("value", vb);
	}
	
	// *************************************************************************
	// Simple getters and setters
	// *************************************************************************
	
	protected String createExpression(String suffix) {
		return "#{" + getVar() + "." + suffix + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	// Get/Set Delete Message
	public String getDeleteMessage() {
		return deleteMessage;
	}
	
	public void setDeleteMessage(String message) {
		deleteMessage = message;
	}
	
	// Get/Set delete Image
	public String getDeleteImageTitle() {
		return deleteImageTitle;
	}
	
	public void setDeleteImageTitle(String title) {
		deleteImageTitle = title;
	}

	// Title for file name column
	public String getFileNameTitle() {
		return fileNameTitle;
	}
	
	// Href value to be used to create link to file (default is current column value)
	public void setFileNameHrefValue(String fileNameHrefValue) {
		this.fileNameHrefValue = fileNameHrefValue;
	}

	public String getFileNameHrefValue() {
		if (null != this.fileNameHrefValue) {
			return this.fileNameHrefValue;
		}
		ValueBinding vb = getValueBinding("fileNameHrefValue"); //$NON-NLS-1$
		if (null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Filename value to be used as visible text in link (default is current column value)
	public void setFileNameValue(String fileNameValue) {
		this.fileNameValue = fileNameValue;
	}

	public String getFileNameValue() {
		if (null != this.fileNameValue) {
			return this.fileNameValue;
		}
		ValueBinding vb = getValueBinding("fileNameValue"); //$NON-NLS-1$
		if (null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Title for last modified column
	public String getLastModifiedTitle() {
		return lastModifiedTitle;
	}

	// Title for created column
	public String getCreatedTitle() {
		return createdTitle;
	}

	// Value to be used for last modified date (overrides automatic reading of file last modified date)
	public void setLastModifiedValue(Date lastModifiedValue) {
		// Created and last-modified values can only come from value bindings; calling these
		// setters always throws.
		throw new IllegalArgumentException();
	}

	public Date getLastModifiedValue() {
		ValueBinding vb = getValueBinding("lastModifiedValue"); //$NON-NLS-1$
		if (null != vb) {
			return (Date) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Value to be used for created date (overrides automatic reading of file created date)
	public void setCreatedValue(Date createdValue) {
		throw new IllegalArgumentException();
	}

	public Date getCreatedValue() {
		ValueBinding vb = getValueBinding("createdValue"); //$NON-NLS-1$
		if (null != vb) {
			return (Date) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Title for size column 
	public String getSizeTitle() {
		return sizeTitle;
	}

	// Value to be used for file size (goes with getSizeTitle())
	public void setSizeValue(String sizeValue) {
		this.sizeValue = sizeValue;
	}

	public String getSizeValue() {
		if (null != this.sizeValue) {
			return this.sizeValue;
		}
		ValueBinding vb = getValueBinding("sizeValue"); //$NON-NLS-1$
		if (null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Title for type column
	public String getTypeTitle() {
		return typeTitle;
	}

	// Value to be used for type
	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public String getTypeValue() {
		if (null != this.typeValue) {
			return this.typeValue;
		}
		ValueBinding vb = getValueBinding("typeValue"); //$NON-NLS-1$
		if (null != vb) {
			return (String) vb.getValue(getFacesContext());
		}
		return null;
	}

	// Whether to display last modified column (default false)
	public boolean isDisplayLastModified() {
		return this.displayLastModified;
	}

	// Whether to display created column (default true)
	public boolean isDisplayCreated() {
		return this.displayCreated;
	}

	// Whether to display size column (default true)
	public boolean isDisplaySize() {
		return this.displaySize;
	}

	// Whether to display type column (default true)
	public boolean isDisplayType() {
		return this.displayType;
	}

	// Whether to hide the component when there are no attachments
	public boolean isHideWhen() {
		// An explicit setHideWhen call takes precedence over a binding; a binding evaluating to
		// null counts as false.
		if (hideWhen_set) {
			return hideWhen;
		}
		ValueBinding vb = getValueBinding("hideWhen"); //$NON-NLS-1$
		if (null != vb) {
			Object o = vb.getValue(getFacesContext());
			if (null == o) {
				return false;
			}
			return (Boolean) o;
		}
		return hideWhen;
	}
	
	public UIColumnEx getFileTypeColumn() {
		return getColumn(column_displayType);
	}
	
	public UIColumnEx getFileDeleteColumn() {
		return getColumn(column_delete);
	}

	public UIColumnEx getFileCreatedColumn() {
		return getColumn(column_displayCreated);
	}

	public UIColumnEx getFileLastModifiedColumn() {
		return getColumn(column_displayLastModified);
	}

	public UIColumnEx getFileSizeColumn() {
		return getColumn(column_displaySize);
	}

	public UIColumnEx getFileNameColumn() {
		return getColumn(column_fileName);
	}

	/**
	 * Column indices are positions in getChildren() recorded during buildContents, so they hold
	 * only while no other child is inserted ahead of the generated columns. NOT_SET (-1) yields
	 * null.
	 */
	private UIColumnEx getColumn(int pos) {
		if (pos < 0) {
			return null;
		}
		List<?> l = getChildren();
		return (UIColumnEx) l.get(pos);
	}

	// Reset the value on restore state
	@Override
	public void restoreState(FacesContext context, Object _state) {
		// Reads the 33-slot array written by saveState; each index must stay aligned with the same
		// field there, or a cast fails or a value lands in the wrong field.
		Object _values[] = (Object[]) _state;
		super.restoreState(context, _values[0]);
		this.displayLastModified = (Boolean) _values[1];
		this.displayCreated = (Boolean) _values[2];
		this.displaySize = (Boolean) _values[3];
		this.displayType = (Boolean) _values[4];
		this.fileNameTitle = (String) _values[5];
		this.hideWhen = (Boolean) _values[6];
		this.hideWhen_set = (Boolean) _values[7];
		this.lastModifiedTitle = (String) _values[8];
		this.sizeTitle = (String) _values[9];
		this.typeTitle = (String) _values[10];

		this.column_fileName = (Integer) _values[11];
		this.column_displayLastModified = (Integer) _values[12];
		this.column_displayCreated = (Integer) _values[13];
		this.column_displaySize = (Integer) _values[14];
		this.column_displayType = (Integer) _values[15];
		this.allowDelete = (Boolean) _values[16];
		this.deleteImageTitle = (String) _values[17];
		this.deleteMessage = (String) _values[18];
		this.typeStyleClass = (String) _values[19];
		this.sizeStyleClass = (String) _values[20];
		this.modifiedStyleClass = (String) _values[21];
		this.createdStyleClass = (String) _values[22];
		this.nameStyleClass = (String) _values[23];
		this.deleteStyleClass = (String) _values[24];
		this.createdTitle = (String) _values[25];
		this.sizeValue = (String) _values[26];
		this.typeValue = (String) _values[27];
		this.fileNameHrefValue = (String) _values[28];
		this.fileNameValue = (String) _values[29];
		
		this._attrs = (List<Attr>) StateHolderUtil.restoreList(context, this, _values[30]);
		this._rowAttrs = (List<Attr>) StateHolderUtil.restoreList(context, this, _values[31]);
		
		this.column_delete = (Integer) _values[32];
	}

	// Reset the bindings
	@Override
	public void processRestoreState(FacesContext context, Object _state) {
		// The child columns and their value bindings are restored by the superclass first; only
		// then can the DownloadVb instances be pointed back at this component.
		super.processRestoreState(context, _state);
		rebindFileNameColumn();
		rebindBasicColumn(column_displaySize);
		rebindBasicColumn(column_displayLastModified);
		rebindBasicColumn(column_displayCreated);
		rebindBasicColumn(column_displayType);
		rebindDeleteColumn();
	}

	@Override
	public Object saveState(FacesContext context) {
		// The slot layout here must match restoreState index for index; slot 32 (column_delete)
		// was appended after the attrs lists, so new fields go at the end and both methods grow
		// together.
		Object _values[] = new Object[33];
		_values[0] = super.saveState(context);
		_values[1] = (displayLastModified) ? Boolean.TRUE : Boolean.FALSE;
		_values[2] = (displayCreated) ? Boolean.TRUE : Boolean.FALSE;
		_values[3] = (displaySize) ? Boolean.TRUE : Boolean.FALSE;
		_values[4] = (displayType) ? Boolean.TRUE : Boolean.FALSE;
		_values[5] = this.fileNameTitle;
		_values[6] = (hideWhen) ? Boolean.TRUE : Boolean.FALSE;
		_values[7] = (hideWhen_set) ? Boolean.TRUE : Boolean.FALSE;
		_values[8] = this.lastModifiedTitle;
		_values[9] = this.sizeTitle;
		_values[10] = this.typeTitle;

		_values[11] = this.column_fileName;
		_values[12] = this.column_displayLastModified;
		_values[13] = this.column_displayCreated;
		_values[14] = this.column_displaySize;
		_values[15] = this.column_displayType;
		_values[16] = (this.allowDelete) ? Boolean.TRUE: Boolean.FALSE;
		_values[17] = this.deleteImageTitle;
		_values[18] = this.deleteMessage;
		_values[19] = this.typeStyleClass;
		_values[20] = this.sizeStyleClass;
		_values[21] = this.modifiedStyleClass;
		_values[22] = this.createdStyleClass;
		_values[23] = this.nameStyleClass;
		_values[24] = this.deleteStyleClass;
		_values[25] = this.createdTitle;
		_values[26] = this.sizeValue;
		_values[27] = this.typeValue;
		_values[28] = this.fileNameHrefValue;
		_values[29] = this.fileNameValue;

		_values[30]=StateHolderUtil.saveList(context, _attrs);
		_values[31]=StateHolderUtil.saveList(context, _rowAttrs);
		
		_values[32] = this.column_delete;
		
		return _values;
	}

	public void initBeforeContents(FacesContext context) throws FacesException {
	}
	
	public void initAfterContents(FacesContext context) throws FacesException {
	}

	// Whether to display last modified column (default false)
	public void setDisplayLastModified(boolean displayLastModified) {
		this.displayLastModified = displayLastModified;
	}

	// Whether to display created column (default true)
	public void setDisplayCreated(boolean displayCreated) {
		this.displayCreated = displayCreated;
	}

	// Whether to display size column (default true)
	public void setDisplaySize(boolean displaySize) {
		this.displaySize = displaySize;
	}

	// Whether to display type column (default true)
	public void setDisplayType(boolean displayType) {
		this.displayType = displayType;
	}

	// Title for file name column
	public void setFileNameTitle(String fileNameTitle) {
		this.fileNameTitle = fileNameTitle;
		
		// Update the first column
		XspOutputText labelComponent = findColumnHeader();
		if(null != labelComponent) {
			labelComponent.setValue(fileNameTitle);
		}
	}
	
	private XspOutputText findColumnHeader() {
		List<UIComponent> l = TypedUtil.getChildren(this);
		if(l.size()>0) {
			UIComponent c = l.get(0);
			if(c instanceof XspOutputText) {
				return (XspOutputText)c;
			}
		}
		return null;
	}
	
	// Title for created column 
	public void setCreatedTitle(String createdTitle) {
		this.createdTitle = createdTitle;
	}
	
	// Whether to hide the component when there are no attachments
	public void setHideWhen(boolean hideWhen) {
		this.hideWhen = hideWhen;
		hideWhen_set = true;
	}
	
	// Title for last modified column
	public void setLastModifiedTitle(String lastModifiedTitle) {
		this.lastModifiedTitle = lastModifiedTitle;
	}
	
	// Title for size column 
	public void setSizeTitle(String sizeTitle) {
		this.sizeTitle = sizeTitle;
	}
	
	// Title for type column
	public void setTypeTitle(String typeTitle) {
		this.typeTitle = typeTitle;
	}
	
	public boolean isAllowDelete() {
		return allowDelete;
	}

	public void setAllowDelete(boolean allowDelete) {
		this.allowDelete = allowDelete;
	}

	
	// *************************************************************************
	// Base ValueBinding used to bind to output text components within the columns
	// *************************************************************************

	public static abstract class DownloadVb extends ReadOnlyValueBinding {

		private UIFileDownload _download;

		public DownloadVb() {
		}

		public DownloadVb(UIFileDownload download) {
			this._download = download;
		}

		protected UIFileDownload getDownloadComponent() {
			return _download;
		}

		public void setDownload(UIFileDownload download) {
			this._download = download;
		}

		@Override
		public Object saveState(FacesContext context) {
			Object _values[] = new Object[2];
			_values[0] = super.saveState(context);
			// The owning component is stored by restore id rather than by reference, and is found
			// again on restore. It may come back null, which is why every getValue checks for a
			// null component.
			_values[1] = FacesUtil.getRestoreId(context, _download);
			return _values;
		}

		@Override
		public void restoreState(FacesContext context, Object _state) {
			Object _values[] = (Object[]) _state;
			super.restoreState(context, _values[0]);
			_download = (UIFileDownload) FacesUtil.findRestoreComponent(context, (String) _values[1]);
		}
	}

	/**
	 * Row Data for this row - defaults to the current attachment
	 */
	private FileRowData getFileRowData(FacesContext context) {
		String var = getVar();
		// The row variable can hold either a FileDownloadValue wrapper, of which only the first
		// FileRowData is used, or a FileRowData directly. Any other non-null object fails the
		// cast.
		Object val = TypedUtil.getRequestMap(context.getExternalContext()).get(var);
		if(val instanceof FileDownloadValue) {
			FileRowData[] rowDatas = (FileRowData[])((FileDownloadValue)val).getValue();
			if(rowDatas!=null) {
				return rowDatas[0];
			}
			return null;
		}
		return (FileRowData)val;
	}

	/**
	 * The internal DownloadVb to find the Size Value - localize if there is no size value
	 */
	public static class InternalSizeValue extends DownloadVb {
		public InternalSizeValue(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalSizeValue() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveSizeValue();
		}
	}
	
	/**
	 * Return the sizeValue or Size-0 KB - for this row - based on the current attachment
	 */
	public String getEffectiveSizeValue() {

		//
		// Basic Value
		String value = getSizeValue();
		// With no sizeValue the localized default pattern is used. A sizeValue without a {0}
		// placeholder is returned as-is for every row, with no row lookup.
		if (null == value) {
			value = ResourceHandler.getString("UIFileDownload.0KB");
		} else if (value.indexOf("{0}") == -1) {
			//
			// The direct value (unless there is some format)
			return value;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}

		// Create the size in KB or 1 KB for size smaller than 1 KB
		long size = rowData.getLength();
		if (size < 1024) {
			size = 1;
		} else {
			size = size / 1024;
		}
		Long l = new Long(size);
		String valueString = getNumberConverter().getAsString(context, this, l);
		value = StringUtil.format(value, valueString);
		return value;
	}

	/**
	 * The internal DownloadVb to set the href value
	 */
	public static class InternalHref extends DownloadVb {
		public InternalHref(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalHref() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveFileNameHrefValue();
		}
	}

	/**
	 * Return the href of the attachment - relative if not set
	 */
	public String getEffectiveFileNameHrefValue() {

		//
		// Basic Value
		String value = getFileNameHrefValue();
		// A value with no {0} is a fixed href for every row. A null value falls back to the row's
		// own href; otherwise {0} is replaced by the file name.
		if ((null != value) && (value.indexOf("{0}") == -1)) {
			//
			// The direct value (unless there is some format)
			return value;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}

		// Relative
		if (null == value) {
			return rowData.getHref();
		}

		// Format the filename
		return StringUtil.format(value, rowData.getName());
	}

	/**
	 * The internal DownloadVb to find the Last Modified Value - use getLastModified if this is not set
	 */
	public static class InternalLastModified extends DownloadVb {
		public InternalLastModified(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalLastModified() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveLastModifiedValue();
		}
	}

	/**
	 * Return the lastModifiedValue or the date - for this row - based on the current attachment
	 */
	public Date getEffectiveLastModifiedValue() {

		//
		// LastModified Value
		Date date = getLastModifiedValue();
		if (null != date) {
			return date;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}
		return new Date(rowData.getLastModified());
	}

	/**
	 * The internal DownloadVb to find the Created Value - use getCreated if this is not set
	 */
	public static class InternalCreated extends DownloadVb {
		public InternalCreated(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalCreated() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveCreatedValue();
		}
	}

	/**
	 * Return the createdValue or the date - for this row - based on the current attachment
	 */
	public Date getEffectiveCreatedValue() {

		//
		// Created Value
		Date date = getCreatedValue();
		if (null != date) {
			return date;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}
		return new Date(rowData.getCreated());
	}

	/**
	 * The internal DownloadVb to set the file name value
	 */
	public static class InternalName extends DownloadVb {
		public InternalName(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalName() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveFileNameValue();
		}
	}

	/**
	 * Return the file name value - the attachment name if not set
	 */
	public String getEffectiveFileNameValue() {

		//
		// Basic Value
		String value = getFileNameValue();
		// Same rule as the href: a fixed string without {0} is shown as-is, null shows the row
		// name, and a pattern has {0} replaced by the name.
		if ((null != value) && (value.indexOf("{0}") == -1)) {
			//
			// The direct value (unless there is some format)
			return value;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}

		// Plain
		if (null == value) {
			return rowData.getName();
		}

		// Format the filename
		return StringUtil.format(value, rowData.getName());
	}


	/**
	 * The internal DownloadVb to set the file Id
	 */
	public static class InternalId extends DownloadVb {
		public InternalId(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalId() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getFileId();
		}
	}

	/**
	 * Return the attachment name of the current row
	 * 
	 * Used to compute the fileId for the delete link
	 */
	public String getFileId() {

		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}

		// Prefer the attachment name when the row data provides it
		if (rowData instanceof FileRowDataEx) {
			FileRowDataEx rowDataEx = (FileRowDataEx) rowData;
			return rowDataEx.getAttName();
		}
		return rowData.getName();
	}

	/**
	 * The internal DownloadVb to set the type value
	 */
	public static class InternalType extends DownloadVb {
		public InternalType(UIFileDownload download) {
			super(download);
		}

		// For restore state
		public InternalType() {
		}

		@Override
		public Object getValue(FacesContext context) throws EvaluationException, PropertyNotFoundException {
			UIFileDownload fileDownload = getDownloadComponent();
			return (fileDownload == null) ? null : fileDownload.getEffectiveTypeValue();
		}
	}

	/**
	 * Return the type value string for this row or the file mime type
	 */
	public String getEffectiveTypeValue() {
		String value = getTypeValue();
		if (null != value) {
			return value;
		}

		// Find the row Data
		FacesContext context = getFacesContext();
		FileRowData rowData = getFileRowData(context);
		if (null == rowData) {
			return null;
		}
		return rowData.getType();
	}

	// *************************************************************************
	// Resolve the value
	// *************************************************************************
	
	/**
	 * What should the dataModel be at runtime
	 */
	protected Object resolveValue() {
		Object value = null;
		ValueBinding vb = getValueBinding("value");
		if (vb != null) {
			FacesContext fc = getFacesContext();
			String ss = vb.getExpressionString();
			if (ss != null) {
				String s = ValueBindingUtil.parseSimpleExpression(ss);
				if (StringUtil.isNotEmpty(s)) {
					// The parts
					String[] parts = s.split("\\.");
					// Only a two-part expression "var.field" is handled here; the request map key
					// "<var>.DATASOURCE" must hold a DataSource whose own var matches, and its
					// container is cast to DocumentDataContainer. Any other shape falls through to
					// super.resolveValue().
					if (s.indexOf(".") != -1) {
						if(parts.length==2) {
							String fileName = parts[1];
	
							Object o = fc.getExternalContext().getRequestMap().get(parts[0]+".DATASOURCE");
							if(o!=null && (o instanceof DataSource)) {
								DataSource ds = (DataSource)o;
								DocumentDataContainer dataContainer = (DocumentDataContainer)ds.getDataContainer();
								String var = ds.getVar();
								// The result maps the document to the field name, giving one entry
								// for the data model to expand.
								Map<Object, String> m = new HashMap<Object, String>();
								if(parts[0].equals(var)) {
									m.put(dataContainer.getDocument(), fileName);
									value = m;
								}
							}
						}
					}
				}
			}
		}
		if (value == null) {
			value = super.resolveValue();
		}
		// Wrap the value - cater for multiple values
		if (fileDownloadValue == null) {
			fileDownloadValue = new FileDownloadValue(value);
		} else {
			fileDownloadValue.setValue(value);
		}
		// When nothing resolves, the wrapper still holds null but null is returned, so the table
		// has no data.
		if (value != null) {
			return fileDownloadValue;
		}
		return null;
	}

	public FileDownloadValue getCurrentFileDownloadValue() {
		return fileDownloadValue;
	}
	
	@Override
	protected int getZeroRows(int rowIndex) {
		// Row index 0 asks for an unlimited row count, so every attachment is shown unless the
		// superclass rule applies for other indices.
		if(rowIndex==0) {
			return Integer.MAX_VALUE;
		}
		return super.getZeroRows(rowIndex);
	}
}
