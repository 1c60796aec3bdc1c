package kd.bos.dataentity.resource;

/**
 * 平台替身（stand-in for the platform）：多语言资源，给出原文。
 */
public class ResManager {

    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        // Returns the description unchanged and ignores resourceId and systemType, where the
        // platform looks up the translated text by resource id.
        return description;
    }
}
