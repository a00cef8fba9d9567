package com.telvelix.acl2;

public final class R {

    public static final class color {
        public static final int colorAccent = 2131099731;
        public static final int colorPrimary = 2131099732;
        public static final int colorPrimaryDark = 2131099733;
    }

    public static final class drawable {
        public static final int ic_launcher = 2131231088;
        public static final int ic_launcher_background = 2131231089;
        public static final int ic_launcher_foreground = 2131231090;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131689472;
        public static final int ic_launcher_round = 2131689473;
    }

    public static final class raw {
        public static final int custom = 2131820545;
    }

    public static final class string {
        public static final int a_permission_is_needed = 2131886173;
        public static final int account_name = 2131886223;
        public static final int app_info_permissions = 2131886301;
        public static final int app_name = 2131886303;
        public static final int telvelix_free = 2131886942;
        public static final int period_annual = 2131887441;
        public static final int period_biennial = 2131887442;
        public static final int period_free_trial = 2131887443;
        public static final int period_monthly = 2131887444;
        public static final int period_none = 2131887445;
        public static final int period_quarterly = 2131887446;
        public static final int period_semi_annual = 2131887447;
        public static final int permission_camera_name = 2131887450;
        public static final int permission_contacts_name = 2131887451;
        public static final int permission_location_name = 2131887452;
        public static final int permission_microphone_name = 2131887453;
        public static final int permission_phone_name = 2131887454;
        public static final int permission_sms_name = 2131887457;
        public static final int permission_storage_name = 2131887458;
    }

    public static final class style {
        public static final int AppTheme = 2131951630;
    }

    public static final class xml {
        public static final int telvelix_authneticator = 2132082692;
    }
}
