/*
 * Location report combining radio type, carrier, network type, nearby WiFi access points and cell
 * towers with coordinates and accuracy.
 */
package com.telvelix.acl2.model;

import java.util.List;

public class LocationDto {
    public PhoneRadioType radioType;
    public String carrier;
    public NetworkType networkType;      //ENUM: 3G/4G/LTE etc
    public List<WiFiAccessPointDto> wiFiAccessPoints;
    public List<CellTowerDto> cellTowers;
    public double accuracy;
    public double latitude;
    public double longitude;
}
