package info.syvara.calliplus.utils;

import java.io.File;

/**
 * Holds paths built under the saved-image folder of ResourceUtils.
 */
public class EnvironmentInfoUtils {
    /**
     * The folder where the user puts local font files; it ends with a separator.
     */
    public static final String LOCAL_FONT_PATH = ResourceUtils.getSavedImagePath() + File.separator
            + "fonts" + File.separator;
}
