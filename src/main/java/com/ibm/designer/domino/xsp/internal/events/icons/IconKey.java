/*
 * Cache key for top icons, built from an event property id and two lists. Two keys are equal when
 * the ids match and the lists are both null or equal by List.equals. hashCode XORs the three
 * hashes, counting null as 0.
 */
package com.ibm.designer.domino.xsp.internal.events.icons;

import com.ibm.commons.util.StringUtil;

import java.util.List;

class IconKey {

	private List _filled;
	private List _empty;
	private String id;
	
	IconKey(String id, List filled, List empty){
		this.id=id;
		this._empty=empty;
		this._filled=filled;		
	}
	
	public boolean equals(Object obj) {
		if(obj instanceof IconKey){
			IconKey iKey = (IconKey)obj;
			if(StringUtil.equals(id, iKey.id) && listEquals(_filled, iKey._filled) && listEquals(_empty, iKey._empty)){
				return true;
			}else{
				return false;
			}			
		}else{
			return false;
		}
	}

	private boolean listEquals(List one, List other){
		if(one==null && other==null){
			return true;
		}else if(one != null){
			return one.equals(other);
		}else{
			return false;
		}
	}
	
	public int hashCode() {
		return (id!=null?id.hashCode():0)^(_empty!=null?_empty.hashCode():0)^(_filled!=null?_filled.hashCode():0);
	}
	
	
}
