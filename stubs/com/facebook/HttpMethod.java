/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt here); see FacebookSdk. */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
