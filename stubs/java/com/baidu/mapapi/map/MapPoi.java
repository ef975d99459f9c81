// Stand-in for the Baidu map SDK's MapPoi: a base-map POI handed to OnMapClickListener (the plain map shows none).
package com.baidu.mapapi.map;

public class MapPoi {
}
