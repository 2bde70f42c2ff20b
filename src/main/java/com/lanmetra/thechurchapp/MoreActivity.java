package com.lanmetra.thechurchapp;

/**
 * The "more" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class MoreActivity extends BrowserActivity {
}
