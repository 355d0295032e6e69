package base.cloud.sync.config;

/**
 * Build flags: a preview build talks to the staging web pages.
 */
public class Config {
    public static final boolean isPreview = false;
}
