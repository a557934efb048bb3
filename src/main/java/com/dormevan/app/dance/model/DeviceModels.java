/*
 * Holds the JSON request and response bodies for device registration, binding, heartbeat, app
 * version checks, analytics batch upload and tracking-event definitions. Each nested class is a
 * plain holder of public fields. @SerializedName maps the server's snake_case keys onto camelCase
 * fields, so Gson reads and writes them directly. None of the nested classes holds logic or shared
 * state. A key missing from a response leaves a primitive field at 0 or false and an object field
 * at null.
 */
package com.dormevan.app.dance.model;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * 设备端协议相关 DTO，集中放在此处。
 */
public final class DeviceModels {

    /**
     * The private constructor stops instantiation, so the outer class serves only as a namespace
     * for the nested DTOs.
     */
    private DeviceModels() {}

    // ===== 注册 / 心跳 =====

    /** 设备注册请求体。 */
    public static class DeviceRegisterReq {
        @SerializedName("oaid")           public String oaid;
        @SerializedName("android_id")     public String androidId;
        @SerializedName("device_model")   public String deviceModel;
        @SerializedName("os_version")     public String osVersion;
        @SerializedName("app_version")    public String appVersion;
        @SerializedName("install_source") public String installSource;
        @SerializedName("channel")        public String channel;
    }

    /** 注册返回 data 部分。 */
    public static class DeviceRegisterData {
        @SerializedName("device_token")      public String deviceToken;
        @SerializedName("anonymous_user_id") public String anonymousUserId;
        /**
         * isNew is a primitive, so a response without "is_new" reads as false rather than null.
         */
        @SerializedName("is_new")            public boolean isNew;
    }

    /** 设备绑定请求体。 */
    public static class DeviceBindReq {
        @SerializedName("user_id") public String userId;
        /**
         * This is the only constructor, so code that builds a bind request must supply the user id
         * up front.
         */
        public DeviceBindReq(String userId) { this.userId = userId; }
    }

    /** 心跳请求体。 */
    public static class DeviceHeartbeatReq {
        @SerializedName("app_version") public String appVersion;
    }

    // ===== APK 版本检查 =====

    /** 版本检查返回 data。 */
    public static class AppVersionCheckData {
        /**
         * updatable and forceUpdate are separate flags and the class does not tie them together;
         * both read false when the keys are absent.
         */
        @SerializedName("updatable")           public boolean updatable;
        @SerializedName("force_update")        public boolean forceUpdate;
        @SerializedName("update_strategy")     public String updateStrategy;
        @SerializedName("latest_version")      public String latestVersion;
        /**
         * latestCode and minSupportedCode are ints that stay 0 when missing, so a comparison
         * against them treats an absent value as the lowest possible code.
         */
        @SerializedName("latest_code")         public int latestCode;
        @SerializedName("min_supported_code")  public int minSupportedCode;
        @SerializedName("download_url")        public String downloadUrl;
        @SerializedName("release_notes")       public String releaseNotes;
        @SerializedName("md5")                 public String md5;
        @SerializedName("apk_size")            public long apkSize;
    }

    // ===== 行为事件 / 埋点批量上报 =====

    /** 埋点批量上报请求体（顶层 + events）。 */
    public static class AnalyticsBatchReq {
        @SerializedName("channel")           public String channel;
        @SerializedName("app_version")       public String appVersion;
        @SerializedName("anonymous_user_id") public String anonymousUserId;
        @SerializedName("events")            public List<AnalyticsEventDto> events;
    }

    /**
     * Describes one event inside AnalyticsBatchReq.events. Gson serializes params by the runtime
     * type of each value, so nested maps, lists, numbers and strings all pass through as JSON.
     */
    public static class AnalyticsEventDto {
        @SerializedName("event_id")   public String eventId;
        @SerializedName("event_name") public String eventName;
        @SerializedName("client_ts")  public long clientTs;
        @SerializedName("params")     public Map<String, Object> params;
    }

    /** 埋点批量上报返回 data。 */
    public static class AnalyticsBatchData {
        /**
         * accepted and duplicated have no initializer and stay null when their keys are absent.
         * rejected and rejectedSensitive start at 0 because Gson runs the implicit no-arg
         * constructor, so only the first two need null checks.
         */
        @SerializedName("accepted")            public Integer accepted;
        @SerializedName("duplicated")          public Integer duplicated;
        @SerializedName("rejected")            public Integer rejected = 0;
        @SerializedName("rejected_sensitive")  public Integer rejectedSensitive = 0;
    }

    // ===== 埋点事件定义 =====

    /** 埋点事件定义返回 data。 */
    public static class TrackingEventsData {
        @SerializedName("fetched_at") public String fetchedAt;
        @SerializedName("etag")       public String etag;
        @SerializedName("events")     public List<TrackingEventDef> events;
    }

    /**
     * Each definition carries jsonSchema as a plain Object, which Gson fills with its generic
     * maps, lists, strings, doubles and booleans according to the JSON shape.
     */
    public static class TrackingEventDef {
        @SerializedName("event_name")    public String eventName;
        @SerializedName("display_name")  public String displayName;
        @SerializedName("category")      public String category;
        @SerializedName("status")        public String status;
        @SerializedName("sampling_rate") public int samplingRate;
        @SerializedName("schema_version") public int schemaVersion;
        /** 任意结构的 JSON Schema。 */
        @SerializedName("json_schema")   public Object jsonSchema;
    }
}
