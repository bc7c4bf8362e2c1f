package tv.milevex.youiengine;

/**
 * Marks a view that handles its own focus: while such a view is focused, CYITextureView does not
 * take focus back when an event reaches it.
 */
public interface IYIFocusHandler
{
}
