// Stand-in for the market SDK's update-check listener, UpdateListener: status 0 with the update found,
// 1 when there is none, other values for a check that could not run.
package com.market.sdk;

public interface UpdateListener {
    void onUpdateResult(int status, UpdateInfo updateInfo);
}
