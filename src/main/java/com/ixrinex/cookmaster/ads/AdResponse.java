/*
 * Gson target for the ad server's JSON: the ad's id, its action and its image path, plus the
 * advertised application. Fields keep their JSON names, except image, which maps from "img", and
 * app, which maps from "application".
 */
package com.ixrinex.cookmaster.ads;

import com.google.gson.annotations.SerializedName;

public class AdResponse {

    private String _id;
    private String action;

    @SerializedName("img")
    private String image;

    public String get_id() {
        return _id;
    }

    public String getAction() {
        return action;
    }

    public String getImage() {
        return image;
    }

    @SerializedName("application")
    private App app;

    public App getApp() {
        return app;
    }

    /**
     * Holds the advertised application. Ad reads its name and description, and splits its store
     * link at '=' to get the package.
     */
    public class App {

        private String id;
        private String name;
        private String description;
        private String store;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getStore() {
            return store;
        }
    }

}
