/*
 * Holds a key and a value, set once in the constructor; both can be read but not changed.
 */
package com.ibm.designer.domino.xsp.data;

public class Pair {
	
	private Object _key = null;
	
	private Object _val = null;
	
	public Pair(Object key, Object val){
		_key = key;
		_val = val ;
	}
	public Object getKey(){
		return _key;
	}
	public Object getVal(){
		return _val;
	}

}
