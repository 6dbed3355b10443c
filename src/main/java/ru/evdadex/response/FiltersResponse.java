package ru.evdadex.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.evdadex.models.Filter;

public class FiltersResponse extends BaseResponse {

    /**
     * Bound to the "response" key. It stays null if the payload omits it.
     */
    @Expose
    @SerializedName("response")
    private List<Filter> items;

    public List<Filter> getItems() {
        return items;
    }
}
