/*
 * Holds a named list of device ids and carries it across a stream: writeTo writes the id, the
 * name, an int count and each id as UTF strings, and readFrom reads them back in the same order. A
 * null list is written with a count of -1 and read back as null, so a missing list and an empty
 * one stay distinct. A null id or name goes out as an empty string, because the getters replace
 * null with "" before writing.
 */
package com.ibm.collaboration.realtime.telephony.sti.device;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class NamedDeviceListImpl implements NamedDeviceListInternal {
	
	private String _id;
	private String _name;
	private String[] _deviceList; 
	
	public NamedDeviceListImpl() {
	}	
	
	public NamedDeviceListImpl(String id, String name) {
		this(id,name,null);
	}	
	
	public NamedDeviceListImpl(String id, String name, String[] deviceList) {		
		setId(id);
		setName(name);
		setDeviceList(deviceList);
	}

	public void setDeviceList(String[] deviceList) {
		_deviceList = deviceList;		
	}
	
	public void setId(String id) {
		_id = id;		
	}
	
	public void setName(String name) {
		_name = name;	
		
	}
	
	public String[] getDeviceList() {
		return _deviceList;
	}
	
	public String getId() {
		if (_id == null)
			_id ="";
		return _id;		
	}
	
	public String getName() {
		if (_name == null )
			_name ="";
		return _name;
	}
	public void readFrom(InputStream dataStream) throws IOException {
		DataInputStream ds = new DataInputStream(dataStream);
		setId(ds.readUTF());
		setName(ds.readUTF());
		// A count of 0 yields an empty array, and any negative count restores null.
		int count = ds.readInt();
		if (count >= 0){
			List<String> deviceList = new ArrayList<String>();
			for(int i=0;i<count;i++){
				deviceList.add(ds.readUTF());
			}
			setDeviceList(deviceList.toArray(new String[deviceList.size()]));
		}else{
			setDeviceList(null);
		}
	}
	
	public void writeTo(OutputStream dataStream) throws IOException {
		
		DataOutputStream ds = new DataOutputStream(
	                dataStream);
	
		ds.writeUTF(getId());
		ds.writeUTF(getName());		
		if (getDeviceList()!= null){
			ds.writeInt(getDeviceList().length);
			for(int i=0;i<getDeviceList().length;i++){
				ds.writeUTF(getDeviceList()[i]);
			}	
		}else{
			// a negative count marks a missing list
			ds.writeInt(-1);
		}
	
	}	
	
}
