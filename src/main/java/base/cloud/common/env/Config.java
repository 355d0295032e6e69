package base.cloud.common.env;

import android.os.SystemProperties;

/** Which cloud servers the app uses: the staging (daily) ones while ro.cloud.staging is true, else production. */
public class Config {
    public static final boolean STAGING = SystemProperties.getBoolean("ro.cloud.staging", false);
    public static final boolean isDaily = STAGING;
}
