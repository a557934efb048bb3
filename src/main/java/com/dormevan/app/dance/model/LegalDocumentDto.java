/*
 * Holds one legal document as delivered by the server. The fields are an id, title, version,
 * publication status, last update time, a content URL and an optional list of headed sections of
 * paragraphs. isDraft derives the draft state from the status string. Both the document and its
 * sections are Serializable, so a whole document can pass through Java serialization as long as
 * the lists it holds are serializable too.
 */
package com.dormevan.app.dance.model;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 法律文档 DTO。
 *
 * <p>设计要点：
 * <ul>
 *   <li>{@link #status} 为 {@code published} 时视为已发布，其余视为草稿。
 *   <li>{@link #updatedAt} 标记最后修订时间。
 * </ul>
 */
public class LegalDocumentDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("version") private String version;
    @SerializedName("status") private String status;          // published / draft
    @SerializedName("updated_at") private String updatedAt;
    @SerializedName("content_url") private String contentUrl;
    @SerializedName("sections") private List<Section> sections;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getVersion() { return version; }
    public String getStatus() { return status; }
    public String getUpdatedAt() { return updatedAt; }
    public String getContentUrl() { return contentUrl; }
    public List<Section> getSections() { return sections; }

    /** 是否为草稿。 */
    public boolean isDraft() {
        // Any status other than exactly "published" counts as draft, including null, "draft", an
        // unknown value or a different case such as "Published". The literal is the receiver, so a
        // null status does not throw.
        return !"published".equals(status);
    }

    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setVersion(String version) { this.version = version; }
    public void setStatus(String status) { this.status = status; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
    public void setSections(List<Section> sections) { this.sections = sections; }

    /**
     * One headed block of text. paragraphs is kept in server order and is null when the key is
     * absent.
     */
    public static class Section implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("heading") private String heading;
        @SerializedName("paragraphs") private List<String> paragraphs;

        public String getHeading() { return heading; }
        public List<String> getParagraphs() { return paragraphs; }
        public void setHeading(String heading) { this.heading = heading; }
        public void setParagraphs(List<String> paragraphs) { this.paragraphs = paragraphs; }
    }
}
