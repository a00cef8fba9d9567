/*
 * Reads signal readings from an Android SignalStrength in one uniform form, whatever the platform
 * version offers. The constructor looks up six newer SignalStrength methods by name through
 * reflection. Each public getter calls the looked-up method when it was found, and otherwise
 * computes the value itself from the older GSM, CDMA and EVDO readings using the static helpers
 * below. Results are clamped so a caller sees either a value in the documented range or -1, except
 * getDbm, which reports no reading as Integer.MAX_VALUE.
 */
package com.galvilio.service;

import android.telephony.SignalStrength;

import java.lang.reflect.Method;

/**
 *  Helper class to get information out of the SignalStrength object,
 *  and using it with old APIs if needed.
 */
public class SignalStrengthApi {
    //The error rate value to indicate that this information is not supported
    public static final int SIGNAL_STRENGTH_NOT_SUPPORTED = 99;

    //The signal level used when there is no signal or it is unknown:
    public static final int SIGNAL_LEVEL_NONE_OR_UNKNOWN = 0;

    /**
     * Steps of the 0-4 bar scale built by getGsmLevel, getCdmaLevel and getEvdoLevel; a larger
     * value means a stronger signal, so combining two scales by taking the smaller keeps the
     * weaker reading.
     */
    private static final int SIGNAL_LEVEL_POOR = 1;
    private static final int SIGNAL_LEVEL_MODERATE = 2;
    private static final int SIGNAL_LEVEL_GOOD = 3;
    private static final int SIGNAL_LEVEL_GREAT = 4;

    //The SignalStrength object this API is wrapping
    private final SignalStrength androidInstance;

    //Some methods below we will want to get through reflection, handle it here:
    private Method ssGetDbm;
    /**
     * Each Method stays null when SignalStrength has no public method of that name, and that null
     * is what selects the fallback path in the getters.
     */
    private Method ssGetLevel;
    private Method ssGetLteLevel;
    private Method ssGetLteAsuLevel;
    private Method ssGetCdmaAsuLevel;
    private Method ssGetEvdoAsuLevel;

    /**
     * Creates new SignalStrengthApi instance
     *
     * @param obj The old Android SignalStrength instance we use
     */
    public SignalStrengthApi(SignalStrength obj) {
        androidInstance = obj;

        // getMethods returns only public methods, including inherited ones, and names are matched
        // alone without parameter types; the getters invoke them with no arguments, and any
        // failure of such a call is caught there and leaves the getter's default.
        for (Method m : SignalStrength.class.getMethods()) {
            if ("getDbm".equals(m.getName())) {
                ssGetDbm = m;
            } else if ("getLevel".equals(m.getName())) {
                ssGetLevel = m;
            } else if ("getLteLevel".equals(m.getName())) {
                ssGetLteLevel = m;
            } else if ("getLteAsuLevel".equals(m.getName())) {
                ssGetLteAsuLevel = m;
            } else if ("getCdmaAsuLevel".equals(m.getName())) {
                ssGetCdmaAsuLevel = m;
            } else if ("getEvdoAsuLevel".equals(m.getName())) {
                ssGetEvdoAsuLevel = m;
            }
        }
    }

    /*
     *****************************
     * SignalStrengthApi version: *
     *****************************
     */
    public int getDbm() {
        // Integer.MAX_VALUE is the no-reading result; it is kept when the reflected call throws or
        // when no fallback branch finds a reading.
        int sDbm = Integer.MAX_VALUE;

        if (ssGetDbm == null) {
            // For CDMA and EVDO a value of -1 or above counts as no reading, so the CDMA dBm wins
            // when it is below -1, otherwise the EVDO dBm is used if it is below -1. Example: CDMA
            // -1 and EVDO -90 returns -90; CDMA -95 returns -95 whatever EVDO holds.
            if (!androidInstance.isGsm()) {
                if (androidInstance.getCdmaDbm() >= -1) {
                    if (androidInstance.getEvdoDbm() < -1) {
                        sDbm = androidInstance.getEvdoDbm();
                    }
                } else {
                    sDbm = androidInstance.getCdmaDbm();
                }
            } else {
                // GSM ASU to dBm: for example ASU 10 gives 10 * 2 - 113 = -93 dBm. An ASU of 99
                // (unknown) is not converted and leaves the no-reading value.
                int gsmAsu = androidInstance.getGsmSignalStrength();
                if (gsmAsu != SIGNAL_STRENGTH_NOT_SUPPORTED) {
                    sDbm = gsmAsu * 2 - 113;
                }
            }
        } else {
            try {
                // The reflected result is unboxed from Integer; any failure of the call, including
                // a wrong return type, is swallowed and leaves MAX_VALUE.
                sDbm = (Integer)ssGetDbm.invoke(androidInstance);
            } catch (Exception e) {
            }
        }

        return sDbm;
    }

