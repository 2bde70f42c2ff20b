/*
 * Screen kinds for feed rows; StatefulActivity turns the "handler" extra back into one with
 * valueOf, so that string must match a constant name exactly.
 */
package com.lanmetra.thechurchapp;

/**
 * The kinds of screen a feed row can lead to. NavigationHandler resolves them from handler strings.
 */
public enum HandlerType {
	Undefined,
	StreamVideo,
	PlayAudio,
	PlayVideo,
	PlainTable,
	HeaderPlainTable,
	GroupedTable,
	HeaderGroupedTable,
	FeaturedGroupedTable,
	MoreInfo,
	MediaDetail,
	EventDetail,
	InternalBrowser,
	ExternalBrowser,
	SubTabs,
	RSSList,
	PDF,
	Bible,
	BibleBooks,
	BibleTranslations,
	AppDetail,
	Locations,
	Authentication,
	Email,
	Call
}
