/*
 * Resolves the SDK's directories under the app's internal files dir and decodes type ids. The
 * directory methods only build File paths from Context.getFilesDir and create nothing on disk.
 * Type-id decoding goes through getTypeInfo, which checks the pattern before slicing the id.
 * parse, getByUplusId and filterIdList all build on getTypeInfo.
 */
package com.galdarix.uhome.usdk.base.utils;

import android.content.Context;

import com.galdarix.uhome.usdk.base.api.DeviceStatusInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The SDK's directories, and the device type a type id (uplusId) names.
 * <p>
 * A type id is 64 characters: a version digit (1 or 2), two hex digits of the main type code
 * (DeviceStatusInfo), two hex digits of the middle type, four characters of the special id, and
 * the rest.
 */
public final class DirectoryProvider {

    private static final String SDK_DIR = "uSDK";
    /**
     * A leading 1 or 2, then four hex digits for the main and middle type, then 59 non-whitespace
     * characters, 64 in all; the special id is not restricted to hex.
     */
    private static final String TYPE_ID_PATTERN = "^[12][0-9A-Fa-f]{4}\\S{59}$";

    private DirectoryProvider() {
    }

    public static File getRootDir(Context context) {
        return context.getFilesDir();
    }

    public static File getSdkDir(Context context) {
        return new File(getRootDir(context), SDK_DIR);
    }

    public static File getSdkSubDir(Context context, String name) {
        return new File(getSdkDir(context), name);
    }

    /**
     * Returns the same path as getSdkSubDir.
     */
    public static File getDirectory(Context context, String name) {
        return getSdkSubDir(context, name);
    }

    /**
     * @return the type the id names, or UNKNOWN with middle type 0 for anything else
     */
    public static TypeInfo parse(String uplusId) {
        TypeInfo info = getTypeInfo(uplusId);
        // Any id the pattern rejects gets an UNKNOWN TypeInfo with an empty special id, so callers
        // never get null.
        return info != null ? info : new TypeInfo(DeviceStatusInfo.UNKNOWN, 0, "");
    }

    /**
     * @return the type the id names, or null when it is not a type id
     */
    public static TypeInfo getTypeInfo(String uplusId) {
        // Null ids and ids that do not match are rejected before any substring call, so the
        // slicing below cannot go out of range or fail the hex parsing.
        if (uplusId == null || !uplusId.matches(TYPE_ID_PATTERN)) {
            return null;
        }
        // Characters 1–2 give the main type, 3–4 the middle type and 5–8 the special id. For
        // example, an id starting "10612AB3C" gives DRUM_WASHING_MACHINE (0x06), middle type 0x12
        // = 18 and special id "AB3C". An unlisted main code gives UNKNOWN.
        return new TypeInfo(DeviceStatusInfo.fromTypeCode(Integer.parseInt(uplusId.substring(1, 3), 16)),
                Integer.parseInt(uplusId.substring(3, 5), 16), uplusId.substring(5, 9));
    }

    public static TypeInfo getByUplusId(String uplusId) {
        return getTypeInfo(uplusId);
    }

    /**
     * @return the type ids of the list, without anything else
     */
    public static List<String> filterIdList(List<String> uplusIds) {
        // A new list is always returned: empty for null input, otherwise the valid ids in their
        // original order, with duplicates kept.
        List<String> ids = new ArrayList<>();
        if (uplusIds != null) {
            for (String id : uplusIds) {
                if (getTypeInfo(id) != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    /**
     * The immutable result of decoding, where equality and hash both use all three fields.
     */
    public static class TypeInfo {
        private final DeviceStatusInfo type;
        private final int middleType;
        private final String specialId;

        TypeInfo(DeviceStatusInfo type, int middleType, String specialId) {
            this.type = type;
            this.middleType = middleType;
            this.specialId = specialId;
        }

        public DeviceStatusInfo getType() {
            return type;
        }

        /**
         * Returns the same value as getType.
         */
        public DeviceStatusInfo getDeviceType() {
            return getType();
        }

        public int getMiddleType() {
            return middleType;
        }

        public String getSpecialId() {
            return specialId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof TypeInfo)) {
                return false;
            }
            TypeInfo other = (TypeInfo) o;
            // For instances built in this class, specialId is never null, so this comparison
            // cannot throw.
            return type == other.type && middleType == other.middleType && specialId.equals(other.specialId);
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, middleType, specialId);
        }

        @Override
        public String toString() {
            return "TypeInfo{type=" + type + ", middleType=" + middleType + ", specialId=" + specialId + '}';
        }
    }
}
