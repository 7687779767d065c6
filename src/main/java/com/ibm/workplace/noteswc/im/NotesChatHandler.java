package com.ibm.workplace.noteswc.im;

import com.ibm.workplace.notes.ipc.listener.IpcEvent;
import com.ibm.workplace.notes.ipc.listener.IpcListener;
import com.ibm.workplace.notes.ipc.xml.parser.ParserException;
import com.ibm.workplace.notes.ipc.xml.util.XMLElement;
import com.ibm.workplace.notes.ipc.xml.util.XMLText;
import com.ibm.workplace.notes.ipc.xml.util.XMLTextBuilder;
import com.ibm.workplace.noteswc.NotesWcDefaultJob;
import com.ibm.workplace.noteswc.NotesWcLogger;
import com.ibm.workplace.noteswc.NoteswcPlugin;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Only event type 26 is handled; every other type falls through the switch and is ignored.
 */
public class NotesChatHandler implements IpcListener {

    /**
     * This method initiates a chat with the user by passing the request to
     * all registered IM adapters in a background job.
     * 
     * @param emailName The emailId of the user
     * @param isInternetName Whether or not the emailId is an internet Id
     * @return 0
     */
    public int initiateChat(final String emailName, final boolean isInternetName) {
        int returnCode = 0;
        // The adapters are called on a system job, so the caller never waits for them and the 0
        // returned does not reflect their results.
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.initiatechat")){  //$NON-NLS-1$
        	protected IStatus run(IProgressMonitor monitor){
        		// The extension list is read again at run time, so adapters registered after
        		// scheduling still receive the request; a null list means no adapter is called.
        		if(NoteswcPlugin.getIMExtensions() != null) {
        			Iterator i = NoteswcPlugin.getIMExtensions().iterator();
        			while(i.hasNext()) {
        				((INotesIMAdapter)i.next()).initiateChat(emailName, isInternetName);
        			}
        		}      
        		return Status.OK_STATUS;
        	}//end function run(...)

        }; 
        job.setSystem(true);
        job.schedule();

