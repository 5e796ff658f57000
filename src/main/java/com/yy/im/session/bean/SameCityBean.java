package com.yy.im.session.bean;

/**
 * The same-city row's data: the user's city.
 */
public class SameCityBean {
    /**
     * The field is public and not final, so readers see any later change to it.
     */
    public String city;

    public SameCityBean(String city) {
        this.city = city;
    }
}
