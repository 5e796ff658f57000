package com.yy.appbase.envsetting;

/**
 * The environment chosen in the (debug) environment settings; production unless set.
 */
public class EnvSettings {
    private static final EnvSettings INSTANCE = new EnvSettings();

    /**
     * volatile, so a change made on one thread is seen by readers on other threads.
     */
    private volatile EnvSettingType uriSetting = EnvSettingType.Product;

    public static EnvSettings instance() {
        return INSTANCE;
    }

    public EnvSettingType getUriSettingValue() {
        return uriSetting;
    }

    public void setUriSettingValue(EnvSettingType type) {
        // null resets the setting to production instead of leaving no setting.
        uriSetting = type == null ? EnvSettingType.Product : type;
    }
}
