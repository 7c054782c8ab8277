/*
 * Carries one result type's reporting settings, fixed at construction since there are no setters.
 * resFormat is the only field the constructor leaves unset. channel is a boxed Integer, so null
 * can stand for an entry without a channel, while interval is a primitive int.
 */
package jdsu.vts.shared.transferobjects;

/**
 * How one requested result type is reported for a task: built from a results-config entry.
 */
public class RunInfo {
    private String resType;
    private String id;
    private int interval;
    private Integer channel;
    private String taskName;
    private String resFormat;

    public RunInfo(String resType, String id, int interval, Integer channel, String taskName) {
        this.resType = resType;
        this.id = id;
        this.interval = interval;
        this.channel = channel;
        this.taskName = taskName;
    }

    public String getResType() {
        return resType;
    }

    public Integer getChannel() {
        return channel;
    }

    public String getTaskName() {
        return taskName;
    }

    /**
     * No results-config entry names a format, so this stays null.
     */
    public String getResFormat() {
        return resFormat;
    }
}
