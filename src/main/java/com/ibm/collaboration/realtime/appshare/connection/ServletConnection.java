package com.ibm.collaboration.realtime.appshare.connection;

import com.ibm.collaboration.realtime.appshare.message.Message;
import com.ibm.collaboration.realtime.appshare.spi.MessageFormatException;
import com.ibm.rtc.meetings.appshare.statistics.StatisticTracker;

import java.io.IOException;
import java.util.Properties;

/**
 * An interface to allow for various implementations of components that will pass
 * protocol to the servlet.
 */
public interface ServletConnection {
	/**
	 * Post a message to the servlet
	 * @param message The message to send as an HTTP post
	 * @throws IOException if the message can't be posted
	 * @throws AuthenticationRequiredException if this connection requires authentication and
	 * authentication fails or canceled.
	 */
	public abstract void postMessage(final Message message) throws IOException,
		AuthenticationRequiredException;

	/**
	 * Retrieve a message from the servlet
	 * @param id The channel to retrieve from
	 * @return The retrieved message
	 * @throws MessageFormatException If the retrieved data cannot be converted to a Message
	 * @throws IOException if the message cannot be retrieved
	 * @throws AuthenticationRequiredException if this connection requires authentication and
	 * authentication fails or canceled.
	 */
	public abstract Message getMessage(final String id)
				throws MessageFormatException, IOException, AuthenticationRequiredException;

	/**
	 * Delete a message from the servlet
	 * @param message the message to delete
	 * @throws IOException if the message can't be deleted
	 * @throws AuthenticationRequiredException if this connection requires authentication and
	 * authentication fails or canceled.
	 */
	public abstract void deleteMessage(final Message message) throws IOException,
		AuthenticationRequiredException;

	/**
	 * Get the appshare parameters necessary to initialize the connection
	 * @return the parameters
	 * @throws IOException if any problem occurs
	 * @throws AuthenticationRequiredException if this connection requires authentication and
	 * authentication fails or canceled.
	 */
	public abstract Properties getAppshareParameters() throws IOException,
			AuthenticationRequiredException;

	/**
	 * Attempt to store the statistics tracker
	 * @param statTracker the statistic tracker to store
	 */
	public abstract void setStatisticTracker(final StatisticTracker statTracker);

	/**
	 * Set the nonce to be used with every message from now on.
	 * @param nonce the nonce
	 * @param promptForNewPass true if the user should always be prompted for
	 * new credentials
	 */
	public abstract void setNonce(final String nonce,
			final boolean promptForNewPass);
}
