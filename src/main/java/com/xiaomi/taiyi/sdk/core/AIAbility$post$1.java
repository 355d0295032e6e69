/*
 * Takes a Binder response for one posted request and passes it, with that request, to the owning
 * AIAbility. When the ability's config is enabled, it also passes the response to the callback
 * that the ability returns.
 */
package com.xiaomi.taiyi.sdk.core;

import D4.i_2;

import ability.AIAbility;

import callback.AbilityCallback;

import com.xiaomi.taiyi.sdk.transfer.core.IAICallback;
import com.xiaomi.taiyi.sdk.transfer.data.AIRequest;
import com.xiaomi.taiyi.sdk.transfer.data.AIResponse;

public final class AIAbility$post$1 extends IAICallback.Stub {
    public AbilityCallback $callback;
    public final AIRequest $request;
    public final AIAbility this$0;

    public AIAbility$post$1(AIAbility ability, AIRequest request, AbilityCallback callback) {
        this.this$0 = ability;
        this.$request = request;
    }

    @Override // com.xiaomi.taiyi.sdk.transfer.core.IAICallback
    public void onResponse(AIResponse response) {
        i_2.e(response, "response");
        AIAbility.deliverResponse(this.this$0, this.$request, response);
        // deliverResponse has already run, so the config flag only decides whether the ability's
        // callback gets the response as well.
        if (this.this$0.getConfig().isEnabled()) {
            AIAbility.getCallback(this.this$0).onAbilityResponse(this.this$0, this.$request, response);
        }
    }
}
