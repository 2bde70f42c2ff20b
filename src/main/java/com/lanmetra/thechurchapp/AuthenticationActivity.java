package com.lanmetra.thechurchapp;

/**
 * The "authenticator" screen. Its feed is a web page, shown as BrowserActivity shows it.
 */
public class AuthenticationActivity extends BrowserActivity {
}
