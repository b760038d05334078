package network;

import org.json.JSONObject;

import app.scan.ServiceFactory;
import retrofit2.Response;

/**
 * Base of the API clients: builds Retrofit services and reads the server's error messages.
 */
public class ApiErrorParser {
    public <T> T create(Class<T> service) {
        if (ServiceFactory.instance == null) {
            ServiceFactory.instance = new ServiceFactory();
        }
        return ServiceFactory.instance.retrofit.create(service);
    }

    /**
     * The "detail" of an error body such as {"detail": "..."}, else the status message.
     */
    public static String parseError(Response<?> response) {
        try {
            return new JSONObject(response.errorBody().string()).getString("detail");
        } catch (Exception e) {
            return response.message();
        }
    }
}
