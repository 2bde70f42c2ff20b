package com.lanmetra.thechurchapp;

/**
 * The "bible" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class BibleActivity extends BrowserActivity {
}
