// Stand-in for the Facebook SDK's HTTP methods (see GraphRequest).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
