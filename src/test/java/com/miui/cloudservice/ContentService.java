package com.miui.cloudservice;

import android.content.ContentResolver;
import android.content.IContentService;

import java.lang.reflect.Proxy;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Android's content service for the calls Robolectric leaves to it (sync status listeners):
 * they are accepted and never called back; the sync adapters it knows are Robolectric's.
 */
public final class ContentService {
    private ContentService() {
    }

    public static void install() {
        IContentService service = (IContentService) Proxy.newProxyInstance(IContentService.class.getClassLoader(),
                new Class<?>[] {IContentService.class}, (proxy, method, args) -> {
                    if ("getSyncAdapterTypes".equals(method.getName())) {
                        return ContentResolver.getSyncAdapterTypes();
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) Boolean.FALSE : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
                });
        ShadowServiceManager.addBinderService("content", IContentService.class, service);
        // ContentResolver keeps the first service it got for the whole process
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", service);
    }
}
