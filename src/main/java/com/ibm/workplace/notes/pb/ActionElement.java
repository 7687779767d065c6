/*
 * Holds the string attributes of one pbaction element, as filled in by NotesPBReader.setAction.
 * These are a name, description and caption, plus the ip-prefixed name, namespace, type,
 * description and caption. Every field starts as null and stays null when the matching attribute
 * is absent. The setters store their values without checking them.
 */
package com.ibm.workplace.notes.pb;

public class ActionElement
{
    /**
     * The fields have package access, so classes in this package can read or write them directly
     * without going through the accessors.
     */
    String _name=null;
    String _desc=null;
    String _caption=null;
    String _ipname=null;
    String _ipnamespace=null;
    String _iptype=null;
    String _ipdesc=null;
    String _ipcaption=null;

    /**
     * @return Returns the _ipcaption.
     */
    public String getIpcaption()
    {
        return _ipcaption;
    }
    /**
     * @param caption The _ipcaption to set.
     */
    public void setIpcaption(String caption)
    {
        _ipcaption = caption;
    }
    /**
     * @return Returns the _ipdesc.
     */
    public String getIpdesc()
    {
        return _ipdesc;
    }
    /**
     * @param desc The _ipdesc to set.
     */
    public void setIpdesc(String desc)
    {
        _ipdesc = desc;
    }
    public String getName()
    {
        return _name;
    }
    public void setName(String name)
    {
        _name = name;
    }
    public String getDesc()
    {
        return _desc;
    }
    public void setDesc(String desc)
    {
        _desc = desc;
    }
    public String getCaption()
    {
        return _caption;
    }
    public void setCaption(String caption)
    {
        _caption = caption;
    }
    public String getIpname()
    {
        return _ipname;
    }
    public void setIpname(String ipname)
    {
        _ipname = ipname;
    }
    public String getIpnamespace()
    {
        return _ipnamespace;
    }
    public void setIpnamespace(String ipnamespace)
    {
        _ipnamespace = ipnamespace;
    }
    public String getIptype()
    {
        return _iptype;
    }
    public void setIptype(String iptype)
    {
        _iptype = iptype;
    }
}
