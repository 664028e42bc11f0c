// Stand-in for the outside renribex net library: the HTTP method a fetch asks for.
package com.renribex.net;

public enum HttpRequestMethod {
	GET, POST
}
