/*
 * Builds snapshots of the device's mobile network and nearby cell towers from TelephonyManager,
 * either as a JSON object or as comma-separated text lines. The network operator string is split
 * into a country code (first three characters) and a network code (next two). These codes are
 * combined with the serving cell and at most two neighboring cells. The JSON builder and the
 * location-line builder follow the same tower path. The text builders each start with a
 * three-letter tag followed by user id, message id and time. No state is kept between calls, and
 * each builder queries TelephonyManager afresh.
 */
package com.miui.cloudservice.device;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

import miui.util.SpnUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimUtils {

    /**
     * Only characters 3 and 4 are read, so "46001" gives "01", which is 1. A six-character
     * operator such as "310260" gives 26, since anything past index 5 is ignored. A null, short or
     * non-numeric input returns 0.
     */
    public static int getMncFromOperator(String networkOperator) {
        int mnc = 0;
        if (networkOperator != null && networkOperator.length() >= 5) {
            try {
                mnc = Integer.valueOf(networkOperator.substring(3, 5));
            } catch (NumberFormatException e) {
                // Pass
            }
        }
        return mnc;
    }

    /**
     * Only CDMA, GSM and SIP are named; any other phone type, such as none, yields an empty
     * string.
     */
    public static String getPhoneRadioType(int phoneCurrentType) {
        String result = "";
        switch (phoneCurrentType) {
            case TelephonyManager.PHONE_TYPE_CDMA:
                result = "cdma";
                break;
            case TelephonyManager.PHONE_TYPE_GSM:
                result = "gsm";
                break;
            case TelephonyManager.PHONE_TYPE_SIP:
                result = "sip";
                break;
        }
        return result;
    }

    /**
     * For "46001" this gives 460. A null, short or non-numeric input also returns 460, because
     * that is the starting value.
     */
    public static int getMccFromOperator(String networkOperator) {
        int mcc = 460;
        if (networkOperator != null && networkOperator.length() >= 3) {
            try {
                mcc = Integer.valueOf(networkOperator.substring(0, 3));
            } catch (NumberFormatException e) {
                // Pass
            }
        }
        return mcc;
    }

    /**
     * JSONObject of CellTower, If TelephonyManager.getCellLocation() return
     * "CdmaCellLocation", locationAreaCode is networkId instead.
     */
    private static JSONObject createCellObject(int cellId, int locationAreaCode,
            int mobileCountryCode, int mobileNetworkCode) {
        // Returns null only if a put throws JSONException, which is why callers check the result
        // before adding it to an array.
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("cellId", cellId);
            result.put("locationAreaCode", locationAreaCode);
            result.put("mobileCountryCode", mobileCountryCode);
            result.put("mobileNetworkCode", mobileNetworkCode);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * JSONObject of SimInfo
     */
    private static JSONObject createSimObject(int mobileCountryCode, int mobileNetworkCode,
            String radioType, String carrier, String language) {
        // As with the cell object, null comes back only when a put fails.
        JSONObject result = null;
        try {
            result = new JSONObject();
            result.put("mobileCountryCode", mobileCountryCode);
            result.put("mobileNetworkCode", mobileNetworkCode);
            result.put("radioType", radioType);
            result.put("carrier", carrier);
            result.put("language", language);
        } catch (JSONException e) {
        }
        return result;
    }

    /**
     * Returns null when the network operator is empty, for example when no network is registered.
     * Otherwise the SIM object gets a "towers" array only when a serving cell id was found. That
     * array lists the serving tower first, then up to two neighbors.
     */
    public static JSONObject createSmsInfo(Context context) {
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = teleManager.getNetworkOperator();
        JSONObject simObject = null;
        if (!TextUtils.isEmpty(networkOperator)) {
            int mobileCountryCode = getMccFromOperator(networkOperator);
            int mobileNetworkCode = getMncFromOperator(networkOperator);

            // The carrier name is looked up from the operator string. The language field is filled
            // with the SIM country ISO code.
            simObject = SimUtils.createSimObject(mobileCountryCode, mobileNetworkCode,
                    getPhoneRadioType(teleManager.getCurrentPhoneType()),
                    SpnUtils.getSpnName(networkOperator), teleManager.getSimCountryIso());

            // -1 marks "no serving cell". It stays -1 when the location is neither GSM nor CDMA
            // (null included), and also when a GSM location reports -1 itself; in both cases
            // "towers" is omitted.
            int cellId = -1;
            CellLocation cellLocation = teleManager.getCellLocation();
            int locationAreaCode;
            JSONObject cellObject = null;
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                cellId = gsmCellLocation.getCid();
                locationAreaCode = gsmCellLocation.getLac();
                cellObject = createCellObject(cellId, locationAreaCode,
                        mobileCountryCode, mobileNetworkCode);
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                cellId = cdmaCellLocation.getBaseStationId();
                locationAreaCode = cdmaCellLocation.getNetworkId();
                // For CDMA the system id takes the place of the network code in the tower entry.
                // This overwrites mobileNetworkCode for the rest of the method.
                mobileNetworkCode = cdmaCellLocation.getSystemId();
                cellObject = createCellObject(cellId, locationAreaCode,
                        mobileCountryCode, mobileNetworkCode);
            }
            if (cellId != -1) {
                JSONArray cellArray = new JSONArray();
                try {
                    // The array is attached before it is filled; the SIM object holds the same
                    // array, so later puts still appear in the output.
                    simObject.put("towers", cellArray);
                    if (cellObject != null) {
                        cellArray.put(cellObject);
                    }
                    List<NeighboringCellInfo> neighboringList = teleManager
                            .getNeighboringCellInfo();
                    // A null neighbor list is treated as empty, so only the serving tower is
                    // written.
                    if (neighboringList == null) {
                        neighboringList = Collections.emptyList();
                    }
                    int i = 0;
                    for (NeighboringCellInfo neighboringCellInfo : neighboringList) {
                        cellId = neighboringCellInfo.getCid();
                        locationAreaCode = neighboringCellInfo.getLac();
                        // Recomputes the operator-derived code, because the CDMA branch may have
                        // replaced it with the system id.
                        mobileNetworkCode = getMncFromOperator(networkOperator);
                        cellObject = createCellObject(cellId, locationAreaCode,
                                mobileCountryCode, mobileNetworkCode);
                        if (cellObject != null) {
                            cellArray.put(cellObject);
                            // The counter rises only for neighbors that produced an object, so
                            // "towers" holds at most three entries.
                            if (++i >= 2)
                                break;
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return simObject;
    }

    /**
     * Produces "mfr,userId,msgId,time,cmd". Null arguments appear as the text "null", because they
     * are joined by string concatenation.
     */
    public static String createFeedbackSms(Context context, String userId, String msgId,
            String time, String cmd) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("mfr");
        messageBuilder.append(",");
        messageBuilder.append(userId + ",");
        messageBuilder.append(msgId + ",");
        messageBuilder.append(time + ",");
        messageBuilder.append(cmd);

        return messageBuilder.toString();
    }

    /**
     * Every field, the last included, ends with a comma, so whatever the caller appends next
     * continues the same comma-separated line.
     */
    private static void addCellToSms(StringBuilder builder, int cellId, int locationAreaCode,
            int mobileCountryCode, int mobileNetworkCode) {
        builder.append(cellId + ",");
        builder.append(locationAreaCode + ",");
        builder.append(mobileCountryCode + ",");
        builder.append(mobileNetworkCode + ",");
    }

    /**
     * Produces "mfs,userId,msgId,time," and then, if a serving cell is known, a tower count and
     * the towers. The SIM country code, network code, radio type, operator and SIM country ISO
     * always follow. Unlike the JSON builder, an empty operator still yields a line, using the
     * defaults 460 and 0.
     */
    public static String createSimLocationSms(Context context, String userId,
            String msgId, String time) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("mfs");
        messageBuilder.append(",");
        messageBuilder.append(userId + ",");
        messageBuilder.append(msgId + ",");
        messageBuilder.append(time + ",");
        TelephonyManager teleManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = teleManager.getNetworkOperator();
        int cellId = -1;
        int locationAreaCode = 0;
        int mobileCountryCode = getMccFromOperator(networkOperator);
        int mobileNetworkCode = getMncFromOperator(networkOperator);

        // Copies of the operator-derived codes are kept, because the CDMA branch overwrites
        // mobileNetworkCode with the system id.
        int simMobileCoutryCode = mobileCountryCode;
        int simMobileNetworkCode = mobileNetworkCode;

        // First Tower
        CellLocation cellLocation = teleManager.getCellLocation();
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            cellId = gsmCellLocation.getCid();
            locationAreaCode = gsmCellLocation.getLac();
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            cellId = cdmaCellLocation.getBaseStationId();
            locationAreaCode = cdmaCellLocation.getNetworkId();
            mobileNetworkCode = cdmaCellLocation.getSystemId();
        }

        // Add neighbor Towers
        if (cellId != -1) {
            List<NeighboringCellInfo> neighboringList = teleManager
                    .getNeighboringCellInfo();
            if (neighboringList == null) {
                neighboringList = Collections.emptyList();
            }
            // The count matches the towers actually written, the serving tower plus at most two
            // neighbors. 0 neighbors gives 1, 1 gives 2, 2 gives 3, and 5 is capped at 3.
            int distinctTowers = neighboringList.size();
            if (distinctTowers >= 3) {
                distinctTowers = 3;
            } else {
                distinctTowers += 1;
            }
            messageBuilder.append(distinctTowers + ",");
            addCellToSms(messageBuilder, cellId, locationAreaCode, mobileCountryCode,
                    mobileNetworkCode);

            int i = 0;
            for (NeighboringCellInfo neighboringCellInfo : neighboringList) {
                cellId = neighboringCellInfo.getCid();
                locationAreaCode = neighboringCellInfo.getLac();
                // Neighbors always use the SIM network code, even when the serving CDMA tower used
                // its system id.
                mobileNetworkCode = simMobileNetworkCode;
                addCellToSms(messageBuilder, cellId, locationAreaCode,
                        mobileCountryCode, mobileNetworkCode);
                // Stops after two neighbors, so the written count never exceeds the value sent at
                // the start.
                if (++i >= 2)
                    break;
            }
        }

        // This trailer is written whether or not any tower was added. An unknown phone type leaves
        // an empty field between two commas.
        messageBuilder.append(simMobileCoutryCode + ",");
        messageBuilder.append(simMobileNetworkCode + ",");
        messageBuilder.append(getPhoneRadioType(teleManager.getCurrentPhoneType()) + ",");
        messageBuilder.append(networkOperator + ",");
        messageBuilder.append(teleManager.getSimCountryIso());

        return messageBuilder.toString();
    }

    /**
     * Produces "mfg,userId,msgId,time,latitude,longitude". The doubles use Java's default text
     * form, so 39.9 becomes "39.9" and 0.0001 becomes "1.0E-4".
     */
    public static String createGpsLocationSms(Context context, String userId,
            String msgId, String time,
            double latitude, double longitude) {
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append("mfg");
        messageBuilder.append(",");
        messageBuilder.append(userId + ",");
        messageBuilder.append(msgId + ",");
        messageBuilder.append(time + ",");
        messageBuilder.append(latitude + ",");
        messageBuilder.append(longitude);
        return messageBuilder.toString();
    }
}
