/*
 * Gives lookup a name for JavaScript frames, namely their source path; for any other object it
 * returns null, leaving naming to other participants.
 */
package com.ibm.jscript.debugger.internal.editor.sourcelookup;

import com.ibm.jscript.debugger.internal.model.JSStackFrame;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class JSSourceLookupParticipant extends AbstractSourceLookupParticipant {
   @Override
   public String getSourceName(Object object) throws CoreException {
      if (object instanceof JSStackFrame) {
         return ((JSStackFrame) object).getSourcePath();
      }
      return null;
   }
}
