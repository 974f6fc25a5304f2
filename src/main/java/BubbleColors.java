import java.util.Random;

/**
 * The board's random source, and the element kind that a cell value stands for.
 */
public final class BubbleColors {
    static Random random = new Random();

    /** The highest plain cell value; +10 and +20 above a plain kind mark the specials. */
    static int colorLimit = 10;

    /**
     * The 1-based kind of a plain (1..10), special (+10, +20) or negated (being cleared) cell.
     */
    static int colorOf(int cell) {
        if (cell < 0) {
            cell = -cell;
        }
        // Maps a plain value to itself and folds specials onto their kind: 3, 13 and 23 all give
        // 3.
        return (cell - 1) % colorLimit + 1;
    }
}
