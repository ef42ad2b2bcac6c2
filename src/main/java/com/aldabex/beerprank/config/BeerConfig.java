package com.aldabex.beerprank.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The beers of the grid, read from assets/Beer.json.
 */
public class BeerConfig {

    @SerializedName("Beer")
    private List<Beer> Beer;

    public List<Beer> getBeer() {
        return Beer;
    }

    /**
     * Image is a URI for the image loader, and Info is HTML.
     */
    public static class Beer {

        @SerializedName("Name")
        private String Name;

        @SerializedName("Image")
        private String Image;

        @SerializedName("Info")
        private String Info;

        public String getName() {
            return Name;
        }

        public String getImage() {
            return Image;
        }

        public String getInfo() {
            return Info;
        }
    }
}
