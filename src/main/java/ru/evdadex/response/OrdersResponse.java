package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import ru.evdadex.models.Order;

public class OrdersResponse extends BaseResponse {

    /**
     * One page of orders under "response". It stays null when the key is missing.
     */
    @Expose
    @SerializedName("response")
    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * "count" is the total on the server, "items" the orders of the requested page.
     */
    public static class Response implements Serializable {
        @Expose
        @SerializedName("count")
        private int count;

        @Expose
        @SerializedName("items")
        private List<Order> items;

        public List<Order> getItems() {
            return items;
        }
    }
}
