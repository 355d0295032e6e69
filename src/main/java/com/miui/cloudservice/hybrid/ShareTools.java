package com.miui.cloudservice.hybrid;

/**
 * The share tools of a page; the web interface calls WeChat through them.
 */
public class ShareTools {
    private final WeixinShareTool weixinShareTool;

    public ShareTools(WeixinShareTool weixinShareTool) {
        this.weixinShareTool = weixinShareTool;
    }

    public WeixinShareTool getWeixinApi() {
        return weixinShareTool;
    }
}
