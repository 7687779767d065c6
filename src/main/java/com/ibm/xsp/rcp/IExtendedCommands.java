/*
 * Contract for a named set of commands run against an RCP context.
 */
package com.ibm.xsp.rcp;

import java.util.List;

public interface IExtendedCommands {
    public List<String> getCommandList();
    public Object executeCommand(IRcpContext context, String commandName, List<?> arguments);
}