    /*
     ******************************************
     * SignalStrengthApi version (liner, 0-4) *
     ******************************************
     */
    public int getLevel() {
        // -1 marks an unknown level and is also what a failed reflected call leaves behind.
        int level = -1;

        if (ssGetLevel == null) {
            level = getOldLevel(androidInstance);
        } else {
            try {
                level = (Integer)ssGetLevel.invoke(androidInstance);
            } catch (Exception e) {
            }
        }

        // Only 0 through 4 pass; any other value from the platform or the fallback becomes -1.
        if ((level < 0) || (level > 4)) {
            level = -1;
        }

        return level;
    }

    /*
     **************************************
     * SignalStrengthApi version (asu 0-31) *
     **************************************
     */
    public int getAsuLevel() {
        // Starts at 99 so that, when no usable reading is found, the value is out of range and the
        // final check turns it into -1.
        int signalStrength = SIGNAL_STRENGTH_NOT_SUPPORTED;

        // ASU ranges from 0 to 31 - TS 27.007 Sec 8.5
        // asu = 0 (-113dB or less) is very weak
        // signal, its better to show 0 bars to the user in such cases.
        // asu = 99 is a special case, where the signal strength is unknown.
        if (!androidInstance.isGsm()) {
            int cdmaAsu = -1;
            int evdoAsu = -1;

            // Each ASU comes from the reflected method when present, otherwise from the static
            // table helpers below; a failed reflected call leaves -1, which the selection treats
            // as absent.
            if (ssGetCdmaAsuLevel == null) {
                cdmaAsu = getCdmaAsuLevel(androidInstance);
            } else {
                try {
                    cdmaAsu = (Integer)ssGetCdmaAsuLevel.invoke(androidInstance);
                } catch (Exception e) {
                }
            }

            if (ssGetEvdoAsuLevel == null) {
                evdoAsu = getEvdoAsuLevel(androidInstance);
            } else {
                try {
                    evdoAsu = (Integer)ssGetEvdoAsuLevel.invoke(androidInstance);
                } catch (Exception e) {
                }
            }

            // A positive ASU counts as a reading, and when both are positive the smaller one is
            // kept. Example: CDMA 8 and EVDO 4 gives 4; CDMA 0 and EVDO 16 gives 16; neither
            // positive leaves 99, later turned into -1.
            if ((evdoAsu > 0) && (cdmaAsu <= 0)) {
                signalStrength = evdoAsu;
            } else if ((cdmaAsu > 0) && (evdoAsu <= 0)) {
                signalStrength = cdmaAsu;
            } else if ((evdoAsu > 0) && (cdmaAsu > 0)) {
                if (cdmaAsu >= evdoAsu) {
                    signalStrength = evdoAsu;
                } else {
                    signalStrength = cdmaAsu;
                }
            }
        } else {
            // Prefer the LTE ASU (scaled to 0-31), fall back to the GSM one
            int lteLevel = 0;
            int lteAsu = -1;

            // Both LTE methods must exist; if either call throws, lteAsu is still -1 and the GSM
            // value is used instead.
            if ((ssGetLteLevel != null) && (ssGetLteAsuLevel != null)) {
                try {
                    lteLevel = (Integer)ssGetLteLevel.invoke(androidInstance);
                    lteAsu = (Integer)ssGetLteAsuLevel.invoke(androidInstance);
                } catch (Exception e) {
                    lteLevel = -1;
                }
            }

            int gsmStrength = androidInstance.getGsmSignalStrength();

            // An LTE level of 99, or an LTE ASU below 0 or above 97, falls back to the GSM ASU,
            // which may itself be 99 and is then clamped to -1 below.
            if ((lteLevel == 99) || (lteAsu < 0) || (lteAsu > 97)) {
                if (gsmStrength >= 0) {
                    signalStrength = gsmStrength;
                }
            } else {
                // Rescales LTE ASU from 0-97 to 0-31 by dividing by about 3.129; for example 50
                // becomes round(15.98) = 16, and 97 becomes 31.
                signalStrength = (int)Math.round(lteAsu / (97.0 / 31.0));
            }
        }

        // The result is therefore 0 through 31 or -1; 99 is never returned from this method.
        if ((signalStrength < 0) || (signalStrength > 31)) {
            signalStrength = -1;
        }

        return signalStrength;
    }

