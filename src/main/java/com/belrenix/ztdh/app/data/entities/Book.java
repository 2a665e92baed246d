package com.belrenix.ztdh.app.data.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A local book imported by BookReader: where the file is (bookUrl, passed to the reader screens),
 * its name and author, and its table of contents in reading order.
 */
public class Book {

    public String bookUrl;
    public String name;
    public String author;
    public final List<String> chapters = new ArrayList<>();

    public String getBookUrl() {
        return bookUrl;
    }
}
