package com.yy.appbase.unifyconfig.config;

/** The common config (BssCode.COMMON_CONFIG): switches shared by the app's pages. */
public class CommonConfig {
    /**
     * Kept as given, so getData can return null.
     */
    private final Data data;

    public CommonConfig(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    /**
     * Defaults for a Data built with no values: matchGenderSwitch on, showTenorReport off.
     */
    public static class Data {
        /** Whether pages may suggest matching by gender (the chat's go-to-settings prompt). */
        public boolean matchGenderSwitch = true;
        /** Whether a reported Tenor picture offers to report more. */
        public boolean showTenorReport;
    }
}