    /*
     ***********************************
     * SignalStrengthApi version (ber) *
     ***********************************
     */
    public int getGsmErrorRate() {
        int ber;

        // Only GSM carries a bit error rate; other networks get 99, the value this class uses for
        // an unsupported reading.
        if (androidInstance.isGsm()) {
            ber = androidInstance.getGsmBitErrorRate();
        } else {
            ber = SIGNAL_STRENGTH_NOT_SUPPORTED;
        }

        return ber;
    }

    /**
     * Maps CDMA dBm and Ec/Io each to one of 16, 8, 4, 2, 1 or 99 and returns the smaller code.
     * Example: -88 dBm gives 4 and Ec/Io -120 gives 2, so the result is 2. Because 99 is the
     * largest code, it only survives when both readings fall in the weakest step.
     */
    public static int getCdmaAsuLevel(SignalStrength obj) {
        int cdmaDbm = obj.getCdmaDbm();
        int cdmaEcio = obj.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm < -75) {
            if (cdmaDbm < -82) {
                if (cdmaDbm < -90) {
                    if (cdmaDbm < -95) {
                        if (cdmaDbm < -100) {
                            levelDbm = 99;
                        } else {
                            levelDbm = 1;
                        }
                    } else {
                        levelDbm = 2;
                    }
                } else {
                    levelDbm = 4;
                }
            } else {
                levelDbm = 8;
            }
        } else {
            levelDbm = 16;
        }

        if (cdmaEcio < -90) {
            if (cdmaEcio < -100) {
                if (cdmaEcio < -115) {
                    if (cdmaEcio < -130) {
                        if (cdmaEcio < -150) {
                            levelEcio = 99;
                        } else {
                            levelEcio = 1;
                        }
                    } else {
                        levelEcio = 2;
                    }
                } else {
                    levelEcio = 4;
                }
            } else {
                levelEcio = 8;
            }
        } else {
            levelEcio = 16;
        }

        int level;

        if (levelDbm < levelEcio) {
            level = levelDbm;
        } else {
            level = levelEcio;
        }

