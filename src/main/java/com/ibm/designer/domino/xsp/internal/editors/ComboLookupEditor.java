/*
 * Editable combo whose entries are loaded when the control value is initialised, using the
 * Designer project found for the editor. By default it lists the design elements of the kind named
 * by getPickerMetaModelId; when useComboPicker returns true it instead lists the names of the
 * published objects visible from the bound element. The project is taken from the workbench part
 * when it adapts to one, else from data stored on the control or an ancestor. If no project is
 * found, an error dialog is shown and the combo is not filled.
 */
package com.ibm.designer.domino.xsp.internal.editors;

import com.ibm.commons.iloader.node.lookups.api.StringLookup;
import com.ibm.commons.swt.data.controls.DCUtils;
import com.ibm.commons.swt.data.editors.api.AbstractComboEditor;
import com.ibm.commons.swt.data.editors.api.CompositeEditor;
import com.ibm.designer.domino.ide.resources.extensions.DesignerProject;
import com.ibm.designer.domino.ide.resources.project.IDominoDesignerProject;
import com.ibm.designer.domino.scripting.api.IScriptData;
import com.ibm.designer.domino.scripting.api.published.PublishedUtil;
import com.ibm.designer.domino.xsp.editor.ResourceHandler;
import com.ibm.designer.prj.resources.commons.DesignerProjectException;
import com.ibm.designer.prj.resources.commons.IDesignElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPart;
import org.w3c.dom.Element;

public class ComboLookupEditor extends AbstractComboEditor {
	
	private DesignerProject designerProject;
	private Control combo=null;
	private String[] types=null;
	
	public ComboLookupEditor(){
		
	}
	
	public ComboLookupEditor(String parameter){
		
	}

	public ComboLookupEditor(Composite parent, int style) {
		
		
	}
	
	public boolean isEditable(){
		return true;		
	}	
	
	public boolean isFirstBlankLine(){
		
		return true;
	}
	/**
	 * The project and combo control are stored in fields on each call.
	 */
	public void initControlValue(CompositeEditor comp, String value){
		designerProject=getDesignerProject(comp);
		 combo = comp.getEditorControl();
		if (designerProject!=null){
		if(useComboPicker()){
		
		// The bound data node's current object is the element whose published objects are
		// collected; any other object leaves the combo unfilled.
		Object data = DCUtils.findDataNodeBinding(comp, false).getDataNode().getCurrentObject();

		String[] labels=null;
		if(data instanceof Element){
			Element target = (Element)data;
			if (designerProject!=null){
				Map hashMap = new HashMap();
				try{
					PublishedUtil.getAllPublishedObjects(hashMap, target,designerProject, true);
					// Labels are sized to the number of published objects found and filled from
					// the map values in iteration order.
					labels= new String[hashMap.size()];
					int count=0;
						Collection<IScriptData.PublishedObject> collection = hashMap.values();
						for(IScriptData.PublishedObject po:collection){
		    	    		
		    	    	    String displayQualifier = po.getName(); 
		    	    	    labels[count++]= displayQualifier;
		    	    	}
					
				}catch(DesignerProjectException e){
					
					// A project error here returns before the combo is filled.
					return;
				}
				addToCombo(combo, labels);
			}
		}
		
		}
		else{
			try {
				IDesignElement[] elements=null;
				// The project's file-system location is passed as the project reference when
				// asking for design elements.
				String projectReferece=((IDominoDesignerProject)designerProject).getProject().getLocation().toOSString();
				elements = ((IDominoDesignerProject)designerProject).getDesignElements(getPickerMetaModelId(),projectReferece, true, null);

					types = new String[elements.length];
				for(int i=0;i<elements.length;i++){
						// Each element's toString result becomes a combo entry, and the array is
						// also kept in the types field.
						types[i]=elements[i].toString();
				}
				addToCombo(combo,types);
				
			} catch (DesignerProjectException e) {
								// A project error is printed and the combo is not filled.
								e.printStackTrace();
				
			}
		}
		}else{
			MessageDialog.openConfirm(comp.getShell(),
					                  ResourceHandler.getString("ComboLookupEditor.Error"), //$NON-NLS-1$
 							ResourceHandler.getString("ComboLookupEditor.Noprojectavailable")); //$NON-NLS-1$ 
		}
	}
	
	protected String getPickerMetaModelId(){
		return "";
	}
	/**
	 * Walks up from the given control through its parents, returning the first value stored under
	 * the designer project data key that is a DesignerProject; null if none is found.
	 */
	private DesignerProject getDesignerProject(Control comp){
		DesignerProject designerProject = null;
		IWorkbenchPart wbpart = getWorkBenchPart();
		if (wbpart!=null){
			designerProject = (DesignerProject) wbpart.getAdapter(IDominoDesignerProject.class);
		}
		if (designerProject == null){
			// (try to get the data from parent/original composite)
			Control ctrl = comp;
			while(ctrl != null){
				Object obj = ctrl.getData("com.ibm.workplace.designer.attributes.designer.project");
				
				if (obj instanceof DesignerProject){
					return (DesignerProject) obj;
				}
				ctrl = ctrl.getParent();
			}
		}
		return designerProject;
	}
	/**
	 * The false default selects the design-element branch of initControlValue; the date hooks
	 * below are not consulted in this class.
	 */
	protected boolean useComboPicker(){
		return false;
	}
	
	protected boolean  useDatePicker(){
		return false;
	}
	
	protected String[] getDateTypes(){
		return null;
	}
	
	/**
	 * The lookup is set even for a null control, but filling happens only when a control exists.
	 */
	public void addToCombo(Control combo, String[] values) {
		setLookup(combo, new StringLookup(values));
		if (combo != null) {
			fillCombo(combo);
		}
	}
}
