package com.telvelix.acl2.model;

import java.util.Locale;

/**
 * Countries by their ISO 3166 alpha-2 code. The name is the code the server sends and the region
 * handed to libphonenumber.
 */
public enum Country {
    /**
     * Constant names must stay the exact ISO codes. Lookups compare against name(), and the name
     * is passed on as a region code.
     */
    AD, AE, AF, AG, AI, AL, AM, AO, AQ, AR, AS, AT, AU, AW, AX, AZ, BA, BB, BD, BE,
    BF, BG, BH, BI, BJ, BL, BM, BN, BO, BQ, BR, BS, BT, BV, BW, BY, BZ, CA, CC, CD,
    CF, CG, CH, CI, CK, CL, CM, CN, CO, CR, CU, CV, CW, CX, CY, CZ, DE, DJ, DK, DM,
    DO, DZ, EC, EE, EG, EH, ER, ES, ET, FI, FJ, FK, FM, FO, FR, GA, GB, GD, GE, GF,
    GG, GH, GI, GL, GM, GN, GP, GQ, GR, GS, GT, GU, GW, GY, HK, HM, HN, HR, HT, HU,
    ID, IE, IL, IM, IN, IO, IQ, IR, IS, IT, JE, JM, JO, JP, KE, KG, KH, KI, KM, KN,
    KP, KR, KW, KY, KZ, LA, LB, LC, LI, LK, LR, LS, LT, LU, LV, LY, MA, MC, MD, ME,
    MF, MG, MH, MK, ML, MM, MN, MO, MP, MQ, MR, MS, MT, MU, MV, MW, MX, MY, MZ, NA,
    NC, NE, NF, NG, NI, NL, NO, NP, NR, NU, NZ, OM, PA, PE, PF, PG, PH, PK, PL, PM,
    PN, PR, PS, PT, PW, PY, QA, RE, RO, RS, RU, RW, SA, SB, SC, SD, SE, SG, SH, SI,
    SJ, SK, SL, SM, SN, SO, SR, SS, ST, SV, SX, SY, SZ, TC, TD, TF, TG, TH, TJ, TK,
    TL, TM, TN, TO, TR, TT, TV, TW, TZ, UA, UG, UM, US, UY, UZ, VA, VC, VE, VG, VI,
    VN, VU, WF, WS, YE, YT, ZA, ZM, ZW;

    /**
     * Thrown when a code or a country name matches no country.
     */
    public static class UnrecognizedCountryNameException extends Exception {
        public UnrecognizedCountryNameException(String name) {
            super("Unrecognized country: " + name);
        }
    }

    /**
     * Country for a two-letter code, in either case (e.g. "us" or "US").
     */
    public static Country getCountryFromEnumName(String code) throws UnrecognizedCountryNameException {
        if (code != null) {
            for (Country country : values()) {
                // trim() lets " us " match. Null input and no match both throw, and a null input
                // shows as "null" in the message.
                if (country.name().equalsIgnoreCase(code.trim())) {
                    return country;
                }
            }
        }
        throw new UnrecognizedCountryNameException(code);
    }

    /**
     * Country for a display name, as Locale gives it in English or in the default language
     * (e.g. "Spain" or "España").
     */
    public static Country getCountryFromName(String displayName) throws UnrecognizedCountryNameException {
        if (displayName != null) {
            for (Country country : values()) {
                // An empty language plus the country code gives a locale used only for its display
                // name.
                Locale locale = new Locale("", country.name());
                // The English name is tried first, then the device's default language. The first
                // constant in declaration order that matches wins, so the result depends on the
                // device's locale data.
                if (locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(displayName.trim())
                        || locale.getDisplayCountry().equalsIgnoreCase(displayName.trim())) {
                    return country;
                }
            }
        }
        throw new UnrecognizedCountryNameException(displayName);
    }
}
