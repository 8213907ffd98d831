// Stand-in for the Baidu Map SDK's MapPoi: a point of interest on the map. The stand-in shows none, so it is empty.
package com.baidu.mapapi.map;

public class MapPoi {
}
