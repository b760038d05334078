/*
 * Field initializers run in declaration order, so gson is built before retrofit calls
 * buildRetrofit, which reads this.gson. If the two were swapped, requireNonNull would fail with
 * "gson == null". Building the client reads ApiConfig.appContext, so the context must exist before
 * the first instance is made.
 */
package app.scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvelia.maia.sdk.repositories.Iso8601DateTimeAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import com.renvelia.android.R;

import app.maia.ApiConfig;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shared API client against the base URL setting (api_base_url), with a Gson converter that handles Date
 * fields through the ISO 8601 adapter.
 */
public class ServiceFactory {
    /**
     * Set lazily by ApkUploader's constructor, which reuses it for every uploader after the first.
     */
    public static ServiceFactory instance;

    public final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new Iso8601DateTimeAdapter()).create();
    public Retrofit cachedRetrofit = null;
    /**
     * Built once per instance; Retrofit's baseUrl rejects a malformed URL, so a bad setting fails
     * at construction.
     */
    public final Retrofit retrofit = buildRetrofit(ApiConfig.appContext.getString(R.string.api_base_url));

    public String baseUrl = null;
    public final Map<Class<?>, Object> services = new HashMap<>();

    public final Retrofit buildRetrofit(String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        Gson gson = this.gson;
        Objects.requireNonNull(gson, "gson == null");
        builder.addConverterFactory(GsonConverterFactory.create(gson));
        return builder.build();
    }
}
