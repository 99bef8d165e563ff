package com.rentevio.app.model.net;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Each call supplies the full target URL, so this one interface can reach any endpoint.
 */
public interface RequestService {
    @GET
    public Observable<Map> doGet(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    /**
     * POST with the body written by the client's converter; headers and query parameters are
     * passed per call as maps.
     */
    @POST
    public Observable<Map> doPost(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query, @Body Object body);
}
