/*
 * Extends GEF's edit domain to serve several palette viewers at once. Each viewer passed to
 * setPaletteViewer gets palette, mouse and key listeners, and the viewer most recently set or used
 * is the active one. Picking a tool in one viewer clears the selection in the previously active
 * viewer, and clearing the tool falls back to the default tool entry. Drawer expanded states are
 * kept in a map shared by all instances. They are saved to a Domino preference after each mouse-up
 * or key release in a palette, and read back lazily whenever the map is empty.
 */
package com.ibm.designer.domino.xsp.ide.imagePalette;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.preferences.DominoPreferenceManager;
import com.ibm.etools.xve.palette.internal.view.XVEPaletteViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.Tool;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteListener;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;

@SuppressWarnings("restriction")
public class DesignerDefaultEditDomain extends DefaultEditDomain {

	/**
	 * Viewers that have had listeners attached, each at most once; dispose sets it to null.
	 */
	private List<PaletteViewer> paletteViewerList = new ArrayList<PaletteViewer>();
	private PaletteViewer activePaletteViewer;
	/**
	 * Static, so every instance reads and writes the same drawer states, keyed by drawer id
	 * followed by label, with true meaning expanded. An empty map means the states are not yet
	 * loaded from preferences.
	 */
	private static HashMap<String, Boolean> paletteDrawerState = new HashMap<String,Boolean>();
	private ToolEntry _defaultToolEntry;
	/**
	 * Cleared around the calls in this class that change a viewer's active tool, so the
	 * activeToolChanged events they fire back through paletteListener are ignored by
	 * handleToolChanged.
	 */
	private boolean bSelectDefaultTool = true;
	/**
	 * Joins label=value pairs in the stored preference, for example drawerA=true:~:drawerB=false.
	 */
	private final static String PALETTE_STATE_SEPARATOR = ":~:";
	private final static String PALETTE_STATE_PREFERENCE_KEY = "com.ibm.xsp.palette.drawer.state.preference.key";
	private DominoPreferenceManager dpm = DominoPreferenceManager.getInstance();


	public DesignerDefaultEditDomain(IEditorPart editorPart) {
		super(editorPart);
	}
	
	public DesignerDefaultEditDomain(IEditorPart editorPart, PaletteViewer paletteViewer) {
		super(editorPart);
		setPaletteViewer(paletteViewer);
}

	protected void handleToolChanged( PaletteViewer p, ToolEntry activeTool ) {
		
	    // Acts only on events not caused by this class itself.
	    if ( bSelectDefaultTool ) {
			if ( p != activePaletteViewer) {
				// Deselects in the old viewer with the guard cleared, so the resulting null-tool
				// event does not re-enter and select the default tool there.
				if ( activePaletteViewer !=null){
					bSelectDefaultTool = false;
					activePaletteViewer.setActiveTool(null);
					bSelectDefaultTool = true;
				}
				activePaletteViewer = p;
			}
			
			if (activeTool != null) {
				// getXVEPaletteViewer returns this viewer only when it is a listed viewer of
				// exactly class XVEPaletteViewer. For any other viewer, the entry is deselected in
				// the viewer, while its tool still becomes the domain's active tool on the next
				// line.
				if( activePaletteViewer != getXVEPaletteViewer(activePaletteViewer))
					selectDefaultTool(false);
				setActiveTool(activeTool.createTool());
			} else {
				// A null tool means the selection was cleared, so the default entry is selected
				// instead.
				selectDefaultTool(true);
			}
		}
	}

	/**
	 * Acts on the active viewer with the guard cleared, so its own setActiveTool calls do not
	 * re-enter handleToolChanged. When selectDefault is true, setDefaultToolEntry must have been
	 * called first, or _defaultToolEntry.createTool() throws NullPointerException. Nothing changes
	 * when the default entry is already active.
	 */
	private void selectDefaultTool(boolean selectDefault) {
		PaletteViewer p =  getPaletteViewer();
		if (p!=null) {
			bSelectDefaultTool = false;
			if(selectDefault){
				ToolEntry active = p.getActiveTool();
				if ((active == null) || (!active.equals(_defaultToolEntry))) {
					p.setActiveTool(_defaultToolEntry);
					setActiveTool(_defaultToolEntry.createTool());
				}
			} else
				p.setActiveTool(null);
			bSelectDefaultTool = true;
		}
	}

    /**
     * Loads the stored states first if the shared map is empty, so even the first call answers
     * from preferences.
     */
    public boolean haveExpandedStateForDrawer(String drawerLabel) {

        if(paletteDrawerState.isEmpty()) {
        	tryToPopulatePaletteDrawerStateFromPreferences();
        }
        
        return paletteDrawerState.containsKey(drawerLabel);
        
    }
	