        return returnCode;
    }

    /**
     * This method initiates a chat with all the users in the names array by
     * passing the request to all registered IM adapters in a background job.
     * 
     * @param names The users to chat with
     * @return 0, or -1 if the array is null or empty
     */
    public int initiateChatWithAll(final Object[] names) {
        int returnCode = 0;
        // Rejects a null or empty array before any job is scheduled, so adapters never see an
        // empty request.
        if(names == null || names.length == 0){
            return -1;
        }
        // The same array instance is handed to every adapter, so one adapter changing its entries
        // changes what later adapters receive.
        NotesWcDefaultJob job = new NotesWcDefaultJob(NotesWcLogger.getResourceString("str.notes.listener.im.initiatechatwithall")){  //$NON-NLS-1$
        	protected IStatus run(IProgressMonitor monitor){
        		if(NoteswcPlugin.getIMExtensions() != null) {
        			Iterator i = NoteswcPlugin.getIMExtensions().iterator();
        			while(i.hasNext()) {
        				((INotesIMAdapter)i.next()).initiateChatWithAll(names);
        			}
        		}       
        		return Status.OK_STATUS;
        	}//end function run(...)

        }; 
        job.setSystem(true);
        job.schedule();
        return returnCode;
    }

    /**
     * This method gets called to handle notification/message from IPCServer.
     */
    public void handleEvent(IpcEvent event) {
        
        Object data = event.data;
        int eventType = event.type;
       
        switch (eventType) {
        
        // Initiate chat event
        case 26:
            if (data instanceof byte[]) {
                String action = null;

                // Get the XML from the event data
                byte[] xmlMessage = (byte[]) data;
                String xmlContent = null;
                try {
                    // The event payload is decoded as UTF-8 before parsing; an unsupported
                    // encoding drops the event after logging.
                    xmlContent = new String(xmlMessage, "UTF-8");
                }
                catch(UnsupportedEncodingException e){
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest("UTF-8 encoding error for XML of NOTES_INITIATE_CHAT :"+e.getMessage());
                    }
                    return;
                }

                if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                    NotesWcLogger.get().finest("XML For Initiate Chat\n " + xmlContent);
                }
                
                try {
                    Vector enames = new Vector(); // Vector of type EmailName to
                                                  // be used by InitiateChatWith
                                                  // Calls

                    XMLTextBuilder builder = new XMLTextBuilder(xmlContent, "UTF-8", false);

                    // Incorrect XML string is caught in builder.getXMLText()
                    // call
                    // and will result in exception thrown. No exception check
                    // here.
                    XMLText respNode = builder.getXMLText();
                    // A document with no root node is ignored without logging.
                    if (respNode == null) {
                        return; 
                    }

                    // The below code is to get the action attribute of the main tag.
                    HashMap attrs = respNode.getAttrMap();
                    if (attrs != null)
                        action = (String) attrs.get("action");
                    
                    // The root element must carry an action attribute; without it nothing is sent
                    // to the adapters.
                    if (action == null) {
                        return;
                    }

                    
                    Iterator Enames = respNode.getChildren();
                    while (Enames.hasNext()) {
                        // Every child is cast to XMLElement, so a child of any other node type
                        // raises ClassCastException, which none of the catch blocks below handle.
                        XMLElement nameElement = (XMLElement) Enames.next();
                        HashMap map = nameElement.getAttrMap();
                        if (map == null)
                            continue;
                        else {
                            // Defaults to an empty id and false, so a child missing EmailId still
                            // adds an entry with an empty id.
                            EmailName ename = new EmailName("",false);
                            String name = (String) map.get("EmailId");
                            if (name != null) {
                                name = name.trim();
                                ename.setEmailId(name);
                            }
                            
                            String id = (String) map.get("IsInternetId");
                            if (id != null) {
                                id = id.trim();
                                // Boolean.valueOf never returns null, so this check always passes;
                                // any text other than true, in any case, gives false.
                                if (Boolean.valueOf(id) != null){
                                    ename.setIsInternetId(Boolean.valueOf(id).booleanValue());
                                }
                            }
                            enames.add(ename);
                        }
                    }
                    // If no child had an attribute map, nothing is sent.
                    if (enames.size() == 0)
                        return;

                    // Here action is compared untrimmed, while the Chat check below trims it, so "
                    // Chatwithall" with a leading space is not matched.
                    if (action.equalsIgnoreCase("Chatwithall")) {
                        // Create a new array and pass it on to the plugin
                        Object[] eArray = enames.toArray();
                        this.initiateChatWithAll(eArray);
                        return;
                    }

                    // Only the first parsed name is used for a single chat; any others are
                    // ignored. Unknown actions fall through and do nothing.
                    if (action.trim().equalsIgnoreCase("Chat")) {
                        // Get the 1st element of the vector and pass it on to
                        // the plugin
                        EmailName e = (EmailName)enames.get(0);
                        this.initiateChat(e.getEmailId(), e.isInternetId());
                        return;
                    }
                    return;
                } catch (ParserException e) {
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest("ParserException for XML of NOTES_INITIATE_CHAT :"+e.getMessage());
                    }
                    return;
                }catch (SAXException e) {
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest("SAXException for XML of NOTES_INITIATE_CHAT :"+e.getMessage());
                    }
                    return;
                }catch (IOException e) {
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest("IOException in Initiate chat:"+e.getMessage());
                    }
                    return;
                }catch (ParserConfigurationException e) {
                    if (NotesWcLogger.get().isLoggable(Level.FINEST)) {
                        NotesWcLogger.get().finest("ParserConfigurationException for NOTES_INITIATE_CHAT "+e.getMessage());
                    }
                    return;
                }
            }

            break;

        }// end switch statement

    }
}
