/*
 * Bundles what a request needs: a URL, an int request type, and parameters given either as a list
 * of name-value pairs or as a multipart entity. There is no constructor with arguments, so each
 * part is set through its setter, and unset parts stay null or 0.
 */
package com.syrodex.cobrabrowser.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

public class RequestData  implements Serializable {
    /**
     * Fields have package access, so code in this package can read them without the getters.
     */
    String url;
    int requestType;
    ArrayList<NameValuePair> paramsData;
    MultipartEntity params;

    public MultipartEntity getParams() {
        return params;
    }

    public void setParams(MultipartEntity params) {
        this.params = params;
    }

    public void setParamsData(ArrayList<NameValuePair> paramsData) {
        this.paramsData = paramsData;
    }

    public ArrayList<NameValuePair> getParamsData() {
        return paramsData;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