    /**
     * Callers should check haveExpandedStateForDrawer first: for an unknown label get returns
     * null, and booleanValue then throws NullPointerException.
     */
    public boolean shouldBeExpaneded(String drawerLabel){
        if(paletteDrawerState.isEmpty()) {
        	tryToPopulatePaletteDrawerStateFromPreferences();
        }
        
        return paletteDrawerState.get(drawerLabel).booleanValue();

    }
    

	/**
	 * Parses the preference into the shared map; aX=true:~:bY=false maps aX to true and bY to
	 * false. Entries without '=' or with nothing before it are skipped. A value is true only for
	 * the text true in any letter case, as Boolean(String) defines.
	 */
	private void tryToPopulatePaletteDrawerStateFromPreferences() {
		if(paletteDrawerState.isEmpty()) {
        	String logut = dpm.getValue(PALETTE_STATE_PREFERENCE_KEY, false);
    		if(StringUtil.isNotEmpty(logut)){
    			
    			ArrayList<String> paletteStateList = new ArrayList<String>();
    			paletteStateList =  deconstructPaletteStateString( logut, paletteStateList);
    			for( int i = 0; i < paletteStateList.size(); i++ ){
    				String paletteState = paletteStateList.get(i);
    				if(StringUtil.isNotEmpty(paletteState)){
    					// Splits at the first '=', so everything after it is the value.
    					int index = paletteState.indexOf("=");
    					if( index != -1 ){
    						String drawerLabel = paletteState.substring(0, index);
    						String expand = paletteState.substring(index+1);
    						Boolean expanded = new Boolean(expand);
    						if(StringUtil.isNotEmpty(drawerLabel)){
    							paletteDrawerState.put(drawerLabel, expanded);
    						}
    					}
    				}
    			}    			
    		}
        }
	}
	
	public PaletteViewer getPaletteViewer() {
		return activePaletteViewer;
	}
	
	/**
	 * Makes p active. The first time p is seen, it is also registered and given the three
	 * listeners; a viewer set again only becomes active.
	 */
	public void setPaletteViewer(PaletteViewer p) {
		activePaletteViewer = p;
		if(( p != null ) && 
			((paletteViewerList == null )|| !(paletteViewerList.contains(p)) )){
			p.addPaletteListener(paletteListener);
			paletteViewerList.add(p);
			Control control = p.getControl();
			if( control != null ){
				control.addMouseListener(mouseListener);
				control.addKeyListener(keyListener);
			}
		}
	}
	
	/**
	 * Rebuilds the whole preference string from the top-level drawers of the active viewer,
	 * updating the shared map as it goes; drawers nested deeper are not visited. With no viewer or
	 * root, an empty string is written over any earlier stored states.
	 */
	public void savePaletteState(){

		StringBuilder stateString = new StringBuilder();
		
		PaletteViewer palette = getPaletteViewer();
		if( palette != null) {
			PaletteRoot paletteRoot = palette.getPaletteRoot();
			if( paletteRoot != null ){
				List children = paletteRoot.getChildren();
				for( int i = 0; i < children.size() ; i++){
					Object aChild = children.get(i);
					if( aChild instanceof PaletteDrawer ){
						PaletteDrawer drawer = (PaletteDrawer) aChild;
						// Id and label joined with no separator; any lookup of a drawer's state
						// must pass this same string.
						String drawerLabel = drawer.getId() + drawer.getLabel();
						if (StringUtil.isNotEmpty(drawerLabel)){
							
							if (palette.isExpanded(drawer)){
								paletteDrawerState.put(drawerLabel, new Boolean(true));
								if( stateString.length() > 0)
									stateString.append(PALETTE_STATE_SEPARATOR);
								stateString.append(drawerLabel+new StringBuilder("=").append(java.lang.Boolean.toString(true)).toString());
							}else{
								paletteDrawerState.put(drawerLabel, new Boolean(false));
								if( stateString.length() > 0)
									stateString.append(PALETTE_STATE_SEPARATOR);
								stateString.append(drawerLabel+new StringBuilder("=").append(java.lang.Boolean.toString(false)).toString());
							}
						}
					}
				}
			}
			
		}
		
		dpm.setValue(PALETTE_STATE_PREFERENCE_KEY, stateString.toString());
		activePaletteViewer = palette;
	}
	
	/**
	 * Matches by identity and detaches the listeners from the first match only. The viewer stays
	 * in paletteViewerList, so a later setPaletteViewer with it only makes it active and does not
	 * attach listeners again.
	 */
	public void removePaletteViewer(PaletteViewer p) {

		if(paletteViewerList == null) return;
		
		for( Iterator iterator = paletteViewerList.iterator(); iterator.hasNext();){
			PaletteViewer pv = (PaletteViewer) iterator.next();
			if( pv == p ){
				pv.removePaletteListener(paletteListener);
				Control control = pv.getControl();
				if( control != null ){
					control.removeMouseListener(mouseListener);
					control.removeKeyListener(keyListener);
				}
				return;
			}
		}

	}
	