        return level;
    }

    /**
     * Same scheme as getCdmaAsuLevel, applied to EVDO dBm and signal-to-noise ratio. Example: -80
     * dBm gives 4 and SNR 2 gives 1, so the result is 1; both in the weakest step give 99.
     */
    public static int getEvdoAsuLevel(SignalStrength obj) {
        int evdoDbm = obj.getEvdoDbm();
        int evdoSnr = obj.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        if (evdoDbm < -65) {
            if (evdoDbm < -75) {
                if (evdoDbm < -85) {
                    if (evdoDbm < -95) {
                        if (evdoDbm < -105) {
                            levelEvdoDbm = 99;
                        } else {
                            levelEvdoDbm = 1;
                        }
                    } else {
                        levelEvdoDbm = 2;
                    }
                } else {
                    levelEvdoDbm = 4;
                }
            } else {
                levelEvdoDbm = 8;
            }
        } else {
            levelEvdoDbm = 16;
        }

        if (evdoSnr < 7) {
            if (evdoSnr < 6) {
                if (evdoSnr < 5) {
                    if (evdoSnr < 3) {
                        if (evdoSnr < 1) {
                            levelEvdoSnr = 99;
                        } else {
                            levelEvdoSnr = 1;
                        }
                    } else {
                        levelEvdoSnr = 2;
                    }
                } else {
                    levelEvdoSnr = 4;
                }
            } else {
                levelEvdoSnr = 8;
            }
        } else {
            levelEvdoSnr = 16;
        }

        int level;

        if (levelEvdoDbm < levelEvdoSnr) {
            level = levelEvdoDbm;
        } else {
            level = levelEvdoSnr;
        }

        return level;
    }

    /*
     **************************
     * OLD API useful methods *
     **************************
     */
    private static int getOldLevel(SignalStrength obj) {
        // Used by getLevel when SignalStrength offers no getLevel method.
        int level;

        if (!obj.isGsm()) {
            int cdmaLevel = getCdmaLevel(obj);
            int evdoLevel = getEvdoLevel(obj);

            // When both CDMA and EVDO levels are non-zero the smaller is returned; otherwise
            // whichever is non-zero, or 0 when both are. Example: CDMA 3 and EVDO 0 gives 3.
            if ((evdoLevel != 0) && (cdmaLevel != 0)) {
                if (cdmaLevel >= evdoLevel) {
                    level = evdoLevel;
                } else {
                    level = cdmaLevel;
                }
            } else if (evdoLevel != 0) {
                level = evdoLevel;
            } else {
                level = cdmaLevel;
            }
        } else {
            level = getGsmLevel(obj);
        }

        return level;
    }

    private static int getGsmLevel(SignalStrength obj) {
        int level;
        // ASU 0-2 and the unknown value 99 give no bars; 3-4 is poor, 5-7 moderate, 8-11 good and
        // 12 or more great, so ASU 9 gives 3.
        int asu = obj.getGsmSignalStrength();

        // ASU ranges from 0 to 31 - TS 27.007 Sec 8.5
        // asu = 0 (-113dB or less) is very weak
        // signal, its better to show 0 bars to the user in such cases.
        // asu = 99 is a special case, where the signal strength is unknown.
        if ((asu <= 2) || (asu == 99)) { level = SIGNAL_LEVEL_NONE_OR_UNKNOWN; } else if (asu >= 12) {
            level = SIGNAL_LEVEL_GREAT;
        } else if (asu >= 8) {
            level = SIGNAL_LEVEL_GOOD;
        } else if (asu >= 5) {
            level = SIGNAL_LEVEL_MODERATE;
        } else {
            level = SIGNAL_LEVEL_POOR;
        }

        return level;
    }

    /**
     * Rates CDMA dBm and Ec/Io on the 0-4 scale and returns the weaker of the two; for example -80
     * dBm rates 3 and Ec/Io -120 rates 2, giving 2.
     */
    private static int getCdmaLevel(SignalStrength obj) {
        final int cdmaDbm = obj.getCdmaDbm();
        final int cdmaEcio = obj.getCdmaEcio();
        int levelDbm;
        int levelEcio;

        if (cdmaDbm >= -75) {
            levelDbm = SIGNAL_LEVEL_GREAT;
        } else if (cdmaDbm >= -85) {
            levelDbm = SIGNAL_LEVEL_GOOD;
        } else if (cdmaDbm >= -95) {
            levelDbm = SIGNAL_LEVEL_MODERATE;
        } else if (cdmaDbm >= -100) {
            levelDbm = SIGNAL_LEVEL_POOR;
        } else {
            levelDbm = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        // Ec/Io are in dB*10
        if (cdmaEcio >= -90) {
            levelEcio = SIGNAL_LEVEL_GREAT;
        } else if (cdmaEcio >= -110) {
            levelEcio = SIGNAL_LEVEL_GOOD;
        } else if (cdmaEcio >= -130) {
            levelEcio = SIGNAL_LEVEL_MODERATE;
        } else if (cdmaEcio >= -150) {
            levelEcio = SIGNAL_LEVEL_POOR;
        } else {
            levelEcio = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        int level;

        if (levelDbm < levelEcio) {
            level = levelDbm;
        } else {
            level = levelEcio;
        }

        return level;
    }

    /**
     * Rates EVDO dBm and SNR on the 0-4 scale and keeps the weaker; for example -70 dBm rates 3
     * and SNR 4 rates 2, giving 2.
     */
    private static int getEvdoLevel(SignalStrength obj) {
        final int evdoDbm = obj.getEvdoDbm();

        final int evdoSnr = obj.getEvdoSnr();
        int levelEvdoDbm;
        int levelEvdoSnr;

        if (evdoDbm >= -65) {
            levelEvdoDbm = SIGNAL_LEVEL_GREAT;
        } else if (evdoDbm >= -75) {
            levelEvdoDbm = SIGNAL_LEVEL_GOOD;
        } else if (evdoDbm >= -90) {
            levelEvdoDbm = SIGNAL_LEVEL_MODERATE;
        } else if (evdoDbm >= -105) {
            levelEvdoDbm = SIGNAL_LEVEL_POOR;
        } else {
            levelEvdoDbm = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        if (evdoSnr >= 7) {
            levelEvdoSnr = SIGNAL_LEVEL_GREAT;
        } else if (evdoSnr >= 5) {
            levelEvdoSnr = SIGNAL_LEVEL_GOOD;
        } else if (evdoSnr >= 3) {
            levelEvdoSnr = SIGNAL_LEVEL_MODERATE;
        } else if (evdoSnr >= 1) {
            levelEvdoSnr = SIGNAL_LEVEL_POOR;
        } else {
            levelEvdoSnr = SIGNAL_LEVEL_NONE_OR_UNKNOWN;
        }

        int level;

        if (levelEvdoDbm < levelEvdoSnr) {
            level = levelEvdoDbm;
        } else {
            level = levelEvdoSnr;
        }

        return level;
    }
}
