package com.ibm.xsp.http;

import com.ibm.commons.util.StringUtil;
import com.ibm.xsp.application.ApplicationEx;
import com.ibm.xsp.component.UIFileuploadEx;
import com.ibm.xsp.extsn.ResourceHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

public class UploadUtilities {

    /**
     * Returns false and queues an error message on the component when the content type does not
     * match "accept". An absent or empty "accept" accepts everything.
     */
    public static boolean isFileAnAcceptedFile(UIFileuploadEx fu, FacesContext ctx, String contentType, String invalidMessageLabel) {
        String acceptAttr = (String) fu.getAttributes().get("accept");
        if (StringUtil.isEmpty(acceptAttr)) {
            // no accept attribute
            // all files are accepted
            return true;
        }

        Map<String, List<String>> acceptMap = parseAcceptIntoMap(acceptAttr);
        if (acceptMap == null)
            return true;
        // eg if uploaded doc is of type application/pdf, we want contentType = "application" and
        // type = "pdf"
        String contentType1 = contentType.substring(0, contentType.indexOf("/"));
        String contentType2 = contentType.substring(contentType.indexOf("/") + 1);

        List<String> typesList = acceptMap.get(contentType1);
        if (typesList == null || (typesList.contains(contentType2) == false && typesList.contains("*") == false)) {
            String message = StringUtil.format(invalidMessageLabel, contentType);
            FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
            ctx.addMessage(fu.getClientId(ctx), facesMessage);
            return false;
        }

        return true;

    }

    /**
     * Returns true, with an error message queued, when the file's extension is in "excluded". The
     * comparison ignores case.
     */
    public static boolean isFileAnExcludedFile(UIFileuploadEx fu, FacesContext ctx, String fileExtension, String invalidMessageLabel) {

        List<String> excludedList = parseExcludeIntoList((String) fu.getAttributes().get("excluded"));
        if (excludedList == null) {
            // no excluded attribute
            // so no file is excluded
            return false;
        }

        // note: the excluded values do NOT contain the leading period. eg {json, txt, js , ... }
        String fileExt = "";
        // Only the text after the last dot counts, e.g. "a.tar.gz" gives "gz"; a name with no dot
        // gives "".
        int index = fileExtension.lastIndexOf(".");
        if (index != -1) {
            fileExt = fileExtension.substring(index + 1);
        }
        fileExt = fileExt.trim().toLowerCase(Locale.ENGLISH);

        if (excludedList.contains(fileExt)) {
            String message = StringUtil.format(invalidMessageLabel, fileExt);
            FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, message);
            ctx.addMessage(fu.getClientId(ctx), facesMessage);
            return true;
        }

        return false;
    }

    public static String calculateKbSize(long size) {
        // store KB size as long, for avoiding decimals
        long sizeKb;
        // Anything under 1024, including 0, reports as 1 KB; 2047 gives 1 and 2048 gives 2.
        if (size < 1024) {
            // small files would otherwise have sizeKb of 0
            sizeKb = 1;
        } else {
            // sizeKb is rounded down, eg 1300 will be rounded to 1
            sizeKb = size / 1024;
        }
        return StringUtil.format("{0}", Long.toString(sizeKb));
    }

    public static boolean isFileExceedingSizeLimit(UIFileuploadEx fu, FacesContext ctx, String filename, long size, String invalidMessageLabel) {

        long sizeLimit = getFileUploadSizeLimit();
        // A size exactly equal to the limit is still accepted.
        if (size > sizeLimit) {
            String sizeKbString = calculateKbSize(size);
            String sizeLimitKbString = calculateKbSize(sizeLimit);
            String message = StringUtil.format(invalidMessageLabel, sizeKbString, sizeLimitKbString);

            FacesMessage facesMessage = new FacesMessage(FacesMessage.SEVERITY_ERROR, message, null);
            ctx.addMessage(fu.getClientId(ctx), facesMessage);
            return true;
        }
        return false;
    }

    /**
     * Splits on commas and trims each entry; empty or blank input means no exclusions.
     */
    private static List<String> parseExcludeIntoList(String attrValue) {
        if (attrValue == null || attrValue.trim().length() == 0)
            return null;
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(attrValue, ",");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken().trim().toLowerCase(Locale.ENGLISH));
        }
        return list;
    }

    private static Map<String, List<String>> parseAcceptIntoMap(String attrValue) {
        if (attrValue == null || attrValue.trim().length() == 0)
            return null;
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> tempList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(attrValue, ",");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().trim();
            int slashIndex = token.indexOf("/");
            if (slashIndex == -1)
                throw new IllegalArgumentException(StringUtil.format(ResourceHandler.getString("UploadUtilities.BadacceptattributeExpectedvalidmi"),
                        attrValue));
            String token1 = token.substring(0, slashIndex);
            String token2 = token.substring(slashIndex + 1);
            List<String> subList = map.get(token1);
            if (subList == null) {
                // subList was not found
                // so this is the first encounter of a token1
                List<String> newList = new ArrayList<String>();
                newList.add(token2);
                map.put(token1, newList);
            } else {
                // subList was found
                // so a token1 exists
                // so we add to it
                subList.add(token2);
                map.put(token1, subList);
            }
        }
        return map;
    }

    /**
     * Returns the fileUploadSizelimit by consulting the application property: xsp.upload.maximumsize; default value is
     * 1048576 bytes.
     */
    public static long getFileUploadSizeLimit() {
        return getFileUploadSizeLimit(ApplicationEx.getInstance());
    }

    /**
     * Returns the fileUploadSizelimit by consulting the application property: xsp.upload.maximumsize; default value is
     * 1048576 bytes.
     */
    public static long getFileUploadSizeLimit(ApplicationEx app) {

        // define the size limit for file uploads
        // we multiply value by 1024 because xsp.upload.maximumsize property is expressed in KB
        // but size limit is expressed in bytes

        String sizeLimitObj = app.getApplicationProperty("xsp.upload.maximumsize", null);
        if (sizeLimitObj != null) {
            try {
                // The property is in KB, so "2048" gives 2097152 bytes. The multiplication is
                // unchecked, so values above Long.MAX_VALUE/1024 wrap around.
                return Long.parseLong(sizeLimitObj.toString()) * 1024l;
            } catch (NumberFormatException e) {
                // use default
                return 1048576l;
            }
        } else {
            return 1048576l;
        }
    }

}
