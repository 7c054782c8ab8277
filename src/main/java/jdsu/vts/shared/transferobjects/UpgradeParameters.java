/*
 * Carries the upgrade task's id and package url through plain accessors. The id pair implements
 * ParameterBase; the url pair belongs to this class alone.
 */
package jdsu.vts.shared.transferobjects;

/**
 * Parameters of an upgrade task: the url of the application package.
 */
public class UpgradeParameters implements ParameterBase {
    private String id;
    private String url;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
