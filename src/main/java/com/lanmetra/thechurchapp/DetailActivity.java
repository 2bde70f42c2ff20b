package com.lanmetra.thechurchapp;

/**
 * The "detail" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class DetailActivity extends BrowserActivity {
}
