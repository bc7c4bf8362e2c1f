/*
 * Reruns both StartApp launches in native graphics mode, which turns on the splash and engine
 * screenshots.
 */
package testsupport;

import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's screenshots: StartApp where views draw for real.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppScreens extends StartApp
{
	@Override
	protected boolean drawsForReal()
	{
		return true;
	}
}