	/**
	 * Classes are compared exactly, so subclasses never match. The first pass prefers
	 * paletteViewer itself when it is listed and of that type. Returns null for an empty list or
	 * when nothing matches.
	 */
	public PaletteViewer getPaletteViewerByType( Class paletteViewerClassType, PaletteViewer paletteViewer ){
		PaletteViewer result = null;

		if( paletteViewerList == null  || paletteViewerList.size() <= 0) return result;

		Iterator iterator = paletteViewerList.iterator();
		for(; iterator != null && iterator.hasNext();){
			PaletteViewer pv = (PaletteViewer) iterator.next();
			if( (paletteViewer == pv) && ( pv.getClass() == paletteViewerClassType )){
				result = pv;
				return result;
			}
		}
		
		// no exact match: fall back to any viewer of the requested type
		iterator = paletteViewerList.iterator();
		for(; iterator != null && iterator.hasNext();){
			PaletteViewer pv = (PaletteViewer) iterator.next();
			if( pv.getClass() == paletteViewerClassType ){
				result = pv;
				return result;
			}
		}

		return result;
	}

	public void setDefaultToolEntry(ToolEntry defaultToolEntry){
		_defaultToolEntry = defaultToolEntry;
	}
	
	private PaletteViewer getXVEPaletteViewer( PaletteViewer control){
	    return getPaletteViewerByType(XVEPaletteViewer.class, control);
    }

	/**
	 * Creates a new tool from the default entry on each call; without an entry, GEF's inherited
	 * default is used.
	 */
	public Tool getDefaultTool() {
        if (_defaultToolEntry != null) {
            return  _defaultToolEntry.createTool();
        } else {
            return super.getDefaultTool();
        }
    }
	
	/**
	 * Mouse-up here and key release below both call savePaletteState, so drawer states are stored
	 * after each click or key press in a registered palette control.
	 */
	private MouseListener mouseListener = new MouseListener() {

		public void mouseDoubleClick(MouseEvent arg0) {
			// This is needed to implement MouseListener but not used
			
		}

		public void mouseDown(MouseEvent event) {
			// This is needed to implement MouseListener but not used
			
		}

		public void mouseUp(MouseEvent arg0) {
			savePaletteState();
		}
	};

	private KeyListener keyListener = new KeyListener() {

		public void keyPressed(KeyEvent arg0) {
			// This is needed to implement KeyListener but not used
			
		}

		public void keyReleased(KeyEvent arg0) {
			savePaletteState();
		}
	};

	/**
	 * Forwards each active-tool change in a registered viewer to handleToolChanged.
	 */
	private PaletteListener paletteListener = new PaletteListener() {
		public void activeToolChanged(PaletteViewer p, ToolEntry activeTool) {
			handleToolChanged( p, activeTool);
		}
	};

	/**
	 * Splits recursively on the separator, appending non-empty pieces to paletteStateList and
	 * returning that list. A leading separator is skipped, so :~:a=true:~:b=false yields [a=true,
	 * b=false], and a trailing separator adds nothing.
	 */
	private static ArrayList<String> deconstructPaletteStateString( String paletteStateString , ArrayList<String> paletteStateList){
		if( StringUtil.isNotEmpty( paletteStateString )){
			int index = paletteStateString.indexOf(PALETTE_STATE_SEPARATOR);
			int separatorLength = PALETTE_STATE_SEPARATOR.length();
			if( index == -1 && paletteStateString.length()>0 ){
				paletteStateList.add( paletteStateString );
			}else if(index >-1 ){
				if( index == 0 && paletteStateString.length() > index + separatorLength){
					paletteStateString= paletteStateString.substring(index+separatorLength);
					paletteStateList = deconstructPaletteStateString( paletteStateString,  paletteStateList);
				}else{
					// Reached with index above zero, or with a string that is only the separator;
					// in that case foo is empty and the recursion stops.
					String foo = paletteStateString.substring(0, index); 
					paletteStateString = paletteStateString.substring(index+separatorLength);
					if(StringUtil.isNotEmpty(foo)){
						paletteStateList.add(foo);
						paletteStateList = deconstructPaletteStateString( paletteStateString, paletteStateList);
					}
				}
			}
		}
		return paletteStateList;
	}
	
	
	/**
	 * Palette listeners are removed here, and mouse and key listeners on controls not yet disposed.
	 * Fields are nulled, so the domain must not be used afterwards.
	 */
	public void dispose(){
		if( paletteViewerList != null){
		    for(Iterator iterator = paletteViewerList.iterator(); iterator.hasNext();){
				PaletteViewer pv = (PaletteViewer) iterator.next();
			    if(pv != null ) {
			    	pv.removePaletteListener(paletteListener);
			    	Control control = pv.getControl();
			    	if( control != null && !control.isDisposed() ){
			    		control.removeMouseListener(mouseListener);
			    		control.removeKeyListener(keyListener);
			    	}
			    }
			}
			paletteViewerList.clear();
		}
		dpm = null;
		paletteViewerList = null;
		paletteListener = null;
		setEditorPart(null);
	}

}
