// Stand-in for the KSS client SDK's transfer progress listener.
package cn.sybedor.android.http;

public interface IKscTransferListener {
    void setSendTotal(long total);

    void setReceiveTotal(long total);

    void setSendPos(long pos);

    void setReceivePos(long pos);

    void sended(long count);

    void received(long count);
}
