/*
 * Exposes enabled and active flags plus a version number.
 */
package app.hsm.config;

public interface StatusProvider {
    boolean isEnabled();

    boolean isActive();

    long getVersion();
}
