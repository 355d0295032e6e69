package velvator;

import android.app.ActivityThread;
import android.content.Context;

import logging.Logger;

/**
 * Hands the password keeper's master key installed on this device to the key bag's trusted
 * application.
 */
public class VelvaTorImporter {
    public static void importToTA() {
        Context context = ActivityThread.currentApplication();
        String error = VelvaTorManager.importMasterKeyToTA(context, context.getPackageName());
        if (error != null) {
            Logger.error("VelvaTorImporter", "importToTA failed: " + error);
        } else {
            Logger.info("VelvaTorImporter", "importToTA done");
        }
    }
}
