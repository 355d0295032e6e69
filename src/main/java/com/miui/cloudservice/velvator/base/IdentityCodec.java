/*
 * Passes strings through unchanged in both directions, so response bodies arrive exactly as sent.
 */
package com.miui.cloudservice.velvator.base;

import lib.cloud.net.codec.StringCodec;

final class IdentityCodec implements StringCodec {
    @Override
    public String encode(String s) {
        return s;
    }

    @Override
    public String decode(String s) {
        return s;
    }
}
