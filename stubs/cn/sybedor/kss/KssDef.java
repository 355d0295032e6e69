// Stand-in for the KSS (file storage) download SDK's definitions: results, network states and the
// progress listener.
package cn.sybedor.kss;

public class KssDef {
    public enum KssAPIResult {
        OK, Error, Cancel, NetTimeout, NeedRequest, DataCorrupted, SpaceOver, ServerDenyReadOnly
    }

    public enum NetState {
        Wifi, MN3G, MN2G
    }

    public interface OnUpDownload {
        void onProgress(long done, long total);
    }
}
