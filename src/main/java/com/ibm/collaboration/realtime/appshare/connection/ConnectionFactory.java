package com.ibm.collaboration.realtime.appshare.connection;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Get the HttpURLConnection we need to send appshare messages
 */
public interface ConnectionFactory
{
    /**
     * The path is resolved against a base the implementation chooses.
     */
    HttpURLConnection getConnection(String path) throws IOException;
}
