/*
 * Base type exposing one HSM key configuration through a public field.
 */
package app.hsm.config;

public class BaseConfig {
    public final HsmKeyConfig config;

    public BaseConfig(HsmKeyConfig conf) {
        this.config = conf;
    }

}
