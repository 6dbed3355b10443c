package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdadex.models.DeclineReason;

public class DeclineReasonsResponse extends BaseResponse {
    /**
     * Gson fills this from the "response" array. It stays null when the key is absent.
     */
    @Expose
    @SerializedName("response")
    private List<DeclineReason> declineReasons;

    public List<DeclineReason> getDeclineReasons () {
        return declineReasons;
    }
}
