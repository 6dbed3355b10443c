/*
 * Stand-in for the app's API server (which can't be had here): the content of its JSON data file.
 * Gson reads it with lower_case_with_underscores names, e.g. firstName <- "first_name".
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.Reader;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

class Data {

    List<User> users;
    List<Spot> spots;
    /** Status code -> status_name shown by the app. */
    Map<Integer, String> statuses;
    /** Admin side (orders.get) and advertiser side (orders.getAdv) filters. */
    List<Filter> filters;
    List<Filter> filtersAdv;
    List<Reason> declineReasons;
    List<Order> orders;
    List<Event> events;

    static class User {
        long id;
        String email, password, firstName, lastName, vkId;
    }

    /** A spot belongs to its owner: the admin who takes the orders placed on it. */
    static class Spot {
        long id;
        long owner;
        String name, url, provider;
    }

    /** A filter name stands for the status codes it lists. */
    static class Filter {
        String name, label;
        List<Integer> statuses;
    }

    static class Reason {
        String id, name;
    }

    static class Event {
        long id;
        long user;
        String text;
        /** Seconds since the epoch, as the app reads Notification.created. */
        long created;
    }

    /**
     * Fields in the Order model's JSON form, plus spot (an id here), advertiser (the user who
     * placed it) and remindBefore (kept by orders.accept). The task is passed through as written.
     */
    static class Order {
        long id;
        long spot;
        long advertiser;
        int status;
        String startDate, startTime, endDate, endTime;
        float totalTime, firstTime;
        String publishDt;
        boolean isFlexDate, isFlexTime;
        String price, declineReason, declineReasonText, declineMessage;
        JsonObject task;
        Integer remindBefore;
    }

    /**
     * Reads the data file. "{base}" in any string becomes the server's own address, and every
     * order gets the "order_defaults" entries it doesn't set itself (merged one level into task).
     */
    static Data load(Gson gson, Reader reader, String base) {
        String text = new BufferedReader(reader).lines().collect(Collectors.joining("\n"));
        JsonObject root = gson.fromJson(text.replace("{base}", base), JsonObject.class);
        JsonElement defaults = root.remove("order_defaults");
        if (defaults != null) {
            for (JsonElement order : root.getAsJsonArray("orders")) {
                merge(order.getAsJsonObject(), defaults.getAsJsonObject());
            }
        }
        return gson.fromJson(root, Data.class);
    }

    private static void merge(JsonObject target, JsonObject defaults) {
        for (Map.Entry<String, JsonElement> e : defaults.entrySet()) {
            JsonElement own = target.get(e.getKey());
            if (own == null) {
                target.add(e.getKey(), e.getValue());
            } else if (own.isJsonObject() && e.getValue().isJsonObject()) {
                merge(own.getAsJsonObject(), e.getValue().getAsJsonObject());
            }
        }
    }
}
