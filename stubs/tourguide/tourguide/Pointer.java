// Stand-in for TourGuide's pointer (see TourGuide): nothing is drawn for it.
package tourguide.tourguide;

/**
 * Has no members, unlike the library's pointer, which takes a colour and gravity and draws a
 * circle on the target.
 */
public class Pointer {
}
