package com.galvedex.mountainwatch.shadow;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The host's Geocoder as a phone gives it: every instance answers the place a run sets, since the
 * app makes a new Geocoder for each lookup.
 */
@Implements(Geocoder.class)
public class ShadowAddressGeocoder {
    private static String sLocality;
    private static String sCountryCode;

    public static void setPlace(String locality, String countryCode) {
        sLocality = locality;
        sCountryCode = countryCode;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> list = new ArrayList<>();
        if (sLocality != null) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setLocality(sLocality);
            address.setCountryCode(sCountryCode);
            list.add(address);
        }
        return list;
    }

    @Resetter
    public static void reset() {
        sLocality = null;
        sCountryCode = null;
    }
}
