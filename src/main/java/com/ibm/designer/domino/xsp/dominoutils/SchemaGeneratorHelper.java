/*
 * Builds EMF XSD schemas that describe a Domino form's fields or a view's columns. Each helper
 * holds either a form note with its database or a two-row array of view column names and titles.
 * generateSchema creates an empty schema bound to the xsd prefix and appends one xsd:element per
 * field or column to its DOM. It then serializes and reparses that DOM so the returned model
 * reflects the edits. getViewSchema, buildFormSchema and getFormSchema are the static entry
 * points; the form paths log their failures and return null.
 */
package com.ibm.designer.domino.xsp.dominoutils;

import com.ibm.commons.util.StringUtil;
import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.commons.xsdutil.xsd.XSDSchemaHelper;
import com.ibm.designer.domino.constants.log.DesignerLoggerAdapter;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.ide.resources.util.BaseNotesMethod;
import com.ibm.designer.domino.ide.resources.util.NsfUtil;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.xsd.XSDFactory;
import org.eclipse.xsd.XSDSchema;
import org.eclipse.xsd.util.XSDResourceImpl;
import org.w3c.dom.Element;

public class SchemaGeneratorHelper {
	
	/**
	 * Holds either a NotesNote or a String[][]; its runtime type decides which generator runs.
	 * _dbObj is set only by the form constructor and is used for subform lookups.
	 */
	private Object _obj = null; 
		
	private Object _dbObj = null;

	public SchemaGeneratorHelper(NotesDatabase db, NotesNote formNote) {
		_obj = formNote;
		_dbObj = db; 
	}

	/**
	 * viewCols[0] holds column names and viewCols[1] their titles; the titles row must be at least
	 * as long as the names row.
	 */
	public SchemaGeneratorHelper(String[][] viewCols) {
		_obj = viewCols; 
	}

