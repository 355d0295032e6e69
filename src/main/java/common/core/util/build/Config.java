package common.core.util.build;

/**
 * Build flags: the variant build registers push with its own app credentials.
 */
public class Config {
    public static final boolean isVariantBuild = false;
}
