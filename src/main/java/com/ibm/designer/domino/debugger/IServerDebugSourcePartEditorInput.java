package com.ibm.designer.domino.debugger;

/**
 * The input of an editor that shows a debug source part of server-side script.
 */
public interface IServerDebugSourcePartEditorInput extends IDebugSourcePartEditorInput {
}
