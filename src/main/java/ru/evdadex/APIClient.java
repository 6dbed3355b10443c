package ru.evdadex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import ru.evdadex.logger.Logger;

/**
 * The single API entry point: every call is a form POST to /api whose "method" field names the
 * action. The answer body is read with respToObj.
 */
public final class APIClient {

    /**
     * System property holding the server's base address.
     */
    public static final String PROPERTY_API_URL = "ru.evdadex.api_url";
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8765";

    public interface API {
        @FormUrlEncoded
        @POST("/api")
        void request(@FieldMap Map<String, String> fields, Callback<Response> callback);
    }

    /**
     * Values of the "method" field.
     */
    public static final class Methods {
        public static final String AUTH_LOGIN = "auth.login";
        public static final String AUTH_VK = "auth.vk";
        public static final String AUTH_LOGOUT = "auth.logout";
        public static final String GET_USER_INFO = "user.getInfo";
        public static final String PUSH_SUBSCRIBE = "push.subscribe";
        public static final String PUSH_UNSUBSCRIBE = "push.unsubscribe";
        public static final String GET_EVENTS = "events.get";
        public static final String GET_ORDERS = "orders.get";
        public static final String GET_ORDERS_ADV = "orders.getAdv";
        public static final String GET_ORDERS_FILTER = "orders.getFilters";
        public static final String GET_ORDERS_FILTER_ADV = "orders.getFiltersAdv";
        public static final String GET_DECLINE_REASONS = "orders.getDeclineReasons";
        public static final String ACCEPT_ORDER = "orders.accept";
        public static final String DECLINE_ORDER = "orders.decline";
        public static final String CANCEL_ORDER = "orders.cancel";

        private Methods() {}
    }

    /**
     * Gson is thread safe, so one instance serves every parse. Only @Expose fields are read.
     */
    private static final Gson sGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private static API sAPI;

    private APIClient() {}

    /**
     * Built on first use, so the address property may be set any time before the first request.
     */
    public static synchronized API getAPI() {
        if (sAPI == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty(PROPERTY_API_URL, DEFAULT_API_URL))
                    .build();
            sAPI = restAdapter.create(API.class);
        }
        return sAPI;
    }

    /**
     * Parses the UTF-8 JSON body into cls. Returns null when there is no body or it can't be read
     * or parsed.
     */
    public static <T> T respToObj(Response response, Class<T> cls) {
        if (response == null || response.getBody() == null) {
            Logger.warn("Empty response for " + cls.getSimpleName());
            return null;
        }
        try (Reader reader = new InputStreamReader(response.getBody().in(), "UTF-8")) {
            return sGson.fromJson(reader, cls);
        } catch (IOException | JsonParseException e) {
            Logger.warn("Unable to parse " + cls.getSimpleName() + ": " + e);
            return null;
        }
    }
}
