/*
 * Names each stream format (m3u8 or mp4) at each resolution, with Unknown for anything else.
 */
package com.lanmetra.util;

/**
 * The video encodings and sizes a VideoResourceSet can hold.
 */
public enum VideoMode {
	Unknown,
	m3u8_320,
	m3u8_480,
	m3u8_720,
	m3u8_1080,
	m3u8_2k,
	m3u8_4k,
	mp4_320,
	mp4_360,
	mp4_480,
	mp4_720,
	mp4_1080,
	mp4_2k,
	mp4_4k
}
