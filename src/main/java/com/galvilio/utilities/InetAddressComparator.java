/*
 * Orders addresses by their raw bytes from first to last, where the first unequal byte decides and
 * equal arrays tie; addresses of different lengths, such as a 4-byte and a 16-byte one, are
 * rejected.
 */
package com.galvilio.utilities;

import java.net.InetAddress;
import java.util.Comparator;

/**
 * Compares InetAddress objects.
 * For now it assumes addresses have the same length.
 */
public class InetAddressComparator implements Comparator<InetAddress> {

    @Override
    public int compare(InetAddress lhs, InetAddress rhs) {
        byte[] d1 = lhs.getAddress();
        byte[] d2 = rhs.getAddress();

        if(d1.length != d2.length)
            throw new IllegalArgumentException("InetAddresses have different lengths");

        for(int i = 0; i < d1.length; i++) {
            if(d1[i] > d2[i])
                return 1;
            else if(d1[i] < d2[i])
                return -1;
        }
        return 0;
    }

}
