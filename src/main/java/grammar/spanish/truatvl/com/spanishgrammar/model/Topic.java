/*
 * Models one entry of a topic list: either a stored topic with id, label, optional content and a
 * favorite flag, or a header row carrying a label and a color. SqliteHelper fills the first kind
 * from database rows.
 */
package grammar.spanish.truatvl.com.spanishgrammar.model;

public class Topic {
    private String id;
    private String label;
    private String content;
    private boolean isHeader;
    private int color;
    private boolean isFavorited = false;

    /**
     * Only exactly 1 marks the topic favorited; 0 or any other stored value leaves it false.
     * Header and color keep their defaults.
     */
    public Topic(String id, String label, int isFavorited) {
        this.id = id;
        this.label = label;
        if (isFavorited == 1) this.isFavorited = true;
    }

    /**
     * Builds a header-style entry, so id and content stay null and the favorite flag stays false.
     */
    public Topic(String label, boolean isHeader, int color) {
        this.label = label;
        this.isHeader = isHeader;
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isHeader() {
        return isHeader;
    }

    public void setHeader(boolean header) {
        isHeader = header;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFavorited() {
        return isFavorited;
    }

    public void setFavorited(boolean favorited) {
        isFavorited = favorited;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
