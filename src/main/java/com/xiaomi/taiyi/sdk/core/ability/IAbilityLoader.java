/*
 * Defines the loader contract for abilities, where loadSync turns a request and an AIDetail into a
 * response synchronously. The companion's localLoader builds a loader by reflection, through the
 * class loader that loaded AIPackage. It passes the given Context to the public one-argument
 * constructor. Whenever no loader can be made, it logs a warning and returns null instead of
 * throwing.
 */
package com.xiaomi.taiyi.sdk.core.ability;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.xiaomi.taiyi.sdk.base.data.AIDetail;
import com.xiaomi.taiyi.sdk.transfer.data.AIPackage;
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

import logging.Logger;

import java.lang.reflect.Constructor;

public interface IAbilityLoader {

    public static final Companion COMPANION = Companion.INSTANCE;

    final class Companion {
        public static final Companion INSTANCE = new Companion();

        public final IAbilityLoader localLoader(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Using AIPackage's loader means the named class is looked up wherever that class came
            // from; a null loader ends the attempt here.
            ClassLoader classLoader = AIPackage.class.getClassLoader();
            if (classLoader == null) {
                Logger.warn("IAbilityLoader", "localLoader classloader is null");
                return null;
            }
            try {
                Constructor<?> constructor = classLoader.loadClass("com.xiaomi.taiyi.plugin.local.LocalAbilityLoader").getConstructor(Context.class);
                Intrinsics.checkNotNullExpressionValue(constructor, "getConstructor(...)");
                constructor.setAccessible(true);
                Object newInstance = constructor.newInstance(context);
                // An object that does not implement this interface is dropped and null is
                // returned, so callers need only a null check.
                if (newInstance instanceof IAbilityLoader) {
                    return (IAbilityLoader) newInstance;
                }
                return null;
            } catch (Exception e) {
                Logger.warn("IAbilityLoader", "localLoader exception: " + e.getMessage());
                return null;
            }
        }
    }

    void destroySync(String str);

    AIResponse loadSync(AIRequest request, AIDetail detail);
}
