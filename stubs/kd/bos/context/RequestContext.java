package kd.bos.context;

/**
 * 平台替身（stand-in for the platform）：当前请求，只有当前用户。
 */
public class RequestContext {

    /**
     * A single instance shared by the whole process, unlike the platform, where the context
     * belongs to the current request's thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
