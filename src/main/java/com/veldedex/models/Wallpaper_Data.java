/*
 * Holds the shapes of the paged wallpaper response: a result page with a count, next and previous
 * links, and a list of Wallpaper items.
 */
package com.veldedex.models;

import java.io.Serializable;
import java.util.List;

public class Wallpaper_Data {
    public static Wallpaper wallpaper = null;

    public class Wallpaper_Result implements Serializable{
        public String next;
        public int count;
        public String previous;
        public List<Wallpaper> results;
    }

    public class Wallpaper {
        public int id;

        public int views;

        public int downloads;

        public Wallpaper wallpaper = null;

        public String image_url;

        public String title;
        public Wallpaper(String image_url, String title) {
            this.image_url = image_url;
            this.title = title;
        }
    }

    /**
     * Returns the one shared static instance, creating it on the first call; later arguments are
     * ignored once it exists.
     */
    public Wallpaper getWallpaper(String image_url, String title) {
        if(wallpaper == null)
        {
            wallpaper = new Wallpaper(image_url, title);
        }
        return wallpaper;
    }
}
