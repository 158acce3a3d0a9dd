/*
 * Data-binding variable id table; only _all, valued 0, is declared.
 */
package com.chat.security;

public class BR {
    public static final int _all = 0;
}
