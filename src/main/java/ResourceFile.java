import java.io.InputStream;

public class ResourceFile
{
    public static int[][] boxerStats;
    public static String[][] nameTable;

    public ResourceFile(String root)
    {
    }

    public static int boxerCount()
    {
        return 20;
    }

    public InputStream open(int id)
    {
        return null;
    }
}
