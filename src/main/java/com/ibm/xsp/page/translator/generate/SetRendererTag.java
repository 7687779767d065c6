package com.ibm.xsp.page.translator.generate;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.page.parse.types.RendererPropertyInfo;
import com.ibm.xsp.page.translator.CompiledDispatcherTemplate;
import com.ibm.xsp.page.translator.MethodCreationInfo;
import com.ibm.xsp.page.translator.Translator;
import com.ibm.xsp.page.translator.ValueWrapper;
import com.ibm.xsp.page.translator.Variables;
import com.ibm.xsp.registry.FacesRegistry;
import com.ibm.xsp.registry.FacesRenderKitLibrary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set a variable from the page based on which renderer kit is currently being
 * used.
 */
public class SetRendererTag {
    
    /**
     * Open a statement where the value will be set when the tag is
     * found.
     * 
     * @param translator
     * @param codeInfo
     * @param rendererInfo
     */
    public static void openIfCurrentKit( Translator translator, MethodCreationInfo codeInfo, RendererPropertyInfo rendererInfo) {
        openIfCurrentKit( translator, codeInfo, rendererInfo, false );
    }

    /**
     * With elseStatement set, "else " is emitted first, so the caller must already have closed the
     * preceding if block. The block opened here must be closed by the caller.
     */
    public static void openIfCurrentKit( Translator translator, MethodCreationInfo codeInfo, RendererPropertyInfo rendererInfo, boolean elseStatement) {
        ValueWrapper currentKit = getCurrentKitInVar(translator, codeInfo, rendererInfo);
        
        if(elseStatement){
            codeInfo.append("else ");
        }
        
        // Open the block
        codeInfo.append("if( ").append(currentKit.getValueRef()).append(" ){ // ").append(rendererInfo.getRenderKitId());
        codeInfo.openBlock(codeInfo.get());
    }

    /**
     * Get the "in Render Kit" variable for the value of renderKit given so we
     * know if it's the current render kit in use or not. Here we only get the
     * linked render kit that is applicable for this context.
     */
    public static ValueWrapper getCurrentKitInVar(Translator translator, MethodCreationInfo codeInfo, RendererPropertyInfo rendererInfo) {
        // The variable that set whether or not we are in this render kit
        String baseRenderKit = rendererInfo.getRenderKitId();
        ValueWrapper inKitVar = Variables.getCurrentKitInRef(codeInfo, getKitGroupIndex(translator, codeInfo, baseRenderKit), baseRenderKit);
        return inKitVar;
    }
    
	/**
	 * Get the index of the kit group.
	 * <p>
	 * Get the registry id and try to find the kitGroupIndex. If it doesn't
	 * exist, add it.
	 */
	private static int getKitGroupIndex(Translator translator, MethodCreationInfo codeInfo, String baseRenderKit) {
		CompiledDispatcherTemplate compDispatcherTemp = translator.getDispatcherTemplate();
	    // -1 means this kit has no group registered on the dispatcher template yet.
	    int index = compDispatcherTemp.getRenderKitGroupIndex(baseRenderKit);
	    if(-1 != index) {
	        return index;
	    }
	    List<String> kitIds = getGroupIdToKitIds(translator).get(baseRenderKit);
	    // A kit id that appears in no group list falls back to group 0 and is not registered.
	    if(null==kitIds) {
	        return 0;
	    }
        return compDispatcherTemp.addRenderKitGroup(baseRenderKit, StringUtil.toStringArray(kitIds));
	}

	private static Map<String, List<String>> getGroupIdToKitIds(Translator translator) {
		CompiledDispatcherTemplate compDispatcherTemp = translator.getDispatcherTemplate();
	    Map<String,List<String>> groupIdToKitIds = compDispatcherTemp.getGroupIdToKitIds();
	    // The mapping is computed once per dispatcher template and cached on it.
	    if(null==groupIdToKitIds) {
	        groupIdToKitIds = calcGroupIdToKitIds(translator);
	        compDispatcherTemp.setGroupIdToKitIds(groupIdToKitIds);
	    }
	    return groupIdToKitIds;
	}

	private static Map<String, List<String>> calcGroupIdToKitIds(Translator translator) {
		FacesRegistry registry = translator.getRegistry();
	    Map<String,List<String>> groupIdToKitIds = new HashMap<String, List<String>>(4);
	    for(String kitId : registry.getRenderKitIds()) {
	        // Each kit is put first in its own list and appended to the list of every base kit up
	        // its chain. For example, if B is based on A, then A maps to [A, B] and B maps to [B],
	        // whichever of the two is visited first.
	        getListFor(groupIdToKitIds, kitId).add(0,kitId);
	        FacesRenderKitLibrary library = registry.getRenderKitLibrary(kitId);
	        library = library.getBaseRenderKitLibrary();
	        while(library!=null) {
	            getListFor(groupIdToKitIds, library.getRenderKitId()).add(kitId);
	            library = library.getBaseRenderKitLibrary();
	        }
	    }
	    return groupIdToKitIds;
	}
	
	private static List<String> getListFor(Map<String,List<String>> map, String key) {
	    List<String> ret = map.get(key);
	    if(null==ret) {
	        ret = new ArrayList<String>();
	        map.put(key, ret);
	    }
	    return ret;
	}
	
	
	public static List<String> orderKitIds(Translator translator, Collection<String> kitIds) {
	    ArrayList<String> ordered = new ArrayList<String>(kitIds);
	    // Zero or one id needs no ordering. A copy is still returned, so callers never get the
	    // input collection back.
	    if(kitIds.size()<2) {
	        return ordered;
	    }
	    final Map kitToGroup = getGroupIdToKitIds(translator);
		Collections.sort(ordered, new Comparator<String>() {
            public int compare(String kitOne, String kitTwo) {
        	    // A kit whose group list contains the other kit sorts after it, so derived kits
        	    // come before their base. For example, with A mapping to [A, B], comparing A with
        	    // B gives 1 and the result is [B, A].
        	    if(((List)kitToGroup.get(kitOne)).contains(kitTwo)) {
            	    return 1;                		    
        	    } else if(kitOne.equals(kitTwo)) {
        		    return 0;
        	    }
        	    return -1;
            }
	    });
	    return ordered;
	}
}
