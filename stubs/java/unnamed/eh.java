package unnamed;

/**
 * Stand-in for Google's ads initialisation listener.
 */
public interface eh {

    void a(dh initializationStatus);
}
