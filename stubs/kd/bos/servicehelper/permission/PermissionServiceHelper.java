package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * 平台替身（stand-in for the platform）：权限，读取存储的 perm_grant 行（user、form、permitem、org）。
 * A matching grant without org means all orgs.
 */
public class PermissionServiceHelper {

    /**
     * appId is ignored in this stub; the platform also scopes grants by app.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<DynamicObject> grants = DataStore.find("perm_grant", new QFilter("user", "=", userId)
                .and("form", "=", entityNum).and("permitem", "=", permItemId).toArray());
        boolean allOrgPerm = grants.stream().anyMatch(grant -> grant.get("org") == null);
        List<Long> orgIds = grants.stream().map(grant -> grant.getLong("org")).collect(Collectors.toList());
        return new HasPermOrgResult(allOrgPerm, orgIds);
    }
}
