/*
 * Ties SpringHelper's haptic hook to the start side: activity and limit come from the helper's
 * start getters, vibration from its vibrate call.
 */
package miuix.spring.view;

class SpringHapticStart extends SpringHelper.HapticHelper {
    final SpringHelper helper;

    SpringHapticStart(SpringHelper helper, int springId) {
        helper.super(springId);
        this.helper = helper;
    }

    @Override
    protected boolean isSpringActive() {
        return helper.isStartActive();
    }

    @Override
    protected int getSpringLimit() {
        return helper.getStartLimit();
    }

    @Override
    void performHaptic() {
        helper.vibrate();
    }
}
