/*
 * Declares no members beyond ScreenHost; it only gives that contract a separate type.
 */
package unnamed;

public interface DiaryScreenHost extends ScreenHost {
}
