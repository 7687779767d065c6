/*
 * Declares getter and setter pairs for client-side script handlers, one pair for each of fourteen
 * DOM events from blur through select, each handler held as a plain string.
 */
package com.ibm.xsp.component;

public interface FacesScriptable {

    /**
     * Each getter returns whatever the matching setter stored; the interface sets no rule for null
     * or empty values, so implementers decide what an unset handler means.
     */
    public String getOnblur();
    public void setOnblur(String onblur);
    public String getOnchange();
    public void setOnchange(String onchange);
    public String getOnclick();
    public void setOnclick(String onclick);
    public String getOndblclick();
    public void setOndblclick(String ondblclick);
    public String getOnfocus();
    public void setOnfocus(String onfocus);
    public String getOnkeydown();
    public void setOnkeydown(String onkeydown);
    public String getOnkeypress();
    public void setOnkeypress(String onkeypress);
    public String getOnkeyup();
    public void setOnkeyup(String onkeyup);
    public String getOnmousedown();
    public void setOnmousedown(String onmousedown);
    public String getOnmousemove();
    public void setOnmousemove(String onmousemove);
    public String getOnmouseout();
    public void setOnmouseout(String onmouseout);
    public String getOnmouseover();
    public void setOnmouseover(String onmouseover);
    public String getOnmouseup();
    public void setOnmouseup(String onmouseup);
    public String getOnselect();
    public void setOnselect(String onselect);

}
