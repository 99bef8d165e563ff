package com.rentevio.app.model.net;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit service of type T on the shared client of {@link Requests}.
 */
public class ApiClient<T> {

    private final T service;

    public ApiClient(String baseUrl, Class<T> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(Requests.getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        service = retrofit.create(serviceClass);
    }

    public T getService() {
        return service;
    }
}
