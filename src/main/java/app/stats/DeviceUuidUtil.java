/*
 * Builds a device id from the current date and a random UUID, then records it in three places:
 * ToolPreference under the server version, CommonData, and the created flag. storeServerUuid can
 * also be called alone to persist an id from elsewhere, and it skips empty input.
 */
package app.stats;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.EnjoyStaInternal;
import com.obsavel.enjoystatisticssdk.network.CommonData;
import com.obsavel.enjoystatisticssdk.tool.ToolPreference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class DeviceUuidUtil {

    /**
     * Returns "" for null or empty input without storing anything; otherwise saves the id under
     * the current server version as a string and returns it unchanged.
     */
    public static String storeServerUuid(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        ToolPreference.setDifUuid(String.valueOf(EnjoyStaInternal.getInstance().getServerVersion()), uuid);
        return uuid;
    }

    //创建设备id：日期编码 + "_" + 去掉连字符的随机UUID
    public static String generateDeviceUuid(Context mContext) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date(System.currentTimeMillis()));

        StringBuilder builder = new StringBuilder();
        if (date == null) {
            date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        } else {
            date = date.replace("-", "");
        }

        // Example for 2024-03-15: date is "20240315", so digits 2 and 4 index digitCodes, month
        // "03" gives monthCodes[2] and day "15" gives dayCodes[14]. The tables therefore need at
        // least 10, 12 and 31 entries.
        String data = new StringBuffer("")
                .append(UuidCodeTable.digitCodes[Integer.valueOf(date.substring(2, 3))])
                .append(UuidCodeTable.digitCodes[Integer.valueOf(date.substring(3, 4))])
                .append(UuidCodeTable.monthCodes[Integer.valueOf(date.substring(4, 6)) - 1])
                .append(UuidCodeTable.dayCodes[Integer.valueOf(date.substring(6, 8)) - 1]).toString();

        // The random part has its hyphens removed, leaving 32 hex characters after the underscore.
        builder.append(data).append("_").append(UUID.randomUUID().toString().replace("-",""));

        String device_uuid = builder.toString();
        storeServerUuid(device_uuid);
        CommonData.getInstance().setDeviceUuid(device_uuid);
        ToolPreference.setIsCreateUUID(true);
        return device_uuid;
    }
}
