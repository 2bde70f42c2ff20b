package com.lanmetra.thechurchapp;

/**
 * The "bible books" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class BibleBookActivity extends BrowserActivity {
}
