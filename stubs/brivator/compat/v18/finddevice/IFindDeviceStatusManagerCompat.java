// Stand-in for the cloud SDK compat library's brivator.compat.v18.finddevice.IFindDeviceStatusManagerCompat: one find-device manager adapter per SDK level.
package brivator.compat.v18.finddevice;

public interface IFindDeviceStatusManagerCompat {
    void asyncOpen(boolean open);

    void release();
}
