/*
 * Maps a JSON payload whose data list holds header items; xUtils' @Id makes each item's title its
 * database key, and toString shows only the title.
 */
package com.elmera.payment.jupack.entity;

import com.lidroid.xutils.db.annotation.Id;

import java.util.List;

public class HeaderPagerJson {


    public List<HeaderItem> data;

    public static class HeaderItem {
        @Id
        public String title;
        public String ipadimg;
        public String iphoneimg;
        public String iphonemimg;
        public String link;
        public String ipadzimg;
        public String iphonezimg;
        public String target;

        @Override
        public String toString() {
            return "HeaderItem [title=" + title + "]";
        }

    }
}
