// Stand-in for the maker's miuix.animation.base.AnimConfig (obfuscated miuix.animation.a.a): options of one animation run; the callers pass none.
package miuix.animation.base;

public class AnimConfig {
}
