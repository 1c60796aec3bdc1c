package kd.bos.permission.api;

import java.util.List;

/**
 * 平台替身（stand-in for the platform）：有权限的组织，或全部组织。
 */
public class HasPermOrgResult {

    private final boolean allOrgPerm;

    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs;
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
