/*
 * Describes one HTTP call for HttpClient.send. A static factory fixes the method code and URL, and
 * the put and add methods fill headers, params, body entries, file parts or a body list. The
 * getters return the live collections, and send reads only those that match the method code, so a
 * putBody on a GET request is never sent.
 */
package com.zennotia.dortano.http;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpRequest {

    /**
     * The codes HttpClient.send dispatches on; they are set only through the factories below.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int POST_BODY = 2;
    public static final int POST_BODY_LIST = 3;
    public static final int POST_UPLOAD = 4;

    private int method = GET;
    private String url;

    private MediaType mediaType;

    /**
     * Repeated keys overwrite earlier values, as in any HashMap.
     */
    private Map<String, Object> headers = new HashMap<String, Object>();
    private Map<String, Object> params = new HashMap<String, Object>();
    private Map<String, Object> bodys = new HashMap<String, Object>();
    private List<MultipartBody.Part> parts = new ArrayList<MultipartBody.Part>();
    private List<Object> bodysList = new ArrayList<Object>();

    private HttpRequest(int method, String url) {
        this.method = method;
        this.url = url;
        mediaType = MediaType.parse("application/octet-stream");
    }

    public static HttpRequest requestGet(String url) {
        return new HttpRequest(GET, url);
    }

    public static HttpRequest requestPost(String url) {
        return new HttpRequest(POST, url);
    }

    public static HttpRequest requestPostBody(String url) {
        return new HttpRequest(POST_BODY, url);
    }

    public static HttpRequest requestPostBodyList(String url) {
        return new HttpRequest(POST_BODY_LIST, url);
    }

    public static HttpRequest requestPostUpload(String url) {
        return new HttpRequest(POST_UPLOAD, url);
    }

    public void putHeader(String key, Object value) {
        headers.put(key, value);
    }

    public void putParam(String key, Object value) {
        params.put(key, value);
    }

    public void putBody(String key, Object value) {
        bodys.put(key, value);
    }

    /**
     * Adds a multipart form part named key, using the file's own name as the filename and the
     * octet-stream type. Calling it again with the same key adds another part instead of replacing
     * the first.
     */
    public void putFile(String key, File file) {
        RequestBody requestFile = RequestBody.create(mediaType, file);
        MultipartBody.Part part = MultipartBody.Part.createFormData(key, file.getName(), requestFile);
        parts.add(part);
    }

    public void addBodysList(Object obj) {
        bodysList.add(obj);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public Map<String, Object> getBodys() {
        return bodys;
    }

    public List<MultipartBody.Part> getParts() {
        return parts;
    }

    public List<Object> getBodysList() {
        return bodysList;
    }

}
