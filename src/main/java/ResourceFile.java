import java.io.InputStream;

/**
 * The game's data files (classpath resources named by number, e.g. /1105) and the boxers' table.
 */
public class ResourceFile
{
    /**
     * One row per boxer, ranked: boxer 0 is the champion, boxer 19 the weakest.
     * [0] health and [1] stamina 0..1000, [2] strength, [3] speed, [4] resistance 0..100.
     */
    public static int[][] boxerStats = {
        { 950, 900, 92, 88, 90 },
        { 840, 920, 80, 95, 82 },
        { 900, 780, 96, 70, 88 },
        { 820, 830, 84, 82, 80 },
        { 900, 760, 74, 66, 90 },
        { 700, 820, 70, 88, 68 },
        { 740, 700, 76, 70, 70 },
        { 700, 640, 85, 58, 66 },
        { 640, 680, 62, 70, 60 },
        { 600, 620, 60, 66, 58 },
        { 680, 540, 55, 45, 70 },
        { 560, 560, 58, 52, 50 },
        { 480, 600, 44, 64, 46 },
        { 480, 480, 50, 48, 44 },
        { 420, 400, 56, 38, 40 },
        { 400, 420, 40, 42, 38 },
        { 450, 340, 34, 30, 44 },
        { 320, 380, 30, 44, 30 },
        { 300, 300, 30, 28, 28 },
        { 260, 280, 24, 30, 22 }
    };

    /** Two name lines per boxer; [1], the surname, is shown alone in lists. */
    public static String[][] nameTable = {
        { "Marcus", "Stone" },
        { "Vic", "Morales" },
        { "Ivan", "Kovac" },
        { "Jerome", "Hale" },
        { "Tommy", "Briggs" },
        { "Dante", "Ruiz" },
        { "Owen", "Pratt" },
        { "Sam", "Okafor" },
        { "Leon", "Fisher" },
        { "Rico", "Baptiste" },
        { "Hank", "Dolan" },
        { "Pavel", "Moroz" },
        { "Eddie", "Crane" },
        { "Luis", "Navarro" },
        { "Gus", "Webber" },
        { "Nate", "Kimball" },
        { "Rudy", "Voss" },
        { "Carl", "Penn" },
        { "Joe", "Tuttle" },
        { "Benny", "Marsh" }
    };

    private final String root;

    public ResourceFile(String root)
    {
        this.root = root;
    }

    public static int boxerCount()
    {
        return 20;
    }

    /** The stream of resource id (null if there is none). */
    public InputStream open(int id)
    {
        return ResourceFile.class.getResourceAsStream(this.root + id);
    }
}
