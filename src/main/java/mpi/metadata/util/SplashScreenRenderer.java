package mpi.metadata.util;

/**
 * The type of a splash screen renderer; DefaultSplashScreenRenderer draws the background, the
 * progress and the version information.
 */
public interface SplashScreenRenderer {
}
