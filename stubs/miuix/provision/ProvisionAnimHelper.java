// Stand-in for the maker's miuix.provision.ProvisionAnimHelper (obfuscated miuix.provision.g): drives a setup page's animation through the setup wizard's remote animation service; that service is not on this machine, so no animation plays and the page acts at once.
package miuix.provision;

import android.content.Context;
import android.os.Handler;

import provision.anim.remote.IAnimCallback;
import provision.anim.remote.IAnimService;

public class ProvisionAnimHelper {
    /** Told of the page's animation and of the back, next and skip it asks for. */
    public interface ProvisionAnimListener {
        void onAnimStart();

        void onAnimEnd();

        void onBackRequested();

        void onNextRequested();

        void onSkipRequested();

        default void onBack() {
            onBackRequested();
        }

        default void onNext() {
            onNextRequested();
        }

        default void onSkip() {
            onSkipRequested();
        }

        default void onHideButtons() {
        }
    }

    final Context context;
    final Handler handler;
    ProvisionAnimListener activity;
    IAnimService animService;
    IAnimCallback callback;
    /** 0 next, 1 skip: what the next animation leads to. */
    int mode;
    private int contentHeight;

    public ProvisionAnimHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void setAnimListener(ProvisionAnimListener listener) {
        activity = listener;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    /** Connects to the animation service; without one there is nothing to connect. */
    public void start() {
    }

    public void stop() {
        animService = null;
        activity = null;
    }

    public boolean isAnimEnded() {
        return animService == null;
    }

    /** Plays the next (0) or skip (1) animation; returns whether it plays, so the result comes later. */
    public boolean startWithType(int type) {
        mode = type;
        return animService != null;
    }

    public boolean startNextAnim(int type) {
        return startWithType(type);
    }

    public boolean startBackAnim() {
        return animService != null;
    }
}
