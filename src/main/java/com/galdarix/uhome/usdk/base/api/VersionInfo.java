/*
 * Holds one process-wide record of the SDK build: a type code, a name, a version and a release
 * date. setInfo writes the record, and the getters and the two type checks read it. The strings
 * are null and the type is 0 until setInfo runs, so ApiManager's version and date calls need it to
 * run first.
 */
package com.galdarix.uhome.usdk.base.api;

/**
 * 描述：用于uSDK版本信息的封装。
 *
 */
public class VersionInfo {
    /** 版本信息：Coap类型。*/
    private static final int TYPE_COAP = 0x00000001;
    /** 版本信息：UWT类型。 */
    private static final int TYPE_UWT  = 0x00000002;
    private static final int TYPE_BLE  = 0x00000003;
    /** SAFE标记信息 */
    private static final int TYPE_SAFE = 0x00000004;

    /**
     * 描述：获取当前类实例。
     *
     * @return 管理控制类实例。
     */
    public static VersionInfo getInstance() {
        return VersionHolder.INSTANCE;
    }

    /**
     * Created once, on the first getInstance call, by JVM class initialization.
     */
    private static final class VersionHolder {
        /** 实例对象 */
        private static final VersionInfo INSTANCE = new VersionInfo();
    }

    private VersionInfo() {
    }

    private String typeName;
    private String typeVersion;
    private String releaseDate;
    private int    type;

    public String getTypeName() {
        return typeName;
    }

    private void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeVersion() {
        return typeVersion;
    }


    private void setTypeVersion(String typeVersion) {
        this.typeVersion = typeVersion;
    }

    public String getReleaseDate() {
        return releaseDate;
    }


    private void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    public int getType() {
        return type;
    }


    private void setType(int type) {
        this.type = type;
    }

    /**
     * The setters are private, so this is the only way to change the record, and it overwrites all
     * four fields.
     */
    public void setInfo(int type, String name, String version, String releaseDate) {
        setType(type);
        setTypeName(name);
        setTypeVersion(version);
        setReleaseDate(releaseDate);
    }

    public boolean isEppType() {
        // True only when type is 3 (TYPE_BLE) or 4 (TYPE_SAFE); types 1 and 2 give false.
        return type == TYPE_BLE || type == TYPE_SAFE;
    }
    
    public boolean isSafeType() {
        // True only when type is 2 (TYPE_UWT) or 4 (TYPE_SAFE), so type 4 passes both this check
        // and isEppType.
        return type == TYPE_UWT || type == TYPE_SAFE; 
    }
}
