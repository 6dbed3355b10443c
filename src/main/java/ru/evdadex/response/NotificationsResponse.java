package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdadex.models.Notification;

public class NotificationsResponse extends BaseResponse {
    /**
     * Same "response" key as the other responses. Here it holds the notification list.
     */
    @SerializedName("response")
    @Expose
    private List<Notification> notifications;

    public List<Notification> getNotifications() {
        return notifications;
    }
}
