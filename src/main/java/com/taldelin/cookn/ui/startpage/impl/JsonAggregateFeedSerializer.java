package com.taldelin.cookn.ui.startpage.impl;

import com.taldelin.cookn.ui.startpage.AggregateFeedSerializer;
import com.taldelin.cookn.ui.startpage.model.AggregateFeed;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Implements JSON marshalling of AggregateFeed object using GSON library.
 */
public class JsonAggregateFeedSerializer implements AggregateFeedSerializer {

    /**
     * Serializes an AggregateFeed object into a json string.<br>
     * HTML escaping is disabled, so characters such as '&' are written as they are.
     */
    @Override
    public String serialize(AggregateFeed aggregateFeed) {
        // HTML escaping is turned off here only; deserialize uses a default Gson, which reads the
        // unescaped output the same way.
        Gson gson = new GsonBuilder().
                disableHtmlEscaping()
                .create();
        return gson.toJson(aggregateFeed);
    }

    /**
     * Deserializes a json string into an AggregateFeed object.
     */
    @Override
    public AggregateFeed deserialize(String serializedFeed) {
        // A null or empty input string makes Gson return null rather than an empty feed.
        return new Gson().fromJson(serializedFeed, AggregateFeed.class);
    }

}
