package unnamed;

/**
 * Plain holder for a label, a URI and an index; the index defaults to 0.
 */
public class SourceInfo
{
    private String label;
    private String uri;
    private int index;

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }
}
