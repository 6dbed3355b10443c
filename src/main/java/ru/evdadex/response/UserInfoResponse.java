package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.evdadex.models.UserInfo;

public class UserInfoResponse extends BaseResponse {

    /**
     * MainActivity saves this profile to preferences only when no error came back.
     */
    @Expose
    @SerializedName("response")
    private UserInfo response;

    public UserInfo getResponse() {
        return response;
    }
}
