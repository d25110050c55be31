/*
 * Holds the country code, country name, region and city of one database row, fixed at
 * construction; a null city is stored as an empty string, while the other values are kept as
 * given.
 */
package com.Quarilor.CMI.Modules.GeoIP;

/**
 * Where an address is, as the GeoIP database names it.
 */
public class IPLocation {

    private final String countryCode;
    private final String countryName;
    private final String region;
    private final String city;

    public IPLocation(String countryCode, String countryName, String region, String city) {
	this.countryCode = countryCode;
	this.countryName = countryName;
	this.region = region;
	this.city = city == null ? "" : city;
    }

    public String getCountryCode() {
	return countryCode;
    }

    public String getCountryName() {
	return countryName;
    }

    public String getRegion() {
	return region;
    }

    public String getCity() {
	return city;
    }
}
