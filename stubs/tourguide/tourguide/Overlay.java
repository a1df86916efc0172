// Stand-in for TourGuide's overlay (see TourGuide): its colour.
package tourguide.tourguide;

public class Overlay {
    /**
     * Left unset this is 0, which is transparent; the library's overlay defaults to a translucent
     * dark shade.
     */
    int backgroundColor;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }
}
