/*
 * Plain holder for one browsing-history row, with title, URL and icon; HistoryStore fills it from
 * history_record and also takes it in saveHistory.
 */
package unnamed;

public class HistoryItem
{
    private String title;
    private String url;
    private String icon;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }
}
