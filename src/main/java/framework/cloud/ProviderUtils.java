/*
 * Keeps the given authorities in order, dropping those whose automatic sync is off for the
 * account; an empty array gives an empty list.
 */
package framework.cloud;

import android.accounts.Account;
import android.content.ContentResolver;

import java.util.ArrayList;
import java.util.List;

/** Which of the given sync authorities sync automatically for the account. */
public class ProviderUtils {
    public static List<String> getSyncingAuthorities(Account account, String[] authorities) {
        List<String> syncing = new ArrayList<>();
        for (String authority : authorities) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                syncing.add(authority);
            }
        }
        return syncing;
    }
}
