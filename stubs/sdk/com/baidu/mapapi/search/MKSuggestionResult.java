/* Stand-in for the Baidu map SDK's MKSuggestionResult (a search result type that the app's listener names; this stand-in never produces one). */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