	/**
	 * Generate the schema from either a NotesNote (form) or the data (for view columns)
	 */
	public XSDSchema generateSchema() throws DominoImportException {

		XSDSchema schema = null;
			
		// Create the XML schema
		//  
		schema = XSDFactory.eINSTANCE.createXSDSchema();
		schema.setSchemaForSchemaQNamePrefix("xsd");
		schema.getQNamePrefixToNamespaceMap().put(schema.getSchemaForSchemaQNamePrefix(),"http://www.w3.org/2001/XMLSchema");
		// Builds the DOM element that the generators append their xsd:element children to.
		schema.updateElement(true);
			
		Element selem = schema.getElement();

		// If _obj is neither type, the schema comes back with no elements.
		if ( _obj instanceof NotesNote ) {
			generateFormSchema(selem,(NotesDatabase)_dbObj,(NotesNote) _obj );
		} else if ( _obj instanceof String[][] ) {
			generateViewSchema(selem, (String[][])_obj);
		}
							
		schema = getUpdatedSchema(schema);

		return schema;												
	
	}

	
    /**
     * Serializes the DOM into an in-memory cache and reopens it as UTF-8 text. If the encoding is
     * rejected, the unreparsed schema is returned. Errors while closing the streams are ignored.
     */
    private XSDSchema getUpdatedSchema(XSDSchema schema)
    {
        // we have to have a serialize / unserialize to update the
        // schema
        schema.updateElement(true);

        ByteStreamCache cache = new ByteStreamCache();
        XSDResourceImpl.serialize(cache.getOutputStream(), schema.getElement());
        
        try {
            schema = XSDSchemaHelper.openSchema(new InputStreamReader(cache.getInputStream(), "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            System.out.println("Error encoding xsd schema to UTF-8");
            ex.printStackTrace();
        }

        try {
            cache.getOutputStream().close();
            cache.getInputStream().close();
        } catch (IOException ex) {
        }
        return schema;
    }

    
    private void generateViewSchema(Element selem, String[][] viewCols) throws DominoImportException   {	
        // prepare the arrays
        String[] columnNames = viewCols[0];
        String[] titles = viewCols[1];
       
        for (int i = 0; i < columnNames.length; i++) {
            String name = columnNames[i];

            String title = titles[i];

            String elemName = StringUtil.format("{0} \u200f({1})", new Object[] { StringUtil.getNonNullString(title),
                    StringUtil.getNonNullString(name) });

            // the type for now is simple
            Element elementElement = ((Element) selem.getOwnerDocument().createElement("xsd:element"));

            elementElement.setAttribute("name", elemName);
            elementElement.setAttribute("type", "xsd:string");
            // Every view column is declared as a nillable string.
            elementElement.setAttribute("nillable", "true");

            selem.appendChild(elementElement);
        }

    }

	
	private static final String XSD_ELEMENT_TAG = "xsd:element";
	

	/**
	 * Works depth-first: each listed subform is expanded recursively before this form's own
	 * fields. Because elements are only appended, subform fields come first in the schema.
	 */
	private void generateFormSchema(Element selem, NotesDatabase db, NotesNote formNote) throws DominoImportException   {	
		try {
						
			List subForms = null; 
			
			try { 

				subForms = formNote.getItemAsTextList("$SubForms");
			
			} catch ( NotesAPIException e ) {
				// A failure reading $SubForms is logged at info level only, and the form's own
				// fields are still processed.
				if ( DesignerLoggerAdapter.XPAGES_LOG.isInfoEnabled() ) 
					DesignerLoggerAdapter.XPAGES_LOG.infop(this,"generateFormSchema(Element selem, NotesDatabase db, NotesNote formNote)", e, 
									ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.Failedtofindanysubformelementsin0"), formNote.getNoteId());
				}

			
			if ( subForms != null && subForms.isEmpty() != true ) {
			
				for ( Iterator isubForms = subForms.iterator(); isubForms.hasNext();) {
				
					String subForm = (String) isubForms.next();			
					
					// For an entry like "Header|hdr", only "hdr" is kept. A trailing pipe leaves
					// an empty name.
					int bPipeIndex = StringUtil.lastIndexOfIgnoreCase(subForm, "|");
					
					// Keep only the part after the last pipe character
					if ( bPipeIndex != -1 && bPipeIndex != subForm.length() ) {
						subForm = subForm.substring(bPipeIndex+1).trim();
					} 
					
					// Skips a subform whose name equals this form's $TITLE, ignoring case, so a
					// form does not expand itself.
					String formTitle =  formNote.getItem("$TITLE").getValueAsString('|');
					if (formTitle.equalsIgnoreCase(subForm.trim()) ) 
					  	continue;
					
					// A result of 0 means no such design note, and that subform is silently
					// skipped.
					int noteId = db.findDesignNoteExt(subForm, 4, "(+U-40n*");
					if ( noteId != 0 ) {
												
						NotesNote subFormNote = db.openNote(noteId, 0);
						if ( subFormNote != null) 
						{							
							generateFormSchema(selem,db,subFormNote);
							
							// Each opened subform note is recycled after it is expanded; the
							// recursive call catches NotesAPIException itself.
							subFormNote.recycle();
						}
					}

				}								
			}
									
			String fields[] = formNote.getFormFields();
		
			// no fields seems to be possible let it be no fields then
			if ( null == fields ) 
				return;

			// Fields are walked from last to first, so they appear in the schema in reverse of
			// getFormFields order.
			for ( int i = fields.length-1; i >= 0; i-- )
			{
				String field = fields[i];
				
				int dtItemType = formNote.getFieldType(field);

				Element elementElement = null;

				// Fields of type 0 produce no element. minOccurs="0" makes every other field
				// optional.
				if (dtItemType != 0) {

					elementElement = ((Element) selem.getOwnerDocument().createElement(XSD_ELEMENT_TAG));
					elementElement.setAttribute("name", field);
					elementElement.setAttribute("minOccurs", "0");
					
					switch (dtItemType) {
					case 0x0500 /* ITEM_TYPE_TEXT */:
						elementElement.setAttribute("type", "xsd:string");
						break;
					case 0x0001 /* ITEM_TYPE_RICH_TEXT */:
						elementElement.setAttribute("type", "xsd:richText");

						break;
					case 0x0400 /* ITEM_TYPE_DATETIME */:
						elementElement.setAttribute("type", "xsd:dateTime");
						break;
					case 0x0402 /* date */:
						elementElement.setAttribute("type", "xsd:date");

						break;
					case 0x0403 /* time */:
						elementElement.setAttribute("type", "xsd:time");
						break;
					case 0x0300 /* numeric */:
						elementElement.setAttribute("type", "xsd:decimal");
						break;
					// Any item type not listed falls back to string.
					default:
						elementElement.setAttribute("type", "xsd:string");

					}
					selem.appendChild(elementElement);
				}
			}

		} catch (NotesAPIException e) {
			// Any other Notes error stops this form, but elements already appended stay in the
			// schema.
			if ( DesignerLoggerAdapter.XPAGES_LOG.isWarnEnabled() ) 
				DesignerLoggerAdapter.XPAGES_LOG.warnp(this,"generateFormSchema(Element selem, NotesDatabase db, NotesNote formNote)", e, 
								ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.FailedtofindFieldsinform") );
		}
	}

	
	/**
	 * 
	 * Gets the XSDSchema of form on a domino server specified by the serverName argument.
	 * 
	 * The xsd:schema tag of the retuned XSDSchema is empty/not defined.
	 * 
	 * @param serverName
	 * @param dbName
	 * @param formName
	 * @return XSDSchema representing the given form.
	 */
	public static XSDSchema getFormSchema(final IDominoDesignerProject project, IDominoDesignerProject project2, 
											final String serverName, final String dbName, final String formName )  {
		// With no project, the database path is derived from the server and database names, and
		// project2's monitor runs the call. A bad URI is logged and leaves dbPath null. Otherwise
		// the first project's EFS path is used.
		XSDSchema outSchema = null; 
		
		IPath dbPath = null;
		IDominoDesignerProject proj = project; 
		
		if ( null == proj ) {
			try {
				String uriString = NsfUtil.createProjectEfsUri(serverName, dbName); 
				dbPath = NsfUtil.getRootPath(uriString);
			} catch ( URISyntaxException e ) {
				if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) 
					DesignerLoggerAdapter.XPAGES_LOG.errorp(SchemaGeneratorHelper.class, "getFormSchema", e, 
								ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.InvalidURIfor0"), dbName);
				
			}
			
			// Use project 2 instead 
			proj = project2;
			
		} else {
			dbPath = proj.getProjectEfsPath();
		}

		
		// Runs buildFormSchema against the requested database. The database is released in
		// finally, even if building throws.
		BaseNotesMethod method = new BaseNotesMethod(dbPath,false) {

			public void execute() throws Exception {
				try {
					XSDSchema outSchema = null; 
					NotesDatabase m_db = requestNotesDatabase();
					if (m_db != null) {
						outSchema = buildFormSchema(m_db, formName);
					}
					setResult(outSchema); 
				} finally {
					releaseNotesDatabase();
				}
			}

		};
		
		try {
			IDominoDesignerProject projmon = proj;

			projmon.getNotesMonitor().callNotesMethod(method);
		} catch (Exception e) {
			if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) 
				DesignerLoggerAdapter.XPAGES_LOG.errorp(SchemaGeneratorHelper.class,
								ResourceHandler.getString("SchemaGeneratorHelper.getFormSchema"), e, 
									ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.Failedtocallnotesmethodfor0"), dbPath);
		}

		// The result is read even after a logged failure; buildFormSchema itself yields null when
		// the form is missing or generation fails.
		outSchema = (XSDSchema) method.getResult();

		return outSchema;
	}
	
	/**
	 * Unlike the form path, DominoImportException from reading the columns or generating the
	 * schema propagates to the caller.
	 */
	public static XSDSchema getViewSchema(String serverName, String dbName, String viewName ) throws DominoImportException {
		String viewCols[][] = DominoUtil.getViewColumns(serverName, dbName, viewName);
		SchemaGeneratorHelper helper = new SchemaGeneratorHelper(viewCols);
		return helper.generateSchema();
	}
	
	/**
	 * Using the NotesDatabase handle find the form that has the given form name, parse
     * the form's fields -- using the NotesNote interface -- and build the 
	 * XSDSchema for the form.
	 * 
	 * @param m_db NotesDatabase that has given form
	 * @param formName
	 * 
	 * @return XSDSchema object that represents the form.  If there is a problem
     * this code returns null.
	 */
	public static XSDSchema buildFormSchema(NotesDatabase m_db, String formName) {	
		NotesNote formNote = null; 
		XSDSchema outSchema = null; 
		try {

			// 4 is the form note class
			int noteId = m_db.findDesignNoteExt(formName, 
										4, 
										"-FQMUGXWy#i@K;g~%z^}" ); 

			// A missing form returns null. Any opened form note is recycled in finally, and a
			// failed recycle is only logged.
			if ( noteId != 0 ) {
				
				formNote = m_db.openNote(noteId, 0);
				
				if ( formNote != null ) {
				
					SchemaGeneratorHelper helper = new SchemaGeneratorHelper(m_db,formNote);
					outSchema = helper.generateSchema(); 
				}
				
			}
			
		} catch (NotesAPIException e) {
			if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) 
				DesignerLoggerAdapter.XPAGES_LOG.errorp(SchemaGeneratorHelper.class, 
								ResourceHandler.getString("SchemaGeneratorHelper.buildFormSchema"), e, 
								ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.Failedtogenerateschemaforform0"), formName);
		} catch (DominoImportException e) {
			if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) 
				DesignerLoggerAdapter.XPAGES_LOG.errorp(SchemaGeneratorHelper.class, 
								ResourceHandler.getString("SchemaGeneratorHelper.buildFormSchema.1"), e, 
								ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.Failedtogenerateschemaforform0.1"), formName);

		} finally {
			try {
			
				if ( formNote != null )
					formNote.recycle();
			
			} catch (NotesAPIException e) {
				if ( DesignerLoggerAdapter.XPAGES_LOG.isErrorEnabled() ) 
					DesignerLoggerAdapter.XPAGES_LOG.errorp(SchemaGeneratorHelper.class, 
									ResourceHandler.getString("SchemaGeneratorHelper.buildFormSchema.2"), e, 
											ResourceHandler.getLoggingString("err.SchemaGeneratorHelper.Failedtorecycleform0"), formName );
			}
		}
		
		return outSchema; 
	}
}
