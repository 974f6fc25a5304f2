/**
 * Holds three mutable int fields, initialised to 1, 2 and 3.
 */
public final class IntTriple {

    int first = 1;
    int second = 2;
    int third = 3;

    public IntTriple () {
    }

}
