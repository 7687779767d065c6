/*
 * Opens the spell-check window for the chat window's send area, creating it on first run and
 * reusing that instance afterwards.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;

public class SpellCheckWindowAction extends ChatWindowAction {
    private SpellCheckWindow window = null;

    @Override
    public void run() {
        if (window == null) {
            window = new SpellCheckWindow(getChatWindowHandlerInternal().getSendArea());
        }

        window.open();
    }

}
