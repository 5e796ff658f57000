package com.yy.appbase.envsetting;

/** The backend environment the app talks to. */
public enum EnvSettingType {
    /**
     * EnvSettings falls back to Product when no type, or null, is set.
     */
    Product,
    Test,
    Dev
}
