/*
 * Builds request packages whose headers carry a request id and, when given, an API string. Each
 * request is created through named factories on the companion, which all funnel into one private
 * constructor. That constructor sets the API header first and then composes the id from the
 * scheme, the API, IdUtils.idSegment() and a random UUID. Parcel round trips are handled by the
 * AITransfer Parcel constructor.
 */
package com.xiaomi.taiyi.sdk.transfer.data

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import util.IdUtils
import java.util.UUID

/**
 *
 * Package of requesting data.
 *
 */
class AIRequest : AITransfer {

    /**
     * @see getRequestId
     * @see getApi
     */
    private fun setRequestId(requestId: String) {
        // Because this setter is private, within this class the id is set only by the scheme
        // constructor.
        getHeaders().setRequestId(requestId)
    }

    /**
     * Get the request id of this request
     *
     * @return [String] type request ID
     */
    fun getRequestId(): String? {
        return getHeaders().getRequestId()
    }

    fun getApi(): String? {
        return getHeaders().getAbilityApi()
    }


    private constructor() : super()

    private constructor(context: Context) : super(context) {}

    private constructor(context: Context, requestType: String, api: String? = null) : this(context) {
        // A null or empty api leaves the API header unset and drops that part from the id. For
        // example, create(ctx, "service") gives "service:<segment>:<uuid>", while create(ctx,
        // "ability", "x") gives "ability:x:<segment>:<uuid>".
        val id = if(api.isNullOrEmpty()) {
            "$requestType:${IdUtils.idSegment()}:${UUID.randomUUID()}"
        } else {
            getHeaders().setAbilityApi(api)
            "$requestType:$api:${IdUtils.idSegment()}:${UUID.randomUUID()}"
        }
        setRequestId(id)
    }

    /**
     * Only CREATOR uses this, and the superclass reads the parceled state.
     */
    private constructor(parcel: Parcel) : super(parcel)

    override fun toString(): String {
        val id = getRequestId()
        val header: com.xiaomi.taiyi.sdk.transfer.data.AIHeaders = getHeaders()
        val body: com.xiaomi.taiyi.sdk.transfer.data.AIBody = getBody()
        return "AIRequest{" + '\n' + "id = " + id + ", " + '\n' + "headers = " + header + ", " + '\n' + "body = " + body + '\n' + '}'
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AIRequest> {
        override fun createFromParcel(parcel: Parcel): AIRequest {
            return AIRequest(parcel)
        }

        override fun newArray(size: Int): Array<AIRequest?> {
            return arrayOfNulls(size)
        }

        /**
         * This is the common entry point, and each other create function forwards here with a
         * fixed scheme.
         */
        @JvmStatic
        fun create(context: Context, scheme: String, api: String? = null): AIRequest {
            return AIRequest(context, scheme, api)
        }

        /**
         * The API is a required parameter here, so unless it is empty, ability requests get the
         * API header and an id that contains it.
         */
        @JvmStatic
        fun createAbilityRequest(context: Context, api: String): AIRequest {
            return create(context, "ability", api)
        }

        /**
         * With no action, the id has no API part and the header stays unset.
         */
        @JvmStatic
        @JvmOverloads
        fun createServiceRequest(context: Context, action: String? = null): AIRequest {
            return create(context, "service", action)
        }

        @JvmStatic
        @JvmOverloads
        fun createProviderRequest(context: Context, uri: String? = null): AIRequest {
            return create(context, "provider", uri)
        }

        @JvmStatic
        @JvmOverloads
        fun createDownloadRequest(context: Context, apkName: String? = null): AIRequest {
            return create(context, "download", apkName)
        }
    }
}
