package com.ibm.commons.script;

/*
 * Action to implement if the UI page Object is the host for a scripting editor control and wants to reflect the source save to the host UI object's save action
 *
 */
public interface ISaveEditorAction {

}
