/*
 * Turns incoming channel data into commands. createCommand(ChannelEvent) parses the event's byte
 * payload with the inherited stream reader and binds the result to the channel it arrived on.
 * createCommand(String) builds a command of the named type through the inherited createObject.
 */
package com.ibm.collaboration.realtime.telephony.sti.command;

import com.ibm.collaboration.realtime.telephony.sti.message.impl.STIMessageFactoryImpl;
import com.lotus.sametime.community.ChannelEvent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;

/**
 * The base STICommandFactory.
 *
 */
abstract public class AbstractCommandFactory extends STIMessageFactoryImpl implements STICommandFactory
{
   public STICommandInternal createCommand( ChannelEvent channelEvent )
   {
      STICommandInternal cmd=null;
      try
      {
         // cmd is assigned only if parsing returns. An IOException therefore leaves it null, and
         // the method logs and returns null.
         cmd=(STICommandInternal)createMessageFromStream( new ByteArrayInputStream(channelEvent.getData()) );
      }
      catch ( IOException e ) 
      {         
		   if (logger.isLoggable( Level.WARNING )) 
         {
            if (cmd==null)
            {
               logger.log( Level.WARNING, "Unable to create command stub", e );
            }
            else
            {
               logger.log( Level.WARNING, "Failed to fully create command "+cmd.getType(), e );
            }
		   }
      }
      finally
      {
         if (cmd!=null)
         {
            cmd.setChannel(channelEvent.getChannel());
         }
      }
      return cmd;
   }
    
   public STICommandInternal createCommand( String type )
   {
      return (STICommandInternal) createObject(type);
   } 
}
