/*
 * Wraps a JSON array string of bound phone numbers and answers membership questions about it.
 * Every query goes through getBindedNumbers, which re-parses the stored string on each call, trims
 * each entry, normalizes it with MiProfileResult.normalizeNumber and drops entries that normalize
 * to empty. The query methods normalize their own input the same way, so both sides are compared
 * in one form.
 */
package com.miui.cloudservice.miprofile;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miui.provider.MiProfileResult;

import org.json.JSONArray;
import org.json.JSONException;

public class MiBindedNumbers {
    private static final String TAG = "MiProfileBindedNumbers";
    private String mBindedNumbers;
    public MiBindedNumbers(String bindNumbers) {
        mBindedNumbers = bindNumbers;
    }

    public boolean hasBindedNumber() {
        return !getBindedNumbers().isEmpty();
    }

    /**
     * Null or empty input gives an empty list; on a JSONException the stack trace is printed and
     * the numbers collected so far are returned.
     */
    public List<String> getBindedNumbers() {
        final List<String> result = new ArrayList<String>(0);
        if (!TextUtils.isEmpty(mBindedNumbers)) {
            try {
                JSONArray bindNumbers = new JSONArray(mBindedNumbers);
                for (int i = 0; i < bindNumbers.length(); i ++) {
                    String number = MiProfileResult.normalizeNumber(bindNumbers.getString(i).trim());
                    if (!TextUtils.isEmpty(number)) {
                        result.add(number);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "getBindedNumbers(): " + result.size());
        return result;
    }

    public boolean isBindedNumber(String number) {
        number = MiProfileResult.normalizeNumber(number);
        return getBindedNumbers().contains(number);
    }

    /**
     * A null collection gives false, while an empty one gives true, since containsAll of an empty
     * list always holds.
     */
    public boolean isAllBindedNumbers(final Collection<String> numbers) {
        boolean result = false;
        if (numbers != null) {
            List<String> normalizedNumbers = new ArrayList<String>(numbers.size());
            for (String number : numbers) {
                normalizedNumbers.add(MiProfileResult.normalizeNumber(number));
            }
            result = getBindedNumbers().containsAll(normalizedNumbers);
        }
        return result;
    }
}
