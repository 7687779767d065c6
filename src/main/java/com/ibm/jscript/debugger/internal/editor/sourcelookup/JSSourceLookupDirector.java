/*
 * Resolves JavaScript stack frames to source for the debugger editor. It first looks for a
 * workspace file named by the frame, inside the project tied to the frame's NSF name. If no such
 * file is found, it wraps the frame's remote source text in an in-memory RemoteFile. Objects that
 * are not frames, and frames whose lookup throws, go to the inherited Java lookup.
 */
package com.ibm.jscript.debugger.internal.editor.sourcelookup;

import com.ibm.commons.util.StringUtil;
import com.ibm.designer.domino.debugger.IDebugProjectInfo;
import com.ibm.jscript.debug.ResourceHandler;
import com.ibm.jscript.debugger.JSDebuggerPlugin;
import com.ibm.jscript.debugger.internal.editor.RemoteFile;
import com.ibm.jscript.debugger.internal.model.JSStackFrame;

import java.io.ByteArrayInputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.jdt.internal.launching.JavaSourceLookupDirector;

@SuppressWarnings("restriction")
public class JSSourceLookupDirector extends JavaSourceLookupDirector {
   static final Logger logger = JSDebuggerPlugin.getLogger(JSSourceLookupDirector.class);

   @Override
   public Object getSourceElement(Object element_) {
      try {
         // Only JS frames get the workspace or remote treatment; anything else drops through to
         // super.getSourceElement.
         if (element_ instanceof JSStackFrame) {
            JSStackFrame frame = (JSStackFrame) element_;
            String sourcePath = frame.getSourcePath();
            String sourceName = frame.getSourceFileName();
            String nsfName = frame.getSourceNSFName();
            // Both names are needed to locate a workspace file; if either is null, or no open
            // existing file matches, the remote text is used.
            if (sourceName != null && nsfName != null) {
               IFile file = getFile(sourceName, nsfName);
               if (file != null) {
                  return file;
               }
            }

            RemoteFile result = null;
            String source = frame.getRemoteSource();
            // Remote source text may arrive wrapped in double quotes, for example "\"var a = 1;\""
            // becomes "var a = 1;".
            source = stripQuotes(source);
            // no source/file mapping, serve the remote source text instead
            ByteArrayInputStream stream = new ByteArrayInputStream((source != null)
                  ? source.getBytes()
                  : ResourceHandler.getString("JSSourceLookupDirector.SourceNotFound").getBytes()); //$NON-NLS-1$
            // The RemoteFile is keyed by the frame's source path, which matches the name
            // JSSourceLookupParticipant reports for the same frame.
            result = new RemoteFile(sourcePath, stream);
            return result;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
      return super.getSourceElement(element_);
   }

   /**
    * Returns the file only when the project is open and the file exists; every other outcome is
    * logged and yields null.
    */
   public static IFile getFile(String sourceName_, String nsfName_) {
      if (sourceName_ != null) {
         try {
            // The NSF name doubles as the project name; findProject handles projects whose name
            // differs from it.
            IProject project = findProject(nsfName_);
            if (project != null && project.isOpen()) {
               IFile file = project.getFile(sourceName_);
               if (file != null && file.exists()) {
                  return file;
               }
            }
         } catch (Exception ex) {
            String msg = StringUtil.format("exception finding source design element for {0}", new Object[] { sourceName_ }); //$NON-NLS-1$
            logger.log(Level.SEVERE, msg, ex);
         }
         String message = StringUtil.format("unable to find source: {0}", new Object[] { sourceName_ }); //$NON-NLS-1$
         logger.warning(message);
      } else {
         logger.info("null source filename passed to getFile()");
      }
      return null;
   }

   // sometimes the project in eclipse doesnt match the name of the nsf, so
   // we may have to go scanning for it ...
   private static IProject findProject(String projectName_) {
      IWorkspace workspace = ResourcesPlugin.getWorkspace();
      // When the project with this exact name exists and is open, it is returned with no scan.
      IProject result = workspace.getRoot().getProject(projectName_);
      if (result != null && (!result.exists() || !result.isOpen())) {
         result = null;
         IProject alt = null;

         IProject[] projects = workspace.getRoot().getProjects();
         if (projects != null) {
            int len = projects.length;
            for (int ii = 0; ii < len; ii++) {
               IProject project = projects[ii];
               IDebugProjectInfo pinfo = (IDebugProjectInfo) project.getAdapter(IDebugProjectInfo.class);
               // Projects whose adapted debug info reports the same database name, ignoring case,
               // are candidates.
               if (pinfo != null && pinfo.getDatabaseName().equalsIgnoreCase(projectName_)) {
                  // this is considered an alternate match
                  alt = project;
                  if (project.isOpen()) {
                     // this is considered a match, done.
                     result = project;
                     break;
                  }
               }
            }
         }
         if (result == null && alt != null) {
            // fall back to the alternate match
            result = alt;
         }
      }
      return result;
   }

   /**
    * Strips at most one leading and one trailing quote, independently; null stays null.
    */
   private String stripQuotes(String source_) {
      if (source_ == null) {
         return null; // no source
      }

      if (source_.startsWith("\"")) { //$NON-NLS-1$
         source_ = source_.substring(1);
      }
      if (source_.endsWith("\"")) { //$NON-NLS-1$
         source_ = source_.substring(0, source_.length() - 1);
      }
      return source_;
   }

   @Override
   public void initializeParticipants() {
      super.initializeParticipants();
      // Added after the inherited Java participants so JS frames also get a source name.
      addParticipants(new ISourceLookupParticipant[] { new JSSourceLookupParticipant() });
   }

}
