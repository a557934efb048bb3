package com.dormevan.app.dance.model;

import java.util.List;
import java.util.Map;

import s7.b_2;

/**
 * 设备端协议相关 DTO，集中放在此处。
 */
public final class DeviceModels {

    /**
     * Private constructor: this class only groups the nested request and response types and is
     * never instantiated.
     */
    private DeviceModels() {}

    // ===== 注册 / 心跳 =====

    /** 设备注册请求体。 */
    public static class DeviceRegisterReq {
        @b_2("oaid")           public String oaid;
        @b_2("android_id")     public String androidId;
        @b_2("device_model")   public String deviceModel;
        @b_2("os_version")     public String osVersion;
        @b_2("app_version")    public String appVersion;
        @b_2("install_source") public String installSource;
        @b_2("channel")        public String channel;
    }

    /** 注册返回 data 部分。 */
    public static class DeviceRegisterData {
        @b_2("device_token")      public String deviceToken;
        @b_2("anonymous_user_id") public String anonymousUserId;
        /**
         * A primitive boolean cannot be absent, so isNew reads false whenever it is not set.
         */
        @b_2("is_new")            public boolean isNew;
    }

    /** 设备绑定请求体。 */
    public static class DeviceBindReq {
        @b_2("user_id") public String userId;
        /**
         * This is the only constructor, so a DeviceBindReq cannot be built without passing a
         * userId. The value is not checked for null.
         */
        public DeviceBindReq(String userId) { this.userId = userId; }
    }

    /** 心跳请求体。 */
    public static class DeviceHeartbeatReq {
        @b_2("app_version") public String appVersion;
    }

    // ===== APK 版本检查 =====

    /** 版本检查返回 data。 */
    public static class AppVersionCheckData {
        /**
         * The primitive fields in this class read as false, 0 or 0L when not set. A latestCode of
         * 0 therefore looks the same as a missing code.
         */
        @b_2("updatable")           public boolean updatable;
        @b_2("force_update")        public boolean forceUpdate;
        @b_2("update_strategy")     public String updateStrategy;
        @b_2("latest_version")      public String latestVersion;
        @b_2("latest_code")         public int latestCode;
        @b_2("min_supported_code")  public int minSupportedCode;
        @b_2("download_url")        public String downloadUrl;
        @b_2("release_notes")       public String releaseNotes;
        @b_2("md5")                 public String md5;
        @b_2("apk_size")            public long apkSize;
    }

    // ===== 行为事件 / 埋点批量上报 =====

    /** 埋点批量上报请求体（顶层 + events）。 */
    public static class AnalyticsBatchReq {
        @b_2("channel")           public String channel;
        @b_2("app_version")       public String appVersion;
        @b_2("anonymous_user_id") public String anonymousUserId;
        @b_2("events")            public List<AnalyticsEventDto> events;
    }

    public static class AnalyticsEventDto {
        @b_2("event_id")   public String eventId;
        @b_2("event_name") public String eventName;
        /**
         * clientTs is a primitive long and reads 0 when not set.
         */
        @b_2("client_ts")  public long clientTs;
        @b_2("params")     public Map<String, Object> params;
    }

    /** 埋点批量上报返回 data。 */
    public static class AnalyticsBatchData {
        @b_2("accepted")            public Integer accepted;
        @b_2("duplicated")          public Integer duplicated;
        /**
         * rejected and rejectedSensitive start at 0, but accepted and duplicated start as null.
         * Check those two for null before unboxing them.
         */
        @b_2("rejected")            public Integer rejected = 0;
        @b_2("rejected_sensitive")  public Integer rejectedSensitive = 0;
    }

    // ===== 埋点事件定义 =====

    /** 埋点事件定义返回 data。 */
    public static class TrackingEventsData {
        @b_2("fetched_at") public String fetchedAt;
        @b_2("etag")       public String etag;
        @b_2("events")     public List<TrackingEventDef> events;
    }

    public static class TrackingEventDef {
        @b_2("event_name")    public String eventName;
        @b_2("display_name")  public String displayName;
        @b_2("category")      public String category;
        @b_2("status")        public String status;
        /**
         * samplingRate and schemaVersion are primitive ints and read 0 when not set.
         */
        @b_2("sampling_rate") public int samplingRate;
        @b_2("schema_version") public int schemaVersion;
        /** 任意结构的 JSON Schema。 */
        @b_2("json_schema")   public Object jsonSchema;
    }
}
