package app.scan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvelia.maia.sdk.repositories.Iso8601DateTimeAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import z8.z_2;

/**
 * Builds the shared API client against a fixed base URL, with a Gson converter that handles Date
 * fields through the ISO 8601 adapter.
 */
public class ServiceFactory {
    public static ServiceFactory instance;

    public final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new Iso8601DateTimeAdapter()).create();
    public z_2 cachedRetrofit = null;
    /**
     * Must stay below gson: field initializers run in order, and an unset gson would fail the null
     * check in buildRetrofit.
     */
    public final z_2 retrofit = buildRetrofit("https://developer.example");

    public String baseUrl = null;
    public final Map<Class<?>, Object> services = new HashMap<>();

    public final z_2 buildRetrofit(String baseUrl) {
        z_2.b_2 builder = new z_2.b_2();
        builder.a(baseUrl);
        Gson gson = this.gson;
        Objects.requireNonNull(gson, "gson == null");
        builder.c.add(new a9.a_2(gson));
        return builder.b();
    }
}
