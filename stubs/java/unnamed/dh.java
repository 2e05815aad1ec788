package unnamed;

/**
 * Stand-in for Google's ads initialisation status.
 */
public class dh {
}
