/*
 * Serializable holder for a province and a city name; only the province has a getter.
 */
package com.app.model;

import java.io.Serializable;

public class Area implements Serializable {
    private String provinceName;
    private String cityName;

    public String getProvinceName() {
        return provinceName;
    }
}
