// Stand-in for TourGuide's tool tip (see TourGuide): its text, side and colour.
package tourguide.tourguide;

public class ToolTip {
    /**
     * Stored but never shown; playOn shows only the description, where the library shows the title
     * above it.
     */
    String title;
    String description;
    int gravity;
    int backgroundColor;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
