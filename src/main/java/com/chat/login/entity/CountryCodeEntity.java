/*
 * Plain public-field holder for one country or region dialling-code entry.
 */
package com.chat.login.entity;

/**
 * 国家/地区区号。
 */
public class CountryCodeEntity {
    public String code;
    public String icon;
    public String name;
    public String pying;
}
