/* Stand-in for the Baidu location SDK's LocationClient (used only as a field type so far). */
package com.baidu.location;

public class LocationClient {
}
