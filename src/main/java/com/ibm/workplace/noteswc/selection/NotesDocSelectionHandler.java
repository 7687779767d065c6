/*
 * Listens for Notes selection IPC events, parses their XML and pushes the resulting selection into
 * the selection provider of the Notes view that owns the reported window. When no view part exists
 * yet for that window, it parks the parsed reader in an InitListener registered with
 * ViewCreationNotifier under the window handle. When the view is created, that listener applies
 * the selection once and unregisters itself. The static initMap tracks these listeners across
 * threads under synchronized access. The provider is always updated from a UIJob on the UI thread.
 */
package com.ibm.workplace.noteswc.selection;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.util.ViewCreationNotifier;
import com.ibm.workplace.noteswc.views.NotesView;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

/**
 * When a document is "opened" or set as the current selection in the Notes UI, this 
 * handler will be called to provide the current selection to the SelectionProvider for 
 * the Notes View
 *
 */
public class NotesDocSelectionHandler implements IpcListener
{
    /**
     * Defers the selection to a UIJob; the reader is asked for the selection only when the job
     * runs on the UI thread.
     */
    private static void initializeSelection(final NotesSelectionReader nsr, IWorkbenchPart part, final boolean init){
        
        final IWorkbenchPart finalPart = part;
        UIJob job = new UIJob(NotesWcLogger.getResourceString("str.notes.document.selection")) {
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                ISelection finalSel = nsr.getSelection(finalPart);
                // A null or empty selection always skips the update.
                if(finalSel==null||finalSel.isEmpty()) return Status.OK_STATUS;
                
                ISelectionProvider provider = finalPart.getSite().getSelectionProvider();
                if(provider!=null) provider.setSelection(finalSel);
                
                return Status.OK_STATUS;
            }
        };
        // Marked as a system job so it runs without appearing in the progress UI.
        job.setSystem(true);
        job.schedule();
        
    }
    
    
    // handle Notes Document Selection event
    public void handleEvent( IpcEvent event ) {
        // data from IPC
                
        Object data = event.data;
        
        // 13: document selection, 123: initialize
        if( (event.type!=13) &&
                (event.type!=123) ){return;}
          
        // parse data if byte[]
        if( data instanceof byte[] )
        {    
            // Only byte[] payloads are parsed; any other data is ignored.
            byte[] xmlMsg = (byte[]) data;
            try {

                // parse the document selection info from xml
                ByteArrayInputStream stream = new ByteArrayInputStream( xmlMsg );
                NotesSelectionReader nsr = new NotesSelectionReader( stream );
                nsr.Parse();

                IWorkbenchPart part = null;
                int hwndNative;
                
                hwndNative = nsr.getWinHandle();

                // A zero window handle means no view can be matched, so the event is dropped.
                if(hwndNative==0)return;

                part = NotesView.getViewPart(hwndNative);

                // For an initialize event, the reader's selection is computed but discarded, so
                // the provider is never updated and no listener is registered.
                if(event.type==123){
                    nsr.getSelection(part);
                    return;
                }
                
                if (nsr.hasLifecyle()) {
                    // update selection
                    nsr.getSelection(part);
                }
                
                // This reduces to: a preview with no part, or without document focus, stops here,
                // before any listener is added or cleared.
                if ( nsr.isPreview() && (part == null || (part != null && !nsr.hasDocFocus())) ) {
                    // skip setting selection for a preview without document focus
                    return;
                }
                
                // Because the part exists, any listener still waiting for this window is
                // unregistered before the selection is applied.
                if (part != null) {
                    // clear selection
                    removeListener(hwndNative, null);
                    
                    initializeSelection(nsr,part, false);
                }
                else {
                    
                  // A later event for the same window reuses the existing listener and only
                  // replaces its reader, so the newest selection wins.
                  addListener(hwndNative, nsr);
                }
                
                
            } catch( ParserException e ) {
                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("ParserException for XML of  NOTES_DOCUMENT_SELECTION" + e.getMessage() );
                }
            }
        }
        
    }
    
    /**
     * Maps an Integer window handle to at most one pending InitListener; it is shared by all
     * handler instances.
     */
    private static HashMap initMap = new HashMap();
    
    /**
     * Creates and registers a listener only on the first request for a window, then always stores
     * the given reader on it.
     */
    private static synchronized InitListener addListener(int hwndNative, NotesSelectionReader nsr) {
        
        Integer key = new Integer(hwndNative);
        InitListener i = (InitListener)initMap.get(key);
        
        if (i == null){
            i = new InitListener(hwndNative);
            initMap.put(key, i);
            
            ViewCreationNotifier.getInstance().registerListener(key, i);
        }
        
        i.reader = nsr;
        return i;
        
    }
    /**
     * The map entry is always removed. With a null list, whatever listener was mapped is
     * unregistered; otherwise the given listener is.
     */
    private static synchronized void removeListener(int hwndNative, InitListener list) {
        
        Integer key = new Integer(hwndNative);
        InitListener rem = (InitListener)initMap.remove(key);
        
        if (list == null) {
            list = rem;
        }
        
        if (list != null) {
            ViewCreationNotifier.getInstance().unregisterListener(key, list);
        }
        
    }
    public static class InitListener implements Listener{
        
        private NotesSelectionReader reader;
        private int win;
        
        public InitListener(int win){this.win=win;}
        
        /**
         * The stored selection is applied only for a doit event whose data is a NotesView. The
         * listener then removes itself after that first event in every case.
         */
        public void handleEvent(Event event) {
            if(event.doit && event.data != null && event.data instanceof NotesView){
                
                NotesView part = (NotesView)event.data;
                initializeSelection(reader, part, true);
                                
            }
            removeListener(win, this);
        }

    }
}
