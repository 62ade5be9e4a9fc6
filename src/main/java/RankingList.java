/**
 * The rows of the ranking screen: as many as there are records, at most max.
 */
public class RankingList
{
    private final byte rows;

    public RankingList(int rows, int max)
    {
        // The row count is min(rows, max); for example, 12 records with max 10 give 10.
        this.rows = (byte) Math.min(rows, max);
    }

    public byte count()
    {
        return rows;
    }
}
