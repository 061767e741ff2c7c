// Stand-in for LiteHttp's request methods (com.litesuits.http.request.param.HttpMethod).
package com.litesuits.http.request.param;

public enum HttpMethod {
	Get, Post
}
