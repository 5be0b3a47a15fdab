/*
 * Holds one HTTP reply: the status code, the header map and the body stream. toString reads the
 * body once as UTF-8 text, and getReponse and parseObject call it. parseObject turns that text
 * into resultObj, which getJsonObjStr and getResponObjs read. The readers over the stream are
 * created lazily and cached.
 */
package com.dh.bluelock.libtest.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResponse {

    int statuscode;
    /**
     * Header values are lists; getHeader takes the first element of a name's list.
     */
    Map header;
    InputStream in;
    InputStreamReader inreader;
    BufferedReader reader;
    JSONObject resultObj;

    public HttpResponse(int statuscode, InputStream in, Map header) {
        super();
        this.statuscode = statuscode;
        this.in = in;
        this.header = header;
        // Starts empty, so getJsonObjStr and getResponObjs work before parseObject, and it keeps
        // its previous value when parsing fails.
        resultObj = new JSONObject();
    }

    public void parseObject() {

        try {
            resultObj = new JSONObject(this.getReponse());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, after printing the stack trace, when the name is missing.
     */
    public String getJsonObjStr(String name) {
        try {
            return resultObj.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean hasHeader(String name) {
        return header.containsKey(name);
    }

    /**
     * The name must be present: a missing name gives a null list and a NullPointerException, so
     * check hasHeader first.
     */
    public String getHeader(String name) {
        return (String) ((List) header.get(name)).get(0);
    }

    public List getHeaderList(String name) {
        return (List) header.get(name);
    }

    public Map getHeaders() {
        return header;
    }

    public int getStatusCode() {
        return statuscode;
    }
    public InputStream getInputStream() {
        return in;
    }

    public InputStreamReader getInputStreamReader() {

        if (inreader != null)
            return inreader;


        try {
            // Decodes the body as UTF-8. The reader is cached, so getReader and toString share its
            // position in the stream.
            inreader = new InputStreamReader(in, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return inreader;
    }

    public BufferedReader getReader() {


        if (reader != null)
            return reader;


        reader = new BufferedReader(getInputStreamReader());
        return reader;
    }

    public String getReponse() {

        return toString();

    }

    @Override
    public String toString() {
        try {
            InputStreamReader in = getInputStreamReader();
            StringBuilder sb = new StringBuilder();


            char[] buff = new char[4096];
            int len = 0;


            // Reads 4096-character chunks until read returns -1; a zero-length read does not end
            // the loop.
            while (len >= 0) {
                len = in.read(buff, 0, buff.length);


                if (len > 0) {
                    sb.append(buff, 0, len);
                }
            }


            // Closes the body stream, so the text can be read only once; keep the returned string
            // or resultObj. An IOException returns null.
            this.in.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public JSONObject getResponObjs() {
        return resultObj;
    }

}
