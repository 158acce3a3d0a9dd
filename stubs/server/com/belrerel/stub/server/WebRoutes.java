// Part of the test stand-in for the app's backend.
package com.belrerel.stub.server;

/** The static pages the app opens in a web view. */
public final class WebRoutes {
    private WebRoutes() {
    }

    public static void register(Router r, State state) {
        r.get("/web/user_agreement.html", req -> page("User Agreement",
                "By using this app you agree to use it lawfully and to keep your keys safe."));
        r.get("/web/privacy_policy.html", req -> page("Privacy Policy",
                "This app keeps your messages end-to-end encrypted and collects no more data than it needs."));
    }

    static Response page(String title, String text) {
        return Response.html("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body><h1>" + title + "</h1>\n<p>" + text + "</p></body></html>\n");
    }
}
