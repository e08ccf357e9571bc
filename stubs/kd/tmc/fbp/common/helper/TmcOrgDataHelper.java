/*
 * Stand-in for the foundation library's org data: the org ids of a view's org-structure records
 * (bos_org_structure: view, org) in the store.
 */
package kd.tmc.fbp.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class TmcOrgDataHelper {

    public static List<Long> getAllOrgIdsByViewId(Long viewId) {
        return QueryServiceHelper.query("bos_org_structure", "org", new QFilter[]{new QFilter("view", "=", viewId)})
                .stream().map(structure -> structure.getLong("org")).distinct().collect(Collectors.toList());
    }
}
