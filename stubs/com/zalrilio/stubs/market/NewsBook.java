/*
 * Part of the market server stand-in (MarketServer): the news it serves, read from its data file
 * (stubs/data/market-news.txt). Times in the file are minutes before the load time, so the news is
 * always recent; an item with a negative time is published that many minutes after the load.
 */
package com.zalrilio.stubs.market;

import com.zalrilio.market.common.NewsItem;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class NewsBook {
    static final String CHARSET = "UTF-8";

    private final List items = new ArrayList();

    NewsBook(File file, long now) throws IOException {
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            Timestamp time = new Timestamp(now - Long.parseLong(f[2]) * 60 * 1000);
            String story = f[4].replace("\\n", "\n");
            items.add(new NewsItem(f[0], time, time, f[1], f[3], story, CHARSET, 0, story.length() > 0));
        }
    }

    boolean hasLanguage(String langs) {
        for (Object o : items) {
            if (matches((NewsItem) o, langs)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items of the languages (codes joined by '|') created after from and up to to, newest first.
     */
    List select(String langs, long from, long to) {
        List result = new ArrayList();
        for (Object o : items) {
            NewsItem item = (NewsItem) o;
            long created = item.getCreate().getTime();
            if (matches(item, langs) && created > from && created <= to) {
                result.add(item);
            }
        }
        Collections.sort(result);
        return result;
    }

    NewsItem find(String storyId) {
        for (Object o : items) {
            if (((NewsItem) o).getNewsID().equals(storyId)) {
                return (NewsItem) o;
            }
        }
        return null;
    }

    private static boolean matches(NewsItem item, String langs) {
        return Arrays.asList(langs.split("\\|")).contains(item.getLang());
    }
}
