/*
 * Holds a single text, where the platform keeps one text per language and gives the current
 * language's text.
 */
package kd.bos.dataentity.entity;

/**
 * 平台替身（stand-in for the platform）：多语言文本，这里只有一种语言。
 */
public class LocaleString {

    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }
}
