/*
 * Adapts the FileTransfer library to the sync layer's types. Each call wraps the optional
 * IProgressListener in a ProgressCallback, builds a download or upload controller from the app id,
 * package name and Network, and hands the target to FileTransfer. NetworkUnavailableException from
 * the library is rethrown as Network.NetworkNotAvailableException, while other TransferExceptions
 * and interrupts pass through unchanged.
 */
package com.xiaomi.cloudkit.filesync.server.protocol;

import transfer.FileTransfer;

import transfer.ProgressCallback;

import transfercontrol.TransferController;

import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.server.transport.Network;

import transfer.NetworkUnavailableException;

import transfer.TransferException;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public class SFSFileTransferProtocol {

    public static <T> void download(
            final String appId,
            final String pkgName,
            final Network network,
            final IProgressListener listener,
            T dst,
            String[] rangeHeaders,
            boolean prioritized
    ) throws InterruptedException, Network.NetworkNotAvailableException, TransferException {

        // Progress is forwarded only when a listener was given; with a null listener, updates are
        // dropped.
        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onProgress(long transferred, long total) {
                if (listener != null) {
                    listener.onProgress(transferred, total);
                }
            }
        };
        // Range headers and the prioritized flag go to the controller; FileTransfer itself
        // receives only the target, controller and callback.
        FileDownloadControllerImpl controller = new FileDownloadControllerImpl(
                prioritized, rangeHeaders, appId, pkgName, network);
        try {
            // A null dst fails the Kotlin null check with NullPointerException before any transfer
            // starts, while a non-null dst that is not a File still runs the download with a null
            // target.
            if (dst instanceof File) {
                FileTransfer.download(
                        (File) dst, controller, callback);
            } else {
                // Any target other than a File is passed on as null
                Intrinsics.checkNotNull(dst);
                FileTransfer.download(
                        null, controller, callback);
            }
        } catch (NetworkUnavailableException e) {
            throw new Network.NetworkNotAvailableException();
        }
    }

    public static <T> String upload(
            final String appId,
            final String pkgName,
            final Network network,
            final IProgressListener listener,
            FileUploadInfo info,
            T src,
            boolean allowResuming) throws InterruptedException, Network.NetworkNotAvailableException, TransferException {

        ProgressCallback callback = new ProgressCallback() {
            @Override
            public void onProgress(long transferred, long total) {
                if (listener != null) {
                    listener.onProgress(transferred, total);
                }
            }
        };
        FileUploadControllerImpl controller = new FileUploadControllerImpl(
                appId, pkgName, network, info, allowResuming);
        try {
            uploadContent(src, controller, callback);
        } catch (NetworkUnavailableException e) {
            throw new Network.NetworkNotAvailableException();
        }
        // The upload id is read from the controller only after the transfer call has returned
        // without throwing.
        return controller.getUploadID();
    }

    /**
     * Uses the same File-or-null dispatch as download, so a null src throws NullPointerException
     * from checkNotNull.
     */
    private static void uploadContent(Object src, TransferController controller, ProgressCallback callback)
            throws InterruptedException, NetworkUnavailableException, TransferException {
        if (src instanceof File) {
            FileTransfer.upload(
                    (File) src, controller, callback);
        } else {
            // Any source other than a File is passed on as null
            Intrinsics.checkNotNull(src);
            FileTransfer.upload(
                    null, controller, callback);
        }
    }

    /**
     * Receives the transferred and total counts exactly as the library's ProgressCallback reports
     * them.
     */
    public interface IProgressListener {
        void onProgress(long progress, long total);
    }
}
