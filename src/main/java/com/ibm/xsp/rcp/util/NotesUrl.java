package com.ibm.xsp.rcp.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.rcp.RcpLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Provide utilities to compare the Notes URL and parse a Notes URL.
 * In the Notes URL, the query string is a flat string and parameters are separated by '&'.
 * 
 */

class NotesUrl {
    private static String _notesProtocol  = "notes://";
    private static String OpenXPage = "OpenXPage";

    private String _serverName;
    private String _fileName;
    private String _queryString;

    /**
     * The query is cleaned after it is stored, so each instance ends up with a non-null query
     * string that has no leading '&' or OpenXPage.
     */
    private NotesUrl(String serverName, String fileName, String queryString) {
        _serverName = serverName;
        _fileName = fileName;
        _queryString = queryString;
        cleanQueryString();
    }

    private void cleanQueryString() {
        // Strip leading '&' separators and OpenXPage markers
        if (_queryString == null) {
            _queryString = "";
            return;
        }
        // Prefixes are peeled one at a time until neither matches. For example, "&OpenXPage&a=1"
        // becomes "OpenXPage&a=1", then "&a=1", then "a=1".
        while (StringUtil.isEmpty(_queryString) == false) {
            if (_queryString.startsWith("&")) {
                _queryString = _queryString.substring(1);
            } else if (_queryString.startsWith(OpenXPage)) {
                _queryString = _queryString.substring(OpenXPage.length());
            } else {
                break;
            }
        }
    }

    @Override
    public String toString() {
        return _notesProtocol + _serverName + _fileName + "?"
                + OpenXPage + (StringUtil.isEmpty(_queryString) ? "" : "&" + _queryString);
    }

    private static String cleanFileName(String fileName) {
        try {
            // A decoding failure returns null, and parse then rejects the whole URL.
            fileName = URLDecoder.decode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            if (RcpLogger.RCP.isTraceDebugEnabled()) {
                RcpLogger.RCP.traceDebugp(RcpUtil.class, "cleanFileName", e, "");
            }
            return null;
        }
        // Pairs of backslashes are replaced before single ones, so "a\\b\c" becomes "a/b/c" with
        // one slash per separator.
        return fileName.replace("\\\\", "/").replace('\\', '/');
    }

    public boolean equal(Object obj) {
        if (!(obj instanceof NotesUrl)) {
            return false;
        }
        NotesUrl the = (NotesUrl)obj;
        // All three parts must match exactly and case-sensitively. Server names are already
        // lowercased by parse, but file names are not.
        if (_serverName.equals(the._serverName) && _fileName.equals(the._fileName) && _queryString.equals(the._queryString)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isUrlEqual(String url1, String url2) {
        NotesUrl parsed1 = NotesUrl.parse(url1);
        // If either string cannot be parsed, the result is false, even when the two strings are
        // identical.
        if (parsed1 == null) {
            return false;
        }
        NotesUrl parsed2 = NotesUrl.parse(url2);
        if (parsed2 == null) {
            return false;
        }
        return parsed1.equal(parsed2);
    }

    /**
     * Convert DXL (embedded java) url to NotesUrl.
     * Embedded java url does not contain server information.
     * @param url_  url to be parsed
     * @param queryString  query string of the url
     * @return parsed NotesUrl
     */
    public static NotesUrl parse(String url_, String queryString) {
        final String prefix = "/xsp/";
        // "/xsp/Proj!!page.xsp" gives project "proj" and file "/page.xsp". Without "!!", the
        // project stays empty and the file is "/" plus the rest.
        if (!url_.startsWith(prefix)) {
            return null;
        }
        String project = "";
        String nsf = url_.substring(prefix.length());
        String fileName;
        String[] pair = nsf.split("!!", 2);
        if (pair.length == 2) {
            project = pair[0].toLowerCase();
            fileName = "/" + pair[1];
        } else {
            fileName = "/" + nsf;
        }

        return new NotesUrl(project, fileName, queryString);

    }

    /**
     * Convert Notes url string to NotesUrl object.
     * @param url_  url to be parsed
     * @return parsed NotesUrl
     */
    private static NotesUrl parse(String url_) {
        if (url_.length() < _notesProtocol.length() + 1) {
            return null;
        }
        // The protocol is matched without regard to case.
        String protocol = url_.substring(0, _notesProtocol.length()).toLowerCase();
        if (!_notesProtocol.equals(protocol)) {
            return null;
        }
        String serverName = "";

        String url_no_protocol = url_.substring(_notesProtocol.length());
        if (url_no_protocol.startsWith("/")) {
            // ServerName is missing
        } else {
            String[] pair2 = url_no_protocol.split("/", 2);
            if (pair2.length < 2) {
                return null;
            }
            serverName = pair2[0].toLowerCase();
            url_no_protocol = "/" + pair2[1];
            if (url_no_protocol.length() == 0) {
                return null;
            }
        }
        // Only the first '?' splits the path, so any later '?' stays in the query.
        String[] pair = url_no_protocol.split("\\?", 2);
        String fileName = cleanFileName(pair[0]);
        if (fileName == null) {
            return null;
        }
        String queryString = pair.length > 1 ? pair[1] : "";
        return new NotesUrl(serverName, fileName, queryString);
    }

}
