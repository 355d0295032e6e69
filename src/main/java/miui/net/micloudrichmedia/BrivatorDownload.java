/*
 * Translates the transfer library's result codes into this package's own Result enum, so callers
 * of the download methods depend only on Result.
 */
package miui.net.micloudrichmedia;

import cn.sybedor.kss.KssDef;

public class BrivatorDownload {

    /**
     * Outcome of a download as seen by callers of the manager.
     */
    public enum Result {
        OK, Error, Cancel, NetTimeout, NeedRequest, DataCorrupted, SpaceOver, ServerDenyReadOnly, Unsupported
    }


    /**
     * Each matching constant maps to the value of the same name, and any other value falls to
     * Error. Unsupported is never produced here.
     */
    public static Result getResult(KssDef.KssAPIResult kssAPIResult) {
        Result result;
        switch (kssAPIResult) {
            case OK:
                result = Result.OK;
                break;
            case Error:
                result = Result.Error;
                break;
            case Cancel:
                result = Result.Cancel;
                break;
            case NetTimeout:
                result = Result.NetTimeout;
                break;
            case NeedRequest:
                result = Result.NeedRequest;
                break;
            case DataCorrupted:
                result = Result.DataCorrupted;
                break;
            case SpaceOver:
                result = Result.SpaceOver;
                break;
            case ServerDenyReadOnly:
                result = Result.ServerDenyReadOnly;
                break;
            default:
                result = Result.Error;
                break;
        }
        return result;
    }
}
