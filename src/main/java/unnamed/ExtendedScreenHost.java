/*
 * Marks a screen host type that adds no members to ScreenHost.
 */
package unnamed;

public interface ExtendedScreenHost extends ScreenHost {

}
