/*
 * Receives the updates that Update.deliver dispatches, one callback per update type except
 * HOST_UPDATE, which deliver does not route.
 */
package com.ibm.collaboration.realtime.appshare.host;

public interface UpdateListener
{
    public void screenUpdateOccurred(Update update);

    public void mouseUpdateOccurred(Update update);

    public void toolbarUpdateOccurred(Update update);

    public void transactionCommitOccurred(Update update);

    public void windowUpdateOccurred(Update update);
    
    public void hotKeyPressed(Update update);
}
