/*
 * Ties SpringHelper's haptic hook to the end side: activity and limit come from the helper's end
 * getters, vibration from its vibrate call.
 */
package miuix.spring.view;

class SpringHapticEnd extends SpringHelper.HapticHelper {
    final SpringHelper helper;

    SpringHapticEnd(SpringHelper helper, int springId) {
        helper.super(springId);
        this.helper = helper;
    }

    @Override
    protected boolean isSpringActive() {
        return helper.isEndActive();
    }

    @Override
    protected int getSpringLimit() {
        return helper.getEndLimit();
    }

    @Override
    void performHaptic() {
        helper.vibrate();
    }
}
