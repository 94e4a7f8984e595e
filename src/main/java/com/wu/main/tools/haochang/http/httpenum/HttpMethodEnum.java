package com.wu.main.tools.haochang.http.httpenum;

/**
 * Request method. HttpRequestEx sends PUT and DELETE as POST with X-HTTP-Method-Override.
 */
public enum HttpMethodEnum {
    GET("GET"),
    POST("POST"),
    PUT("PUT"),
    DELETE("DELETE");

    private String name;

    HttpMethodEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
