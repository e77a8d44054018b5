package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (the SDK and its service cannot be had here): a fix taken from
 * Android's LocationManager by LocationClient, with the address parts that a Geocoder gave, if any.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    String addrStr;
    String province;
    String city;
    String cityCode;
    String district;
    String street;
    String streetNumber;
    double latitude;
    double longitude;
    float radius;
    int locType;
    String networkLocationType;

    public String getAddrStr() { return addrStr; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCityCode() { return cityCode; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public float getRadius() { return radius; }
    public int getOperators() { return 0; }
    public int getLocType() { return locType; }
    public String getNetworkLocationType() { return networkLocationType; }
}
