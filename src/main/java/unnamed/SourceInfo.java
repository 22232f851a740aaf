package unnamed;

/**
 * Plain holder for a label, a URI and an icon resource; the icon defaults to 0.
 */
public class SourceInfo
{
    private String label;
    private String uri;
    private int iconRes;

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

    public int getIconRes()
    {
        return iconRes;
    }

    public void setIconRes(int iconRes)
    {
        this.iconRes = iconRes;
    }
}
