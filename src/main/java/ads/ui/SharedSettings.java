/*
 * Keeps one shared settings instance in a volatile static field.
 */
package ads.ui;

public final class SharedSettings extends BaseSettings {

    public static volatile SharedSettings instance;
}
