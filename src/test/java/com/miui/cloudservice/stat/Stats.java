package com.miui.cloudservice.stat;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.xiaomi.stat.MiStat;

import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

/** A signed-in account for the stats, and what the stats service was sent. */
final class Stats {
    private Stats() {
    }

    /**
     * Adds the com.xiaomi account; the app then points the stats at it, as after its own sign-in.
     * The stats recorded so far (by other test classes in this JVM) are dropped first.
     */
    static Account signIn(Context context) {
        MiStat.getPages().clear();
        MiStat.getEvents().clear();
        MiStat.getUserProperties().clear();
        MiStat.getNetEvents().clear();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(MiStat.class, "eventParams")).clear();
        Account account = new Account("1001", "com.xiaomi");
        shadowOf(AccountManager.get(context)).addAccount(account);
        StatHelper.updateAccount(context);
        return account;
    }

    /** The parameters of the last event sent under "group/name". */
    static Map<String, Object> params(String groupAndName) {
        return MiStat.getEventParams(groupAndName).getParams();
    }
}
