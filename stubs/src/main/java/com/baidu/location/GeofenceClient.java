// Stand-in for the Baidu location SDK's GeofenceClient: only its type is used.
package com.baidu.location;

public class GeofenceClient {
}
