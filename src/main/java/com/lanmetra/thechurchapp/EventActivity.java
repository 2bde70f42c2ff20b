package com.lanmetra.thechurchapp;

/**
 * The "eventDetail" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class EventActivity extends BrowserActivity {
}
