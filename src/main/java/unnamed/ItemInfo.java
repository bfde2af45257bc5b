package unnamed;

public final class ItemInfo {
    private String title;
    private boolean enabled;
    private boolean visible;
    private String url;
    private String author;
    private String source;
    private String description;
    private boolean selected;

    public ItemInfo(AppContext context) {
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final boolean getVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final String getUrl() {
        return url;
    }

    public final void setUrl(String title) {
        this.url = title;
    }

    public final String getAuthor() {
        return author;
    }

    public final void setAuthor(String title) {
        this.author = title;
    }

    public final String getSource() {
        return source;
    }

    public final void setSource(String title) {
        this.source = title;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String title) {
        this.description = title;
    }

    public final boolean getSelected() {
        return selected;
    }

    public final void setSelected(boolean title) {
        this.selected = title;
    }
}
