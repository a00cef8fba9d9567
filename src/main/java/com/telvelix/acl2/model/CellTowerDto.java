package com.telvelix.acl2.model;

/**
 * CellTowerDto is a carrier-agnostic cell tower representation
 *
 */
public class CellTowerDto {

    /**
     * Cell ID
     */
    public String cellId;

    /**
     * Location Area Code.
     * This defines the group of cells, among which a mobile station can move without location update.
     */
    public Integer locationAreaCode;

    /**
     * Mobile country code
     */
    public Integer mobileCountryCode;

    /**
     * A mobile network code is a subdivision of mobile country code number identifying mobile networks
     */
    public Integer mobileNetworkCode;

    /**
     * in dBMs
     */
    public Integer signalStrength;

    /**
     * Carries no unit in this class.
     */
    public Integer age;

    /**
     * True if this cell tower represents the connected cell tower, false if considered a neighboring cell tower
     */
    public boolean isConnected;

    /**
     * This value prevails when a mobile station moves farther away from the Base Transceiver Station (BTS).
     */
    public Long timingAdvance;
}
