/*
 * Carries a pack's index, count, title, description and flags, all fixed in the constructor. Every
 * field is a boxed type, so each may be null, and the getters return the values exactly as given.
 */
package co.dorvara.piclabstudio.model;

public class PackInfo {
    private Integer index;
    private Integer count;
    private Boolean locked;
    private Boolean selected;
    private String title;
    private Boolean bundled;
    private String description;
    private Boolean free;

    public PackInfo(Integer index, Integer count, Boolean locked, Boolean selected, String title, Boolean bundled, String description, Boolean free) {
        this.index = index;
        this.count = count;
        this.locked = locked;
        this.selected = selected;
        this.title = title;
        this.bundled = bundled;
        this.description = description;
        this.free = free;
    }

    public Integer getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a Boolean that may be null; using it directly in a condition then throws a
     * NullPointerException on unboxing.
     */
    public Boolean getFree() {
        return free;
    }
}
